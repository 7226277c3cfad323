/*
 * Wraps the bytes of a cod file, or a CodException in place of data, together with a transcoded
 * flag. isCodFile tests whether the first four bytes match MAGIC_NUMBER.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.Serializable;

/**
 * A wrapper for files in COD format.
 * 
 *
 */
public class CodFile implements Serializable 
{
    private static final long serialVersionUID = 4296794969932483635L;
    private static final int MAGIC_NUMBER = 0xFFFFC0DE;
    
	private byte[] data = null;
	private boolean transcoded;
	
	private CodException error = null;
	
	public CodFile( byte[] data ) {
		this.data = data;
	}
	
	/**
	 * A file built from an error keeps data null, so getSize returns 0 for it.
	 */
	public CodFile( CodException ce ) {
		this.error = ce;
	}
	
	public byte[] getData() {
		return this.data;
	}
	
	public void setData( byte[] data ) {
		this.data = data;
	}
	
	public boolean isTranscoded() {
		return transcoded;
	}
	
	public void setTranscoded( boolean trans ) {
		this.transcoded = trans;
	}
	
	public int getSize() {
		int size = 0;
		if( this.data != null) {
			size = this.data.length;
		}		
		return size;
	}
	
	public CodException getError() {
	    return error;
	}
	
	public void setError( CodException error ) {
	    this.error = error;
	}
	
	/**
	 * Checks if a byte array contains a valid COD file.
	 * 
	 * @param data
	 * @return boolean
	 */
	public static boolean isCodFile( byte[] data ) {
		// data must be non-null; arrays shorter than four bytes cannot hold the signature and are
		// rejected.
		if( data.length < 4 ) {
			return false;
		}
		
		int magic = 0;
		for( int i = 0; i < 4; i++ ) {
			// Masking with 0xFF stops sign extension of negative bytes. Bytes are packed
			// little-endian: 0x01, 0x02, 0x03, 0x04 give 0x04030201.
			int b = data[i] & 0xFF;
			magic |= b << (8 * i);
		}
		return magic == MAGIC_NUMBER;
		
	}
}
