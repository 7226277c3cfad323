/*
 * Picks the CodFile type from the leading bytes. The cod signature gives a plain CodFile, the zip
 * signature a ZipCodFile that unpacks its entries at construction, and anything else gives null.
 * createFromError wraps a CodException with no data.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public class CodFileFactory
{
    public static CodFile createCodFile( byte[] data ) {
        if( CodFile.isCodFile( data ) ) {
            return new CodFile( data );
        } else if( ZipCodFile.isZipFile( data ) ) {
            return new ZipCodFile( data );
        } else {
            return null;
        }
    }
    
    public static CodFile createFromError( CodException error )
    {
        return new CodFile( error );
    }
}
