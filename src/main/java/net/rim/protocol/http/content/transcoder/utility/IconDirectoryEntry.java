package net.rim.protocol.http.content.transcoder.utility;

/**
 * The fields are public and mutable. Only code in this package that holds an AccessTag can create
 * an entry.
 */
final class IconDirectoryEntry {
    public int width;
    public int height;
    public int colorCount;
    public int planes;
    public int bitCount;
    public int size;
    public int offset;

    /**
     * An <code>IconDirectoryEntry</code> contains a description of an icon
     * image contained within the ICO file
     */
    private IconDirectoryEntry() {
    }

    // Gives code outside this class access to the private constructor
    IconDirectoryEntry( AccessTag tag ) {
        this();
    }
}
