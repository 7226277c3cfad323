package net.rim.utility.streaming;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.ippp.util.stream.StreamIOException;
import net.rim.shared.SharedLogger;

/**
 * Buffers writes in memory and sends nothing to the sink until flush or close. Each flush delivers
 * everything written since the previous one as a single chunk, and close adds an EOF marker.
 */
public class VectorPipedOutputStream extends OutputStream
{
	//EOFException - created at startup so we don't have to keep creating it
	private static EOFException eofError = new EOFException();
	//boolean used to track if a close has been requested
	private boolean closed;
	//ByteArrayOutputStream used to buffer data
	private ByteArrayOutputStream buffer;
	//VectorInputStream this object is connected to (if any)
	private VectorPipedInputStream sink;
	//boolean which tracks whether or not we are connected to a sink or piped mode
	private boolean connected;
	//String used for the name of this object
	private String name;

	/**
	 * VectorPipedOutputStream constructor - constructs a new VectorPipedOutoutStream with given name.
	 * @param name the name of the new VectorPipedOutputStream
	 * @throws IOException if the VectorPipedOutputStream fails to be constructed.
	 */
	public VectorPipedOutputStream(String name) throws IOException
	{
		//Create the new ByteArrayOutputStream used to buffer writes
		buffer = new ByteArrayOutputStream(1024);
		//Set the name
		setName(name);
	}

