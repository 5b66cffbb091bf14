/*
 * Creates all of the app's tables on first open; the two item tables share one column list taken
 * from ItemTable.
 */
package dorralin.pro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: search history (Chapter), play positions (Bookmark), skip-intro marks (Tag),
 * favourites (ItemStore), watch history (ItemStoreV2) and download groups (GroupStore).
 * Ids are given by the callers (max or count + 1), so no column is a unique key.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "dorralin.db";
    /**
     * onUpgrade does nothing, so raising this number changes no existing table.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chapter (id INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE bookmark (position INTEGER, name TEXT, bookId INTEGER)");
        db.execSQL("CREATE TABLE tag (position INTEGER, label TEXT, bookId INTEGER)");
        // Both tables get the same columns, so one ItemTable class reads and writes either of
        // them.
        db.execSQL("CREATE TABLE " + ItemStore.TABLE + " (" + ItemTable.COLUMNS + ")");
        db.execSQL("CREATE TABLE " + ItemStoreV2.TABLE + " (" + ItemTable.COLUMNS + ")");
        // The book table is the one GroupStore reads and writes.
        db.execSQL("CREATE TABLE book (pages INTEGER, title TEXT, author TEXT, cover TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
