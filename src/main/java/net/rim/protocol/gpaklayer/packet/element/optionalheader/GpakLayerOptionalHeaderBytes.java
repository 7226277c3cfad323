/*
 * Optional header stored as opaque bytes, framed on the wire by a four-byte big-endian length that
 * is read with readInt and written with writeInt.
 */
package net.rim.protocol.gpaklayer.packet.element.optionalheader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class GpakLayerOptionalHeaderBytes extends GpakLayerOptionalHeader {

	protected byte bytes[];

	public byte[] asBytesArray() throws IOException {
		return this.bytes;
	}

	public void readFromStream(DataInputStream dataInputStream) throws IOException {
		this.bytes = readBytes(dataInputStream, dataInputStream.readInt());
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared length allocates memory only as
	 * data arrives. A negative length fails, and a short stream throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid optional header length: " + length);
		}
		int chunk = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = length;
		while (remaining > 0) {
			int read = in.read(buffer, 0, Math.min(remaining, buffer.length));
			if (read < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	public void writeToStream(DataOutputStream dataOutputStream) throws IOException {
		// With no bytes stored, nothing at all is written, not even a length.
		if (this.bytes != null) {
			dataOutputStream.writeInt(this.bytes.length);
			dataOutputStream.write(this.bytes);
		}
	}

}
