/*
 * Tracks one server-to-device transfer through the states INIT, INVITE (after invite, connect or
 * sendContent), TRANSFER (after the device accepts) and DONE (after completion, refusal, cancel or
 * error). Sending starts only once the device has accepted and a Source2 has been set; whichever
 * of the two comes second starts it. Starting a transfer registers it in the TransferRegistry
 * under the device invite id and, when there is one, a server-side key; finish removes both.
 * start, onDeviceResponse and setSource run under the per-transfer lock, which getLock hands to
 * callers.
 */
package net.rim.protocol.im.transfer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.buffer2.Source2;
import net.rim.shared.service.log.LogService;

/**
 * The state machine for a content transfer from the server to the RIM client, the counterpart of
 * OutboundTransfer. The invitation, the data chunks and the cancel go to the device through a
 * FileTransferSender; the device's answers come back through onDeviceResponse. The callback, whose
 * side holds the content, learns the device's decision and supplies the data as a Source2.
 */
public class Connection2 implements TransferSession
{
  /**
   * One counter shared by every transfer; incrementAndGet makes the first id 1.
   */
  private static final AtomicInteger inviteIds = new AtomicInteger();

  private final String deviceId;
  private final TransferCallback callback;
  private final TransferListener listener;
  private final TransferRegistry registry;
  private final Lock lock;

  private TransferState state;
  private String remoteAddress;
  private int inviteId;
  private Object serverTransferId;
  private FileTransferItem[] files;
  private boolean started;
  private long lastActivity;

  public Connection2(String deviceId, TransferCallback callback, ImRequestSender sender, TransferRegistry registry)
  {
    this(deviceId, callback, null, sender, registry);
  }

  /**
   * @param bounds when given, its size is the transaction id the device already knows this
   *          transfer by; otherwise a new invite id is taken.
   */
  public Connection2(String deviceId, TransferCallback callback, TransferSized bounds, ImRequestSender sender,
      TransferRegistry registry)
  {
    this.deviceId = deviceId;
    this.callback = callback;
    this.registry = registry;
    this.lock = new ReentrantLock();
    this.state = TransferState.INIT;
    // For example, a bounds whose size is 7 makes the invite id 7, and the counter is left
    // unchanged.
    this.inviteId = bounds != null ? bounds.getSize() : inviteIds.incrementAndGet();
    this.listener = new FileTransferSender(sender);
    touch();
    // The listener is told of the INIT state before the callback learns of the transfer.
    this.listener.onStateChanged(this);
    if (callback != null)
    {
      callback.onEvent(this);
    }
  }

  /**
   * Invites the device to a transfer that the server side knows under transferKey.
   */
  public void invite(String from, String conversationId, Object transferKey, FileTransferItem item)
  {
    // The key under which start registers the server-side entry and finish later removes it.
    this.serverTransferId = transferKey;
    start(from, item);
  }

  /**
   * Invites the device to a file offered in the chat chatId, under the request id requestId.
   */
  public void connect(String from, String chatId, String requestId, FileTransferItem item)
  {
    this.serverTransferId = chatId;
    start(from, item);
  }

  /**
   * Sends content that a device addressed to a recipient on to that recipient's device, under the
   * transaction id the sending device used.
   */
  public void sendContent(String from, String to, int transactionId, FileTransferItem item, String contentType,
      Integer localId)
  {
    // Replaces the id picked in the constructor before start registers the transfer, so the device
    // entry is keyed by the sending device's transaction id.
    this.inviteId = transactionId;
    item.setContentType(contentType);
    start(from, item);
  }

