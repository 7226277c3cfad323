/*
 * Models a message of type 0x0B with no content: reading consumes nothing, and writing adds one
 * 0x0B byte after the base class output.
 */
package torbeto.mirrim.mir;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SystemOkMessage extends Message2 {

	public SystemOkMessage() {
		super();
		// The same value is also written as a literal byte in writeTo.
		type = 0x0B;
	}

	@Override
	protected void read(DataInputStream input) throws ProtocolException,
			IOException {
		// this message carries no content
	}

	@Override
	public void reset() {
		// nothing to reset
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("System Ok Message");
		return s.toString();
	}

	@Override
	public void writeTo(OutputStream output) throws IOException {
		super.writeTo(output);
		// Comes after super.writeTo, so this byte follows the base class output.
		output.write(0x0B);
	}

}
