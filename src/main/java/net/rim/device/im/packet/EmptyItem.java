package net.rim.device.im.packet;

/**
 * EmptyItem.java Represents an item without attributes and without an ETag.
 */
public class EmptyItem extends BaseItem {
    public EmptyItem(String name, String group) {
        super(name, group);
    }

    @Override
    public AttributeInfo[] getAttributes() {
        // Attributes come back as an empty array but entries come back as null, so callers must
        // handle both forms.
        return new AttributeInfo[0];
    }

    @Override
    public synchronized String getEtag() {
        // Always null, even if the inherited field is set.
        return null;
    }

    @Override
    public Attribute2[] getEntries() {
        return null;
    }

}
