package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * OutputStream that buffers written bytes. When flushed, it writes out the
 * new connection marker, the number of bytes written to it, followed by the
 * bytes themselves, and empties the buffer.
 */
public class PersistentOutputStream extends ByteArrayOutputStream
{

	// Original OutputStream designated for writing out bytes
	private DataOutputStream orgStream;

	/**
	 * Constructor.
	 * @param aStream designated stream for writing out bytes.
	 */
	public PersistentOutputStream(OutputStream aStream)
	{
		orgStream = new DataOutputStream(aStream);
	}

	/**
	 * Flushes content written to the OutputStream.Meant to be called at the end
	 * of a connection once the request has being completely written to the buffer.
	 */
	public void flush() throws IOException
	{
		// Each flush emits one frame: the 8-byte marker, a 4-byte length, then the buffered bytes.
		// For example, 25 buffered bytes become 37 bytes on the wire, in the layout
		// acceptNewConnection parses.
		orgStream.writeLong(PersistentServerSocket.PC_NEWCONNECTION);
		orgStream.writeInt(size());
		orgStream.write(toByteArray(), 0, size());
		orgStream.flush();
		// Emptying the buffer makes the next frame hold only later writes. A flush with nothing
		// buffered still sends a zero-length frame.
		reset();
	}

	/**
	 * Closes OutputStream.
	 */
	public void close() throws IOException
	{
		orgStream.close();
		orgStream = null;
		super.close();
	}
}
