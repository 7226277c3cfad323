package net.rim.protocol.im.transfer;

/**
 * The TransferResult type represents the result of a file transfer.
 */
public enum TransferResult
{
  /** The transfer succeeded. */
  SUCCESS,
  /** The transfer failed. */
  FAIL,
  /** The file was too large. */
  FILE_TOO_LARGE;
  
  public static TransferResult parse(String text)
  {
    return Enum.valueOf(TransferResult.class, text);
  }
}
