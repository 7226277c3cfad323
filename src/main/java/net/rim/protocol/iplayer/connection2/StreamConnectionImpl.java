package net.rim.protocol.iplayer.connection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;

/**
 * This class provides the interface for data transfer through IP Layer Pipe. It
 * is basically IP Layer Pipe's channel acceptor implementation for gateway
 * connection. This class is a wrapper for streams that come from the IPPP connection.
 */
public class StreamConnectionImpl implements StreamConnection {
   private InputStream inputStream;
   private OutputStream outputStream;
   private DataInputStream dataInput;
   private DataOutputStream dataOutput;
   private String deviceId;
   private int port;
   private long timeOut;
   private boolean priority;

   /**
    * This is a wrapper for streams that come from the IPPP connection.
    * @param deviceId The id of the PIM device.
    * @param port The port that this connection is connected via.
    * @param inputStream InputStream for IPPP connection
    * @param outputStream OutputStream for IPPP connection
    */
   public StreamConnectionImpl(String deviceId, int port,
                         InputStream inputStream, OutputStream outputStream) {
      timeOut = 0;
      this.deviceId=deviceId;
      this.port = port;
      this.inputStream = inputStream;
      dataInput = new DataInputStream(inputStream);
      this.outputStream = outputStream;
      dataOutput = new DataOutputStream(outputStream);
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.Connection2#close()
    */
   public void close() throws IOException {
      // Only the output stream is closed; the input stream is left open.
      outputStream.close();
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.StreamConnection#getDataInput()
    */
   public DataInputStream getDataInput() {
      // The current timeout is applied to a piped input stream on every call, so setTimeOut takes
      // effect at the next getDataInput.
      if (inputStream != null && inputStream instanceof VectorPipedInputStream) {
         ((VectorPipedInputStream) inputStream).setTimeOut(getTimeOut());
      }
      return dataInput;
   }
   
   /**
    * @see net.rim.protocol.iplayer.connection2.StreamConnection#getDataOutput()
    */
   public DataOutputStream getDataOutput() {
      return dataOutput;
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.Connection2#getPort()
    */
   public int getPort() {
      return port;
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.Connection2#getDeviceIdentificationString()
    */
   public String getDeviceIdentificationString() {
      return deviceId;
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.StreamConnection#getTimeOut()
    */
   public long getTimeOut() {
      return timeOut;
   }

   /**
    * @see net.rim.protocol.iplayer.connection2.Connection2#handleError(java.io.IOException)
    */
   public void handleError(IOException exception) {
      try{
         // A null exception or a missing output stream makes this a no-op.
         if (exception != null && outputStream != null) {
            if (outputStream instanceof VectorPipedOutputStream) {
               VectorPipedOutputStream pipedOutputStream = (VectorPipedOutputStream) outputStream;
               // End of stream closes a piped output. Any other error is written into the pipe as
               // an IPLayerException, so the reader receives it.
               if (exception instanceof EOFException) {
                  pipedOutputStream.close();
               } else {
                  IPLayerException ipException = null;
                  if (exception instanceof IPLayerException) {
                     ipException = (IPLayerException) exception;
                  } else {
                     // Other IOExceptions are wrapped with code 127 and keep their message.
                     ipException = new IPLayerException((byte) 127, exception.getMessage());
                  }
                  // Nothing is written into a pipe that is already closed.
                  if (pipedOutputStream.isClosed() == false) {
                     pipedOutputStream.write(ipException);
                  }
               }
            } else if (exception instanceof EOFException) {
               // For other stream types, only EOF is acted on, by closing; other errors are
               // ignored.
               outputStream.close();
            }
         }
      }
      catch (Throwable t) {
         // Any failure, a checked IOException included, escapes unchanged even though the method
         // declares no exceptions.
         throw rethrow(t);
      }
   }
   
   /** 
    * @see StreamConnection#setTimeOut(long)
    */
   public void setTimeOut(long millis) {
      timeOut = millis;
   }

   public void setPriority(boolean back) {
      priority = back;
   }

   public boolean isPriority() {
      return priority;
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased, so the original throwable is thrown as is. The return type only lets
      // callers write "throw rethrow(t)".
      throw (T) thrown;
   }

}
