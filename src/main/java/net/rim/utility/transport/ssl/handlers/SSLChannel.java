/*
 * Layers an SSLEngine over PlainChannel. netIn collects raw records from the socket, unwrap turns
 * them into application bytes in appIn, and wrap fills netOut, which flush sends. progress drives
 * the handshake whenever a public method runs, and writeWanted ties the write side to the read
 * side while the handshake waits for the peer. All three buffers stay in write mode between calls,
 * so every use flips and then compacts.
 */
package net.rim.utility.transport.ssl.handlers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;

import net.rim.utility.transport.nio.SelectorThread;

/**
 * A Channel that carries the application bytes over TLS through an SSLEngine. The handshake
 * starts when the channel is made and moves on as the socket allows: a write waits (returns 0)
 * until it is done, and a read returns only application bytes. All calls run on the selector
 * thread.
 */
public class SSLChannel extends PlainChannel
{
  /**
   * Zero-length source for wraps that produce only handshake or closing records.
   */
  private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

  private final SSLEngine engine;

  /** TLS records read from the socket, records to be sent, and application bytes read; each in write mode. */
  private final ByteBuffer netIn, netOut, appIn;

  /** The listener waits to write (registerForWrite) and is to be called back when it can. */
  private boolean writeWanted;

  private boolean inputClosed;

  public SSLChannel(SelectorThread pSelectorThread, SocketChannel pSocketChannel, ChannelListener pListener, SSLEngine pEngine) throws IOException
  {
    super(pSelectorThread, pSocketChannel, pListener);
    engine = pEngine;
    // Sizes come from the session, so one whole TLS record fits in netIn or netOut and one
    // decrypted record fits in appIn.
    netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    engine.beginHandshake();
    // Sends what the first handshake step produces as far as the socket takes it now; the rest
    // waits for write readiness.
    progress();
  }

  @Override
  public int read(ByteBuffer buffer) throws IOException
  {
    // The socket is read only while netIn has room; end of stream is recorded, but records already
    // buffered are still unwrapped below.
    if (netIn.hasRemaining() && socketChannel.read(netIn) < 0) {
      inputClosed = true;
    }
    // Application records are unwrapped only outside a handshake; the loop stops on a partial
    // record, a full appIn or an empty netIn.
    do {
      progress();
    } while (!handshaking() && netIn.position() > 0 && unwrap());
    // A write asked for during the handshake was parked on read readiness; once the engine no
    // longer waits for the peer, write interest is armed so onWritable calls handleWrite.
    if (writeWanted && !waitingForPeer()) {
      selectorThread.addInterestOps(socketChannel, SelectionKey.OP_WRITE);
    }
    if (appIn.position() > 0) {
      appIn.flip();
      // Copies the smaller of what is held and what fits: with 10 bytes held and room for 4, 4 are
      // returned and the remaining 6 are compacted for the next read.
      int count = Math.min(appIn.remaining(), buffer.remaining());
      ByteBuffer part = appIn.duplicate();
      part.limit(part.position() + count);
      buffer.put(part);
      appIn.position(appIn.position() + count);
      appIn.compact();
      return count;
    }
    // -1 comes only once appIn is empty, so bytes decrypted before the end of the stream are still
    // delivered.
    return inputClosed ? -1 : 0;
  }

  @Override
  public int write(ByteBuffer buffer) throws IOException
  {
    progress();
    // Returns 0 during the handshake or while earlier records still wait to go; flush has then
    // already armed write interest.
    if (handshaking() || !flush()) {
      return 0;
    }
    int before = buffer.remaining();
    // One wrap takes at most one record's worth of bytes, so a large buffer may need several
    // calls.
    if (engine.wrap(buffer, netOut).getStatus() == SSLEngineResult.Status.CLOSED) {
      throw new IOException("TLS connection closed");
    }
    // Its result is ignored: any leftover stays in netOut and makes the next write return 0 until
    // it has been sent.
    flush();
    return before - buffer.remaining();
  }

