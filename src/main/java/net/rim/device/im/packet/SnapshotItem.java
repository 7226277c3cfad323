package net.rim.device.im.packet;

/**
 * SnapshotItem.java Represents an item without attributes whose name, group,
 * ETag and modified flag may be copied from another item.
 */

public class SnapshotItem extends EtagItem {

    /**
     * Constructs a SnapshotItem.
     * 
     */
    public SnapshotItem() {
        super();
    }

    /**
     * Constructs a SnapshotItem based on another item that will be used as a
     * template.
     * 
     * @param item
     *            Item used as a template.
     */
    public SnapshotItem(BaseItem item) {
        // With a null template, the name and group stay "undefined" and the ETag stays null, so
        // getEtag computes one on first call.
        if (item != null) {
            this.group = item.getGroup();
            this.name = item.getName();
            // This goes through getEtag(), so an EtagItem template computes its ETag here. Once
            // the ETag is copied, this snapshot never computes its own.
            this.etag = item.getEtag();
            this.modified = item.isModified();
        }
    }

    /*
     * Returns no attributes.
     */
    @Override
    public AttributeInfo[] getAttributes() {
        // Attributes come back as an empty array while entries come back as null, the same split
        // as EmptyItem.
        return new AttributeInfo[0];
    }

    /*
     * Returns no attribute entries.
     */
    @Override
    public Attribute2[] getEntries() {
        return null;
    }

}
