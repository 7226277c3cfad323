/*
 * Forwards packets read from the connection that sendRoutes holds under the channel name to a
 * connection taken from sendConfig. configure() must run before start(): it resolves both
 * connections and builds the RequestMessage whose handler is the sendConfig writer, which dispatch
 * uses for each packet. run() loops until ChannelRegistry's stopped flag is set, and read failures
 * are caught so they do not end it.
 */
package net.rim.ippp.transport.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.transport.ChannelRegistry;
import net.rim.ippp.transport.logging.Log;
import net.rim.ippp.transport.logging.LogKeys;
import net.rim.ippp.transport.message.RequestMessage;
import net.rim.ippp.transport.packet.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SenderThread extends Thread {

   private String channelName;
   private String endpointName;
   private ServiceConnection sendTarget;
   private ServiceConnection receiveTarget;
   private RequestMessage request;
   private PaneLogAttribute logAttribute;

   public SenderThread() {
   }

   public SenderThread(Runnable target) {
      super(target);
   }

   public SenderThread(Runnable target, String name) {
      super(target, name);
   }

   public SenderThread(String name) {
      super(name);
   }

   public SenderThread(ThreadGroup group, Runnable target) {
      super(group, target);
   }

   public SenderThread(ThreadGroup group, Runnable target, String name) {
      super(group, target, name);
   }

   public SenderThread(ThreadGroup group, String name) {
      super(group, name);
   }

   public RequestMessage getRequest() {
      return request;
   }

   public String getChannelName() {
      return channelName;
   }

   public String getEndpointName() {
      return endpointName;
   }

   public ServiceConnection getReceiveTarget() {
      return receiveTarget;
   }

   public ServiceConnection getSendTarget() {
      return sendTarget;
   }

   /**
    * The endpoint is whichever sendConfig key the Hashtable enumeration gives first, chosen
    * without regard to the channel name; with several entries the pick follows hashing order.
    */
   public void configure(String channelName) {

      setChannelName(channelName);
      setSendTarget((ServiceConnection)ChannelRegistry.getSendRoutes().get(getChannelName()));

      Enumeration senderEnumeration = ChannelRegistry.getSendConfig().keys();
      if (senderEnumeration.hasMoreElements()) {
         setEndpointName((String)senderEnumeration.nextElement());
         setReceiveTarget((ServiceConnection)ChannelRegistry.getSendConfig().get(getEndpointName()));
      }

      // If sendConfig is empty, receiveTarget is never set and the next line throws
      // NullPointerException; the same happens on the line after when the channel name has no
      // route.
      request = new RequestMessage();
      request.setHandler(getReceiveTarget().getWriter());
      // Dispatch of a RequestMessage writes to handler, so packets go to the sendConfig
      // connection; replyHandler keeps the channel's own writer.
      request.setReplyHandler(getSendTarget().getWriter());

      // If logging is turned on, instantiate a LogAttribute.
      if (ChannelRegistry.isLogging()) {
         logAttribute = new PaneLogAttribute();
      }
   }

   @Override
   public void run() {
      Log.logTagged(getName(), LogKeys.startedKey);
      // Fetched once; all packets this thread forwards come from this reader.
      ServiceInputFilter sendReader = getSendTarget().getReader();

      while (!ChannelRegistry.isStopped()) {
         try {
            Object object = null;
            // Blocks until an object arrives; a result that is not a Packet raises
            // ClassCastException, which is logged below.
            Packet packet = (Packet)sendReader.read();

            // logAttribute is created here if logging was off when configure() ran. It is cleared
            // after each packet so entries do not pile up.
            if (ChannelRegistry.isLogging()) {
               if (logAttribute == null) {
                  logAttribute = new PaneLogAttribute();
               }
               logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
               packet.fillLogAttributes(logAttribute);
               Log.logAttributes(logAttribute);
               logAttribute.reset();
            }

            // The packet classes in this package catch their own dispatch failures, so only read,
            // cast and logging errors reach the handlers below.
            packet.dispatch(getRequest());

         } catch (InterruptedIOException interruptedioexception) {
            // Interrupted reads are not logged.
         } catch (Throwable e) {
            // The failure is logged and the read is retried; no pipe check follows, so only the
            // stopped flag ends this thread.
            Log.logException(e);
         }
      }

      Log.logTagged(getName(), LogKeys.stoppedKey);
   }

   public void setRequest(RequestMessage message) {
      request = message;
   }

   public void setChannelName(String channelName) {
      this.channelName = channelName;
   }

   public void setEndpointName(String endpointName) {
      this.endpointName = endpointName;
   }

   public void setReceiveTarget(ServiceConnection receiveTarget) {
      this.receiveTarget = receiveTarget;
   }

   public void setSendTarget(ServiceConnection sendTarget) {
      this.sendTarget = sendTarget;
   }
}
