/*
 * Unpacks a zip-wrapped COD buffer into in-memory byte arrays, one per archive entry, indexed in
 * the order the entries appear in the stream. The constructor passes the raw bytes to CodResult
 * and then reads every entry through getContent(), so the list is complete before any accessor
 * runs. The static isZipArchive lets callers check a buffer's signature before constructing an
 * archive.
 */
package net.rim.ippp.proxy.core.service.transcoding.http.content.device.midp.cod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CodArchive extends CodResult {
    /**
     * The constant indicating a zip local header.
     */
    private static final int ZIP_LOCAL_HEADER_SIGNATURE = 0x04034b50;

    /**
     * A container of zip entries.
     */
    private ArrayList entries;

    public CodArchive(byte[] cod) throws IOException {
        super(cod);

        // Initialize the set of entries.
        readEntries();
    }

    /**
     * Returns the contents of a zip entry.
     * 
     * @param i         the COD file in the Zip archive.
     * @return          the zip COD file contents.
     */
    public byte[] getEntry(int i) {
        // The index follows read order; an index outside 0 to getEntryCount()-1 throws
        // IndexOutOfBoundsException from ArrayList.
        return (byte[]) entries.get(i);
    }

    /** 
     * Returns the size of a zip COD file.
     * 
     * @param i         the COD file in the Zip archive.
     * @return          the size in bytes of the COD file.
     */
    public long getEntrySize(int i) {
        return getEntry(i).length;
    }

    /**
     * Returns the numer of entries in the zip archive.
     *  
     * @return          the number of entries.
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Determines whether a buffer represents a Zip archive.
     * 
     * @param cod       the buffer of data.
     * @return          true if represents a Zip archive, false otherwise.
     */
    public static boolean isZipArchive(byte[] cod) {
        final int len = cod.length;

        // A buffer shorter than four bytes cannot hold the signature, so it is rejected without
        // reading.
        if (len < 4) {
            return false;
        }

        int sig = 0;

        for (int i = 0; i < 4; i++) {
            // Builds the value little-endian, byte 0 lowest; bytes 50 4B 03 04 give 0x04034b50,
            // and the 0xff mask stops negative bytes from sign-extending.
            sig |= (((int) cod[i]) & 0xff) << (8 * i);
        }

        if (sig == ZIP_LOCAL_HEADER_SIGNATURE) {
            return true;
        }

        return false;
    }

    /**
     * Reads entries from the archive into memory, and stores them within a container.
     * 
     * @throws IOException  the I/O exception.
     */
    private void readEntries() throws IOException {
        // Initialize the set of entries.
        entries = new ArrayList();

        final ByteArrayInputStream ois = new ByteArrayInputStream(getContent());
        final ZipInputStream ozis = new ZipInputStream(ois);

        ZipEntry zentry = null;

        byte[] buff = new byte[1024];
        final ByteArrayOutputStream obos = new ByteArrayOutputStream();

        while ((zentry = ozis.getNextEntry()) != null) {
            int read;
            // One output buffer is reused for every entry; toByteArray returns a fresh copy, so
            // later resets leave stored entries intact.
            obos.reset();

            // Returns -1 at the end of the current entry only, after which getNextEntry moves on.
            while ((read = ozis.read(buff, 0, buff.length)) != -1) {
                obos.write(buff, 0, read);
            }

            entries.add(obos.toByteArray());
        }

        // Any failure on close is ignored because all entries are already in memory.
        try {
            ozis.close();
        } catch (IOException ioe) {
        }
    }
}
