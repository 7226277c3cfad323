/*
 * Mutable holder for one page record: key, value, header and checksum bytes, a size, a version and
 * a dirty flag. An instance starts empty and is filled through the full constructor or the
 * setters. isComplete reports whether all four byte arrays are present, and reset returns the
 * instance to the empty state so it can be reused.
 */
package torbeto.mirrim.protocol;

public class PageData {
    protected int      version;
    protected int      size;
    /**
     * The constructor and setters store arrays by reference, and the getters return them the same
     * way, so bytes changed outside also change this record.
     */
    protected byte[]   key;
    protected byte[]   value;
    protected boolean  dirty;
    protected byte[]   checksum;
    protected byte[]   header;

    /**
     * Gives the same state reset() produces: null arrays, zero size and version, and not dirty.
     */
    public PageData() {
        this.dirty = false;
        this.key = null;
        this.value = null;
        this.checksum = null;
        this.header = null;
        this.size = 0;
        this.version = 0;
    }

    /**
     * Stores each argument as given with no check. size is not compared to the length of any
     * array, and hdr, chk, keyb and valueb may be null.
     */
    public PageData(int ver, byte[] hdr, byte[] chk, boolean modified, int sz, byte[] keyb, byte[] valueb) {
        this.version = ver;
        this.header = hdr;
        this.checksum = chk;
        this.dirty = modified;
        this.size = sz;
        this.key = keyb;
        this.value = valueb;
    }

    public byte[] getKey() {
        try {
            return key;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public byte[] getValue() {
        try {
            return value;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public byte[] getChecksum() {
        try {
            return checksum;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public byte[] getHeader() {
        try {
            return header;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public int getSize() {
        try {
            return size;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public int getVersion() {
        try {
            return version;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public boolean isDirty() {
        try {
            return dirty;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * True only if value, checksum, header and key are all non-null. An empty array counts as
     * present, and size, version and dirty play no part. For example, a record built with the
     * no-argument constructor that then has only setKey and setValue called returns false, because
     * checksum and header are still null.
     */
    public boolean isComplete() {
        try {
            try {
                return this.getValue() != null && this.getChecksum() != null && this.getHeader() != null && this.getKey() != null;
            }
            catch (IndexOutOfBoundsException  e) {
                throw e;
            }
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * Restores the no-argument constructor's state. The arrays are dropped, not cleared, so anyone
     * still holding one keeps its bytes.
     */
    public void reset() {
        try {
            this.version = 0;
            this.header = null;
            this.checksum = null;
            this.dirty = false;
            this.size = 0;
            this.key = null;
            this.value = null;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * No setter here marks the record dirty on its own. setKey, setValue and the others leave the
     * flag unchanged, so callers must set it themselves.
     */
    public void setDirty(boolean dirty) {
        try {
            this.dirty = dirty;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setKey(byte[] key) {
        try {
            this.key = key;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setValue(byte[] value) {
        try {
            this.value = value;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setChecksum(byte[] checksum) {
        try {
            this.checksum = checksum;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setHeader(byte[] header) {
        try {
            this.header = header;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Any int is stored, negative values included, and nothing ties it to the length of key or
     * value.
     */
    public void setSize(int size) {
        try {
            this.size = size;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Any int is stored; it is not compared with the current version, so it can move backwards.
     */
    public void setVersion(int version) {
        try {
            this.version = version;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