  /** Application bytes still held are handed on without waiting for the socket. */
  @Override
  public void registerForRead() throws IOException
  {
    // Records may already sit in netIn, and the selector would not report them, so they are
    // unwrapped here; if bytes result, onReadable is queued on the selector thread instead of
    // waiting for the socket.
    while (!handshaking() && netIn.position() > 0 && unwrap()) {
    }
    if (appIn.position() > 0) {
      selectorThread.execute(this::onReadable);
    } else {
      super.registerForRead();
    }
  }

  /** While the handshake waits for the peer, the read side calls for the write once it is done. */
  @Override
  public void registerForWrite() throws IOException
  {
    writeWanted = true;
    // The engine needs bytes from the peer before it can send, so read readiness is armed; read
    // then arms write.
    if (waitingForPeer()) {
      super.registerForRead();
    } else {
      super.registerForWrite();
    }
  }

  @Override
  public void close() throws IOException
  {
    engine.closeOutbound();
    try {
      // The closing record is wrapped only if all earlier records went; there is one non-blocking
      // attempt, and the socket closes either way.
      if (flush()) {
        engine.wrap(EMPTY, netOut);
        flush();
      }
    } finally {
      super.close();
    }
  }

  @Override
  public void onWritable()
  {
    // writeWanted is cleared before the callback, so the listener may register again from inside
    // handleWrite.
    if (writeWanted) {
      writeWanted = false;
      listener.handleWrite();
      return;
    }
    try {
      // Readiness without writeWanted came from flush's own registration: send the rest and
      // continue the handshake.
      flush();
      progress();
    } catch (final IOException e) {
      // the read that follows reports the broken connection to the listener
      try {
        socketChannel.close();
      } catch (final IOException ignored) {
      }
      listener.handleRead();
    }
  }

  /** Runs the handshake as far as it can go without waiting. */
  private void progress() throws IOException
  {
    while (true) {
      HandshakeStatus status = engine.getHandshakeStatus();
      // Delegated tasks run inline, holding the selector thread until they finish.
      if (status == HandshakeStatus.NEED_TASK) {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
          task.run();
        }
      } else if (status == HandshakeStatus.NEED_WRAP) {
        // Earlier records must leave before more are wrapped; a socket that cannot take them, or a
        // closed engine, stops the handshake here.
        if (!flush() || engine.wrap(EMPTY, netOut).getStatus() == SSLEngineResult.Status.CLOSED || !flush()) {
          return;
        }
      } else if (!waitingForPeer() || !unwrap()) {
        return;
      }
    }
  }

  /** Unwraps what netIn holds into appIn; false when nothing more can be unwrapped now. */
  private boolean unwrap() throws IOException
  {
    // The finally puts netIn back in write mode even if unwrap throws.
    netIn.flip();
    SSLEngineResult result;
    try {
      result = engine.unwrap(netIn, appIn);
    } finally {
      netIn.compact();
    }
    // A closing record from the peer makes later reads return -1 once appIn is drained.
    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
      inputClosed = true;
    }
    return result.getStatus() == SSLEngineResult.Status.OK;
  }

  /** Sends what netOut holds; true when all of it went, else the rest waits for write readiness. */
  private boolean flush() throws IOException
  {
    if (netOut.position() > 0) {
      netOut.flip();
      // A single write attempt; a partial send registers write interest through PlainChannel
      // without setting writeWanted, so onWritable flushes instead of calling the listener.
      socketChannel.write(netOut);
      netOut.compact();
      if (netOut.position() > 0) {
        super.registerForWrite();
        return false;
      }
    }
    return true;
  }

  private boolean waitingForPeer()
  {
    HandshakeStatus status = engine.getHandshakeStatus();
    return status == HandshakeStatus.NEED_UNWRAP || status == HandshakeStatus.NEED_UNWRAP_AGAIN;
  }

  private boolean handshaking()
  {
    HandshakeStatus status = engine.getHandshakeStatus();
    return status != HandshakeStatus.NOT_HANDSHAKING && status != HandshakeStatus.FINISHED;
  }
}
