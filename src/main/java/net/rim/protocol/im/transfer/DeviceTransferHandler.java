/*
 * Concrete transfer handler whose channel is a SequencedTransfer, built with this handler while
 * the base constructor runs.
 */
package net.rim.protocol.im.transfer;

import net.rim.protocol.im.service.ImRequestSender;

/**
 * Transfer handler whose channel is a SequencedTransfer.
 */
public class DeviceTransferHandler extends TransferHandler
{
  public DeviceTransferHandler(ImRequestSender service)
  {
    super(service);
  }

  protected SequencedTransfer createChannel()
  {
    return new SequencedTransfer(this); 
  }
}
