/*
 * Holds an attribute id and a kind behind plain getters and setters, with no checks on either
 * value; both are zero until set.
 */
package net.rim.device.im.packet;

/**
 * Reference to an attribute by its id and kind.
 */
public class AttributeRef implements AttributeRefInfo {
    private int attributeId;

    private int kind;

    @Override
    public int getAttributeId() {
        return attributeId;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    @Override
    public void setKind(int kind) {
        this.kind = kind;
    }
}
