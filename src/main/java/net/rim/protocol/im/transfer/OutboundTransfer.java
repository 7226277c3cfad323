/*
 * Drives one device-to-server file transfer through INIT, INVITE, TRANSFER and DONE. invite
 * registers the session under its invite id, rejects oversized files and hands the session to the
 * server queue. The server side then sets its transfer id and answers with per-file decisions,
 * which move the state to TRANSFER and are forwarded to the channel handler. Device data, device
 * status and server results are checked against the current state first, and a mismatch fails the
 * session, except device status, which is ignored. Every terminal path funnels into finish, which
 * marks DONE, optionally notifies handler and queue, cancels file handles and removes the registry
 * entries.
 */
package net.rim.protocol.im.transfer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.log.LogService;

/**
 * The OutboundTransfer type implements a state machine for a file transfer from RIM client to a
 * RIM server.
 */
public class OutboundTransfer implements TransferSession
{
  private final TransferRegistry registry;
  private final ChannelHandler handler;
  private final ServerReceiver queue;
  private final Lock lock;

  /**
   * Moves from INIT to INVITE to TRANSFER, and to DONE from any of them; once DONE, the terminal
   * helpers return early.
   */
  private TransferState state;
  private String deviceId;
  private String remoteAddress;
  private int inviteId;
  private Object serverTransferId;
  private FileTransferItem[] files;
  /**
   * Index of the next file that sendNextFile passes on; it only grows.
   */
  private int fileIndex;
  /**
   * Wall-clock milliseconds of the last touch, used for idle time and to classify aborts.
   */
  private long lastActivity;
  
  public OutboundTransfer(ImRequestSender service, ServerReceiver queue, TransferRegistry traReg)
  {
    this(new DeviceTransferHandler(service), queue, traReg);
  }

  public OutboundTransfer(ChannelHandler handler, ServerReceiver queue, TransferRegistry registry)
  {
    this.registry = registry;
    this.queue = queue;
    this.handler = handler;
    this.state = TransferState.INIT;
    this.lock = new ReentrantLock();
    // Idle time is measured from construction until the first touch.
    touch();
    // Gives the handler its back reference, which the handler's lock, invite id and device id
    // lookups depend on.
    this.handler.setTransfer(this);
    this.fileIndex = 0;
  }

  public String getDeviceId()
  {
    return deviceId;
  }

  public int getIdleMillis()
  {
    // Clamped so that idle periods beyond about 24.8 days report Integer.MAX_VALUE instead of
    // overflowing the int.
    return (int) Math.min(System.currentTimeMillis() - lastActivity, Integer.MAX_VALUE);
  }

  public void onError(Throwable ex)
  {
    fail(true, true, ex);
  }

  /**
   * Called to notify the session that it is done because it timed out waiting for some action from
   * the RIM client or server.
   */
  public void onTimeout()
  {
    // Only counts statistics; the session is not finished here.
    if (state.equals(TransferState.TRANSFER))
    {
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS");
    }
    else if (state.equals(TransferState.INVITE))
    {
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED");
    }
  }

  public double getTotalKilobytes()
  {
    double totalBytes = 0;
    // Example: files of 1024 and 512 bytes give 1.5.
    for (FileTransferItem item : files)
    {
      totalBytes += item.getContentLength();
    }
    return totalBytes / 1024;
  }

  public void invite(String deviceAddress, String deviceId, int inviteId,
      FileTransferItem inviteItem, Integer inviteTransferId)
  {
    invite(deviceAddress, deviceId, inviteId, new FileTransferItem[] {inviteItem}, inviteTransferId);
  }

