/*
 * Stores favourites in the item table through ItemTable, creating an Item for each row read.
 */
package dorralin.pro.data;

import android.content.Context;

/**
 * Favourites ("follow" list): EnshrineActivity, the detail page's heart and the search results.
 */
public class ItemStore extends ItemTable<Item> {
    static final String TABLE = "item";

    public ItemStore(Context context) {
        super(context, TABLE);
    }

    @Override
    protected Item newItem() {
        return new Item();
    }

    /**
     * Removes every row with this label, since labels are not unique.
     */
    public void deleteByKey(String key) {
        deleteKey(key);
    }
}
