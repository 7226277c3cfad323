/*
 * Abstract optional packet header that subclasses read from and write to data streams and can
 * expose as raw bytes.
 */
package net.rim.protocol.gpaklayer.packet.element.optionalheader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GpakLayerOptionalHeader {

	public abstract byte[] asBytesArray() throws IOException;

	public abstract void readFromStream(DataInputStream dataInputStream) throws IOException;

	public abstract void writeToStream(DataOutputStream dataOutputStream) throws IOException;
}
