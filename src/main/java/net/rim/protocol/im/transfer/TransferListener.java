/*
 * Listener contract for transfer progress: connection state changes, readiness, item start,
 * acknowledgements and per-item progress.
 */
package net.rim.protocol.im.transfer;

public abstract interface TransferListener
{
  public abstract void onStateChanged( Connection2 event );
  
  public abstract void onReady();
  
  public abstract void onStart( FileTransferItem item );
  
  public abstract void onAck();
  
  public abstract void onProgress( FileTransferItem item, int progress );
}
