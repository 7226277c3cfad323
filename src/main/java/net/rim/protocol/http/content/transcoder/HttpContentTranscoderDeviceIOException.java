package net.rim.protocol.http.content.transcoder;

import net.rim.ippp.connection.errors.ProtocolErrorInfo;

/**
 * Signals an exception that occurred in a transcoder method that is device I/O 
 * related. 
 */
public class HttpContentTranscoderDeviceIOException extends HttpContentTranscoderException implements ProtocolErrorInfo {
	
	// Error codes
	public static  byte GENERAL_EXCEPTION = (byte) 0x7f;
	public static  byte EXTERNAL_TIMEOUT_EXCEPTION = (byte) 0x82;
	
	/**
	 * Only the (byte, String) constructor changes this, so the other constructors report
	 * GENERAL_EXCEPTION, which isPermanent treats as permanent.
	 */
	public byte exceptionCode = GENERAL_EXCEPTION;

	/**
	 * Default constructor for this class.
	 */
	public HttpContentTranscoderDeviceIOException() {
		super();
	}
	
	/**
	 * Constructor for this class.
	 * 
	 * @param code The internal exception code.
	 * @param message The detailed message
	 */
	public HttpContentTranscoderDeviceIOException(byte code, String message) {
		super(message);
		exceptionCode = code;
	}

	/**
	 * Constructor for this class.
	 * 
	 * @param message The detailed message
	 */
	public HttpContentTranscoderDeviceIOException(String message) {
		super(message);
	}
	
	/**
	 * Return the exception code.
	 * 
	 * @return the exception code.
	 */
	public byte getExceptionCode() {
		return exceptionCode;
	}
	
	/**
	 * Return <code>true</code> if it is permanent, <code>false</code> otherwise. 
	 * 
	 * @return <code>true</code> if it is permanent, <code>false</code> otherwise.
	 */
	public boolean isPermanent() {
		// The comparison is on the signed byte. 0x7f is 127 and counts as permanent, while 0x82
		// reads as -126 and does not; the same holds for any code with the top bit set.
		return (exceptionCode >= 0 && exceptionCode <= 127);
	}

}
