package net.rim.utility.transport.tcp;

import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

//Provides an abstract IO interface.
//Implementers handle all the setup for resource acquisition (connect, bind etc)
//and allow direct access to the stream(s) of IO.
public interface TransportConnection
{
  /**
   * Keys the factory uses to pick the implementing class.
   */
  public final static String TCPCHANNEL = "tcpchannel";
  public final static String TCP = "tcp";

  /**
   * Appends relevant connection information to the specified text buffer. Used for diagnostics.
   *
   * @param text PaneLogAttribute object in which to store connection information.
   */
  public void appendLogAttributes(PaneLogAttribute text);

  /**
   * Establishes a connection using the specified local object.
   *
   * @param provider local object to which to bind the connection (e.g., socket)
   *
   * @throws IOException
   *           if a problem is encountered while establishing the connection.
   */
  public void bindTo(Object provider) throws IOException;
  
  /**
   * Establishes a connection.

   * @throws IOException
   *           if a problem is encountered while establishing the connection.
   */
  public void connect() throws IOException;

  /**
   * Terminates the connection.
   *
   * @throws IOException
   *           if a problem is encountered while terminating the connection.
   */
  public void disconnect() throws IOException;

  /*----------------------------------------------- methods-accessors ----------------------------------------------*/
  
  /** 
   * Checks whether this protocol connection is a channel.
   *
   * @return <code>true</code> if this channel is a channel (as oppposed to a direct connection).
   */
  public boolean isChannel();

  /**
   * Host and port must be set before connect when no socket is bound. The timeout is in
   * milliseconds.
   */
  public String getHostAddress();
  public int getPortNumber();
  public void setHostAddress(String address);
  public void setPortNumber(int port);
  public long getTimeOut();
  public void setTimeOut(long time);
  public String getType();
  public long getLoopAttempts();
  public void setLoopAttempts(long number);
  public long getLoopTimeout();
  public void setLoopTimeout(long timeout);
}
