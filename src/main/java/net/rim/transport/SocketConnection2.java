/*
 * Drives one non-blocking socket through an IoHandler2 state machine. Each selector dispatch runs
 * one step for the current IoOperation: finish the connect, apply a resume, read, write or hand
 * off to processing. updateSelectionInterest then sets the matching selector interest and restarts
 * or cancels the single timeout task. When that task fires, a pending connect fails over to the
 * next channel from the SocketSource or fails, and a stalled read or write is reported and torn
 * down. Errors reach the sink through TaskRunner, or wait in pendingError when the connect fails
 * before the first resume. Settings, timer factory and state machine must be set before start;
 * dispatch and fire are both synchronized on this object.
 */
package net.rim.transport;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.cert.X509Certificate;

import net.rim.cache.scheduler.Scheduler;
import net.rim.cache.scheduler.TaskHandle;
import net.rim.cache.scheduler.ScheduledAction;
import net.rim.ssl.SslEngineHandler;
import net.rim.transport2.Transport;
import net.rim.transport2.TransportException;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

public class SocketConnection2 implements ScheduledAction, KeyHandler
{
  private static final long maxStaleMillis = 2 * 60 * 1000L;
  /**
   * Read, write and connect waits start at 30 s; start overwrites all three from
   * ConnectionSettings.
   */
  private static final long defaultReadTimeout = 30 * 1000L;
  private static final long defaultConnectTimeout = 30 * 1000L;
  
  private ByteBuffer readBuffer;
  private ByteBuffer writeBuffer;
  /**
   * Current IoOperation of the whole connection, not only reading; every dispatch branches on it.
   */
  private IoOperation readState;
  /**
   * State to enter once all bytes produced by the last onData call have been written.
   */
  private IoOperation writeNextState;
  private SelectorDispatcher selector;
  private ManagedChannel socket;
  private SelectionKey selectionKey;
  private ConnectionListener listener;
  private Transport sink;
  private ConnectionSettings settings;
  private SocketSource addressSource;
  /**
   * The single connection timer; updateSelectionInterest reschedules or cancels it on every state
   * change, so it must exist before start.
   */
  private TaskHandle timeoutTimer;
  private long readTimeout;
  private long writeTimeout;
  private long idleTimeout;
  private long connectTimeout;
  IoHandler2 stateMachine;
  private boolean connected;
  /**
   * Set by resume and consumed by the next dispatch, which then moves a suspended state machine
   * on.
   */
  private boolean resumePending;
  private boolean resumed;
  /** A connect failure that came before the first resume, when the exchange had no handler yet */
  private Throwable pendingError;
  private long lastActivity;

  public SocketConnection2(SelectorDispatcher selector, SocketChannel channel)
  {
    this.selector = selector;
    this.socket = new ManagedChannel(channel);

    this.readTimeout = defaultReadTimeout;
    this.writeTimeout = defaultReadTimeout;
    this.connectTimeout = defaultConnectTimeout;
    this.idleTimeout = maxStaleMillis;
    this.connected = false;
    this.resumePending = false;
    this.lastActivity = System.currentTimeMillis();
  }

  /**
   * Set the state machine for I/O processing, then set the current state to the state machine's initial state.
   * @param stateMachine The IoHandler2 to set.
   */
  public synchronized void setStateMachine(IoHandler2 stateMachine)
  {
    this.stateMachine = stateMachine;
    this.readState = stateMachine.completeState();
  }

  public synchronized void setListener(ConnectionListener listener)
  {
    this.listener = listener;
  }

  public synchronized void setSink(Transport sink)
  {
    this.sink = sink;
  }

  public synchronized void setSettings(ConnectionSettings settings)
  {
    this.settings = settings;
  }

  public synchronized void setAddressSource(SocketSource addressSource)
  {
    this.addressSource = addressSource;
  }

  public synchronized void setTimerFactory(Scheduler timerFactory)
  {
    this.timeoutTimer = timerFactory.createTask(this);
  }

