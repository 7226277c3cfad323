/*
 * Wraps a COD delivered as a ZIP archive and, on construction, unpacks every entry into its own
 * byte array, kept in stream order. Entries are then read by zero-based index, with sizes taken
 * from the unpacked arrays rather than from the ZIP headers. The raw archive stays available
 * through getData.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A <code>CodFile</code> for which the underlying contents are a ZIP file.
 */
public class CodJarFile extends CodFile {
    static private final int ZIP_SIGNATURE = 0x4034b50;

    /** The list of entries in the jar file. */
    private ArrayList entries;

    /**
     * Creates new instance and initializes it byte[] array and 
     * populating the member that holds the list of entries in the file.
     * 
     * @param bytes The content of the file.
     * @throws IOException if there is a problem reading the contents of the file.
     */
    public CodJarFile(byte[] bytes) throws IOException {
        // super must store the bytes before init runs, because init reads them back through
        // getData().
        super(bytes);
        init();
    }

    /**
     * Get an entry of the zip file.
     * 
     * @param index The 0-based index of the entry to be retrieved.
     * @return A byte[] containing the contents of the file.
     */
    public byte[] getEntry(int index) {
        // An index outside 0 to getEntryCount()-1 throws IndexOutOfBoundsException.
        return (byte[]) this.entries.get(index);
    }

    /**
     * Get an entry of the zip file.
     * 
     * @param index The 0-based index of the entry.
     * @return The size of the entry.
     */
    public long getEntrySize(int index) {
        return getEntry(index).length;
    }

    /**
     * Gets the number of entries in the ZIP file.
     * 
     * @return The number of entries.
     */
    public int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Tests if the contents of a byte[] array has the ZIP signature,
     * consistent with a valid ZIP file.
     * 
     * @param bytes The byte[] to inspected.
     * @return true if the magic number was found as the first bytes.
     */
    static public boolean hasZipSignature(byte[] bytes) {
        if (bytes.length < 4)
            return false;
        
        int signature = 0;
        for (int i = 0; i < 4; i ++) {
            // Same little-endian read as CodFile.hasMagicNumber, with the first byte as the
            // lowest-order one.
            signature |= (( bytes[ i ] & 0xFF) << (8 * i));
        }
        return signature == ZIP_SIGNATURE;
    }

    private void init() throws IOException {
        this.entries = new ArrayList();

        ByteArrayInputStream bais = new ByteArrayInputStream(this.getData());
        ZipInputStream zis = new ZipInputStream(bais);
        ZipEntry zipEntry = null;

        int len = -1;
        byte[] buf = new byte[TranscoderConstants.BUFFER_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // getNextEntry positions the stream at the next entry's data and returns null after the
        // last one; a directory entry yields an empty array.
        while((zipEntry = zis.getNextEntry()) != null) {
            // The shared buffer is emptied for each entry so one entry's bytes do not carry into
            // the next; toByteArray then copies them out.
            baos.reset();

            // copy the entry into our byte[]
            while ((len = zis.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }

            // store the byte[] as an entry
            this.entries.add(baos.toByteArray());
        }

        try {
            // A close failure is ignored because all entries are already held in memory.
            zis.close();
        }
        catch (IOException e) {
            // Ignore
        }
    }
}
