package net.rim.ippp.jad;

import java.io.IOException;

/**
 * A factory for creating the appropriate COD files
 * from a byte blob.
 */
public class CodFactory 
{
	
	/**
	 * Create a cod object appropriate for the byte data.
	 * @param data The byte representation of a cod file.
	 * @return A cod object, or null if the data is not recognized.
	 */
	public static CodFile create( byte[] data ) throws IOException
	{
		// The COD signature is tested before the ZIP one. Anything else yields null, which putCod
		// refuses.
		if( CodFile.isCodData( data ) )
			return new CodFile( data );
		else if( ZipCodFile.isZipData( data ) )
			return new ZipCodFile( data );
		else
			return null;
	}

	/**
	 * Wrap an error object in a COD file.
	 * @return A COD file.
	 */
	public static CodFile wrapError( CodeException error )
	{
		return new CodFile( error );
	}
    
}
