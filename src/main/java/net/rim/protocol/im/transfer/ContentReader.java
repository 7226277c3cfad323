/*
 * Copies the session's input stream into the destination buffer in chunks while the channel is
 * resumed and not cancelled. It signals finish once the expected content length has been read or
 * the stream ends. Reading and the cancel flag both go through the session lock, so cancel waits
 * for any read loop in progress to release it. Errors are logged and passed to the session's
 * transfer, and data arriving from the device is only logged as a warning.
 */
package net.rim.protocol.im.transfer;

import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.shared.service.log.LogService;

public class ContentReader extends TransferBase
{
  /**
   * Set once a resume finds no input stream on the session; every later resume then returns at
   * once.
   */
  private boolean streamMissing;

  private boolean cancelled;

  private boolean finished;

  private int m_remaining;

  final FileTransfer2 session;

  protected ContentReader(FileTransfer2 session)
  {
    super(session);
    this.session = session;
  }
  
  @Override
  protected void begin(FileTransferItem transfer)
  {
    // The count goes down by each chunk read, and reaching zero triggers finish before the end of
    // the stream.
    m_remaining = transfer.getContentLength();
    finished = false;
    super.begin(transfer);
  }

  public boolean isReady()
  {
    return true;
  }

  protected final void onSuspend()
  {
  }

  protected final void onResume()
  {
    session.getLock().lock();
    try
    {
      if (cancelled || streamMissing)
        return;
      if (null == session.inputStream)
      {
        streamMissing = true;
        return;
      }

      ByteSinkBuffer eb = getDestination().getOutput();
      byte[] tmp = new byte[chunkSize];
      while (!isSuspended() && !cancelled)
      {
        int x = session.inputStream.read(tmp);
        if (x == -1)
        {
          // End of stream signals end of input if not already signalled, stops the loop and
          // zeroes the remaining count.
          if (!finished)
          {
            finished = true;
            getDestination().finish();
          }
          m_remaining = 0;
          break;
        }
        eb.write(tmp, 0, x);
        m_remaining -= x;
        // The finished flag keeps finish from being signalled a second time when the stream then
        // reports end of input.
        if (m_remaining == 0 && !finished)
        {
          finished = true;
          getDestination().finish();
        }
      }
    }
    catch (Exception e)
    {
      Logger2.logIfEnabled(LogService.LEVEL_DEBUG, e);
      session.transfer.onError(e);
    }
    finally
    {
      session.getLock().unlock();
    }
  }

  protected void cancel()
  {
    session.getLock().lock();
    try
    {
      cancelled = true;
    }
    finally
    {
      session.getLock().unlock();
    }
  }

  void receiveChunk(int ack, byte[] data)
  {
    Logger2.log(LogService.LEVEL_WARN, "Device is sending data for a remote file!  This should not happen!");
  }

}
