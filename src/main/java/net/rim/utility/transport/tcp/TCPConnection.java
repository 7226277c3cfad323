package net.rim.utility.transport.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

//Marked public to permit for bean instantiation. 
public class TCPConnection
  implements TransportConnection
{
  //---------------------------------------------- attributes
  protected DataInputStream dataInputStream = null;
  protected DataOutputStream dataOutputStream = null;
  protected Socket aSocket;
  protected String hostAddress;
  protected int portNumber;
  protected boolean connected;
  /**
   * Read timeout in milliseconds. 0 means reads block with no timeout.
   */
  private long timeOut = 0L;
  
  //---------------------------------------------- interface
  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#getType()
   */
  public String getType()
  {
    // Matches TransportConnection.TCP, the key the factory uses for this class.
    return "tcp";
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#isChannel()
   */
  public boolean isChannel()
  {
    return false;
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#appendLogAttributes(net.rim.utility.logging.attribute.PaneLogAttribute)
   */
  public void appendLogAttributes(PaneLogAttribute text)
  {
    text.append("PROTOCOL:", getType());
    text.append("PARAMETERS", "[" + getHostAddress() + ':' + getPortNumber() + "]");
  }
  
  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#bindTo(java.lang.Object)
   */
  public void bindTo(Object secureObj) throws IOException
  {
    try
    {
      // A non-Socket argument fails the cast and is reported as an IOException. A null argument is
      // stored as is, so connect then opens its own socket.
      aSocket = (Socket) secureObj;
    }
    catch (Throwable t)
    {
      throw new IOException(t.toString());
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#connect()
   */
  public void connect() throws IOException
  {
    // The connected flag is cleared only by disconnect, so a second connect fails until then.
    if (isConnected())
      throw new IOException(SharedLogger.getResource("ALREADY_CONNECTED_2"));

    try
    {
      // A socket supplied through bindTo is reused. Otherwise hostAddress and portNumber must be
      // set before this call.
      if (aSocket == null)
        aSocket = new Socket(hostAddress, portNumber);

      // Force the socket to be liberal with IO, NOT conservative.
      aSocket.setTcpNoDelay(false);
      // Set the timeout for read operations. This forces the call to return... whether it has data
      // to read or not.
      aSocket.setSoTimeout((int) getTimeOut());
      // Sets to periodically test for socket closure. Relays on underlying network.
      aSocket.setKeepAlive(true);

      // Set up the buffered streams for reading and writing.
      this.dataInputStream =  new DataInputStream(new BufferedInputStream(aSocket.getInputStream()));
      this.dataOutputStream = new DataOutputStream(new BufferedOutputStream(aSocket.getOutputStream()));
      // Set only after both streams exist, so a failure anywhere above leaves the connection
      // marked not connected.
      setConnected(true);
    }
    catch (IOException x)
    {
      // Rethrown as is, so socket errors keep their original type, such as UnknownHostException.
      x.fillInStackTrace();
      throw x;
    }
    catch (Throwable t)
    {
      // Runtime failures, for example a negative timeout, reach callers as IOException.
      throw new IOException(t.toString());
    }
  }

  /* (non-Javadoc)
   * @see net.rim.utility.transport.tcp.TransportConnection#disconnect()
   */
  public synchronized void disconnect() throws IOException
  {
    // Streams are closed before the socket. Each field is nulled so the next connect builds a
    // fresh socket and streams.
    if (dataInputStream != null)
    {
      dataInputStream.close();
      dataInputStream = null;
    }

    if (dataOutputStream != null)
    {
      dataOutputStream.close();
      dataOutputStream = null;
    }

    if (aSocket != null)
    {
      aSocket.close();
      aSocket = null;
    }
    
    setConnected(false);
  }

  /**
   * @return This connection's data input stream.
   */
  public DataInputStream getDataInputStream()
  {
    return dataInputStream;
  }

  /**
   * @return This connection's data output stream.
   */
  public DataOutputStream getDataOutputStream()
  {
    return dataOutputStream;
  }

  /**
   * @return <code>true</code> if this connection is connected.
   */
  public boolean isConnected()
  {
    return connected;
  }

  protected void setConnected(boolean whichOne)
  {
    connected = whichOne;
  }
  
  //---------------------------------------------- object
  /**
   * @return This connection's current state as a string.
   */
  public String toString()
  {
    PaneLogAttribute text = new PaneLogAttribute();
    appendLogAttributes(text);
    return text.toString();
  }
  
  /**
   * Gets this objects host address.
   * @return the Host address.
   */
  public String getHostAddress()
  {
    return hostAddress;
  }

  /**
   * Gets the port number.
   * @return the port number.
   */
  public int getPortNumber()
  {
    return portNumber;
  }

  /**
   * Sets the host address.
   * @param hostAddress The host address.
   */
  public void setHostAddress(String hostAddress)
  {
    this.hostAddress = hostAddress;
  }
  
  /**
   * Sets the port num
   * @param portNumber The port number.
   */
  public void setPortNumber(int portNumber)
  {
    this.portNumber = portNumber;
  }

  /**
   * Get Read operation timeout value.
   * @return the time in milliseconds. 0 indicates that there is no timeout value.
   */
  public long getTimeOut()
  {
    return timeOut;
  }
  
  /**
   * Mutator.
   * @param value The timeout value in milliseconds.
   */
  public void setTimeOut(long value)
  {
    this.timeOut = value;
  }

  /**
   * This transport keeps no loop settings. The getters always return 0 and the setters ignore
   * their argument.
   */
  public long getLoopAttempts() 
  {
    return 0L;
  }

  public void setLoopAttempts(long loopAttempts) 
  {
    }

  public long getLoopTimeout() 
  {
    return 0L;
  }

  public void setLoopTimeout(long loopTimeout) 
  {
    }
}