  public synchronized void start() throws ClosedChannelException
  {
    this.readTimeout = settings.getReadTimeout();
    this.writeTimeout = settings.getWriteTimeout();
    this.connectTimeout = settings.getConnectTimeout();
    this.readBuffer = ByteBuffer.allocate(settings.getReadBufferSize());
    this.writeBuffer = ByteBuffer.allocate(settings.getWriteBufferSize());

    // Flipping the empty buffers sets limit to 0, so remaining() is 0 and the first read or write
    // step fills them before use.
    readBuffer.flip();
    writeBuffer.flip();

    connected = socket.isConnected();
    // Registered with no interest; updateSelectionInterest then sets the interest that matches
    // connected and readState.
    selectionKey = selector.register(socket.getSocketChannel(), this, 0);
    updateSelectionInterest();
    if (listener != null)
    {
      listener.onConnected();
    }
  }

  public synchronized void resume() throws TransportException
  {
    resumed = true;
    resumePending = true;
    // Delivers a connect failure that reportError parked before resumed was set; resumed is
    // already true here, so this call is not parked again.
    if (pendingError != null)
    {
      reportError(pendingError);
      pendingError = null;
    }
    if (connected)
    {
      startHandler();
    }
  }

  @Override
  public synchronized void dispatch()
  {
    try
    {
      processEvents();
    }
    catch (IOException ex)
    {
      // destroy runs first, so the channel is closed and its key cancelled before the error is
      // reported.
      destroy();
      reportError(ex);
    }
    catch (CancelledKeyException ex)
    {
      // resource disposed
    }
    catch (RuntimeException ex)
    {
      // CancelledKeyException is a RuntimeException subclass, so its quiet catch above must stay
      // ahead of this one.
      destroy();
      reportError(ex);
    }
  }

  private void processEvents() throws IOException
  {
    lastActivity = System.currentTimeMillis();

    if (!socket.isActive())
    {
      // A closed channel is reported only if it had connected; a closed channel whose connect was
      // still pending is not reported here.
      if(connected == true)
      {
        reportError(new InterruptedTransportException());
      }
    }
    else if (!connected && selectionKey.isConnectable())
    {
      // On failure finishConnect may swap in a new channel; connected then stays false and the
      // next OP_CONNECT belongs to that channel.
      finishConnect();
      if (resumePending)
      {
        resumePending = false;

        // Only a suspended machine may be resumed; it then moves to the state its writeState()
        // returns.
        if(readState == IoOperation.SUSPENDED ||
           readState == IoOperation.SUSPENDED_READING || readState == IoOperation.SUSPENDED_WRITING)
        {
          advanceOnConnect();
        }
        else
        {
          reportError(new ResumeStateException());
        }
      }
    }
    else if (resumePending)
    {
      resumePending = false;

      if(readState == IoOperation.SUSPENDED ||
         readState == IoOperation.SUSPENDED_READING || readState == IoOperation.SUSPENDED_WRITING)
      {
        advanceOnConnect();
      }
      else
      {
        reportError(new ResumeStateException());
      }
    }
    else if (readState == IoOperation.PROCESSING)
    {
      advanceOnRequest();
    }
    else if (readState == IoOperation.READING)
    {
      readAndProcess();
    }
    else if (readState == IoOperation.WRITING)
    {
      writeOutput();
    }
    else
    {
      reportError(new UnknownStateException());
    }

    // The selector signals only new socket data, so bytes already buffered when another step
    // switches to READING have to be consumed here.
    while (readBuffer.remaining() > 0 && readState == IoOperation.READING)
    {
      // partial message in buffer, try to process
      readAndProcess();
    }

    updateSelectionInterest();
  }


  private void updateSelectionInterest()
  {
    if (!socket.isActive())
    {
      // ignore
    }
    else if (!connected)
    {
      selector.setInterest(selectionKey, SelectionKey.OP_CONNECT);
      timeoutTimer.schedule(connectTimeout);
    }
    else if (readState == IoOperation.READING)
    {
      selector.setInterest(selectionKey, SelectionKey.OP_READ);
      timeoutTimer.schedule(readTimeout);
    }
    else if (readState == IoOperation.WRITING)
    {
      selector.setInterest(selectionKey, SelectionKey.OP_WRITE);
      timeoutTimer.schedule(writeTimeout);
    }
    else if (readState == IoOperation.PROCESSING)
    {
      selector.clearInterest(selectionKey);

      timeoutTimer.cancel();

      try
      {
        startHandler();
      }
      catch (TransportException ex)
      {
        reportError(ex);
        destroy();
      }
    }
    else if (readState == IoOperation.SUSPENDED)
    {
      selector.clearInterest(selectionKey);

      timeoutTimer.cancel();
    }
    else if (readState == IoOperation.SUSPENDED_READING)
    {
      selector.clearInterest(selectionKey);

      // Interest is dropped but the read deadline keeps running, so fire() can still time out a
      // suspended read.
      timeoutTimer.schedule(readTimeout);
    }
    else if (readState == IoOperation.SUSPENDED_WRITING)
    {
      selector.clearInterest(selectionKey);

      timeoutTimer.schedule(writeTimeout);
    }
    else if (readState == IoOperation.COMPLETE)
    {
      destroy();
    }
  }

