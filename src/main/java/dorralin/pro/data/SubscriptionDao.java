/*
 * Stores and reads Bookmark rows through DatabaseHelper, each method reopening the writable
 * database into the shared field and running a decoded statement with bound arguments. Lookups
 * return the first row's integer, or null or 0 when nothing matches, and close their cursor in a
 * finally block.
 */
package dorralin.pro.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dorralin.pro.Strings;

public class SubscriptionDao {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public SubscriptionDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void insert(Bookmark bookmark) {
        database = helper.getWritableDatabase();
        String sql = Strings.decode("");
        // Binds position, name, bookId in that order; update below uses a different order.
        database.execSQL(sql, new Object[]{bookmark.getPosition(), bookmark.getName(), bookmark.getBookId()});
    }

    public Integer findId(String name) {
        database = helper.getWritableDatabase();
        String sql =Strings.decode("");
        Cursor cursor = database.rawQuery(sql, new String[]{name});
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public int count() {
        database = helper.getWritableDatabase();
        String sql =Strings.decode("");
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Takes the id from the first row through a column looked up by its decoded name, not by index
     * 0 as findId does; null when there is no row.
     */
    public Integer findIdByColumn(String column) {
        database = helper.getWritableDatabase();
        String sql = Strings.decode("");
        Cursor cursor = database.rawQuery(sql, new String[]{column});
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex(Strings.decode("")));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public void deleteByIds(Integer[] ids) {
        if (ids.length > 0) {
            // one "?" placeholder per id, comma separated
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < ids.length; i++) {
                buffer.append('?').append(',');
            }
            // Removes the last comma, so two ids become "?,?", one placeholder per value passed to
            // execSQL.
            buffer.deleteCharAt(buffer.length() - 1);
            database = helper.getWritableDatabase();
            database.execSQL(Strings.decode("") + buffer + Strings.decode("") , ids);
        }
    }

    public void update(Bookmark bookmark) {
        database = helper.getWritableDatabase();
        String sql = Strings.decode("");
        // Name and bookId are bound before position, so the decoded statement must list its
        // placeholders in that order.
        database.execSQL(sql, new Object[]{bookmark.getName(), bookmark.getBookId(), bookmark.getPosition()});
    }

}
