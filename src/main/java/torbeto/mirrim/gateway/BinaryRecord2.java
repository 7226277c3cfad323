/*
 * Abstract base for records kept as a byte array. Subclasses parse input through readFields and
 * produce their encoding through toBytes. equals compares this record's stored bytes with the
 * other record's toBytes output.
 */
package torbeto.mirrim.gateway;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryRecord2 {
	/**
	 * One shared empty array serves as the starting data for every record built with the
	 * no-argument constructor.
	 */
	private static byte[] EMPTY_BYTES = new byte[0];
	private static int HASH_CODE = 1000;
	private byte[] data;

	public BinaryRecord2() {
		this.data = EMPTY_BYTES;
	}
	
	public BinaryRecord2(byte[] bytes) throws IOException {
		this(new DataInputStream(new ByteArrayInputStream(bytes)));
	}
	
	/**
	 * readFields runs inside this constructor, before the subclass's own field initializers
	 * execute. If it never calls setData, data stays null.
	 */
	public BinaryRecord2(DataInputStream in) throws IOException {
		readFields(in);
	}

	public boolean equals(Object o) {
		try {
			if (o instanceof BinaryRecord2) {
				// The other side is re-encoded with toBytes, but this side uses the stored data,
				// so equality depends on setData matching what toBytes would produce.
				byte[] buf = ((BinaryRecord2) o).toBytes();

				if (this.data.length == buf.length) {
					// A length mismatch skips this loop and returns false. A null data array or a
					// throwing toBytes also ends in false through the catch.
					for (int i = this.data.length - 1; i > -1; i--) {
						if (this.data[i] != buf[i]) {
							return false;
						}
					}
					return true;
				}
			}
		} catch (Throwable e) {
			// any failure while comparing counts as not equal
		}

		return false;
	}

	abstract public void readFields(DataInputStream in) throws IOException;

	abstract public void writeFields(DataOutputStream out) throws IOException;

	protected byte[] getData() {
		return this.data;
	}

	/**
	 * A constant keeps equal records' hashes equal, but it places every record in the same hash
	 * bucket.
	 */
	public int hashCode() {
		return HASH_CODE;
	}
	
	abstract public boolean isValid();

	protected void setData(byte[] data) {
		this.data = data;
	}

	abstract public byte[] toBytes() throws IOException;
}
