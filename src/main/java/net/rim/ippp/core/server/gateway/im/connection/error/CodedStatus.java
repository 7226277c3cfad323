package net.rim.ippp.core.server.gateway.im.connection.error;

/**
 * Interface for exceptions that contain coded status information.
 */
public interface CodedStatus {

	/**
	 * Determines if the error code is valid (within the allowable
	 * range of 0 <= 127)
	 * @return true if the code is valid, false otherwise.
	 */
	boolean isValidCode();

	/**
	 * Accessor for getting the error code
	 * @return The value of <code>code</code>
	 */
	byte getCode();

}
