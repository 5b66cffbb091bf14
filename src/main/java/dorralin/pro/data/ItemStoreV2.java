/*
 * Stores watch history in the item_v2 table through ItemTable, creating an ItemV2 for each row
 * read.
 */
package dorralin.pro.data;

import android.content.Context;

/**
 * Watch history: HistoryActivity, written when a title is played.
 */
public class ItemStoreV2 extends ItemTable<ItemV2> {
    static final String TABLE = "item_v2";

    public ItemStoreV2(Context context) {
        super(context, TABLE);
    }

    @Override
    protected ItemV2 newItem() {
        return new ItemV2();
    }
}
