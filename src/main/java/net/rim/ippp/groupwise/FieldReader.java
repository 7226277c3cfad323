/*
 * Contract for field decoders that MessageDecoder feeds one byte at a time until isComplete
 * reports the field fully read.
 */
package net.rim.ippp.groupwise;

import java.io.IOException;

public abstract interface FieldReader
{
  public abstract boolean isComplete();

  public abstract void addByte(byte curByte)
    throws IOException;
}
