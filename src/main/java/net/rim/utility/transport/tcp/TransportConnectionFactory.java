package net.rim.utility.transport.tcp;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.shared.SharedLogger;
import net.rim.utility.transport.tcp.nio.TCPChannel;

public class TransportConnectionFactory
{
  // Table of transport connections.
  private static Hashtable protocolConnectionClasses;

  /**
   * Creates a new transportConnection object.
   * @return The newly created object.
   */
  public static TransportConnection createTCPChannel(String serverName, int serverPort)
  {
    // Built directly, without the protocol table, so it works even if that table failed to load.
    TransportConnection transportConnection = new TCPChannel();
    transportConnection.setHostAddress(serverName);
    transportConnection.setPortNumber(serverPort);
    return transportConnection;
  }

  /**
   * Creates a new transport connection object.
   * @param transportType The type of transport.
   * @param serverName The host address.
   * @param serverPort The port number.
   * @return The newly created transport connection object.
   * @throws IOException
   */
  public static TransportConnection create(String transportType, String serverName, int serverPort)
    throws IOException
  {
    // The table is filled on first use.
    if (protocolConnectionClasses == null)
      loadProtocolConnectionClasses();

    try
    {
      // find the class for this connection.
      Class connectionClass = (Class) protocolConnectionClasses.get(transportType);

      // Unknown or null protocol names end here. The message names the requested type.
      if (connectionClass == null)
        throw new IOException(SharedLogger.getResource("PROTOCOLTAG") + " <" + transportType + "> " +
          SharedLogger.getResource("NOT_ELEMENT_CLASS") + " ");

      // get a new object of this class
      TransportConnection connection =
        (TransportConnection) connectionClass.newInstance();
      connection.setHostAddress(serverName);
      connection.setPortNumber(serverPort);
      return connection;
    }
    catch (EOFException x)
    {
      // IO exceptions, including the unknown-type case above, pass through unchanged.
      // Instantiation or cast failures are wrapped as IOException.
      throw x;
    }
    catch (IOException x)
    {
      throw x;
    }
    catch (Throwable t)
    {
      throw new IOException(t.toString());
    }
  }

  //Protocol names are assigned ahead of time.
  private static void loadProtocolConnectionClasses()
  {
    // Failures are only logged. If the table was never created, the lookup in create fails and is
    // reported as an IOException.
    try
    {
      protocolConnectionClasses = new Hashtable();

      // Instances are created only to get their classes. Their constructors run once at load time.
      protocolConnectionClasses.put(TransportConnection.TCP, new TCPConnection().getClass());

      protocolConnectionClasses.put(TransportConnection.TCPCHANNEL, new TCPChannel().getClass());
      
    }
    catch (Throwable t)
    {
      SharedLogger.logStackTraceOfThrowable(t);
    }
  }
 }
