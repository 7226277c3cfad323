/*
 * Base for service book entries: subclasses supply payload bytes, a type byte and a name, and
 * writeToStream frames them as type byte, more-encoded length, then payload. A null payload is the
 * shared signal for an entry that should be left out.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.formatting.MoreEncoding;

/**
 * <p>
 * SBEntry - base class. Every service book entry gets encoded as byte[] with a
 * type byte, a more-encoded length, and then the actual data.
 * 
 */
public abstract class SBEntry {

	protected abstract byte[] getDataAsBytes();

	protected abstract Integer getTypeByte();

	public abstract String getName();

	/**
	 * Parses comma-separated numbers, each trimmed and decoded as decimal, 0x hex or octal,
	 * keeping only the low eight bits; "1, 0x20,300" gives 1, 32, 44.
	 */
	protected byte[] createByteArray(String data) throws Throwable {

		System.out.println(getTypeByte());
		StringTokenizer st = new StringTokenizer(data, ",");

		byte[] byteData = new byte[st.countTokens()];
		int count = 0;

		while (st.hasMoreTokens()) {
			byteData[count] = Integer.decode(st.nextToken().trim()).byteValue();
			count++;
		}

		return byteData;
	}

	public void writeToStream(OutputStream s) throws IOException {
		try {
			DataOutputStream d = new DataOutputStream(s);
			byte[] bytes = getDataAsBytes();
			// A null payload writes nothing at all, not even the type byte, which is how empty
			// constructor input drops an entry from the output.
			if (bytes != null) {
				d.writeByte(getTypeByte().intValue());
				MoreEncoding.writeMoreEncodedNumber(d, bytes.length);
				d.write(bytes);
				d.flush();
			}
		} catch (Throwable e) {
		    // Any failure, including one from the length encoder, is rethrown as an IOException
		    // carrying only the message.
		    throw new IOException(e.getMessage());
		}
	}
}
