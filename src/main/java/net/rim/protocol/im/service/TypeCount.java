/*
 * Immutable pair of ints, a type and a count, both fixed at construction and read through getters.
 */
package net.rim.protocol.im.service;

/**
 * One capability as ImRequestSender.sendCapabilities sends it: a type and its count.
 */
public class TypeCount {
    private final int type;
    private final int count;

    public TypeCount(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
