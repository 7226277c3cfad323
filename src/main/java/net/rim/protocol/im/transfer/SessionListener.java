/*
 * Relays a file handle's errors and cancels to its outbound transfer; a cancel aborts it with both
 * handler and queue notified.
 */
package net.rim.protocol.im.transfer;

import net.rim.utility.buffer2.TransferListenerAdapter;

class SessionListener extends TransferListenerAdapter
{
  final OutboundTransfer transfer;
  
  SessionListener(OutboundTransfer transfer)
  {
    this.transfer = transfer;
  }
  
  public void onError(Throwable error)
  {
    transfer.onError(error);
  }
  
  public void onCancel()
  {
    transfer.abortTransfer(true, true);
  }
}
