/*
 * Maps Item fields to the columns of one table named by the subclass; the subclass supplies
 * newItem so queries build the right type. Every method gets the writable database from the helper
 * and runs one statement. Callers assign ids themselves before insert, for example from getMaxId
 * plus one. update and deleteByIds then find rows by those ids, while findByKey and deleteKey find
 * them by label.
 */
package dorralin.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Rows of Item shape in one table, keyed by label (the title); the base of ItemStore and ItemStoreV2.
 */
public abstract class ItemTable<T extends Item> {
    /**
     * Used in both tables' CREATE TABLE statements; toValues and query name the same columns, so a
     * column change must be made in all three places.
     */
    static final String COLUMNS = "id INTEGER, label TEXT, name TEXT, code TEXT, extra TEXT, type TEXT, "
            + "value TEXT, note TEXT, url TEXT";

    private final String table;
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    protected ItemTable(Context context, String table) {
        helper = new DatabaseHelper(context);
        this.table = table;
    }

    /**
     * Called once per row read, so the same query yields Item for ItemStore and ItemV2 for
     * ItemStoreV2.
     */
    protected abstract T newItem();

    public void insert(T item) {
        database = helper.getWritableDatabase();
        ContentValues values = toValues(item);
        // The id is written only on insert; toValues leaves it out, so update keeps the row's id.
        values.put("id", item.getId());
        database.insert(table, null, values);
    }

    public void update(T item, int id) {
        database = helper.getWritableDatabase();
        // Rows are found by the id argument, not by item.getId(), and every row with that id is
        // overwritten.
        database.update(table, toValues(item), "id = ?", new String[]{String.valueOf(id)});
    }

    public int count() {
        return queryInt("SELECT COUNT(*) FROM " + table, null, 0);
    }

    public int getMaxId() {
        // IFNULL turns an empty table's NULL into 0, so max plus one gives 1 for the first row.
        return queryInt("SELECT IFNULL(MAX(id), 0) FROM " + table, null, 0);
    }

    public Integer findIdByKey(String key) {
        // Returns the null passed as none when no row has the label; when several rows have it,
        // the first row the cursor yields is used.
        return queryInt("SELECT id FROM " + table + " WHERE label = ?", new String[]{key}, null);
    }

    public T findByKey(String key) {
        ArrayList<T> items = query("SELECT * FROM " + table + " WHERE label = ? LIMIT 1", new String[]{key});
        return items.isEmpty() ? null : items.get(0);
    }

    /** count rows from offset, oldest first */
    public ArrayList<T> queryRange(int offset, int count) {
        // Offset and count are bound as text into LIMIT; offset 20 and count 10 give the 21st to
        // 30th rows by ascending id.
        return query("SELECT * FROM " + table + " ORDER BY id LIMIT ?, ?",
                new String[]{String.valueOf(offset), String.valueOf(count)});
    }

    public void deleteByIds(Integer... ids) {
        // With no ids, no statement runs.
        if (ids.length > 0) {
            // one "?" placeholder per id, comma separated
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                buffer.append('?').append(',');
            }
            // Drops the trailing comma, so three ids give "?,?,?".
            buffer.deleteCharAt(buffer.length() - 1);
            database = helper.getWritableDatabase();
            // The Integer ids are bound to the placeholders in order.
            database.execSQL("DELETE FROM " + table + " WHERE id IN (" + buffer + ")", ids);
        }
    }

    protected void deleteKey(String key) {
        database = helper.getWritableDatabase();
        database.delete(table, "label = ?", new String[]{key});
    }

    private ContentValues toValues(T item) {
        ContentValues values = new ContentValues();
        values.put("label", item.getLabel());
        values.put("name", item.getName());
        values.put("code", item.getCode());
        values.put("extra", item.getExtra());
        values.put("type", item.getType());
        values.put("value", item.getValue());
        values.put("note", item.getNote());
        values.put("url", item.getUrl());
        return values;
    }

    private Integer queryInt(String sql, String[] args, Integer none) {
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            // moveToNext is false only for an empty result, and none is returned then; the finally
            // closes the cursor even if getInt throws.
            return cursor.moveToNext() ? Integer.valueOf(cursor.getInt(0)) : none;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<T> query(String sql, String[] args) {
        ArrayList<T> items = new ArrayList<>();
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so their order in COLUMNS does not matter here.
            T item = newItem();
            item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            item.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
            item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            item.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
            item.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
            item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            item.setValue(cursor.getString(cursor.getColumnIndexOrThrow("value")));
            item.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
            item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
