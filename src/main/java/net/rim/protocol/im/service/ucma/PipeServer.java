package net.rim.protocol.im.service.ucma;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

/**
 * Reads length-prefixed messages from a named pipe and hands each non-empty one to handleMessage.
 * If reads keep coming back empty, it reopens the pipe.
 */
public abstract class PipeServer
	implements Runnable {

  //
  // class level data
  //
  private static final int MAX_MESSAGE_SIZE = 512 * 1024;

  /**
   * More than this many consecutive empty or failed reads is treated as a dead pipe.
   */
  private static final int NULL_MSG_MAX_COUNT = 10;

  private static final int MAX_REOPEN_PIPE_RETRIES = 20;

  //
  // instance data
  //
  private boolean shutdown = false;

  private NamedPipeFile pipe;

  private String pipeName;

  //
  // code
  //
  public PipeServer(String name) {
    pipeName = name;
    // Opening needs the service's restarting-pipes flag set. Otherwise startPipe gives up at its
    // first check and no pipe is created.
    startPipe();
  }

  private boolean createPipe() {
    boolean success = false;

    try {
      // The name gets a literal 1 appended, so "x" opens "x1".
      pipe = new NamedPipeFile(pipeName + 1);
      // Writes an "OK" handshake as soon as the pipe opens. Write errors are only logged.
      writeMessage("OK");
      Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server created pipe %s", pipe.getName()));
      success = true;
    }
    catch (FileNotFoundException e) {
      Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper
        .formatLogMessage("Pipe server's attempted creation of %s failed: %s", pipeName + 1,
          e.getMessage()));
    }
    catch (Exception e) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    }
    return success;
  }

  public void shutdown() {
    closePipe();
    shutdown = true;
  }

  public boolean closePipe() {
    boolean success = true;

    if (pipe != null) {
      Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server closing " + pipe.getName()));
      try {
        pipe.close();
        Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe " + pipe.getName() +
          " successfully closed"));
      }
      catch (IOException e) {
        Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Error closing pipe " + pipe.getName() +
          " - " + e.getMessage()));
        success = false;
      }
    }
    return success;
  }

  @Override
  public void run() {
    Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server starting to read " + pipe.getName()));
    int nullMsgCount = 0;

    while (!shutdown) {
      String msg = readMessage();

      // Read errors return null, so they count the same as zero-length messages.
      if (msg == null || msg.length() == 0) {
        nullMsgCount++;
        // The counter resets on every good message, so the 11th empty read in a row triggers this.
        if (nullMsgCount > NULL_MSG_MAX_COUNT) {
          Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server detected null msg spin loop"));
          if (UcmaService.getInstance().isRestartingPipes()) {
            // attempt to restart the pipe
            if (!startPipe()) {
              //failed to restart the pipe, stop this infinite spin loop
              break;
            }
            nullMsgCount = 0;
          }
          else {
            // pipe not being restarted so exit thread
            break;
          }
        }
      }
      else {
        // reset the count to zero
        nullMsgCount = 0;
        // pass msg for processing
        handleMessage(msg);
      }
    }
    Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server stopped reading " + pipe.getName()));
  }

  /**
   * Up to 20 attempts, one second apart, so about 20 s at most. It stops early once
   * restarting-pipes is cleared.
   */
  private boolean startPipe() {
    Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Pipe server attempting to start pipe..."));
    boolean reopenPipeOK = false;
    // ensure pipe is closed first
    closePipe();
    // try and recreate the pipe
    for (int retry = 0; retry < MAX_REOPEN_PIPE_RETRIES; retry++) {
      try {
        Thread.sleep(1000);// sleep for a second between attempts
      }
      catch (Exception e) {
        /* ignore */
      }

      if (!UcmaService.getInstance().isRestartingPipes()) {
        // cancel recreating of pipe if flag set by other thread
        break;
      }

      if (createPipe()) {
        reopenPipeOK = true;
        break;
      }
    }
    return reopenPipeOK;
  }

  protected abstract void handleMessage(String msg);

  // Writes a 4-byte little-endian length prefix followed by the message.
  private synchronized void writeMessage(String msg) {

    try {
      // is msg larger than allowed for messaging?
      if (msg == null || msg.length() > MAX_MESSAGE_SIZE) {
        throw new Exception("Invalid message size");
      }

      ByteBuffer int4 = ByteBuffer.allocate(4);
      // Little-endian, so a length of 2 is written as bytes 02 00 00 00.
      int4.order(ByteOrder.LITTLE_ENDIAN);
      // number of bytes of message
      int4.putInt(msg.length());
      pipe.write(int4.array());
      // ... and message itself
      pipe.writeBytes(msg);
    }
    catch (Exception e) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
    }
  }

  // Reads a 4-byte little-endian length prefix followed by the UTF-8 message.
  private synchronized String readMessage() {
    byte[] bytes;

    ByteBuffer int4 = ByteBuffer.allocate(4);
    int4.order(ByteOrder.LITTLE_ENDIAN);
    String s = null;
    try {
      pipe.read(int4.array());
      // A zero length yields "" and counts as an empty read. A negative length throws from the
      // array allocation and returns null.
      int msgLen = int4.getInt();
      if (msgLen > MAX_MESSAGE_SIZE) {
        throw new Exception("Message too large " + msgLen);
      }
      bytes = new byte[msgLen];
      pipe.read(bytes);
      s = new String(bytes, "UTF-8");
    }
    catch (Exception e) {
      Logger2.log(LogService.LEVEL_ALL, UcmaLogHelper.formatLogMessage("Exception encountered while reading pipe %s: %s", pipe.getName(), e.getMessage()));
      // fall through to return null
    }

    return s;
  }

  //
  // Accessors
  //
  public boolean isShutdown() {
    return shutdown;
  }

  public void setShutdown(boolean shutdown) {
    this.shutdown = shutdown;
  }
}
