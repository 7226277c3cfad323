/*
 * Resolves a hostname once at construction and shuffles the resulting addresses. Each openChannel
 * call then hands out one non-blocking SocketChannel aimed at the next address on the fixed port.
 * The iterator is never reset, so every address is tried at most once. Once it is exhausted
 * openChannel returns null, which SocketConnection2 treats as no failover left.
 */
package net.rim.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Connect to a randomly selected IP address for a given hostname.
 */
public class HostConnector implements SocketSource
{
  private Iterator addressIterator;
  private int _port;

  public HostConnector(String hostname, int port) throws UnknownHostException
  {
    addressIterator = resolveAddresses(hostname).iterator();
    _port = port;
  }

  private List resolveAddresses(String hostname) throws UnknownHostException
  {
    InetAddress[] addresses = InetAddress.getAllByName(hostname);
    if (addresses == null || addresses.length < 1)
    {
      throw new UnknownHostException(hostname);
    }

    List addressList = new LinkedList();
    addressList.addAll(Arrays.asList(addresses));

    if(addressList.size() > 1)
    {
      Collections.shuffle(addressList);
    }

    return addressList;
  }

  @Override
  public SocketChannel openChannel() throws IOException
  {
    SocketChannel socket = null;

    if (addressIterator.hasNext())
    {
      // The iterator advances before connecting, so an address whose connect throws is not tried
      // again.
      InetAddress address = (InetAddress)addressIterator.next();
      InetSocketAddress socketAddress = new InetSocketAddress(address, _port);
      try
      {
        socket = SocketChannel.open();
        socket.configureBlocking(false);
        // A non-blocking connect usually returns before the handshake ends; the caller completes
        // it with finishConnect on OP_CONNECT.
        socket.connect(socketAddress);
      }
      catch (IOException ex)
      {
        if (socket != null)
        {
          try
          {
            socket.close();
          }
          catch (IOException ex2)
          {
            // ignore
          }
        }

        throw ex;
      }
    }

    return socket;
  }
}
