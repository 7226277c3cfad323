/*
 * Wraps a raw input and output stream pair as a Connection2, building data streams over them once
 * at construction. The timeout is stored locally and pushed to a piped input stream each time the
 * input is fetched. handleError turns an I/O failure into either a close of the output or a
 * protocol error written down an output pipe.
 */
package net.rim.ippp.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;

public class StreamConnection implements Connection2
{

  private InputStream stream;
  private OutputStream outStream;
  private DataInputStream inStream;
  private DataOutputStream dataOut;
  private String name;
  private int id;
  private long timeOut = 0;
  private boolean closed;

  public StreamConnection(String s, int i, InputStream is, OutputStream os)
  {
    name = s;
    id = i;
    stream = is;
    inStream = new DataInputStream(stream);

    outStream = os;
    dataOut = new DataOutputStream(outStream);
  }

  /**
   * Only the output side is closed; the closed flag moves only through setClosed.
   */
  public void close() throws IOException
  {
    outStream.close();
  }

  public DataInputStream getInputStream()
  {
    // Because the timeout is applied here, a value set with setTimeOut2 reaches the pipe on the
    // next call to this method, not at once.
    if (stream != null && stream instanceof VectorPipedInputStream)
    {
      ((VectorPipedInputStream) stream).setTimeOut(getTimeOut());
    }
    return inStream;
  }

  public DataOutputStream getOutputStream()
  {
    return dataOut;
  }

  public int getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public long getTimeOut()
  {
    return timeOut;
  }


  public void handleError(IOException ioe) throws IOException
  {
    if (ioe != null && outStream != null)
    {
      if (outStream instanceof VectorPipedOutputStream)
      {
        // protocol errors are forwarded as they are, any other error gets code 127

        VectorPipedOutputStream pOs = (VectorPipedOutputStream) outStream;

        // End of input closes the pipe instead of writing an error into it.
        if (ioe instanceof EOFException)
        {
          pOs.close();
        }
        else
        {
          ProtocolException pe = ((ioe instanceof ProtocolException) ? (ProtocolException) ioe : new ProtocolException((byte) 0x7f, ioe.getMessage()));

          // Writing is skipped when the pipe is already closed.
          if (!pOs.isClosed())
          {
            pOs.write(pe);
          }
        }
      }
      else
      {
        // On a plain output stream only end of input is acted on; any other IOException is dropped
        // here.
        if (ioe instanceof EOFException)
        {
          outStream.close();
        }
      }
    }
  }

  public void setTimeOut2(long timeout)
  {
    timeOut = timeout;
  }

  public void setClosed(boolean b)
  {
    closed = b;
  }

  public boolean isClosed()
  {
    return closed;
  }
}
