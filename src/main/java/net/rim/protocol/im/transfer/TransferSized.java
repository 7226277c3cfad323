package net.rim.protocol.im.transfer;

/**
 * Provides a size value.
 */
public interface TransferSized
{
  /**
   * Returns the size value; this interface fixes no unit.
   */
  public int getSize();
}
