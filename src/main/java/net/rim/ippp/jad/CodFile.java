package net.rim.ippp.jad;

import java.io.Serializable;

/**
 * Container for a single cod file.
 */
public class CodFile implements Serializable 
{
	
	/**
	 * The UID.
	 */
	private static final long serialVersionUID = 4296794969932483635L;
	
	/**
	 * The magic number for a binary COD file.
	 */
	private static final int COD_MAGIC = 0xFFFFC0DE;
	
	/**
	 * The cod file data.
	 */
	private byte[] data;
	
	/**
	 * Whether the COD data has been converted.
	 */
	private boolean converted;
	
	/**
	 * The associated error when data is absent.
	 */
	private CodeException error;
	
	/**
	 * Constructor.
	 * @param data The cod file data.
	 */
	public CodFile( byte[] data )
	{
		// A CodFile holds either data or an error; the other field stays null.
		this.data = null;
		this.error = null;
		this.data = data;
	}
	
	/**
	 * Constructor for an error.
	 * @param error The compiler error.
	 */
	public CodFile( CodeException error )
	{
		this.data = null;
		this.error = null;
		this.error = error;
	}
	
	/**
	 * Get the cod file bytes.
	 * @return The cod file data.
	 */
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * Set the cod file data.
	 * @param data The cod file data.
	 */
	public void setData( byte[] data )
	{
		this.data = data;
	}
	
	/**
	 * True if the COD data has been converted.
	 * @return True if converted, false otherwise.
	 */
	public boolean isConverted()
	{
		return converted;
	}
	
	/**
	 * Denote whether the COD data has been converted.
	 * @param converted True for conversion, false otherwise.
	 */
	public void setConverted( boolean converted )
	{
		this.converted = converted;
	}
	
	/**
	 * Get the size of the cod file data.
	 * @return The size in bytes.
	 */
	public int getSize()
	{
		// A CodFile built from an error reports size 0.
		int size = 0;
		if( data != null )
			size = data.length;
		
		return size;
	}
	
	public CodeException getError() 
	{
		return error;
	}

	public void setError( CodeException error ) 
	{
		this.error = error;
	}

	/**
	 * Determine if a byte array starts with the COD magic number.
	 * @param data The bytes to compare.
	 * @return True if byte array is a cod file.
	 */
	public static boolean isCodData( byte data[] )
	{
		// An array shorter than four bytes cannot hold the signature.
		if( data.length < 4 )
			return false;
		
		int sig = 0;
		
		// little-endian 32-bit signature
		for( int i = 0; i < 4; i++ )
		{
			// Masking with 0xFF stops sign extension; the bytes DE C0 FF FF in that order give
			// 0xFFFFC0DE.
			sig |= ((0xFF & data[i]) << (8*i));
		}
		
		return sig == COD_MAGIC;
	}
	
}
