package net.rim.protocol.im.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This interface provides a common way of access the input and output streams
 * for arbitrary connection handlers.
 */
public interface StreamAccess {

	/**
	 * This method flushes all buffers associated with any aspect of data
	 * transfer.
	 * 
	 * @throws IOException
	 *             if any errors occur trying to flush the stream.
	 */
	public void flush() throws IOException;

	/**
	 * Retrieve an input stream which can be used to read data from the data
	 * source this class is currently operating on.
	 * 
	 * @return An input stream of data from the data source.
	 */
	public DataInputStream getInputStream();

	/**
	 * Retrieve an output stream which can be used to write data to the data
	 * source this class is currently operating on.
	 * 
	 * @return An output stream to the data source.
	 */
	public DataOutputStream getOutputStream();

	/**
	 * Returns the remote address data is being sent to.
	 * 
	 * @return the remote address data is being sent to.
	 */
	public String getAddress();

	/**
	 * Sets the timeout value for read or write operations.
	 * 
	 * @param timeoutValue
	 *            The timeout value.
	 */
	public void setTimeout(long timeoutValue);

	/**
	 * Returns the timeout value currently set for read and write operations.
	 * 
	 * @return the timeout value currently set for read and write operations.
	 */
	public long getTimeout();

}
