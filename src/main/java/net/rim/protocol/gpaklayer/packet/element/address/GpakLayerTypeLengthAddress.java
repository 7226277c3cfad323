/*
 * Variable-length address laid out as one type byte, a length written with MoreEncoding, then that
 * many address bytes. readFromStream parses this layout, and both asByteArray and writeToStream
 * emit it through writeToStream0. The array returned by asByteArray therefore includes the type
 * and length prefix, not just the stored address bytes.
 */
package net.rim.protocol.gpaklayer.packet.element.address;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.utility.formatting.MoreEncoding;

public class GpakLayerTypeLengthAddress extends GpakLayerAddress {
	private byte addressType;

	public GpakLayerTypeLengthAddress() {
		super();
	}

	public GpakLayerTypeLengthAddress(byte[] message) throws IOException {
		super(message);
	}

	public byte[] asByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		this.writeToStream0(out);
		out.flush();
		return out.toByteArray();
	}

	public boolean isTypeLengthAddress() {
		return true;
	}

	public void readFromStream(DataInputStream dataInputStream) throws IOException {
		this.addressType = dataInputStream.readByte();

		int length = MoreEncoding.readMoreEncodedNumber(dataInputStream);

		this.setAddressAsBytes(readBytes(dataInputStream, length));
	}

	/**
	 * Copies in chunks of at most 8192 bytes, so memory grows with the bytes actually received
	 * rather than with the declared length. Example: a length of 10000 reads up to 8192 bytes,
	 * then the remaining 1808. A negative length is rejected, and an early end of stream throws
	 * EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid address length: " + length);
		}
		int chunk = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop counts only what actually
			// arrived.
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
		this.writeToStream0(dataOutputStream);
	}

	private void writeToStream0(OutputStream out) throws IOException {
		out.write(this.addressType);

		MoreEncoding.writeMoreEncodedNumber(out, this.getAddressAsBytes().length);

		out.write(this.getAddressAsBytes());
	}
}
