package net.rim.device.im.packet;

import net.rim.device.api.util.server.DataBuffer;

/**
 * Attribute.java This is an abstract root attribute class that provides
 * implementations of the index and value retrieval methods.
 */
public abstract class Attribute2 implements AttributeInfo {

    static int codeTwo = 2;

    static int codeThree = 3;

    static int codeFour = 4;

    /**
     * Returns an array of the indexes of this attribute.
     * 
     * @return the array indexes.
     */
    @Override
    public int[] getIndexes() {
        // Returns null rather than an empty array when there is no value index. getValues below
        // does the same.
        ValueIndex ov = getValueIndex();
        return (ov != null) ? ov.getIndexes() : null;
    }

    /**
     * Returns an array of the values of this attribute associated in the same
     * order with <code>getIndexes()</code>.
     * 
     * @return the array values.
     */
    @Override
    public String[] getValues() {
        ValueIndex ov = getValueIndex();
        return (ov != null) ? ov.getValues() : null;
    }

    /**
     * Tells whether this attribute is enabled.
     * 
     * @return <code>true</code> if the attribute is enabled,
     *         <code>false</code> otherwise.
     */
    public abstract boolean isEnabled();

    /**
     * Returns the default value of the attribute.
     * 
     * @return value of the default value.
     */
    @Override
    public Integer getDefault() {
        // A null default, minimum or maximum means none is set. Subclasses override these methods
        // to supply one.
        return null;
    }

    /**
     * Returns the minimum value allowed.
     */
    @Override
    public Integer getMinimum() {
        return null;
    }

    /**
     * Returns the maximum value allowed.
     */
    @Override
    public Integer getMaximum() {
        return null;
    }

    /**
     * Returns the value index of this attribute, or null.
     * 
     * @return ValueIndex object or null.
     */
    public abstract ValueIndex getValueIndex();

    /**
     * Returns the encoded byte length of this attribute on its own. ItemPart.split adds these
     * lengths up to fill parts.
     */
    public int size() {
        ImPacket im = ImPacket.createForDevice("apin");
        DataBuffer db = im.getDataBuffer();
        db.reset();
        im.writeAttributeInfo(db, 0x01, this);
        return db.getLength();
    }
}