  /**
   * Initializes the state for this instance. This method can be called at most once to initialize
   * the state of this instance.
   * 
   * @param deviceAddress The remote address of this transfer.
   * @param deviceId The deviceId associated with this user.
   * @param inviteId The invite ID associated with this transaction
   * @param inviteItems An array of transfers that will be tried in sequence.
   * @param inviteTransferId The transfer id set on the first file.
   */
  public void invite(String deviceAddress, String deviceId, int inviteId,
      FileTransferItem[] inviteItems, Integer inviteTransferId)
  {
    StatisticsLogger.increment("FILETRANSFER_OUTBOUND_INVITED");
    // A second invite fails the session, since the state has already left INIT.
    if (!checkState("deviceInvite", new TransferState[] {TransferState.INIT}))
    {
      fail(false, true, new IllegalStateException("Invalid transfer state"));
      return;
    }

    touch();
    this.remoteAddress = deviceAddress;
    this.deviceId = deviceId;
    this.inviteId = inviteId;
    this.files = inviteItems;
    this.state = TransferState.INVITE;
    
    // The transfer Id belongs on the first file.
    files[0].setTransferId(inviteTransferId);
    
    // Put the id of the invitation in the transfer registry so we can look it up later.
    registry.putEntry(this.inviteId, Endpoint.DEVICE, this);
    
    // If any file is too large to transfer don't let the transfer start.
    TransferConfig config = TransferConfig.getInstance();
    // The check uses truncatable limits. At the first file over its limit, the rejection goes
    // through onChunkStatus, which accepts it because the state is already INVITE, and the queue
    // is never told of the invite.
    for(FileTransferItem item : files)
    {
      long max = config.getMaxBytes(item.getContentType(), true);
      if(item.getContentLength() > max)
      {
        onChunkStatus(item, ContentDecision.TOO_LARGE);
        return;
      }
    }
    
    queue.onInvite(this);
  }

  /**
   * Initializes the serverXferId for this session.
   */
  public void setServerTransferId(Object serverTransferId)
  {
    // Valid only while waiting for the server, so the id cannot change once TRANSFER begins.
    if (!checkState("setServerXferId", new TransferState[] {TransferState.INVITE}))
    {
      fail(false, true, new IllegalStateException("Invalid transfer state"));
      return;
    }

    this.serverTransferId = serverTransferId;
    // A second registry entry; finish removes it only if this id was set.
    registry.putEntry(this.serverTransferId, Endpoint.SERVER, this);
  }

  public void sendNextFile(ContentDecision decision)
  {
    // Example: with two files, the first two calls send files 0 and 1, and a third call fails the
    // session.
    if(fileIndex < files.length)
      onChunkStatus(files[fileIndex++], decision);
    else
      fail(false, true, new IllegalStateException("_currentFileIndex exceeds number of files in invitation"));
  }
  
  public void onChunkStatus(FileTransferItem transferItem, ContentDecision status)
  {
    if (!checkState("serverAccept", new TransferState[] {TransferState.INVITE, TransferState.TRANSFER}))
    {
      fail(false, true, new IllegalStateException("Invalid transfer state"));
      return;
    }

    touch();

    // Accept and next advance to TRANSFER before the handler starts the channel. Any other
    // decision is still reported to the device, and then the session aborts without notifying the
    // handler or queue again.
    if (status == ContentDecision.ACCEPT || status == ContentDecision.NEXT)
    {
      state = TransferState.TRANSFER;
      handler.onChunkStatus(transferItem, status);
    }
    else
    {
      handler.onChunkStatus(transferItem, status);
      abortTransfer(false, false);
    }
  }

  public void onDeviceFileStarted(FileTransferItem transferItem)
  {
    if (!checkState("onDeviceTransfer", new TransferState[] {TransferState.TRANSFER}))
    {
      // Device-side errors notify the handler but not the queue, the reverse of server-side ones.
      fail(true, false, new IllegalStateException("Invalid transfer state"));
      return;
    }

    // The listener turns handle errors and cancels into a failure or abort of this session.
    transferItem.getHandle().addListener(new SessionListener(this));
    queue.onTransfer(transferItem);
  }

  public void onDeviceData(int chunkId, byte[] chunkData)
  {
    if (!checkState("deviceTransfer", new TransferState[] {TransferState.TRANSFER}))
    {
      fail(true, false, new IllegalStateException("Invalid transfer state"));
      return;
    }

    touch();

    handler.handleData(chunkId, chunkData);
  }

  /** A RequestPair has been received from the 'device'. */
  public void onDeviceStatus(int result)
  {
    // A status outside INVITE or TRANSFER is ignored instead of failing the session.
    if (!checkState("deviceStatus", new TransferState[] {TransferState.INVITE, TransferState.TRANSFER}))
    {
      return;
    }

    touch();
    switch (result)
    {
      case 3:
        // The device canceled the transfer.
        abortTransfer(false, true);
        break;
      default:
        if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
        {
          Logger2.log(LogService.LEVEL_DEBUG, "IMXferToServer.deviceStatus Unexpected device status:" + result);
        }
        break;
    }
  }

