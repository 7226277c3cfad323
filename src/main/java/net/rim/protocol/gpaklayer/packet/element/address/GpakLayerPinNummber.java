/*
 * Fixed four-byte address whose bytes are a 32-bit integer in big-endian order. The Integer
 * constructor and toString convert between the number and the bytes; for example, 258 becomes {0,
 * 0, 1, 2} and prints back as "258". readFromStream and writeToStream move exactly four bytes, and
 * asByteArray returns the stored array itself.
 */
package net.rim.protocol.gpaklayer.packet.element.address;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpakLayerPinNummber extends GpakLayerAddress {

	public GpakLayerPinNummber() {
		super();
	}

	public GpakLayerPinNummber(byte[] message) throws IOException {
		super(message);
	}

	public GpakLayerPinNummber(DataInputStream dataInputStream) throws IOException {
		super(dataInputStream);
	}

	/**
	 * Unsigned shifts with a 0xFF mask split the value into four bytes, most significant first.
	 */
	public GpakLayerPinNummber(Integer addressAsInteger) throws IOException {
		super();

		int value = addressAsInteger.intValue();

		byte[] addressAsByteArray = new byte[4];
		addressAsByteArray[0] = (byte) ((value >>> 24) & 0xFF);
		addressAsByteArray[1] = (byte) ((value >>> 16) & 0xFF);
		addressAsByteArray[2] = (byte) ((value >>> 8) & 0xFF);
		addressAsByteArray[3] = (byte) ((value >>> 0) & 0xFF);

		this.setAddressAsBytes(addressAsByteArray);
	}

	public byte[] asByteArray() throws IOException {
		return this.getAddressAsBytes();
	}

	public boolean isTypeLengthAddress() {
		return false;
	}

	public void readFromStream(DataInputStream dataInputStream) throws IOException {
		this.setAddressAsBytes(new byte[4]);

		// readFully blocks until all four bytes arrive and throws EOFException if the stream ends
		// first.
		dataInputStream.readFully(this.getAddressAsBytes());
	}

	public String toString() {
		int i = 0;
		byte[] addressAsByteArray = this.getAddressAsBytes();
		// Masking with 0xFF stops each byte from being sign-extended before it is shifted back
		// into place.
		i = i | (addressAsByteArray[3] & 0xFF) | ((addressAsByteArray[2] & 0xFF) << 8)
				| ((addressAsByteArray[1] & 0xFF) << 16) | ((addressAsByteArray[0] & 0xFF) << 24);

		return new Integer(i).toString();
	}

	public void writeToStream(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(this.getAddressAsBytes(), 0, 4);
	}

}
