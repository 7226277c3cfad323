/*
 * CodFile for zip archives. The constructor unpacks every entry into its own byte array, kept in
 * archive order, so index lookups later read only memory. isZipFile compares the first four bytes,
 * read little-endian, with the zip local header signature. Unpack failures leave the constructor
 * as an undeclared IOException through sneakyThrow.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A wrapper for zip files containing cod files.
 * 
 * 
 */
public class ZipCodFile extends CodFile
{
    private static final int ZIP_LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private ArrayList entries;
    
    public ZipCodFile(byte[] data) {
        super(data);
        init();
    }
    
    public byte[] getEntry(int index)
    {
        // The index is positional in archive order. An index outside 0 to getEntryCount()-1 throws
        // IndexOutOfBoundsException.
        return (byte[])entries.get(index);
    }
    
    public long getEntrySize(int index)
    {
        // The size is the length of the unpacked bytes, not a value read from the zip headers.
        return getEntry(index).length;
    }
    
    public int getEntryCount()
    {
        return entries.size();
    }
    
    /**
     * Checks if a byte array contains a valid zip archive.
     * 
     * @param data
     * @return boolean
     */
    public static boolean isZipFile( byte[] data )
    {       
        if( data.length < 4 ) {
            return false;
        }
        
        int magic = 0;
        for( int i = 0; i < 4; i++ ) {
            // Same little-endian packing as CodFile.isCodFile: bytes 0x01, 0x02, 0x03, 0x04 give
            // 0x04030201.
            int b = data[i] & 0xFF;
            magic |= b << (8 * i);
        }
        return magic == ZIP_LOCAL_HEADER_SIGNATURE;
    }
    
    private void init()
    {
        try {
            entries = new ArrayList();
            ZipInputStream zis = null;
            ZipEntry ze = null;
            int bytesRead = -1;

            ByteArrayInputStream bis = new ByteArrayInputStream(super.getData());
            zis = new ZipInputStream( bis );
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while( (ze = zis.getNextEntry()) != null ) {
                // One buffer is reused for all entries; toByteArray copies it, so each stored
                // entry keeps its own array.
                bos.reset();
                // read returns -1 at the end of the current entry, not of the archive;
                // getNextEntry then moves on. A directory entry yields a zero-length array.
                while( (bytesRead = zis.read(buf, 0, buf.length)) != -1 ) {
                    bos.write(buf, 0, bytesRead);
                }
                entries.add( bos.toByteArray() );
            }
            // A failed close is ignored, since every entry is already copied into memory.
            try {
                zis.close();
            } catch(IOException ioe){ /* intentionally blank */ }
        } catch(IOException ioe) {
            throw sneakyThrow(ioe);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        // The cast is erased, so the IOException from init is thrown unchanged without a throws
        // clause on the constructor.
        throw (T) t;
    }
}