  /**
   * Synchronized like dispatch, so a timeout never runs in the middle of an I/O step; once
   * connected, a timeout in PROCESSING, SUSPENDED or COMPLETE is ignored.
   */
  @Override
  public synchronized void fire()
  {
    // timeout while connecting or waiting on I/O
    if (!connected ||
        readState == IoOperation.READING ||
        readState == IoOperation.WRITING ||
        readState == IoOperation.SUSPENDED_READING ||
        readState == IoOperation.SUSPENDED_WRITING)
    {
      if (connected)
      {
        handleRemoteReset();
      }
      else
      {
        reconnectOrFail();
      }
    }
  }

  private void handleRemoteReset()
  {
    reportError(new StringEntry());
    destroy();
  }

  /**
   * Connect has timed out, try again with a different address.
   */
  private void reconnectOrFail()
  {
    // Example: with a HostConnector as address source, each connect timeout takes the next
    // resolved address. Once its iterator is exhausted, openChannel returns null and
    // ConnectFailedException is reported.
    if (!tryFailover())
    {
      reportError(new ConnectFailedException());
      destroy();
    }
    else
    {
      updateSelectionInterest();
    }
  }

  /**
   * Returns the address of the remote endpoint to which this channel
   * is connected.
   *
   * @return The remote address for this channel;
   */
  public InetAddress getInetAddress()
  {
    return socket.getRemoteAddress();
  }

  /**
  * Returns the port of the remote endpoint to which this channel is
  * connected.
  *
  * @return The remote port number
  */
  public int getRemotePort()
  {
    return socket.getRemotePort();
  }

  /**
  * Determines whether this channel is open.
  *
  * @return True if this channel is not in the destroyed state
  */
  public boolean isActive()
  {
    return socket.isActive();
  }

  public boolean isConnected()
  {
    return socket.isConnected();
  }

  /**
  * Shutdown this channel and release allocated resources.
  */
  @Override
  public void destroy()
  {
    timeoutTimer.cancel();
    try
    {
      socket.close();
    }
    catch (IOException ex)
    {
      // ignore
    }
    finally
    {
      selector.cancelKey(selectionKey);
    }

    if (listener != null)
    {
      listener.onDisconnected();
    }

    timeoutTimer.clearTask();
  }

  private void startHandler() throws TransportException
  {
    new TaskRunner(this, sink).start();
  }

  private void reportError(Throwable ex)
  {
    // A connect fails before the first resume has given the state machine its handler: resume
    // reports it then.
    if (!connected && !resumed)
    {
      // Only the latest parked error is kept; a second one before resume replaces the first.
      pendingError = ex;
      return;
    }
    // Errors go to the sink through a TaskRunner; if that runner cannot start, the same error is
    // handed to an ErrorThread instead.
    TaskRunner runner = new TaskRunner(new ErrorDispatch(this, ex), sink);
    try
    {
      runner.start();
    }
    catch (TransportException ex2)
    {
      ErrorThread thread = new ErrorThread(this, ex);
      thread.start();
    }
  }

  private boolean tryFailover()
  {
    boolean switched = false;
    try
    {
      if (addressSource != null)
        {
          // A null channel means the source has no address left, and the current channel is kept.
          SocketChannel newSocket = addressSource.openChannel();
          if (newSocket != null)
            {
              try
                {
                  socket.close();
                }
              catch (IOException e)
                {
                  // ignore
                }

              // Registered with no interest; the caller's next updateSelectionInterest sets
              // OP_CONNECT and restarts the connect timer.
              selectionKey = selector.register(newSocket, this, 0);
              socket = new ManagedChannel(newSocket);
              switched = true;
            }
        }
    }
    catch (IOException ex)
    {
      // ignore
    }
    return switched;
  }