	/**
	 * VectorPipedOutputStream constructor - constructs a new VectorPipedOutputStream with given name and connects it to the
	 * @param sink VectorPipedInputStream
	 * @param name The name of the VectorPipedOutputStream
	 * @throws IOException thrown when the VectorPipedOutputStream fails to be constructed
	 */
	public VectorPipedOutputStream(VectorPipedInputStream sink,
								   String name) throws IOException
	{
		//Create the new ByteArrayOutputStream used to buffer writes
		buffer = new ByteArrayOutputStream(1024);
		// Set the name
		setName(name);
		//Connect to the appropriate VectorPipedInputStream
		connect(sink);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException
	{
		//If we are even closable, check for the correct state
		if (connected)
		{
			//make sure we haven't closed before
			if (!closed)
			{
				// A second close does nothing. ByteArrayOutputStream.close has no effect, so the
				// buffer can still be read by the flush below.
				try
				{
					//Make sure the closed flag is set so no more writing can
					//be done

					//close the stream and flush illegal as IO cannot happen now!
					buffer.close();

					// Set before flush so that flush takes the closed branch and appends the EOF
					// marker.
					setClosed(true);

					//If our sink isn't closed we send one last buffer flush
					if (!sink.isClosed())
					{
						// If the sink is already closed, nothing is sent, not even EOF.
						flush();
					}
				}
				catch (IOException ex)
				{
					//Report the error.
					ex.fillInStackTrace();
				    throw ex;
				}
			}
		}
		else
		{
			// Closing an unconnected stream is an error.
			throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
		}
	}

	/**
	 * The connect method is used to set the VectorPipedInputStream that this VectorPipedOutputStream will be piping
	 * its data to. The connection is symmetric, i.e. does not matter if the PIS is connected to the POS first
	 * or the POS to the PIS. Will cause the POS to enter piped mode.
	 * @param sink The VectorPipedInputStream to connect to this VectorPipedOutputStream
	 * @throws IOException Thrown if the connect fails
	 */

	public void connect(VectorPipedInputStream sink) throws IOException,
		NullPointerException
	{
		//make sure we aren't already connected
		if (!connected)
		{
			//Check for null and throw NullPointerException if so
			if (sink == null)
			{
				// A null sink raises NullPointerException here, while the input side raises
				// IOException for a null source.
				throw new NullPointerException(" " + SharedLogger.getResource("VPINS_NULL") + " ");
			}
			//Otherwise set the sink this object is connected to.
			this.sink = sink;
			//Then set the state variable
			setConnected(true);
			//Then make the final connection by attempting to connect the params sink to this object
			this.sink.connect(this);
		}
		else if (this.sink != sink)
		{
			//Already connected to a different sink? Throw an IOException.
			throw new IOException(" The VectorPipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_ALREADY_CONNECTED") + " " + " VectorPipedInputStream[" + this.sink.getName() + "]");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException
	{
		//If we should be able to flush - make sure we are connected
		if (connected)
		{
			//However - What if the sink is closed already?
			if (!sink.isClosed())
			{

				// While the stream is open, an empty buffer sends nothing. Once closed, every
				// flush sends an EOF marker, with or without data.
				if (!isClosed())
				{
					//If we aren't closed and there's data to flush - do it
					if (buffer.size() > 0)
					{
						// toByteArray returns a copy, so the buffer.reset below does not touch the
						// queued chunk. insert can block while the sink's queue is full and fail
						// with "buffer full".
						sink.insert((byte[]) buffer.toByteArray(), null);
					}
				}
				else
				{
					//However, if we are closed there might still be some data - write it but don't expect
					//to be able to reuse this stream
					if (buffer.size() > 0)
					{
						//some data therefore chunk pass with EOF exception to indicate we won't be writing again
						sink.insert((byte[]) buffer.toByteArray(), eofError);
					}
					else
					{
						//no data to send so just kick the EOFException onto the stream
						sink.insert(null, eofError);
					}
				}
				//reset the buffer and don't expect to ever reuse it. Resetting it saves objects
				buffer.reset();
			}
			else
			{
				// close checks the sink first, so this is reached only by an explicit flush.
				throw new IOException(" The VectorePipedInputStream[" + sink.getName() + "] " + SharedLogger.getResource("IS_CLOSED") + " ");
			}
		}
		else
		{
			//Flushing an unconnected stream is an error
			throw new IOException(" The VectorePipedInputStream[" + (sink != null ? sink.getName() : null) + "] " + SharedLogger.getResource("IS_NOT_CONNECTED"));
		}
	}

	/**
	 * Method to get the toString identifier.
	 * @return String The toString identifier.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Method to see if the stream is closed or not
	 * @return boolean If the VectorPipedOutputStream is closed or not
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * If this VectorPipedOutputStream as shut itself down.
	 * @param b The closed to set.
	 */
	private void setClosed(boolean b) {
		closed = b;
	}

	/**
	 * Method to set the connected state of this VectorPipedOutputStream
	 * @param connected The connected to set.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Method to set the toString identifier.
	 * @param name The toString identifier to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] bytes) throws IOException
	{
		//Check first if we can write and then protect against being closed (read only property)
		if (isClosed())
		{
			// Writing after close fails with this type rather than a plain IOException.
			throw new StreamIOException();
		}
		else
		{
			//Make sure we are connected
			if (connected)
			{
				// Writes only grow the in-memory buffer, with no size limit, until flush or close.
				if (!sink.isClosed())
				{
					//Write it to our buffer so we can do the write as lazily as possible
					buffer.write(bytes);
				}
				else
				{
					//However, if the sink is closed, we need to throw an IOException
					throw new IOException("The VectorInputStream[" + sink.getName() + "] " + SharedLogger.getResource("IS_CLOSED") + " ");
				}
			}
			else
			{
				//Write to sink is impossible - throw an IOException as described
				throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] bytes,
					  int off,
					  int len) throws IOException
	{
		//Check first if we can write and then protect against being closed (read only property)
		if (isClosed())
		{
			throw new StreamIOException();
		}
		else
		{
			//Make sure we are connected
			if (connected)
			{
				if (!sink.isClosed())
				{
					//Write it to our buffer so we can do the write as lazily as possible
					buffer.write(bytes, off, len);
				}
				else
				{
					//However, if the sink is closed, we need to throw an IOException
					throw new IOException("The VectorInputStream[" + sink.getName() + "] " + SharedLogger.getResource("IS_CLOSED") + " ");
				}
			}
			else
			{
				//Write is impossible - throw an IOException as described
				throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int value) throws IOException
	{
		//Check first if we can write and then protect against being closed (read only property)
		if (isClosed())
		{
			throw new StreamIOException();
		}
		else
		{
			//Make sure we are connected
			if (connected)
			{
				if (!sink.isClosed())
				{
					//Write it to our buffer so we can do the write as lazily as possible
					buffer.write(value);
				}
				else
				{
					//However, if the sink is closed, we need to throw an IOException
					throw new IOException("The VectorInputStream[" + sink.getName() + "] " + SharedLogger.getResource("IS_CLOSED") + " ");
				}
			}
			else
			{
				//Write is impossible - throw an IOException as described
				throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
			}
		}
	}

	/**
	 * Method for putting an exception onto the stream - this is helpful for telling the VectorPipedInputStream to throw the exception
	 * @param ex The IOException to write to the stream
	 * @throws IOException
	 */
	public void write(IOException ex) throws IOException
	{
		//If the stream has been closed (from our side) refuse
		if (isClosed())
		{
			throw new StreamIOException();
		}
		else
		{
			//If connected, lets squirt the exception out to the sink
			if (connected)
			{
				//However if the sink is closed, we can't.
				if (!sink.isClosed())
				{
					//If the exception is an EOF, close() basically does this so call close. Otherwise pass the exception on to the sink
					if (!(ex instanceof EOFException))
					{
						//Flush all buffers first then write the exception
						flush();
						// The flush above puts buffered bytes ahead of the exception in the sink's
						// queue. A null ex therefore only flushes.
						sink.insert(null, ex);
					}
					else
					{
						// The given EOFException is not queued: close flushes and sends the shared
						// EOF marker, and this stream is then closed.
						close();
					}
				}
				else
				{
					throw new IOException("The VectorInputStream[" + sink.getName() + "] " + SharedLogger.getResource("IS_CLOSED") + " ");
				}
			}
			else
			{
				//If we are not connected then we are in the same situation as checked for above - fatal exception
				throw new IOException(" The VectorePipedOutputStream[" + getName() + "] " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ");
			}
		}
	}

	public boolean isConnected()
	{
		return connected;
	}

}
