/*
 * Contract for a client connection to one host and port: callers set the address, timeout and
 * retry settings, then connect and later disconnect. The two constants are the protocol tags that
 * ChannelFactory registers and that the implementations return from getProtocol.
 */
package net.rim.ippp.channel;

import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

public interface Channel {

   String TCP_CHANNEL_NAME = "tcpchannel";
   
   String TCP_PROTOCOL_NAME = "tcp";

   void logTo(PaneLogAttribute attribute);

   void setSocket(Object socket) throws IOException;

   void connect() throws IOException;

   void disconnect() throws IOException;
   
   boolean isNonBlocking();

   String getHost();

   int getPort();

   void setHost(String host);

   void setPort(int port);

   long getTimeout();

   void setTimeout(long timeout);

   String getProtocol();

   long getRetryCount();

   void setRetryCount(long retryCount);

   long getRetryDelay();

   void setRetryDelay(long retryDelay);
}
