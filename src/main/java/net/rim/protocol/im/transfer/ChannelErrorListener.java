/*
 * Forwards buffer transfer callbacks to a channel: an error cancels the channel, and each credit
 * reports that many bytes as acknowledged.
 */
package net.rim.protocol.im.transfer;

import net.rim.utility.buffer2.TransferListenerAdapter;

class ChannelErrorListener extends TransferListenerAdapter
{
  final TransferBase channel;
  
  ChannelErrorListener(TransferBase channel)
  {
    this.channel = channel;
  }
  
  public void onError(Throwable error)
  {
    channel.cancel();
  }
  
  public void onCredit(int credit)
  {
    channel.onBytesAcked(credit);
  }
  
}
