package net.rim.ippp.core.base.gme.messaging.transport.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class to model a system ok message.
 */
public class SystemOkMessage extends Message2 {
	/**
	 * Creates an instance of the SystemOkMessage class.
	 */
	public SystemOkMessage() {
		command = 11;
	}

	/**
	 * Reads the body of the message. Should not be called by the application.
	 * 
	 * @param in
	 *            the stream to read from
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void readBody(final DataInputStream in) throws AuthenticationException2, IOException {
	}

	@Override
	public void process() {
        // do nothing
	}

	/**
	 * Simple text output.
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("System Ok Message");
		return str.toString();
	}

	/**
	 * Writes the body of the message. Should not be called by the application.
	 * 
	 * @param out
	 *            the stream to write to
	 * @throws IOException
	 *             if an IO error occurs
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// This message has no body. readBody consumes nothing and process does nothing, so only
		// command byte 11 follows what super writes.
		super.writeTo(out);	 
		out.write(11);
	}

}
