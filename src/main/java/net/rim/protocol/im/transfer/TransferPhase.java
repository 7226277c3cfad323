package net.rim.protocol.im.transfer;

enum TransferPhase
{
  /** We haven't had a chance to do anything yet. */
  INIT,
  
  INVITE,

  TRANSFER,

  /** The transfer is finished. */
  DONE;
  
  public static TransferPhase parse(String text)
  {
    return Enum.valueOf(TransferPhase.class, text);
  }
}
