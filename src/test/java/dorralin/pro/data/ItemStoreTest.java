/*
 * Exercises three stores: ItemStoreV2 as a play history keyed by label, ItemStore as favourites,
 * and GroupStore with one Book per show. The caller hands out ids as getMaxId() + 1, so the tests
 * also show how ids behave after deletes.
 */
package dorralin.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemStoreTest {

    /**
     * Sets every field so none is left unset; only the label differs, and it is the key that
     * findByKey and findIdByKey look up.
     */
    private static <T extends Item> T fill(T item, String label) {
        item.setLabel(label);
        item.setName("");
        item.setExtra("");
        item.setCode("");
        item.setType("source");
        item.setValue("ep1");
        item.setNote("");
        item.setUrl("");
        return item;
    }

    // VideoListAdapter.recordHistory, PlayerActivity.saveEpisodeRecord, HistoryActivity.reloadHistory/deleteSelected
    @Test
    public void historyRecordsPlaysListsNewestFirstAndDeletes() {
        ItemStoreV2 store = new ItemStoreV2(RuntimeEnvironment.getApplication());
        // A, B, then A again: the second A deletes the old A (id 1) and is inserted as id 3,
        // because getMaxId is still 2 at that point.
        for (String label : new String[]{"A", "B", "A"}) {
            Integer existingId = store.findIdByKey(label);
            if (existingId != null) store.deleteByIds(existingId);
            ItemV2 history = fill(new ItemV2(), label);
            history.setId(store.getMaxId() + 1);
            store.insert(history);
        }
        ItemV2 played = store.findByKey("B");
        played.setNote("http://127.0.0.1/b.m3u8");
        played.setUrl("{\"Referer\":\"x\"}");
        store.update(played, played.getId());

        // The range comes back in ascending id order, B then A, so reversing it gives the newest
        // first.
        ArrayList<ItemV2> items = store.queryRange(0, store.getMaxId());
        Collections.reverse(items);
        assertEquals(2, store.count());
        assertEquals("A", items.get(0).getLabel());
        assertEquals(3, items.get(0).getId());
        assertEquals("http://127.0.0.1/b.m3u8", items.get(1).getNote());
        assertEquals("{\"Referer\":\"x\"}", store.findByKey("B").getUrl());

        store.deleteByIds(new Integer[]{items.get(0).getId(), items.get(1).getId()});
        assertEquals(0, store.count());
        // With the table empty getMaxId gives 0, so the next insert would get id 1 again.
        assertEquals(0, store.getMaxId());
        assertNull(store.findByKey("A"));
    }

    // EnshrineActivity's long-press delete of one favourite and its range
    @Test
    public void favouriteDeletesByKeyAndRangeSkipsOffset() {
        ItemStore store = new ItemStore(RuntimeEnvironment.getApplication());
        for (String label : new String[]{"A", "B", "C"}) {
            Item item = fill(new Item(), label);
            item.setId(store.getMaxId() + 1);
            store.insert(item);
        }
        // A, B and C get ids 1 to 3; deleting B by key leaves C at id 3, with no renumbering.
        store.deleteByKey("B");
        assertNull(store.findIdByKey("B"));
        assertEquals(Integer.valueOf(3), store.findIdByKey("C"));
        // The first argument skips one row (A), so of the two rows left only C comes back,
        // although up to five are asked for.
        ArrayList<Item> range = store.queryRange(1, 5);
        assertEquals(1, range.size());
        assertEquals("C", range.get(0).getLabel());
    }

    // DownloadActivity.saveRecord and deleteFile
    @Test
    public void groupKeepsLastEpisodePerGroup() {
        GroupStore store = new GroupStore(RuntimeEnvironment.getApplication());
        Book book = new Book();
        book.setTitle("show");
        book.setAuthor("s1");
        book.setCover("ep1");
        // count() + 1 gives 1 for an empty store, and update keeps that value while the cover
        // changes from ep1 to ep2.
        book.setPages(store.count() + 1);
        store.insert(book);
        book = store.findByKey("show");
        book.setCover("ep2");
        store.update(book);
        assertEquals("ep2", store.findByKey("show").getCover());
        assertEquals(1, store.findByKey("show").getPages());
        store.delete("show");
        assertNull(store.findByKey("show"));
        assertEquals(0, store.count());
    }
}
