package dorralin.pro.data;

/**
 * One watch-history entry (ItemStoreV2), the same row as a favourite.
 */
public class ItemV2 extends Item {
}
