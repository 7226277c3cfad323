/*
 * Packs items into groups of parts whose encoded sizes stay near a limit. split walks the items in
 * order and adds each whole item to the current group while it fits. An item that does not fit is
 * cut by its attributes into several parts, each copying the item's name, group, ETag and modified
 * flag. A group is closed once its running size passes the limit, and the groups come back in
 * input order.
 */
package net.rim.device.im.packet;

import java.util.Vector;

/**
 * ItemPart.java Represents a complete item or the subset of an item that is
 * grouped with others within a size limit.
 */
public class ItemPart extends BaseItem {
    Attribute2[] entries;

    // Splits the items into groups of parts; items too large are split by
    // their attributes.
    public static ItemPart[][] split(BaseItem[] items, int limit) {
        Vector<Vector> l = new Vector<Vector>();
        int size = 0;
        Vector ll = new Vector<ItemPart>();
        for (BaseItem item : items) {
            // The comparison is strict: with limit 100 and a running size of 60, an item of size
            // 39 is added whole, while one of size 40 takes the attribute path.
            if (item.size() + size < limit) {
                ll.add(new ItemPart(item));
                size += item.size();
            } else {
                Attribute2[] ll0 = item.getEntries();
                Vector lll = new Vector<Attribute2>();
                int ssize = 0;
                if (ll0 != null) {
                    for (Attribute2 ssitem : ll0) {
                        lll.add(ssitem);
                        ssize += ssitem.size();
                        // The attribute that crosses the limit stays in the flushed part, and both
                        // counters restart from zero for the new group.
                        if (size + ssize > limit) {
                            ll.add(new ItemPart(item, (Attribute2[]) lll
                                    .toArray(new Attribute2[0])));
                            l.add(ll);
                            ll = new Vector<ItemPart>();
                            lll.clear();
                            size = 0;
                            ssize = 0;
                        }
                    }
                }
                if (lll.size() > 0) {
                    ll.add(new ItemPart(item, (Attribute2[]) lll
                            .toArray(new Attribute2[0])));
                    size += ((ItemPart) ll.lastElement()).size();
                } else {
                    // When no attributes are left over, or the item has none, the item still gets
                    // one empty part, so every item shows up at least once in the result.
                    ll.add(new ItemPart(item, new Attribute2[0]));
                    size += ((ItemPart) ll.lastElement()).size();
                }
            }
            if (size > limit) {
                l.add(ll);
                ll = new Vector<ItemPart>();
                size = 0;

            }
        }
        if (ll.size() > 0) {
            l.add(ll);
        }
        ItemPart[][] t = new ItemPart[l.size()][];
        int j = 0;
        for (Vector p : l) {
            t[j++] = (ItemPart[]) p.toArray(new ItemPart[0]);
        }
        return t;
    }

    private ItemPart() {
        super();
    }

    private ItemPart(BaseItem item) {
        super(item.name, item.group);
        this.entries = item.getEntries();
        // Reads the etag field rather than getEtag, so an EtagItem whose ETag was never computed
        // passes null.
        this.etag = item.etag;
        this.modified = item.modified;
    }

    private ItemPart(BaseItem item, Attribute2[] ll) {
        super(item.name, item.group);
        this.entries = ll;
        this.etag = item.etag;
        this.modified = item.modified;
    }

    /*
     * Returns the Attribute2.
     * 
     * @return a Attribute.
     */
    @Override
    public Attribute2[] getEntries() {
        return entries;
    }

}