  private void finishConnect() throws IOException
  {
    try
    {
      // Any false result, including a connect still in progress, is treated as a failure and
      // triggers failover.
      connected = socket.finishConnect();
      if (!connected)
      {
        throw new ConnectException(); // failed to finish connection, try another address
      }
    }
    catch (IOException ex)
    {
      if (!tryFailover())
      {
        throw ex;
      }
    }
  }

  private void advanceOnConnect()
  {
    readState = stateMachine.writeState();
  }

  private void advanceOnRequest()
  {
    readState = stateMachine.readState();
  }

  private void readAndProcess() throws IOException
  {
    boolean endOfStream = false;

    // if no data in buffer, read from channel
    if (readBuffer.remaining() == 0)
    {
      readBuffer.clear();

      try
      {
        // A read of 0 bytes leaves the buffer empty and the state READING, so the loop below does
        // nothing and OP_READ is awaited again.
        endOfStream = (socket.read(readBuffer) == -1);
      }
      catch (IOException ex)
      {
        // onReadFailed picks the new state; endOfStream is forced so the loop below still runs if
        // that state is READING.
        readState = stateMachine.onReadFailed(readBuffer, ex);
        endOfStream = true;
      }

      // Flipped even after a failed read so that limit marks the bytes that arrived; at end of
      // stream, onReadable must leave READING or the loop below repeats.
      readBuffer.flip();
    }

    // if data in buffer, process data
    while ((readBuffer.remaining() > 0 || endOfStream) &&
           readState == IoOperation.READING)
    {
      // process partial message
      readState = stateMachine.onReadable(readBuffer, endOfStream);
    }
  }

  private void writeOutput() throws IOException
  {
    // if data not in buffer, get data
    if (writeBuffer.remaining() == 0)
    {
      writeBuffer.clear();
      writeNextState = stateMachine.onData(writeBuffer);
      writeBuffer.flip();
    }

    // if data in buffer, write data
    if (writeBuffer.remaining() > 0)
    {
      try
      {
        // Example: 4096 bytes queued and 1500 accepted leave 2596 remaining, so the state stays
        // WRITING and the next OP_WRITE sends the rest without calling onData.
        socket.write(writeBuffer);
      }
      catch (IOException ex)
      {
        // The failure handler gets the unsent bytes and the planned next state and chooses the new
        // state itself.
        readState = stateMachine.onOperationFailed(writeBuffer, writeNextState, ex);
        return;
      }
    }

    // if writeBuffer empty, go to next state
    if (writeBuffer.remaining() == 0)
    {
      readState = writeNextState;
    }
  }

  public void setReadTimeout(long n)
  {
    readTimeout = n;
  }

  public void setWriteTimeout(long n)
  {
    writeTimeout = n;
  }

  public boolean isStale()
  {
    if (readState == IoOperation.READING ||
        readState == IoOperation.SUSPENDED_READING)
    {
      // Example: READING with a 110000 ms read timeout and the last dispatch 120 s ago gives
      // 120000 > 110000, so the connection is stale.
      return System.currentTimeMillis() - lastActivity > readTimeout;
    }
    else
    if (readState == IoOperation.WRITING ||
        readState == IoOperation.SUSPENDED_WRITING)
    {
      return System.currentTimeMillis() - lastActivity > writeTimeout;
    }

    return System.currentTimeMillis() - lastActivity > idleTimeout;
  }

  private boolean isSecure()
  {
    return (stateMachine != null && stateMachine instanceof SslEngineHandler);
  }

  public String getPeerCertificateString()
  {
    String peerCertString = null;
    if(isSecure())
    {
      X509Certificate[] certs = ((SslEngineHandler)stateMachine).getPeerCertificates();
      if(certs != null && certs.length >=1)
      {
        X509Certificate serverCert = certs[0];
        peerCertString = CertificateNames.toCertificateString(new X509Certificate[]{serverCert});
      }
    }
    return peerCertString;
  }

  public String getAuthType()
  {
    return isSecure() ? ((SslEngineHandler)stateMachine).getAuthType() : null;
  }

  public String getProtocol()
  {
    return isSecure() ? ((SslEngineHandler)stateMachine).getProtocol() : null;
  }
}
