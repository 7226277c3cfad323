package net.rim.ippp.transport.message;

import net.rim.ippp.bridge.ServiceOutputFilter;

/**
 * Packets dispatched with a ResponseMessage write themselves to its replyHandler. ReceiverThread
 * sets replyHandler to the sendRoutes connection's writer and handler to the sendConfig
 * connection's writer.
 */
public class ResponseMessage
   extends Message {

   private ServiceOutputFilter replyHandler;
   private ServiceOutputFilter handler;

   public ResponseMessage() {
   }

   public ServiceOutputFilter getReplyHandler() {
      return replyHandler;
   }

   public ServiceOutputFilter getHandler() {
      return handler;
   }

   public void setReplyHandler(ServiceOutputFilter replyHandler) {
      this.replyHandler = replyHandler;
   }

   public void setHandler(ServiceOutputFilter handler) {
      this.handler = handler;
   }
}
