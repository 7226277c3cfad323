package net.rim.protocol.im.transfer;

/**
 * The TransferState type represents the different phases of a file transfer from a local
 * RIM client to the server.
 */
enum TransferState
{
  /** The session is set up but not initialized, getting the INVITE packet. */

  INIT,
  /** A file transfer invite has been sent, waiting for the server's response. */
  INVITE,
  /** A file transfer to or from the server is in progress. */
  TRANSFER,
  /** The transfer is finished. */
  DONE;

  public static TransferState parse(String text)
  {
    return Enum.valueOf(TransferState.class, text);
  }
}
