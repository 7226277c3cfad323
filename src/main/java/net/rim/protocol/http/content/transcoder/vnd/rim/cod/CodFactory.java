/*
 * Picks a CodFile type for raw bytes by testing the plain format before the variant, or wraps a
 * CodeException in a CodFile.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

public class CodFactory
{
    public static CodFile create(byte[] bytes) throws IOException
    {
        if (CodFile.isCodFile(bytes))
        {
            return new CodFile(bytes);
        }
        else if (CodFileVariant.isCodFileVariant(bytes))
        {
            return new CodFileVariant(bytes);
        }
        else
        {
            // Returns null when neither format check accepts the bytes.
            return null;
        }
    }

    public static CodFile createFromError(CodeException e)
    {
        return new CodFile(e);
    }
}
