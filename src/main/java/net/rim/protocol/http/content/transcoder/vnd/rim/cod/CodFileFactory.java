/*
 * Picks the CodFile type from the first four bytes. The COD magic number gives a plain CodFile,
 * the ZIP signature gives a CodJarFile whose entries are unpacked at once, and anything else gives
 * null. Error results are wrapped in a CodFile that holds no data.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

/**
 * Factory for various types of CodFile subclasses.
 */
public class CodFileFactory {
    
    /**
     * Creates a CodFile subclass instance from the contents. If the byte[]
     * is compressed contents of a zip archive, a CodJarFile is created.
     * Otherwise a CodFile is created.
     * 
     * @param bytes The byte[] array with the content of the CodFile.
     * @return A CodFile instance containing the supplied byte[] or null if the
     *   bytes have neither the COD magic number nor the ZIP signature.
     */
    public static CodFile createCodFile(byte[] bytes) throws IOException {
        if (CodFile.hasMagicNumber(bytes)) {
            return new CodFile(bytes);
        }
        else if (CodJarFile.hasZipSignature(bytes)) {
            // Can throw IOException when the ZIP content cannot be read.
            return new CodJarFile(bytes);
        }
        return null;
    }

    /**
     * Creates a new CodFile from the error.
     * 
     * @param error The error to be returned encapsulated by the new CodFile
     *   object.
     * @return A newly created CodFile.
     */
    public static CodFile createFromError(CodErrorException error) {
        return new CodFile(error);
    }
}
