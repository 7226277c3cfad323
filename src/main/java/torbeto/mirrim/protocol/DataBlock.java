/*
 * Holds one block as a key, a data array, a tag and a separate length, all mutable through getters
 * and setters; arrays are kept by reference, not copied.
 */
package torbeto.mirrim.protocol;

/**
 * данный класс хранит блок данных
 */
public class DataBlock {
    public DataBlock() {
        key = null;
        data = null;
        tag = null;
    }

    /**
     * Leaves tag null; len is stored as given and is not checked against data.length.
     */
    public DataBlock(byte[] key, byte[] data, int len) {
        this.data = data;
        this.key = key;
        this.length = len;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    /**
     * Leaves tag untouched, so getTag still returns the last value set.
     */
    public void clear() {
        key = null;
        data = null;
        length = 0;
    }


    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public void setLength(int length) {
        this.length = length;
    }

    protected byte[] key;
    protected byte[] data;
    protected byte[] tag;
    protected int length;

}