  public void abort()
  {
    // An external abort notifies the handler, which sends a cancel to the device, but not the
    // queue.
    if (state == TransferState.DONE) return;
    touch();
    abortTransfer(true, false);
  }

  public void onServerResult(TransferResult result)
  {
    // Without an item, a too-large reply carries no maximum size.
    onServerResult(null, result);
  }
  
  public void onServerResult(FileTransferItem transferItem, TransferResult result)
  {
    if (!checkState("serverTransferResult", new TransferState[] {TransferState.TRANSFER}))
    {
      fail(false, true, new IllegalStateException("Invalid transfer state"));
      return;
    }

    touch();
    handler.onResult(transferItem, result);

    // Success completes, too large aborts without notifications, and any other result fails; in
    // each case the handler has already told the device.
    if (result == TransferResult.SUCCESS)
    {
      complete();
    }
    else if (result == TransferResult.FILE_TOO_LARGE)
    {
      abortTransfer(false, false);
    }
    else
    {
      fail(false, false, null);
    }
  }

  public String getRemoteAddress()
  {
    return remoteAddress;
  }

  public int getInviteId()
  {
    return inviteId;
  }

  public FileTransferItem[] getFiles()
  {
    return files;
  }

  public Lock getLock()
  {
    return lock;
  }

  private void complete()
  {
    // Records the completion count and the total size in kilobytes, then finishes without
    // notifying anyone.
    if (state == TransferState.DONE) return;
    StatisticsLogger.increment("FILETRANSFER_OUTBOUND_COMPLETED");
    StatisticsLogger.logValue("FILETRANSFER_COMPLETED_SIZE", Double.valueOf(getTotalKilobytes()));
    finish(false, false);
  }

  void abortTransfer(boolean notifyHandler, boolean notifyQueue)
  {
    if (state == TransferState.DONE) return;
    // Abort reason for statistics: still invited, idle for over 60 seconds, or otherwise in
    // progress.
    if (state == TransferState.INVITE)
    {
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_CANCELED_INVITATION");
    }
    else if (System.currentTimeMillis() - lastActivity > 60000)
    {
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_CANCELED_IDLE");
    }
    else
    {
      StatisticsLogger.increment("FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS");
    }
    finish(notifyHandler, notifyQueue);
  }

  private void fail(boolean notifyHandler, boolean notifyQueue, Throwable cause)
  {
    // Once DONE, later failures log and count nothing.
    if (state == TransferState.DONE) return;
    if (cause != null && Logger2.isEnabled(LogService.LEVEL_DEBUG))
    {
      Logger2.log(LogService.LEVEL_DEBUG, cause);
    }
    StatisticsLogger.increment("FILETRANSFER_OUTBOUND_FAILED");
    finish(notifyHandler, notifyQueue);
  }

  private void finish(boolean notifyDevice, boolean notifyQueue)
  {
    // mark ourselves as done
    state = TransferState.DONE;
    if (notifyDevice)
    {
      handler.onCancel();
    }
    if (notifyQueue)
    {
      queue.onCancel();
    }
    // Cancelling handles can fire SessionListener.onCancel, which returns at once because the
    // state is already DONE.
    for(FileTransferItem item : files)
    {
      if(item.getHandle() != null)
        item.getHandle().cancel();
    }
    registry.removeEntry(this.inviteId, Endpoint.DEVICE);
    if (this.serverTransferId != null)
    {
      registry.removeEntry(this.serverTransferId, Endpoint.SERVER);
    }
  }

  private void touch()
  {
    this.lastActivity = System.currentTimeMillis();
  }

  private boolean checkState(String action, TransferState... validStates)
  {
    // Scans linearly for a match; on a mismatch at debug level it logs the action, the expected
    // states and the actual state.
    boolean rval = false;
    TransferState currentState = this.state;
    for (TransferState state : validStates)
    {
      rval = (state == currentState);
      if (rval)
      {
        break;
      }
    }
    
    if (!rval && Logger2.isEnabled(LogService.LEVEL_DEBUG))
    {
      StringBuilder sb = new StringBuilder();
      for (TransferState state : validStates)
      {
        sb.append(state.name());
      }
      Logger2.log(LogService.LEVEL_DEBUG, "IMXferToServer." + action + " "
          + " Invalid file transfer state: " + "expected=" + sb.toString() 
          + ", actual=" + this.state.name());
    }

    return rval;
  }
}
