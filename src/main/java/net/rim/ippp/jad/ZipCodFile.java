package net.rim.ippp.jad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Specializes the CodFile in order to indicate that
 * the byte data resides within a ZIP file.  The entries
 * of the ZIP file are loaded on construction.
 */
public class ZipCodFile extends CodFile 
{
	/**
	 * The same little-endian read as CodFile, applied to the bytes 50 4B 03 04 that open a ZIP
	 * local file header.
	 */
	private static final int ZIP_SIGNATURE = 0x4034B50;
	
	/**
	 * The individual zip entries.
	 */
	private ArrayList entries;
	
	/**
	 * Constructor for a compressed COD file.
	 * @param data The ZIP file bytes.
	 */
	public ZipCodFile( byte[] data ) throws IOException
	{
		super( data );
		// Every entry is fully inflated here, so a corrupt archive makes construction throw
		// IOException. Memory then holds the zip and all its entries together.
		extractEntries();
	}

	/**
	 * Get the zip entry with the specified index.
	 * @param index The index of the entry.
	 * @return The decompressed bytes of the entry.
	 */
	public byte[] getEntry( int index )
	{
		// Indexes follow the order of entries in the stream, starting at 0.
		byte[] entry = (byte[]) entries.get( index );
		return entry;
	}

	/**
	 * Get the size of the zip entry with the specified index.
	 * @param index The index of the entry.
	 * @return The size in bytes.
	 */
	public long getEntrySize( int index )
	{
		return getEntry( index ).length;
	}

	/**
	 * Get the number of cod entries inside this zip file.
	 * @return The number of entries.
	 */
	public int getEntryCount( )
	{
		return entries.size();
	}
	
	/**
	 * Determine if a byte array starts with the ZIP local file header signature.
	 * @param data The bytes to compare.
	 * @return True if byte array is a zip file.
	 */
	public static boolean isZipData( byte data[] )
	{
		if( data.length < 4 )
			return false;
		
		int sig = 0;
		
		for( int i = 0; i < 4; i++ )
		{
			sig |= ((0xFF & data[i]) << (8*i));
		}
		
		return sig == ZIP_SIGNATURE;
	}
	
	/**
	 * Extract and store all of the COD entries within the
	 * ZIP file.
	 */
	private void extractEntries() throws IOException
	{
		entries = new ArrayList();
		ByteArrayInputStream inputStream = new ByteArrayInputStream( getData() );
		ZipInputStream zipStream = new ZipInputStream( inputStream );
		ZipEntry entry = null;
		
		int byteCount = -1;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while( ( entry = zipStream.getNextEntry() ) != null )
		{
			// One buffer is reused for every entry; toByteArray copies it, so each stored array is
			// independent.
			baos.reset();
			while( ( byteCount = zipStream.read( buffer, 0, buffer.length ) ) != -1 )
			{
				baos.write( buffer, 0, byteCount );
			}
			
	        // A directory entry has no data and is stored as an empty array, which also counts
	        // toward getEntryCount.
	        entries.add( baos.toByteArray() );
		}
		
		try
		{
			// A failure on close is ignored because every entry has already been read.
			zipStream.close();
		}
		catch( IOException ioe )
		{			
		}
	}

}
