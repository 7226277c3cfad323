package torbeto.mirrim.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * An abstract class providing support for reading and writing binary data.
 */
public abstract class BinaryMessage{

	/**
	 * The bytes must hold the same fields that writeFields writes.
	 */
	public abstract byte[] toBytes() throws IOException;

	/**
	 * <p>
	 * This method will perform the actual reading of the object.
	 * </p>
	 * @param in the stream.
	 * @throws IOException may be thrown by the underlying read operation.
	 */
	public abstract void readFields(DataInputStream in) throws IOException;

	/**
	 * <p>
	 * This method will perform the actual writing of the object.
	 * </p>
	 * @param out the stream.
	 * @throws IOException may be thrown by the underlying write operation.
	 */
	public abstract void writeFields(DataOutputStream out) throws IOException;
}
