/*
 * Contract for a record in binary form: subclasses encode to a byte array, decode from a
 * DataInputStream and encode to a DataOutputStream.
 */
package torbeto.mirrim.database;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryRecord {
	public abstract byte[] toBytes()
			throws IOException;

	public abstract void readFrom(DataInputStream in)
			throws IOException;

	public abstract void writeTo(DataOutputStream out)
			throws IOException;
}
