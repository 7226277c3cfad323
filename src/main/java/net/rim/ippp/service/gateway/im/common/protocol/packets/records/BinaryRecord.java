/*
 * Sets the contract for record types that decode themselves from a data stream and encode either
 * to a byte array or straight onto an output stream.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.records;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryRecord {
    public abstract void readFrom(DataInputStream in) throws IOException;
    public abstract byte[] toBytes() throws IOException;
    public abstract void writeTo(DataOutputStream out) throws IOException;
}
