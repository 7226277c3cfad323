package net.rim.utility.streaming;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import net.rim.shared.SharedLogger;

/**
 * Pipe reader fed with whole byte[] chunks and IOException markers through a FIFO queue. Each
 * chunk comes from one insert, so a read never returns bytes from two chunks at once. Queued
 * exceptions reach the reader only after all earlier chunks.
 */
public class VectorPipedInputStream extends InputStream
{
	/**
	 * One shared instance, thrown by available() on every call once end of stream has been
	 * reached.
	 */
	private final static EOFException eofError = new EOFException();
	//The ArrayList used to store data chunks once they are deserialized
	private ArrayList queue;
	//Variable indicating whether or not the stream is closed
	private boolean closed = false;
	//Variable indicating whether or not this stream is connected to a VectorPipedOutputStream
	private boolean connected;
	//Variable indicating whether or not we have reached the end of the data
	private boolean eof;
	//Variable holding the name of this object - used for error messages
	private String name;
	//The maximum size of the ArrayList before we need to wait for it to drain before inserting more data
	private final static int maxQueueSize = 10;
	//The VectorPipedOutputStream that this object is "piped" to - if there is one
	private VectorPipedOutputStream source;
	//The time out on the IO of this stream
	private long timeOut = 0;
	/**
	 * Milliseconds insert waits once for queue space. Any wakeup that still leaves the queue full
	 * ends the insert with a "buffer full" IOException rather than a second wait.
	 */
	private final static long insertTimeout = 60000;

	//variables for reading
	private ByteArrayInputStream currentChunk = null;
	private byte[] singleByte = new byte[1];

	/**
	 * The constructor that begins the building of the VectorInputStream that has a name.
	 * @param name The name of the stream. Used only for debugging messages.
	 * @throws IOException
	 */
	public VectorPipedInputStream(String name) throws IOException
	{
		// Creates the queue and an empty current chunk, so available() and read() never meet a
		// null chunk.
		resetVariables();
		setName(name);
	}

