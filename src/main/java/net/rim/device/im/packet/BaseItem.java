package net.rim.device.im.packet;

import net.rim.device.api.util.server.DataBuffer;

/**
 * BaseItem.java This is an abstract base item class that provides most of the
 * base item functionality. The ETag is only stored here; subclasses may
 * compute it.
 */

public abstract class BaseItem implements
        Item {

    /**
     * The "undefined" defaults apply only to the no-argument constructor. The two-argument
     * constructor and the setters store whatever they are given, including null.
     */
    protected String name = "undefined";

    protected String group = "undefined";

    /**
     * Stays null unless a subclass or a copy sets it; BaseItem never computes it.
     */
    protected String etag;

    protected boolean modified;

    /**
     * Constructs a BaseItem
     */
    public BaseItem() {
        super();
    }

    /**
     * Constructs a BaseItem
     * 
     * @param name
     *            Item's name.
     * 
     * @param group
     *            Group to which this item belongs.
     */
    public BaseItem(String name, String group) {
        this.name = name;
        this.group = group;
    }

    /*
     * 
     * Returns the Attribute for that item.
     * 
     * @return Item's attribute, <code>null</code> if it does not have one.
     */
    public abstract Attribute2[] getEntries();

    /**
     * Returns this item's attributes.
     */
    @Override
    public AttributeInfo[] getAttributes() {
        return getEntries();
    }

    /**
     * Returns this item's Group.
     */
    @Override
    public String getGroup() {
        return group;
    }

    /**
     * Returns this item's name.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets this item's Group.
     * 
     * @param group
     *            the value to set for this item group field.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Sets this item's name.
     * 
     * @param name
     *            the value to set for this item name field.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns this item's ETag.
     */
    @Override
    public synchronized String getEtag() {
        // This is synchronized to match EtagItem's override, which fills the field lazily.
        return etag;
    }

    /**
     * Tells whether this item has been modified.
     * 
     * @return modified.
     */
    @Override
    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the modified flag.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the byte length of this item when encoded by writeObject into a fresh packet buffer.
     * Every call encodes the item again, and ItemPart.split calls it several times per item.
     */
    public int size() {
        ImPacket im = ImPacket.createForDevice("apin");
        DataBuffer db = im.getDataBuffer();
        // The reset makes the length cover this item only.
        db.reset();
        im.writeItem(db, 0x01, this);
        return db.getLength();
    }
}
