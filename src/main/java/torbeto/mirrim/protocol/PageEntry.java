/*
 * Exception type that carries a block of data with its hash, salt, length and compressed flag, on
 * top of the name, type and message handed to MirException. The five extra fields are
 * package-visible, so code in this package can change them directly as well as through the
 * setters. The getters and setters store and return arrays by reference.
 */
package torbeto.mirrim.protocol;

public class PageEntry extends MirException {
    int      length;
    byte[]   data;
    boolean  compressed;
    byte[]   salt;
    byte[]   hash;

    /**
     * The three strings go to MirException first. The remaining arguments are stored as given,
     * with no check that length matches data.length or that hash and salt are non-null.
     */
    public PageEntry(String name, String type, String message, byte[] hash, byte[] salt, boolean compressed, int length, byte[] data) {
        super(name, type, message);
        this.hash = hash;
        this.salt = salt;
        this.compressed = compressed;
        this.length = length;
        this.data = data;
    }

    public byte[] getData() {
        try {
            return data;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public byte[] getSalt() {
        try {
            return salt;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public byte[] getHash() {
        try {
            return hash;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public int getLength() {
        try {
            return length;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    /**
     * Only reports the flag passed in or set later; data is never decompressed or inspected here.
     */
    public boolean isCompressed() {
        try {
            return compressed;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    public void setCompressed(boolean compressed) {
        try {
            this.compressed = compressed;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Replaces the array without touching length, so a caller that changes data must call
     * setLength too if the two should agree.
     */
    public void setData(byte[] data) {
        try {
            this.data = data;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setSalt(byte[] salt) {
        try {
            this.salt = salt;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setHash(byte[] hash) {
        try {
            this.hash = hash;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Any int is stored, negatives included, and data is left as it is, so length and data.length
     * can differ.
     */
    public void setLength(int length) {
        try {
            this.length = length;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
