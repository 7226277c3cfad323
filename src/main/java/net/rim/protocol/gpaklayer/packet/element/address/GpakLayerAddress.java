/*
 * Base for protocol addresses held as a byte array, with subclasses defining how the bytes are
 * read, written and exposed. equals compares this object's stored bytes with the other object's
 * asByteArray output. hashCode returns one shared constant, so equal addresses always share a
 * hash.
 */
package net.rim.protocol.gpaklayer.packet.element.address;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GpakLayerAddress {

	/**
	 * Every instance returns this same value from hashCode, which keeps hashCode consistent with
	 * equals while putting all addresses in the same hash bucket.
	 */
	private static int hashCodeValue = 1000;
	/**
	 * Shared empty array used until a subclass stores real bytes.
	 */
	private static byte[] ZeroByteArray = new byte[] {};

	// the byte array representation of the address
	private byte[] addressAsBytes;

	public GpakLayerAddress() {
		this.addressAsBytes = ZeroByteArray;
	}

	public GpakLayerAddress(byte[] message) throws IOException {
		this(new DataInputStream(new ByteArrayInputStream(message)));
	}

	/**
	 * Calls the subclass readFromStream during construction, before any subclass field
	 * initialisers have run.
	 */
	public GpakLayerAddress(DataInputStream dataInputStream) throws IOException {
		this.readFromStream(dataInputStream);
	}

	public abstract byte[] asByteArray() throws IOException;

	public boolean equals(Object obj) {
		try {
			// if it's not an instance of the GPak address return
			if (!(obj instanceof GpakLayerAddress)) {
				return false;
			}

			byte[] inAsBytes = ((GpakLayerAddress) obj).asByteArray();

			// Lengths are equal
			if (this.addressAsBytes.length == inAsBytes.length) {
				// Walks from the last byte to the first and stops at the first difference.
				int index = this.addressAsBytes.length - 1;

				// while bytes are equal
				while (index > -1) {
					if (this.addressAsBytes[index] == inAsBytes[index]) {
						index--;
					} else {
						return false;
					}
				}

				return true;
			}
			// Different length.
			return false;
		} catch (Throwable e) {
			return false;
		}

	}

	protected byte[] getAddressAsBytes() {
		return this.addressAsBytes;
	}

	public int hashCode() {
		return hashCodeValue;
	}

	public abstract boolean isTypeLengthAddress();

	public abstract void readFromStream(DataInputStream dataInputStream) throws IOException;

	protected void setAddressAsBytes(byte[] addressAsBytes) {
		this.addressAsBytes = addressAsBytes;
	}

	public abstract void writeToStream(DataOutputStream dataOutputStream) throws IOException;

}
