/*
 * Relays length-prefixed blocks from a connection context's input to a sink connection's output.
 * setup stores both ends and must come before run2, which opens the context and loops: it reads a
 * four-byte length, then that many bytes, then writes and flushes each non-empty block. A read
 * timeout is swallowed and reading resumes where it stopped. End of stream stops the loop quietly.
 * Any other failure stops it, is logged and is sent to the sink as a coded error. close only
 * clears the running flag.
 */
package net.rim.ippp.proxy.server.gateway.core.connection.handler.server.relay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.ConnectionHandler;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.gateway.core.source.connection.ConnectionContext;
import net.rim.ippp.stream.Connection2;
import net.rim.ippp.stream.error.CodedIOException;
import net.rim.ippp.proxy.server.util.text.ThrowableFormatter;

public class StreamRelay implements ConnectionHandler
{
   private ConnectionContext connection;
   private Connection2 sink;
   /**
    * Reused across blocks and only ever grown, so it may be longer than the current block; only
    * the first length bytes are written.
    */
   private byte[] buffer;
   private boolean running;

   public StreamRelay()
   {
      buffer = null;
      running = true;
   }

   private void prepare() throws IOException
   {
   }

   public void setup(Connection2 sink, ConnectionContext connection, ServerContext server)
   {
      this.connection = connection;
      this.sink = sink;
   }

   public void run2() throws IOException
   {
      connection.open();
      DataOutputStream output = sink.getDataOutput();
      DataInputStream input = connection.getDataInput();
      int length = 0;
      // A value of -1 means a new length prefix is due; otherwise it counts the bytes of the
      // current block read so far.
      int filled = -1;
      while(running)
      {
         try
         {
            // each block is prefixed with its length; after a read timeout inside a block the
            // rest of that block is read first
            if(filled < 0)
            {
               length = input.readInt();
               filled = 0;
            }
            if(length < 0)
            {
               throw new IOException("Invalid block length: " + length);
            }
            if(buffer == null)
            {
               buffer = new byte[length];
            }
            else if(buffer.length < length)
            {
               buffer = new byte[length];
            }
            // an end of stream inside the block ends the relay (EOFException below)
            while(filled < length)
            {
               int read = input.read(buffer, filled, length - filled);
               if(read == -1)
               {
                  throw new EOFException();
               }
               filled += read;
            }
            // Marks the block complete, so the next pass reads a fresh length prefix.
            filled = -1;
            // A zero-length block reads nothing past its prefix and writes nothing.
            if(length > 0)
            {
               output.write(buffer, 0, length);
               output.flush();
            }
         }
         catch(InterruptedIOException interrupted)
         {
         }
         catch(EOFException endOfStream)
         {
            running = false;
         }
         catch(Throwable failure)
         {
            running = false;
            ProxyLogger.logStackTraceOfThrowable(1, failure);
            try
            {
               // The sink receives the failure's stack trace as text inside a coded exception.
               CodedIOException error = new CodedIOException((byte)127, ThrowableFormatter.stackTraceToString(failure));
               sink.handleError(error);
            }
            catch(IOException reportFailure)
            {
               // A failed report is only logged, and the loop still ends because running is
               // already false.
               ProxyLogger.logStackTraceOfThrowable(1, reportFailure);
            }
         }
      }
   }

   /**
    * A read already blocked in run2 keeps waiting until it returns or times out, and the loop
    * exits after that.
    */
   public synchronized void close() throws IOException
   {
      running = false;
   }
}
