/*
 * Abstract base for records that turn themselves into bytes and read or write themselves through
 * data streams.
 */
package torbeto.mirrim.gateway;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryRecord {
   public abstract byte[] toBytes() throws IOException;

   public abstract void readFrom(DataInputStream input) throws IOException;

   public abstract void writeTo(DataOutputStream output) throws IOException;
}
