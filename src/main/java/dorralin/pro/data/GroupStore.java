/*
 * Reads and writes rows of the book table, matching them by title. Each method gets the database
 * through the helper and runs one statement. toValues writes every column except the title, so the
 * title is set only on insert.
 */
package dorralin.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The last episode chosen in each download group, kept as a Book keyed by its title (the group's folder).
 */
public class GroupStore {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public GroupStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void insert(Book book) {
        database = helper.getWritableDatabase();
        ContentValues values = toValues(book);
        // The title is added only here; update reuses toValues without it, so an update never
        // renames a row.
        values.put("title", book.getTitle());
        database.insert("book", null, values);
    }

    public void update(Book book) {
        database = helper.getWritableDatabase();
        // Rewrites pages, author and cover of every row with this title; if no row matches,
        // nothing changes.
        database.update("book", toValues(book), "title = ?", new String[]{book.getTitle()});
    }

    public void delete(String title) {
        database = helper.getWritableDatabase();
        database.delete("book", "title = ?", new String[]{title});
    }

    public int count() {
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM book", null);
        // COUNT(*) always yields one row; the 0 only covers an empty cursor.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public Book findByKey(String title) {
        database = helper.getWritableDatabase();
        // Titles are not unique, so only the first match is read; null is returned when there is
        // none.
        Cursor cursor = database.rawQuery("SELECT * FROM book WHERE title = ? LIMIT 1", new String[]{title});
        Book book = null;
        if (cursor.moveToNext()) {
            book = new Book();
            book.setPages(cursor.getInt(cursor.getColumnIndexOrThrow("pages")));
            book.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            book.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
            book.setCover(cursor.getString(cursor.getColumnIndexOrThrow("cover")));
        }
        cursor.close();
        return book;
    }

    private ContentValues toValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("pages", book.getPages());
        values.put("author", book.getAuthor());
        values.put("cover", book.getCover());
        return values;
    }
}
