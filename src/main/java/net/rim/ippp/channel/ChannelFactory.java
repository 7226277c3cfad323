/*
 * Builds Channel objects in one of two ways. The first looks a protocol tag up in a lazily filled
 * table of classes and instantiates the class through its no-argument constructor. The second
 * always builds a non-blocking NioTcpChannel. Both paths only set host and port, so callers must
 * still call connect.
 */
package net.rim.ippp.channel;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.channel.nio.NioTcpChannel;
import net.rim.shared.SharedLogger;

public class ChannelFactory {

   private static Hashtable registry;


   /**
    * Any failure other than an IOException, such as a class that cannot be instantiated or does
    * not implement Channel, is wrapped into an IOException. Callers therefore only see
    * IOException.
    */
   public static Channel create(String tag, String host, int port) throws IOException {
      if(registry == null) {
         registerDefaults();
      }

      try {
         Class channelClass = (Class)registry.get(tag);
         if(channelClass == null) {
            throw new IOException(SharedLogger.getResource("PROTOCOLTAG") + " <" + tag + "> " + SharedLogger.getResource("NOT_ELEMENT_CLASS") + " ");
         } else {
            Channel result = (Channel)channelClass.newInstance();
            result.setHost(host);
            result.setPort(port);
            return result;
         }
      } catch (EOFException e) {
         throw e;
      } catch (IOException e) {
         throw e;
      } catch (Throwable e) {
         throw new IOException(e.toString());
      }
   }
   
   /**
    * Skips the registry entirely, so it cannot fail on an unknown tag.
    */
   public static Channel create(String host, int port) {
	   Channel result = new NioTcpChannel();
	   result.setHost(host);
	   result.setPort(port);
	   return result;
   }

   /**
    * Maps "tcp" to TcpChannel and "tcpchannel" to NioTcpChannel, the same strings as Channel's
    * constants. A failure here is only logged.
    */
   private static void registerDefaults() {
      try {
         registry = new Hashtable();
         registry.put("tcp", (new TcpChannel()).getClass());
         registry.put("tcpchannel", (new NioTcpChannel()).getClass());
      } catch (Throwable e) {
         SharedLogger.logStackTraceOfThrowable(e);
      }

   }
}
