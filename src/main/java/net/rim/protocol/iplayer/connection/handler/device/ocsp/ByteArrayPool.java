package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.HashUtil;

/**
 * A class that stores each distinct byte array once and maps it to an index.
 */
class ByteArrayPool {
  private Vector hashes, values;

  /**
   * Constructor.
   */
  public ByteArrayPool() {
    hashes = new Vector();
    values = new Vector();
  }

  /**
   * Interns a byte array.
   * 
   * @param b the byte array to store
   * @return the index of the byte array
   */
  public int intern(byte[] b) {
    int result = findIndex(b);
    if (result != -1) {
      return result;
    }

    if (hashes.size() == Short.MAX_VALUE)
      throw new IndexOutOfBoundsException();

    hashes.addElement(new Integer(HashUtil.hash(b)));
    values.addElement(b);
    return hashes.size() - 1;
  }

  /**
   * Returns a stored byte array.
   * 
   * @param i the index of the desired byte array
   * @return the stored byte array
   */
  public byte[] getValue(int i) {
    return (byte[]) values.elementAt(i);
  }

  private int findIndex(byte[] b) {
    int lastIndex = hashes.size() - 1;
    int fromIndex = -1;
    Integer hash = new Integer(HashUtil.hash(b));

    while (fromIndex < lastIndex) {
      fromIndex = hashes.indexOf(hash, fromIndex + 1);
      if (fromIndex == -1)
        return -1;
      if (Arrays.equals((byte[]) values.elementAt(fromIndex), b))
        return fromIndex;
    }

    return -1;
  }

  /**
   * Write out the database contents.
   */
  public void write(DataOutputStream out) throws IOException {
    int sz = values.size();

    out.writeShort((short) sz);

    for (int i = 0; i < sz; i++) {
      byte[] ha = (byte[]) values.elementAt(i);
      out.writeShort((short) ha.length);
      out.write(ha);
    }
  }

  /**
   * Reads in the database contents.
   * 
   * @param in the input stream to read from
   * @throws IOException if an I/O error occurs
   */
  public void read(DataInputStream in) throws IOException {
    short cNumEntries = in.readShort();
    for (int i = 0; i < cNumEntries; i++) {
      int cbLen = in.readShort();
      byte[] ab = new byte[cbLen];
      in.readFully(ab);
      intern(ab);
    }
  }
}
