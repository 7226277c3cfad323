package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * An InputStream that keeps track of the number of bytes it has read and only
 * returns end of file when this number reaches the expected content-length.
 */
public class PersistentInputStream extends FilterInputStream
{

	/**
	 * Limit for reads since the last setContentLen. It is 0 until that is called, so a fresh
	 * stream reports end of file at once.
	 */
	private int _contentLen;
	private int _bytesRead;

	/**
	 * Constructor 
	 */
	protected PersistentInputStream(InputStream aStream)
	{
		super(aStream);
	}

	/**
	 * Sets expected content length.
	 */
	public synchronized void setContentLen(int aContentLen)
	{
		_contentLen = aContentLen;
		// Resets the count for each new request on the socket. For example, setContentLen(100)
		// allows exactly 100 more bytes.
		_bytesRead = 0;
	}

	/**
	 * Returns number of bytes available for reading.
	 */
	public synchronized int available() throws IOException
	{
		int retVal = super.available();
		// Check how many bytes are left to be read
		if (_bytesRead >= _contentLen)
		{
			return 0;
		}
		// Caps the count at what remains. For example, 100 expected, 90 read and 30 buffered gives
		// 10.
		if (retVal + _bytesRead > _contentLen)
		{
			return (_contentLen - _bytesRead);
		}
		return retVal;
	}

	/**
	 * Reads and returns a single byte.
	 * @return the byte read, or -1 at the end-of-stream.
	 */
	public synchronized int read() throws IOException
	{
		// Check that we are not reading after the end-of-stream
		if (_bytesRead >= _contentLen)
		{
			return -1;
		}
		int r = super.read();
		_bytesRead += 1;
		return r;
	}

	/**
	 * Fills in a buffer with data from the stream.
	 * @return -1 on EOF and otherwise the number of bytes read.
	 */
	public synchronized int read(byte[] aByte) throws IOException
	{
		return read(aByte, 0, aByte.length);
	}

	/**
	 * Fills in a buffer with data from the stream.
	 * @param aOffset the offset in the buffer where data should start to be
	 *                   written.
	 * @param bytesReady the maximum number of bytes that will be read.
	 * @return -1 on EOF and otherwise the number of bytes read.
	 */
	public synchronized int read(byte[] aByte, int aOffset, int bytesReady) throws IOException
	{
		if (_bytesRead >= _contentLen)
		{
			return -1;
		}

		// Handle the case where we try to read beyond the end of the stream
		int bytesToRead;
		// Shrinks the request to the remaining content. For example, 100 expected, 95 read and a
		// 64-byte request reads at most 5.
		if (_bytesRead + bytesReady > _contentLen)
		{
			bytesToRead = _contentLen - _bytesRead;
		}
		else
		{
			bytesToRead = bytesReady;
		}

		// Do the actual reading
		int retVal = super.read(aByte, aOffset, bytesToRead);
		// Only positive results are counted; a -1 from the underlying stream is passed through
		// unchanged.
		if (retVal > 0)
		{
			_bytesRead += retVal;
		}
		return retVal;
	}

	/**
	 * Skips over and discards bytes of data from the input stream.
	 * @param bytesToSkip the number of bytes to skip.
	 * @return the actual number of bytes skipped.
	 */
	public synchronized long skip(long bytesToSkip) throws IOException
	{
		if (_bytesRead >= _contentLen)
		{
			return 0;
		}

		long retVal = 0;
		// Handle the case where we attempt to skip beyond the end of the stream
		if ((bytesToSkip + _bytesRead) > _contentLen)
		{
			// Skips at most the remainder. For example, 100 expected, 60 read and skip(1000) skips
			// at most 40.
			retVal = super.skip(_contentLen - _bytesRead);
		}
		else
		{
			retVal = super.skip(bytesToSkip);
		}

		_bytesRead += retVal;
		return retVal;
	}
}
