package net.rim.protocol.gme.implementation;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.service.ServiceToServicePipedInputStream;

import torbeto.mirrim.protocol.Log;
import torbeto.mirrim.protocol.MirListener;

/**
 * Reads (value, type) pairs from the pipe and passes each pair to the listener's onStatus until
 * the thread is interrupted or the pipe is closed.
 */
public class IncomingMessageThread
  extends Thread
{
  protected MirListener layerHandler;
  protected ServiceToServicePipedInputStream inputStream;

  @Override
  public void run()
  {
    // The loop ends once the interrupt flag is set, either from outside or by the
    // InterruptedIOException handler below, or when a read fails on a closed pipe.
    while (!isInterrupted())
    {
      try
      {
        // The stream delivers the int value first, then the byte that goes with it.
        Object value = this.inputStream.readObject();
        Object type = this.inputStream.readObject();
        // If the two objects arrive in the wrong order or of another type, the casts throw; the
        // Throwable handler logs it and reading goes on.
        this.layerHandler.onStatus((Byte) type, (Integer) value);
      }
      catch (InterruptedIOException e)
      {
        // Sets the flag again so the loop condition sees it and the thread stops.
        interrupt();
      }
      catch (Throwable e)
      {
        Log.logError("IncomingNotificationsFromLowerLayer", "run", e);
        if (e instanceof IOException && this.inputStream.isClosed())
        {
          break;
        }
      }
    }
  }

  public IncomingMessageThread(ThreadGroup group, MirListener listener, ServiceToServicePipedInputStream stream)
  {
    super(group, "IncomingMessagesFromHigherLayer");
    this.layerHandler = listener;
    this.inputStream = stream;
  }
}
