/*
 * Relays buffer transfer events to a connection: errors go to its error handler, cancels abort the
 * transfer, and completion is ignored.
 */
package net.rim.protocol.im.transfer;

import net.rim.utility.buffer2.TransferListenerAdapter;

class EngineListener extends TransferListenerAdapter
{
  final Connection2 engine;

  EngineListener(Connection2 engine)
  {
    this.engine = engine;
  }
  
  public void onComplete() {}
  
  public void onError(Throwable error)
  {
    engine.onError(error);
  }

  public void onCancel()
  {
    engine.abortTransfer(true, true);
  }
}
