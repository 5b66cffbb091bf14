/*
 * Runs chapter reads and writes against the SQLite database from DatabaseHelper, using statements
 * produced by Strings.decode with positional arguments bound by SQLite. Each method fetches a
 * writable database into the shared database field before use, so no call order is needed beyond
 * construction. Reads walk a Cursor that is closed in a finally block, and id lists are expanded
 * into one placeholder per id before deletion.
 */
package dorralin.pro.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import dorralin.pro.Strings;

public class ChapterDao {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public ChapterDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Arguments bind in the order id then name, which must match the placeholder order of the
     * decoded statement.
     */
    public void insert(Chapter chapter) {
        database = helper.getWritableDatabase();
        String sql = Strings.decode("");
        database.execSQL(sql, new Object[]{chapter.getId(), chapter.getName()});
    }

    /**
     * Returns the integer in the first column of the first row, or 0 when the query yields no row;
     * the loop exits on its first pass.
     */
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
     * Yields null rather than 0 when no row matches name, so callers can tell a missing chapter
     * from id 0.
     */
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

    public int countAll() {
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

    public ArrayList<Chapter> queryRange(int offset, int count) {
        ArrayList<Chapter> chapters = new ArrayList<>();
        database = helper.getWritableDatabase();
        String sql =Strings.decode("");
        // Offset and count are bound as strings, in that order.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(count)});
        try {
            while (cursor.moveToNext()) {
                Chapter chapter = new Chapter();
                chapter.setId(cursor.getInt(cursor.getColumnIndex(Strings.decode(""))));
                chapter.setName(cursor.getString(cursor.getColumnIndex(Strings.decode(""))));
                chapters.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }

    public void deleteByIds(Integer[] ids) {
        if (ids.length > 0) {
            // one "?" placeholder per id, comma separated
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < ids.length; i++) {
                buffer.append('?').append(',');
            }
            // Drops the trailing comma, so three ids give "?,?,?".
            buffer.deleteCharAt(buffer.length() - 1);
            database = helper.getWritableDatabase();
            database.execSQL(Strings.decode("") + buffer + Strings.decode(""), ids);
        }
    }

    public void update(Chapter chapter) {
        database = helper.getWritableDatabase();
        String sql = Strings.decode("");
        database.execSQL(sql, new Object[]{chapter.getName(), chapter.getId()});
    }

}