	/**
	 * The constructor that begins the building of the VectorInputStream after it is connected to a VectorOutputStream using the connect method, with a name.
	 * @param source The VectorOutputStream to connect this to
	 * @throws IOException Thrown if connect fails
	 */
	public VectorPipedInputStream(VectorPipedOutputStream source,
								  String name) throws IOException
	{
		resetVariables();
		setName(name);
		connect(source);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public synchronized int available() throws IOException
	{
		int available = 0;

		if (isConnected())
		{
			if (isEof())
			{
				// After end of stream, available() throws, whereas read() returns -1.
				throw eofError;
			}

			available = currentChunk.available();

			// The current chunk is drained, so the oldest queued entry becomes current. Every
			// queued byte[] holds at least one byte, because insert drops empty ones.
			if (available == 0)
			{
				//No data in current chunk. Check if we have any chunks in the ArrayList
				if (queue.size() > 0)
				{
					//We have a chunk! Take it out of the ArrayList and read from
					//it as above
					Object chunk = queue.remove(0);

					//let outstanding notify calls through
					notifyAll();

					// Queue entries are either byte[] or IOException, and a failed cast picks the
					// exception path. A non-EOF exception is removed from the queue, so it is
					// thrown only once.
					try
					{
						byte[] b = (byte[]) chunk;
						currentChunk = new ByteArrayInputStream(b);
						available = currentChunk.available();
					}
					catch (ClassCastException e)
					{
						//if not a chunk then an error was stored in the queue
						//chunks are stored as byte[]'s - errors are any other objects
						if (chunk instanceof EOFException)
						{
							//will need to return -1 next time called so start returning -1's now
							setEof(true);
							//Return the end of stream condition
							throw (EOFException) chunk;
						}
						else
						{
							//we have an IO Exception - kick it up the chain
							throw (IOException) chunk;
						}
					}
				}
				else
				{
					//no data in queue so return 0
					available = 0;
				}
			}
		}
		else
		{
			throw new IOException(getClass().getName() + "->available()->" + "[VectorInputStream " + SharedLogger.getResource("IS_NOT_CONNECTED") + "]");
		}
		return available;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	public synchronized void close() throws IOException
	{
		//notify waiting threads - thread throwing away data should exit!
		notifyAll();

		// notifyAll runs before closed is set, but waiters cannot resume until this synchronized
		// method returns, so they always see closed == true.
		if (isConnected())
		{
			if (!isClosed())
			{
				// Discards queued chunks and pending exceptions and clears eof.
				resetVariables();
				setClosed(true);
			}
		}
		else
		{
			throw new IOException(getClass() + " -> close() -> " + " [ VectorInputStream" + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]");
		}
	}

	/**
	 * Method used to connect a VectorInputStream to a VectorOutputStream to create a "virtual pipe" between
	 * the two such that anything written to the VectorOutputStream comes on the VectorInputStream in the form
	 * of a byte[] (one byte[] in directly corresponds to one byte[] out)
	 * @param source The VectorOutputStream to connect this to
	 * @throws IOException Thrown if connection fails
	 */
	public void connect(VectorPipedOutputStream source) throws IOException
	{
		// Connecting again to the same source is a no-op. This is what ends the mutual connect
		// calls between the two streams.
		if (!isConnected())
		{
			if (source == null)
			{
				throw new IOException("[ " + SharedLogger.getResource("NEWVPOUTS_NULL") + "]");
			}
			this.source = source;
			// Must be set before source.connect(this): that call connects back into this method,
			// and only the connected flag stops endless recursion.
			setConnected(true);
			this.source.connect(this);
		}
		else if (this.source != null && this.source != source)
		{
			//we are already connected to another source - throw exception
			throw new IOException("[VectorPipedInputStream " + SharedLogger.getResource("VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED") + "]");
		}
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the timeOut.
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * Method for writing byte[] objects in to the InputStream - can also
	 * insert certain IOExceptions - these are thrown when the read method
	 * would normally be called, EOFExceptions are handle silently but any other
	 * type of IOException will be thrown when any calls to read would
	 * normally be called.
	 * @param bytes The byte array to insert - can be null
	 * @param ioException The IOException to insert into the stream - can be
	 *        null, EOFException is handled silently but other types cause an
	 *        IOException will be thrown when read is called (once the buffer
	 *        is exhausted
	 * @throws IOException
	 * @throws InterruptedIOException Thrown if the wait for queue space is interrupted
	 */
	public synchronized void insert(byte[] bytes, IOException ioException) throws IOException
	{
		// check if it has not been closed ( have to have lock since we can be
		// blocked)

		if (!isClosed())
		{
			// make sure it is connected properly

			if (isConnected())
			{
				// Once the reader has consumed the EOF marker, further inserts fail.
				if (isEof())
				{
					// nothing should be inserted if close has already been
					// called
					throw new IOException(getName() + " " + SharedLogger.getResource("IS_CLOSED"));
				}

				// Both a chunk and an exception can be added after this check, so the queue can
				// hold maxQueueSize + 1 entries.
				while (queue.size() >= maxQueueSize)
				{
					// try insert
					SharedLogger.log(4, "VectorPipedInputStream waiting to insert data");
					// queue is full
					// so long as there is data in queue notify OutputStream to
					// buffer data.
					try
					{
						wait(insertTimeout);

						// check for timeout
						if (!isClosed())
						{
							if (isEof())
							{
								// this is checked again since inputstream could
								// be closed by another thread that was read
								throw new IOException(getName() + " "+ SharedLogger.getResource("IS_CLOSED"));
							}
							if (queue.size() >= maxQueueSize)
							{
								// time out.
								throw new IOException(getName() + " buffer full");
							}
							// retry inserting
						}
						else
						{
							// Closed while waiting: the data is dropped with no error, just as
							// when insert is called on a closed stream.
							return;
						}
					}
					catch (InterruptedException e)
					{
						// interrupted at wait
						throw new InterruptedIOException();
					}
				}

				// Null and empty arrays are never queued, so an exception passed alone becomes the
				// only entry.
				if (bytes != null && bytes.length > 0)
				{
					// stream is open and contains data
					queue.add(bytes);
				}
				// Added after the bytes, so the reader gets all the data before the exception.
				if (ioException != null)
				{
					// insert any exception and q it till all the bytes are read to be thrown later
					queue.add(ioException);
				}
				// so long as there is data in queue notify InputStream to start
				// reading.
				notifyAll();
			}
			else
			{
				// not connected
				throw new IOException(getClass() + " -> insert(ioException) -> " + "[ VectorInputStream " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]");
			}
		}
	}

	/**
	 * @return Returns the closed.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * @return Returns the connected.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * @return Returns the endOfStream.
	 * @throws IOException
	 */
	public boolean isEof() throws IOException
	{
		// Not connected: throws, so read() and available() on an unconnected stream raise
		// IOException.
		if (connected)
		{
			return eof;
		}
		throw new IOException(getClass() + " -> insert(ioException) -> " + "[ VectorInputStream " + SharedLogger.getResource("IS_NOT_CONNECTED") + " ]");
	}

	/**
	 * Method that waits until there is data in the ArrayList and loads the
	 * oldest chunk as the current chunk
	 * @throws InterruptedIOException
	 */
	private void loadInputStream() throws IOException
	{
		//wait till some data is available
		while (queue.size() == 0 && !isClosed())
		{
			//check all closed conditions
			try
			{
				// Caller must hold the monitor. A timeout of 0 waits with no limit; otherwise a
				// single wakeup with the queue still empty throws InterruptedIOException.
				wait(getTimeOut());

				//check for timeout
				if (!isClosed())
				{
					if (getTimeOut() != 0)
					{
						if (queue.size() == 0)
						{
							//timed out still no data throw exception
							throw new InterruptedIOException();
						}
					}
					//try reading again; queue size will be > 0 now
				}
				else
				{
					// Closed while waiting: the current chunk stays unchanged, and read() checks
					// isClosed and returns -1.
					return;
				}
			}
			catch (InterruptedException e)
			{
				//interrupted at wait
				throw new InterruptedIOException();
			}
		}

		//Remove the oldest chunk from the ArrayList then read from this chunk to the buffer
		if (queue.size() > 0)
		{
			Object chunk = queue.remove(0);
			//up the lock for data comming in
			notifyAll();

			try
			{
				byte[] b = (byte[]) chunk;
				currentChunk = new ByteArrayInputStream(b);
			}
			catch (ClassCastException e)
			{
				//if not a chunk then an error was stored in the queue
				//chunks are stored as byte[]'s - errors are any other objects
				if (chunk instanceof EOFException)
				{
					//will need to return -1 next time called so start returning -1's now
					setEof(true);
					//Throw end of stream condition
					throw (EOFException) chunk;
				}
				else
				{
					//we have an IO Exception - kick it up the chain
					throw (IOException) chunk;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#mark(int)
	 */
	public void mark(int readLimit) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		if (read(singleByte) == -1)
		{
			return -1;
		}
		else
		{
			// Masks to 0..255 so that a data byte 0xFF is not mistaken for -1.
			return singleByte[0] & 0xFF;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] bytes) throws IOException
	{
		return read(bytes, 0, bytes.length);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] bytes, int off, int len) throws IOException
	{
		try
		{
			//check all conditions before beginning
			//set off returned to -1 till data is available
			int offsetReturned = -1;

			// see we are already at the eof
			if (!isEof())
			{
				//see if the parameters passed in are valid
				if (off < 0 || len < 0)
				{
					// Negative arguments raise IOException instead of IndexOutOfBoundsException.
					throw new IOException(" off = " + off + " len = " + len);
				}

				if (len == 0)
				{
					// A zero-length request returns at once, without waiting for data.
					return 0;
				}

				if (bytes == null)
				{
					// With a null buffer the bytes are read into a scratch array and dropped, so
					// the call consumes data the way skip does.
					bytes = new byte[len];
				}

				if (bytes == null)
				{
					return (int) skip(len);
				}
				else
				{
					// initialize the temp buffer
					if ((off + len) > bytes.length)
					{
						throw new IOException("bytes.length =" + bytes.length + " off =" + off + " len =" + len);
					}

					// see if the lock has bytes to be read
					synchronized (this)
					{
						// The next queue entry is loaded only when the current chunk is drained. A
						// read therefore returns at most what is left of one chunk, and fewer than
						// len bytes is normal.
						if (currentChunk.available() == 0)
						{
							// no bytes read, wait till
							// buffer call is made
							loadInputStream();
							if (isClosed())
							{
								return -1;
							}
						}
					}

					offsetReturned = currentChunk.read(bytes, off, len);

					return offsetReturned;
				}
			}
			else
			{
				//once eof is detected it should be returned every time
				return -1;
			}
		}
		catch (EOFException e)
		{
			// An EOF marker from the queue ends the stream: this read and every later one return
			// -1. Other IOExceptions pass to the caller.
			setEof(true);
			//set eof to true and return -1
			return -1;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws IOException
	{
		throw new IOException(SharedLogger.getResource("MARK_RESET_NOT_SUPPORTED"));
	}

	/**
	 * Method used to reset the input stream variables
	 */
	private void resetVariables()
	{
		setEof(false);
		//Create the ArrayList
		queue = new ArrayList();
		// An empty starting chunk makes the first read go straight to the queue.
		currentChunk = new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * @param closed The closed to set.
	 */
	private synchronized void setClosed(boolean closed) {
		//notify waiting threads - they should exit
		this.closed = closed;
		if (closed)
		{
			// Wakes threads blocked in insert or loadInputStream so they can notice the close.
			notifyAll();
		}
	}

	/**
	 * @param isConnected The connected state to set.
	 */
	public void setConnected(boolean isConnected)
	{
		this.connected = isConnected;
	}

	/**
	 * Method that sets the end of stream variable when EOFException is detected so each successive call can return the EOFException
	 * @param eof The end of stream state to set.
	 */
	private synchronized void setEof(boolean eof) {
		this.eof = eof;
		// in case anyone hanging around
		if (eof)
		{
			notifyAll();
		}
	}

	/**
	 * @param name Sets the name of this object. Used only for debugging messages
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param timeOut The timeOut to set.
	 */
	public void setTimeOut(long timeOut) {
		// Milliseconds, used only by readers waiting for data. 0 means wait with no limit; a
		// negative value makes Object.wait throw IllegalArgumentException.
		this.timeOut = timeOut;
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	synchronized public long skip(long n) throws IOException
	{
		// The buffer is capped at 4096 * 65536 = 268435456 bytes. For n = 100 the buffer is 100
		// bytes. At most the rest of one chunk is skipped, and 0 is returned at end of stream
		// or when n is not positive.
		if (n <= 0)
		{
			return 0;
		}
		byte buffer[] = new byte[(int) Math.min(n, 4096L * 65536L)];
		int count = read(buffer);
		return count < 0 ? 0 : count;
	}

}
