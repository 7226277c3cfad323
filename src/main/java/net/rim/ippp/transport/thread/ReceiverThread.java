/*
 * Forwards packets read from the connection that sendConfig holds under the endpoint name to a
 * connection taken from sendRoutes. configure() must run before start(): it resolves both
 * connections from ChannelRegistry and builds the ResponseMessage whose reply handler is the
 * sendRoutes writer, which dispatch uses for each packet. run() loops until the stopped flag is
 * set, or until a failure finds the endpoint's pipe closed or disconnected.
 */
package net.rim.ippp.transport.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.transport.ChannelRegistry;
import net.rim.ippp.transport.logging.Log;
import net.rim.ippp.transport.logging.LogKeys;
import net.rim.ippp.transport.message.ResponseMessage;
import net.rim.ippp.transport.packet.Packet;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ReceiverThread extends Thread {

   private String endpointName;
   private String channelName;
   private ServiceConnection sendTarget;
   private ServiceConnection receiveTarget;
   private ResponseMessage response;
   private PaneLogAttribute logAttribute;

   public ReceiverThread() {
   }

   public ReceiverThread(Runnable target) {
      super(target);
   }

   public ReceiverThread(Runnable target, String name) {
      super(target, name);
   }

   public ReceiverThread(String name) {
      super(name);
   }

   public ReceiverThread(ThreadGroup group, Runnable target) {
      super(group, target);
   }

   public ReceiverThread(ThreadGroup group, Runnable target, String name) {
      super(group, target, name);
   }

   public ReceiverThread(ThreadGroup group, String name) {
      super(group, name);
   }

   public String getChannelName() {
      return channelName;
   }

   public ServiceConnection getReceiveTarget() {
      return receiveTarget;
   }

   public String getEndpointName() {
      return endpointName;
   }

   public ServiceConnection getSendTarget() {
      return sendTarget;
   }

   /**
    * The channel is whichever sendRoutes key the Hashtable enumeration yields first; Hashtable
    * keeps no insertion order, so with several routes the pick follows hashing. With an empty
    * sendRoutes, no channel, receive target or response is set.
    */
   public void configure(String endpointName) {

      setEndpointName(endpointName);
      // An unknown endpoint name leaves sendTarget null, so the getWriter call below and the
      // getReader call in run() throw NullPointerException.
      setSendTarget((ServiceConnection)ChannelRegistry.getSendConfig().get(getEndpointName()));
      Enumeration receiverEnumeration = ChannelRegistry.getSendRoutes().keys();
      if (receiverEnumeration.hasMoreElements()) {
         setChannelName((String)receiverEnumeration.nextElement());
         setReceiveTarget((ServiceConnection)ChannelRegistry.getSendRoutes().get(getChannelName()));

         // Dispatch of a ResponseMessage uses replyHandler, so packets travel to the sendRoutes
         // connection; handler holds the endpoint's own writer.
         response = new ResponseMessage();
         response.setReplyHandler(getReceiveTarget().getWriter());
         response.setHandler(getSendTarget().getWriter());

         if (ChannelRegistry.isLogging()) {
            logAttribute = new PaneLogAttribute();
         }

      }

   }

   @Override
   public void run() {
      Log.logTagged(getName(), LogKeys.startedKey);
      // The reader is fetched once, and every packet in the loop comes from this one input filter.
      ServiceInputFilter originReader = getSendTarget().getReader();

      while (!ChannelRegistry.isStopped()) {
         try {
            Object object = null;
            // Blocks until the reader yields an object; a result that is not a Packet raises
            // ClassCastException, which the Throwable handler logs.
            Packet packet = (Packet)originReader.read();

            if (ChannelRegistry.isLogging()) {
               if (logAttribute == null) {
                  logAttribute = new PaneLogAttribute();
               }
               logAttribute.append(LogKeys.eventKey, LogKeys.receivingKey);
               packet.fillLogAttributes(logAttribute);
               Log.logAttributes(logAttribute);
               // Reset after each packet so the next log entry holds only that packet's
               // attributes.
               logAttribute.reset();
            }

            packet.dispatch(response);

         } catch (InterruptedIOException interruptedioexception) {
            // Not logged; the thread's interrupt status is set again.
            interrupt();
         } catch (Throwable e) {
            // Other failures are logged and reading continues, unless the endpoint pipe is closed.
            Log.logException(e);
            // The loop ends only when the pipe exists and is closed or disconnected; with a null
            // or live pipe the failure is logged and reading resumes.
            if (originReader.getPipe() != null
                  && (originReader.getPipe().isClosed() || !originReader.getPipe().isConnected())) {
               break;
            }
         }
      }

      Log.logTagged(getName(), LogKeys.stoppedKey);
   }

   public void setChannelName(String channelName) {
      this.channelName = channelName;
   }

   public void setReceiveTarget(ServiceConnection receiveTarget) {
      this.receiveTarget = receiveTarget;
   }

   public void setEndpointName(String endpointName) {
      this.endpointName = endpointName;
   }

   public void setSendTarget(ServiceConnection sendTarget) {
      this.sendTarget = sendTarget;
   }
}
