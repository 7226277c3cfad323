/*
 * IOException that is also a ByteSource, yielding its status code as the byte read.
 */
package torbeto.mirrim.database;

import java.io.IOException;

public class ProtocolStatusException extends IOException
  implements ByteSource
{
  /**
   * Stays 127 unless the two-argument constructor supplies a code.
   */
  protected byte code = 127;

  public ProtocolStatusException()
  {
  }

  public ProtocolStatusException(String message)
  {
    super(message);
  }

  public ProtocolStatusException(byte code, String message)
  {
    super(message);
    this.code = code;
  }

  public byte readByte()
  {
    try {
      return this.code; } catch (IllegalArgumentException iae) {
      throw iae; } catch (NullPointerException npe) {
      throw npe;
    }
  }

  public boolean hasMore()
  {
    try {
      // True for codes 0 through 127, which includes the default; a negative byte such as -1 gives
      // false.
      return (this.code >= 0) && (this.code <= 127); } catch (IndexOutOfBoundsException ioe) {
      throw ioe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }
}
