/*
 * Relays bytes in both directions between a connection's streams and a ProtocolElement channel, in
 * one of two modes chosen by channel.usesSelector(). attach must be called first: it stores both
 * ends and gives each the same pollInterval timeout. Without a selector, run blocks in
 * runReadLoop, which alternates copying connection input to the channel and channel input back
 * until running turns false. With a selector, run only opens the channel and registers its socket;
 * writeBytes and writeToPipe then move the data, and writeBytes waits until setRegistered reports
 * the registration. In both modes cleanup releases the streams and the channel.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.tcp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.browser.logging.BrowserLogger;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.transport2.TcpChannelRelay;
import net.rim.ippp.channel.nio.ChannelHandler;
import net.rim.ippp.app.common.util.format.StackTraces;

public class TcpConnection implements ProtocolHandler, ChannelHandler
{
  /**
   * Milliseconds applied in attach to both ends; it bounds how long one direction's read can block
   * before the loop moves on.
   */
  public static long pollInterval = 100L;
  public ThreadGroup threadGroup;
  public InputStream inputStream;
  public OutputStream outputStream;
  public InputStream secondaryInputStream;
  public OutputStream secondaryOutputStream;
  public Connection2 channelInfo;
  public ProtocolElement channel;
  public Thread thread;
  /**
   * Shared stop flag. stop, close, end of stream and most errors clear it, and both read loops and
   * writeBytes check it.
   */
  public boolean running = true;
  /**
   * Size of the copy buffers, 16384 bytes by default; one read moves at most this many bytes.
   */
  public int bufferSize = 16384;
  public String threadName;
  private SocketChannel socketChannel;
  private SelectionKey selectionKey;
  private boolean registered;
  private String host = "";
  private int port;
  private String logId = "";

  /**
   * Closes the connection streams, then the channel streams, then unregisters from the selector,
   * cancels the key and closes the channel. An error closing one stream is logged and does not
   * stop the rest. Each field is nulled, so a second call only writes the log line.
   */
  private void cleanup()
  {
    this.running = false;
    try
    {
      if (this.outputStream != null)
      {
        try
        {
          this.outputStream.close();
        }
        catch (Throwable t)
        {
          LogHelper.logStackTraceOfThrowable(4, t);
        }
        this.outputStream = null;
      }

      if (this.inputStream != null)
      {
        try
        {
          this.inputStream.close();
        }
        catch (Throwable t)
        {
          LogHelper.logStackTraceOfThrowable(4, t);
        }
        this.inputStream = null;
      }

      if (this.channel != null)
      {
        if (this.secondaryOutputStream != null)
        {
          try
          {
            this.secondaryOutputStream.close();
          }
          catch (Throwable t)
          {
            LogHelper.logStackTraceOfThrowable(4, t);
          }
          this.secondaryOutputStream = null;
        }
        if (this.secondaryInputStream != null)
        {
          try
          {
            this.secondaryInputStream.close();
          }
          catch (Throwable t)
          {
            LogHelper.logStackTraceOfThrowable(4, t);
          }
          this.secondaryInputStream = null;
        }

        // Only selector-mode channels were registered, so only they are unregistered and have a
        // key to cancel.
        if (this.channel.usesSelector())
        {
          LowerLayerRegistry.getSelectorThreadOrCreate().unregister(this);
          if (this.selectionKey != null)
          {
            this.selectionKey.cancel();
            this.selectionKey = null;
          }
        }

        this.channel.close();
        this.channel = null;
      }

    }
    catch (Throwable t)
    {
      LogHelper.logStackTraceOfThrowable(4, t);
    }
    finally
    {
      String currentThreadName = Thread.currentThread().getName();
      if ((currentThreadName != null) && (currentThreadName.startsWith("ConnectionsInputStreamesReader")))
      {
        // Reader threads get this handler's thread name appended: a thread
        // "ConnectionsInputStreamesReader-2" with threadName "T" is logged as
        // "ConnectionsInputStreamesReader-2-T".
        currentThreadName = currentThreadName + (this.threadName == null ? "" : new StringBuffer("-").append(this.threadName).toString());
      }
      LogHelper.log("TCP Thread: " + currentThreadName + " cleaned up");
    }
  }

  public void attach(Connection2 channelInfo, ProtocolElement channel)
  {
    this.channel = channel;
    this.channel.setTimeout(pollInterval);
    this.channelInfo = channelInfo;
    this.channelInfo.setTimeOut2(pollInterval);
    this.inputStream = this.channelInfo.getInputStream();
    this.outputStream = this.channelInfo.getOutputStream();
  }

  public String getChannelName()
  {
    if (this.channelInfo == null)
    {
      return null;
    }
    return this.channelInfo.getName();
  }

  public void run() throws IOException
  {
    if (this.channel.usesSelector())
    {
      startChannel();
    }
    else
    {
      runReadLoop();
    }
  }

  private void startChannel() throws IOException
  {
    LogHelper.log(LogUtil.formatKey("CHANNEL_STARTING") + ":" + this.channelInfo.getName());

    this.channel.open();

    this.secondaryOutputStream = this.channel.getOutputStream();

    this.secondaryInputStream = this.channel.getInputStream();

    // The cast requires selector-mode channels to be TcpChannelRelay instances. A socket that is
    // present but not connected is rejected before registration.
    this.socketChannel = ((TcpChannelRelay)this.channel).getSocketChannel();

    if ((this.socketChannel != null) && (!this.socketChannel.isConnected()))
    {
      throw new IOException(BrowserLogger.getResource("CHANNEL_CLOSED"));
    }

    this.host = this.channel.getHost();
    this.port = this.channel.getPort();
    // A log prefix such as "h:443:n;" for host h, port 443 and channel name n, used later by
    // writeBytes and close.
    this.logId = (this.host + ":" + this.port + ":" + this.channelInfo.getName() + ";");

    // Registration is confirmed separately through setRegistered. Until then writeBytes waits on
    // the registered flag rather than writing.
    LowerLayerRegistry.getSelectorThreadOrCreate().register(this.socketChannel, this);

    this.running = true;

    BrowserLogger.log(BrowserLogger.getResource("CHANNEL_STARTED") + this.channelInfo.getName());
  }

  private void runReadLoop()
    throws IOException
  {
    this.threadName = Thread.currentThread().getName();
    LogHelper.log("TCP Thread: " + this.threadName + " started");

    // One buffer serves both directions, because the loop runs them one after the other and never
    // together.
    byte[] buf = new byte[this.bufferSize];
    boolean pendingRead = false;

    this.channel.open();

    this.secondaryOutputStream = this.channel.getOutputStream();

    this.secondaryInputStream = this.channel.getInputStream();

    while (this.running)
    {
      try
      {
        int numRead;
        do
        {
          pendingRead = false;
          numRead = this.inputStream.read(buf);
          switch (numRead)
          {
          case -1:
            this.running = false;
            break;
          case 0:
            break;
          default:
            this.secondaryOutputStream.write(buf, 0, numRead);
            this.secondaryOutputStream.flush();
            // Copying continues while more input is already available, so a burst is forwarded in
            // full before switching direction. A 0-byte read ends the burst without stopping the
            // loop.
            pendingRead =(this.inputStream.available() > 0) && (this.running)? true: false;
          }
        }
        while (pendingRead == true);
      }
      catch (InterruptedIOException e)
      {
      }
      catch (SecurityException e)
      {
        this.running = false;
        try
        {
          this.channelInfo.handleError(new IOException(e.getMessage()));
        }
        catch (IOException ex)
        {
          LogHelper.logStackTraceOfThrowable(4, ex);
        }
        continue;
      }
      catch (EOFException e)
      {
        this.running = false;
        continue;
      }
      catch (ProtocolException pex)
      {
        LogHelper.logStackTraceOfThrowable(4, pex);
        // A non-permanent ProtocolException is only logged, and control falls through to the
        // reverse direction.
        if (pex.isPermanent())
        {
          this.running = false;
          continue;
        }
      }
      catch (Throwable t)
      {
        LogHelper.logStackTraceOfThrowable(4, t);
        this.running = false;
        continue;
      }

      // This runs even when the first phase ended with InterruptedIOException or a non-permanent
      // ProtocolException, so a quiet connection side does not starve the channel side.
      pendingRead = false;
      try
      {
        int numRead;
        do
        {
          pendingRead = false;
          numRead = this.secondaryInputStream.read(buf);
          switch (numRead)
          {
          case -1:
            this.running = false;
            break;
          case 0:
            break;
          default:
            this.outputStream.write(buf, 0, numRead);
            this.outputStream.flush();
            pendingRead =(this.secondaryInputStream.available() > 0) && (this.running)? true: false;
          }
        }
        while (pendingRead == true);
      }
      catch (InterruptedIOException e)
      {
      }
      catch (EOFException e)
      {
        this.running = false;
      }
      catch (Throwable t)
      {
        this.running = false;
        LogHelper.logStackTraceOfThrowable(4, t);
        try
        {
          // Errors on the channel side are wrapped with their stack trace text and reported to the
          // connection through handleError.
          ProtocolException pex = new ProtocolException((byte)127, StackTraces.stackTraceToString(t));
          this.channelInfo.handleError(pex);
        }
        catch (IOException ex)
        {
          LogHelper.logStackTraceOfThrowable(4, ex);
        }
      }
    }

    // This runs on every exit from the loop, so thread mode releases its streams and channel
    // before run returns normally.
    cleanup();
  }

  /**
   * running is cleared first. In selector mode the following writeBytes call then reads pending
   * input without forwarding it and ends in cleanup. In thread mode the read loop sees the flag on
   * its next pass.
   */
  public synchronized void stop() throws IOException
  {
    this.running = false;
    if ((this.channel != null) && (this.channel.usesSelector()))
    {
      writeBytes(new byte[0]);
    }
    String currentThreadName = Thread.currentThread().getName();
    if ((currentThreadName != null) && (currentThreadName.startsWith("ConnectionsInputStreamesReader")))
    {
      currentThreadName = currentThreadName + (this.threadName == null ? "" : new StringBuffer("-").append(this.threadName).toString());
    }
    LogHelper.log("TCP Thread: " + currentThreadName + " stopped");
  }

  /**
   * The bytes sent come from inputStream; the contents of bs are not used. Each burst read is
   * written to the socket, and reading continues while more input is available and running stays
   * true.
   */
  public void writeBytes(byte[] bs)
    throws IOException
  {
    byte[] tmpBuf = new byte[this.bufferSize];
    boolean pendingRead = false;

    try
    {
      do
      {
        pendingRead = false;
        if (this.inputStream == null)
        {
          break;
        }
        int numRead = this.inputStream.read(tmpBuf);
        switch (numRead)
        {
        case -1:
          this.running = false;
          break;
        case 0:
          break;
        default:
          // Data read while the socket is missing or disconnected is dropped, and the loop ends.
          if ((this.socketChannel != null) && (this.socketChannel.isConnected()))
          {
            if (this.running)
            {
              ByteBuffer bb = ByteBuffer.wrap(tmpBuf, 0, numRead);
              synchronized (this)
              {
                try
                {
                  if (!isRegistered())
                  {
                    // Waits up to 2 seconds for setRegistered, whose notify wakes this wait. The
                    // wait must run while holding the lock, which the synchronized block provides.
                    wait(2000L);
                  }
                }
                catch (InterruptedException ex)
                {
                }
              }

              // If the socket is still unregistered after the wait, the channel is given up and
              // the selector woken. The break leaves only the switch, but pendingRead is already
              // false, so the loop ends and cleanup follows.
              if (!isRegistered())
              {
                this.running = false;
                BrowserLogger.log(4, this.logId + " Cannot be registered with the selector; the channel will close");
                LowerLayerRegistry.getSelectorThreadOrCreate().wakeup();
                break;
              }
              while (bb.hasRemaining())
              {
                // write can return 0 when the socket accepts nothing yet, so the thread yields and
                // retries until the whole buffer is sent.
                if (this.socketChannel.write(bb) == 0)
                {
                  Thread.yield();
                }
              }
            }
            pendingRead = (this.inputStream.available() > 0) && (this.running);
            break;
          }
          pendingRead = false;
        }
      }
      while (pendingRead);
    }
    catch (InterruptedIOException e)
    {
    }
    catch (ClosedChannelException e)
    {
      BrowserLogger.log(4, e.getMessage());
      this.running = false;
    }
    catch (EOFException e)
    {
      this.running = false;
    }
    catch (Throwable t)
    {
      BrowserLogger.logStackTraceOfThrowable(4, t);
      this.running = false;
    }

    // Every path that cleared running, including a call from stop, ends here with cleanup.
    if (!this.running)
    {
      cleanup();
    }
  }

  /**
   * Forwards bytes from the channel side to the connection's output, but only while registered.
   * Otherwise the connection is shut down and bs is dropped.
   */
  public void writeToPipe(byte[] bs)
    throws IOException
  {
    if (isRegistered())
    {
      this.outputStream.write(bs);
      this.outputStream.flush();
    }
    else
    {
      this.running = false;
      cleanup();
    }
  }

  public void close()
    throws IOException
  {
    String msg = BrowserLogger.getResource("CHANNEL_LOGOFF") + this.logId;
    // Logoff is logged only while still running, so a close after stop or cleanup logs nothing.
    if (this.running)
    {
      BrowserLogger.log(4, msg);
    }
    this.running = false;

    this.outputStream.flush();
    this.outputStream.close();
  }

  public String getName2()
  {
    if (this.channelInfo == null)
    {
      // Before attach this returns a fixed string of ten zeros instead of a channel name.
      return "0000000000";
    }
    return this.channelInfo.getName();
  }

  public ProtocolElement getHandler()
  {
    return this.channel;
  }

  public Connection2 getChannelInfo()
  {
    return this.channelInfo;
  }

  public void setSelectionKey(SelectionKey selectionKey)
  {
    this.selectionKey = selectionKey;
  }

  public SelectionKey getSelectionKey()
  {
    return this.selectionKey;
  }

  public SocketChannel getChannel()
  {
    return this.socketChannel;
  }

  /**
   * Synchronized so that notify can be called, waking a writeBytes call waiting at its 2-second
   * wait.
   */
  public synchronized void setRegistered(boolean flag)
  {
    this.registered = flag;
    notify();
  }

  public boolean isRegistered()
  {
    return this.registered;
  }

  public String getHost()
  {
    return this.host;
  }

  public int getPort()
  {
    return this.port;
  }
}
