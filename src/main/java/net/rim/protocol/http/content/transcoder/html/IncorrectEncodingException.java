package net.rim.protocol.http.content.transcoder.html;

/**
 * An exception that the parser throws if it finds an encoding different than the one declared in
 * the HTTP response header.  The input must then be re-read using the encoding it carries.
 */
public final class IncorrectEncodingException extends Exception
{
    private String _correctEncodingType;

    /**
     * Constructs an IncorrectEncodingException object that stores the encoding type
     * @param correctEncodingType the name of the correct encoding
     */
    public IncorrectEncodingException(String correctEncodingType)
    {
        // No message is set, so getMessage() is null; the encoding is only available through
        // getEncoding.
        super();
        _correctEncodingType = correctEncodingType;
    }

    /**
     * Gets the encoding type from this IncorrectEncodingException
     * @return the correct encoding type
     */
    public String getEncoding()
    {
        return _correctEncodingType;
    }
}