  private void start(String from, FileTransferItem item)
  {
    StatisticsLogger.increment("FILETRANSFER_INBOUND_INVITED");
    lock.lock();
    try
    {
      // Only one invitation per transfer: a second start finds the state past INIT and fails the
      // transfer, which cancels it toward the device and calls the callback's onAbort.
      if (state != TransferState.INIT)
      {
        fail(new IllegalStateException("Invalid transfer state"));
        return;
      }
      touch();
      this.remoteAddress = from;
      this.files = new FileTransferItem[] {item};
      this.state = TransferState.INVITE;
      registry.putEntry(this.inviteId, Endpoint.DEVICE, this);
      if (this.serverTransferId != null)
      {
        registry.putEntry(this.serverTransferId, Endpoint.SERVER, this);
      }
      listener.onReady();
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * The device's answer: 1 accepts, 5 accepts the next file, 4 refuses the size, 6 the type, 3
   * cancels; during the transfer any other status acknowledges the chunks received.
   */
  public void onDeviceResponse(int status, String deviceId, Integer localId)
  {
    lock.lock();
    try
    {
      touch();
      // Status 3 ends the transfer in any state and tells only the callback, since the device
      // itself sent the cancel.
      if (status == 3)
      {
        abortTransfer(false, true);
      }
      else if (state == TransferState.INVITE)
      {
        // For example, status 4 gives TOO_LARGE, and status 2 falls to DECLINE; both are passed to
        // the callback, then the transfer is aborted.
        ContentDecision decision = toDecision(status);
        if (decision == ContentDecision.ACCEPT || decision == ContentDecision.NEXT)
        {
          // The state is set before onDecision, so a callback that calls setSource from inside
          // onDecision reenters the lock and starts sending at once.
          state = TransferState.TRANSFER;
          if (callback != null)
          {
            callback.onDecision(decision);
          }
          // Does nothing yet if no source has been set; setSource starts the sending later.
          startSending();
        }
        else
        {
          if (callback != null)
          {
            callback.onDecision(decision);
          }
          abortTransfer(false, true);
        }
      }
      else if (state == TransferState.TRANSFER)
      {
        // In INIT or DONE, a status other than 3 only refreshes the activity time.
        listener.onAck();
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  private static ContentDecision toDecision(int status)
  {
    switch (status)
    {
      case 1:
        return ContentDecision.ACCEPT;
      case 5:
        return ContentDecision.NEXT;
      case 4:
        return ContentDecision.TOO_LARGE;
      case 6:
        return ContentDecision.CONTENT_NOT_SUPPORTED;
      default:
        return ContentDecision.DECLINE;
    }
  }

  /**
   * The data to send. It is sent once the device has accepted.
   */
  public void setSource(Source2 source)
  {
    lock.lock();
    try
    {
      // A source that arrives after the transfer has ended is cancelled, so it is not left open.
      if (state == TransferState.DONE)
      {
        source.cancel();
        return;
      }
      files[0].setHandle(source);
      startSending();
    }
    finally
    {
      lock.unlock();
    }
  }

  public void setData(Source2 data)
  {
    setSource(data);
  }

  private void startSending()
  {
    // The started flag ensures that onStart runs once, even though both acceptance and setSource
    // reach this point.
    if (!started && state == TransferState.TRANSFER && files[0].getHandle() != null)
    {
      started = true;
      listener.onStart(files[0]);
    }
  }

  /**
   * Called by the sender once the device has acknowledged the last chunk.
   */
  void onTransferComplete()
  {
    // Completion after a cancel or an error does nothing. finish(false, false) sends no cancel to
    // either side, and the callback gets onComplete instead.
    if (state == TransferState.DONE) return;
    StatisticsLogger.increment("FILETRANSFER_INBOUND_COMPLETED");
    StatisticsLogger.logValue("FILETRANSFER_COMPLETED_SIZE", Double.valueOf(getTotalKilobytes()));
    finish(false, false);
    if (callback != null)
    {
      callback.onComplete();
    }
  }

  /** Cancels toward the device only. */
  public void cancel()
  {
    abortTransfer(true, false);
  }

  /** Cancels toward the device only; repeated calls do nothing. */
  public void abort()
  {
    abortTransfer(true, false);
  }

  public void fail(Exception cause)
  {
    onError(cause);
  }

  public void onError(Throwable error)
  {
    // Repeated errors are ignored; the first one cancels the transfer toward the device and calls
    // the callback's onAbort.
    if (state == TransferState.DONE) return;
    if (error != null && Logger2.isEnabled(LogService.LEVEL_DEBUG))
    {
      Logger2.log(LogService.LEVEL_DEBUG, error);
    }
    StatisticsLogger.increment("FILETRANSFER_INBOUND_FAILED");
    finish(true, true);
  }

  /**
   * Only counts the timeout; the state is left as it is and the transfer is not ended.
   */
  public void onTimeout()
  {
    if (state == TransferState.TRANSFER)
    {
      StatisticsLogger.increment("FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS");
    }
    else if (state == TransferState.INVITE)
    {
      StatisticsLogger.increment("FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED");
    }
  }

  void abortTransfer(boolean notifyDevice, boolean notifyServer)
  {
    // Picks the statistic: INVITE counts as a cancelled invitation; otherwise, for example,
    // TRANSFER with its last activity 90 s ago counts as idle (over 60000 ms), and 10 s ago counts
    // as in progress.
    if (state == TransferState.DONE) return;
    if (state == TransferState.INVITE)
    {
      StatisticsLogger.increment("FILETRANSFER_INBOUND_CANCELED_INVITATION");
    }
    else if (System.currentTimeMillis() - lastActivity > 60000)
    {
      StatisticsLogger.increment("FILETRANSFER_INBOUND_CANCELED_IDLE");
    }
    else
    {
      StatisticsLogger.increment("FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS");
    }
    finish(notifyDevice, notifyServer);
  }

  private void finish(boolean notifyDevice, boolean notifyServer)
  {
    // Computed before the state changes: only an uninvited transfer, whose files are still null,
    // skips the cancel status 3 to the device.
    boolean invited = state != TransferState.INIT;
    state = TransferState.DONE;
    if (notifyDevice && invited)
    {
      listener.onProgress(files[0], 3);
    }
    if (notifyServer && callback != null)
    {
      callback.onAbort();
    }
    if (files != null)
    {
      // Every set source is cancelled, so no data is read from it after the end.
      for (FileTransferItem item : files)
      {
        if (item.getHandle() != null)
          item.getHandle().cancel();
      }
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

  public String getDeviceId()
  {
    return deviceId;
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

  /**
   * Clamped to Integer.MAX_VALUE so that a very old activity time does not wrap to a negative int.
   */
  public int getIdleMillis()
  {
    return (int) Math.min(System.currentTimeMillis() - lastActivity, Integer.MAX_VALUE);
  }

  public double getTotalKilobytes()
  {
    double totalBytes = 0;
    if (files != null)
    {
      for (FileTransferItem item : files)
      {
        totalBytes += item.getContentLength();
      }
    }
    // Sums the content lengths and divides by 1024; for example, 3072 bytes gives 3.0.
    return totalBytes / 1024;
  }
}
