/*
 * Maps integer extension types to byte-array values. With a ByteArrayPool, each value is interned
 * and only its pool index is stored, so equal values share one pooled copy. That also lets write
 * and read move the map as pairs of a type byte and a 16-bit index. The indexes only resolve
 * against the same pool, so the pool has to travel with the map.
 */
package net.rim.ippp.frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ExtensionMap {
    private Hashtable map;
    private ByteArrayPool pool;

    // Without a pool the map holds the byte arrays themselves and cannot be
    // written or read.
    public ExtensionMap(ByteArrayPool pool) {
        this.pool = pool;
        map = new Hashtable();
    }

    /**
     * Putting the same type again replaces its value.
     */
    public void put(int type, byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        if (pool != null) {
            int index = pool.intern(value);
            map.put(new Integer(type), new Integer(index));
        } else {
            map.put(new Integer(type), value);
        }

    }

    /**
     * Values are copied through get, so entries from a map with a different pool, or none, are
     * re-interned into this map's own storage.
     */
    public void putAll(ExtensionMap other) {
        Enumeration keys = other.map.keys();
        while (keys.hasMoreElements()) {
            int key = ((Integer) keys.nextElement()).intValue();
            put(key, other.get(key));
        }
    }

    /**
     * Returns null for an absent type in both modes.
     */
    public byte[] get(int type) {
        if (pool != null) {
            Integer index = (Integer) map.get(new Integer(type));
            if (index == null) {
                return null;
            }

            return pool.get(index.intValue());
        } else {
            return (byte[]) map.get(new Integer(type));
        }
    }

    public void write(DataOutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException();
        }

        if (pool == null) {
            throw new RuntimeException();
        }

        // Entries follow Hashtable enumeration order, not insertion order. Only the low 8 bits of
        // each type and the low 16 bits of each index are written.
        out.writeShort((short) map.size());

        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();

            out.writeByte(key.byteValue());
            out.writeShort(((Integer) map.get(key)).shortValue());
        }
    }

    public void read(DataInputStream in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException();
        }

        if (pool == null) {
            throw new IllegalStateException();
        }

        // The count is read unsigned, from 0 to 65535. The old contents are replaced, not merged.
        int count = in.readShort() & 0xFFFF;

        map = new Hashtable(count);

        for (int i = 0; i < count; i++) {
            byte key = in.readByte();
            // Indexes are not checked against the pool's size here; a bad one fails only later in
            // get.
            int index = in.readShort() & 0xFFFF;
            map.put(new Integer(key), new Integer(index));
        }

    }

}
