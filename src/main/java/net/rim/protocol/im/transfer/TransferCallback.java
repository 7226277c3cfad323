/*
 * Callback contract for a transfer's lifecycle: connection events, the content decision,
 * completion and abort.
 */
package net.rim.protocol.im.transfer;

public abstract interface TransferCallback
{
  public abstract void onEvent( Connection2 event );
  
  public abstract void onDecision( ContentDecision contentDecision );
  
  public abstract void onComplete();
  
  public abstract void onAbort();
}
