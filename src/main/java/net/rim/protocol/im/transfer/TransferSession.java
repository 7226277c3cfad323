package net.rim.protocol.im.transfer;

/**
 * The TransferSession type represents an active file transfer from either the device to the server
 * or the server to the device.
 */
interface TransferSession
{
  /** Get the RIM address associated with this transfer. */
  String getDeviceId();
  
  String getRemoteAddress();

  /** Get the number of milliseconds the session has not seen activity from either the RIM client or the server. */
  int getIdleMillis();

  /** Reports an error in the transfer. */
  void onError(Throwable error);

  /**
   * Total declared size of the transfer's files, in kilobytes of 1024 bytes.
   */
  double getTotalKilobytes();

  void onTimeout();
}
