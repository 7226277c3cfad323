/*
 * Translates outbound transfer decisions and results into request pairs sent to the device through
 * the request sender, and feeds device data into a channel under the transfer's lock. The channel
 * is created in the constructor through the subclass hook. setTransfer must be called before the
 * other methods, since each of them reads the transfer. Accept and next start the channel on the
 * item, and too-large replies carry the maximum size allowed.
 */
package net.rim.protocol.im.transfer;

import java.util.Hashtable;
import java.util.concurrent.locks.Lock;

import net.rim.device.im.packet.ProtocolCodec;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.log.LogService;

public abstract class TransferHandler implements ChannelHandler
{
  protected final ImRequestSender service;

  protected final TransferBase channel; 
  
  protected OutboundTransfer transfer;
  
  TransferHandler(ImRequestSender service)
  {
    this.service = service;
    // createChannel runs during base construction, before any subclass fields are set.
    this.channel = createChannel(); 
  }

  public void setTransfer(OutboundTransfer transfer)
  {
    this.transfer = transfer;
  }

  public void onChunkStatus(FileTransferItem transferItem, ContentDecision status)
  {
    int result;
    // Decision codes sent: accept 1, next 5, too large 4, not supported 6, and anything else 3.
    if (status == ContentDecision.ACCEPT)
    {
      channel.begin(transferItem);
      result = 1;
    }
    else if (status == ContentDecision.NEXT)
    {
      channel.begin(transferItem);
      result = 5;
    }
    else if (status == ContentDecision.TOO_LARGE)
    {
      result = 4;
    }
    else if (status == ContentDecision.CONTENT_NOT_SUPPORTED)
    {
      result = 6;
    }
    else
    {
      result = 3;
    }

    Hashtable extra = null;
    // Add the maximum file size and the content type.
    if (result == 4 && transferItem != null)
    {
      // Truncatable is passed as true only when the item has not exceeded its limit.
      boolean truncated = !transferItem.isLimitExceeded();
      long maxBytes = TransferConfig.getInstance().getMaxBytes(transferItem.getContentType(), truncated);
      extra = new Hashtable();
      extra.put(ProtocolCodec.MAX_FILE_SIZE, new Integer((int)maxBytes));
      extra.put(ProtocolCodec.CONTENT_TYPE, transferItem.getContentType());
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS");
    }
    try
    {
      service.sendRequestPairTable(result, transfer.getInviteId(), null, transfer
          .getDeviceId(), null, extra);
    }
    catch (CwaException ex)
    {
      // A failed send of the decision fails the whole transfer, unlike in onResult and onCancel,
      // where the failure is only logged.
      transfer.onError(ex);
    }
  }

  public void handleData(int chunkId, byte[] chunkData)
  {
    getLock().lock();
    try
    {
      // getLock throws IllegalStateException if no transfer has been set yet.
      channel.receiveChunk(chunkId, chunkData);
    } finally
    {
      getLock().unlock();
    }
  }

  public void onResult(FileTransferItem transferItem, TransferResult transferResult)
  {
    int result;
    // Result codes: success 5, too large 4, any other result 3; a too-large reply adds only the
    // maximum size, without the content type.
    if (transferResult == TransferResult.SUCCESS)
    {
      result = 5;
    }
    else if (transferResult == TransferResult.FILE_TOO_LARGE)
    {
      result = 4;
    }
    else
    {
      result = 3;
    }
    
    Hashtable extra = null;
    
    // Add the maximum file size.
    if (result == 4 && transferItem != null)
    {
      boolean truncated = !transferItem.isLimitExceeded();
      long maxBytes = TransferConfig.getInstance().getMaxBytes(transferItem.getContentType(), truncated);
      extra = new Hashtable();
      extra.put(ProtocolCodec.MAX_FILE_SIZE, new Integer((int)maxBytes));
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS");
    }
    
    try
    {
      service.sendRequestPairTable(result, transfer.getInviteId(), null, transfer.getDeviceId(), null, extra);
    }
    catch (CwaException ex)
    {
      if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
      {
        Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
      }
    }
  }

  public void onCancel()
  {
    try
    {
      // Code 3 is the cancel code, the same one onDeviceStatus treats as a device cancel.
      service.sendRequestPair(3, transfer.getInviteId(), null,
          transfer.getDeviceId(), null);
    }
    catch (CwaException ex)
    {
      if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
      {
        Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
      }
    }
  }

  protected Lock getLock()
  {
    if (transfer == null) throw new IllegalStateException("IMXferToServer was not initialized");
    return transfer.getLock();
  }

  protected abstract TransferBase createChannel();
}
