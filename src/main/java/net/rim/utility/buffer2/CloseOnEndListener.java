/*
 * Closes the owning pipe's writer once the transfer ends, whether it completed or failed.
 */
package net.rim.utility.buffer2;

final class CloseOnEndListener extends TransferListenerAdapter {

  final ByteStreamPipe owner;

  CloseOnEndListener(ByteStreamPipe owner) {
    this.owner = owner;
  }

  @Override
  public void onComplete() {
    owner.writer.close();
  }
  
  @Override
  public void onError(Throwable e) {
    owner.writer.close();
  }
}
