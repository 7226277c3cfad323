package net.rim.protocol.iplayer.connection.handler.device.ocsp.utility;

/**
 * Used to indicate an error in ASN.1 parsing
 */
public class ASN1FormatException extends Exception 
{
	/**
	 * Constructor
	 */
    public ASN1FormatException()
    {
        // Raised for malformed encodings, such as overlong lengths or values past a bound.
        super();
    }

	/**
	 * Constructor
	 * 
	 * @param message exception message
	 */
    public ASN1FormatException(String message)
    {
        super(message);
    }
}
