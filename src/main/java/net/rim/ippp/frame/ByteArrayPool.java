/*
 * Deduplicates byte arrays by content and hands out a small index for each one, so callers can
 * store the index instead of the bytes. A vector of hash values runs alongside the vector of
 * arrays, so indexOf compares contents only for arrays whose hash matches. intern adds only
 * contents not seen before, and get returns the array stored at an index. write emits the arrays
 * in index order, and read feeds them back through intern, so on an empty pool the indexes match
 * the written order.
 */
package net.rim.ippp.frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import net.rim.ippp.asn.stream.HashUtil;

public class ByteArrayPool {
    private Vector hashes = new Vector();
    private Vector values = new Vector();

    public ByteArrayPool() {
    }

    public int intern(byte[] b) {
        int index = indexOf(b);

        if (index != -1) {
            return index;
        }
        
        // The cap keeps every index within a signed short, which write and ExtensionMap store as
        // 16 bits. Index 32766 is the last one that can be given out.
        if (hashes.size() == Short.MAX_VALUE) {
            throw new IndexOutOfBoundsException();
        }

        // Add this byte array to the pool.
        hashes.addElement(new Integer(HashUtil.hash(b)));
        values.addElement(b);

        // A new array always lands at the end, so its index is the old size.
        return hashes.size() - 1;
    }

    public byte[] get(int index) {
        return (byte[]) values.elementAt(index);
    }

    /**
     * Returns the index of a stored array with equal contents, or -1. On an empty pool e is -1 and
     * the loop never runs.
     */
    private int indexOf(byte[] b) {
        int i = -1;
        int e = hashes.size() - 1;
        Integer hash = new Integer(HashUtil.hash(b));

        // Each pass resumes the hash search just after the last hit. For hashes [7, 3, 7], a
        // search for hash 7 whose bytes match index 2 first hits 0, finds different contents, then
        // hits 2 and returns it. The loop stops once a hit is the last slot.
        while (i < e) {

            // This triggers iterations only if the hashcode of the tested
            // byte array has a collision with one or more byte arrays
            // already in the values vector.
            i = hashes.indexOf(hash, i + 1);
            if (i == -1) {
                break;
            }

            if (Arrays.equals((byte[]) values.elementAt(i), b)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Format: a 16-bit count, then for each array a 16-bit length followed by its raw bytes.
     */
    public void write(DataOutputStream out) throws IOException {
        int size = values.size();
        out.writeShort((short) size);
        for (int i = 0; i < size; i++) {
            byte[] value = (byte[]) values.elementAt(i);
            out.writeShort((short) value.length);
            out.write(value);
        }
    }

    /**
     * Going through intern rebuilds the hash vector as well. Reading into a pool that already
     * holds arrays shifts or merges the new indexes.
     */
    public void read(DataInputStream in) throws IOException {
        short size = in.readShort();
        for (int i = 0; i < size; i++) {
            byte[] value = new byte[in.readShort()];
            in.readFully(value);
            intern(value);
        }
    }
}
