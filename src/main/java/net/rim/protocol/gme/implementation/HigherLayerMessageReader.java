/*
 * A thread that pulls objects from a service-to-service pipe in pairs, an Integer then a Byte, and
 * hands each pair to ActionInterface.newNotification. Other failures are logged and reading
 * continues.
 */
package net.rim.protocol.gme.implementation;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.service.ServiceToServicePipedInputStream;

import torbeto.mirrim.gateway.ExceptionLogger;

/**
 * Reads notification pairs from a piped stream and passes each to the action interface until
 * interrupted or the stream fails.
 */
public class HigherLayerMessageReader extends Thread {
   protected ActionInterface actionInterface;
   protected ServiceToServicePipedInputStream inputStream;

   public HigherLayerMessageReader(ThreadGroup group, ActionInterface actionInterface, ServiceToServicePipedInputStream inputStream) {
      super(group, "IncomingMessagesFromHigherLayer");
      this.actionInterface = actionInterface;
      this.inputStream = inputStream;
   }

   public void run() {
      while(true) {
         if (this.isInterrupted()) {
            return;
         }

         try {
            // Both objects are read before either is cast.
            Object intValue = this.inputStream.readObject();
            Object byteValue = this.inputStream.readObject();
            // The order read from the pipe is the Integer first, but the arguments are passed Byte
            // first. A value of the wrong type throws ClassCastException, which is logged and does
            // not stop the loop.
            this.actionInterface.newNotification((Byte)byteValue, (Integer)intValue);
         } catch (InterruptedIOException interrupted) {
            // InterruptedIOException is caught before the general handler. Re-setting the flag
            // lets the check at the top of the loop end the thread on the next pass.
            this.interrupt();
         } catch (Throwable throwable) {
            ExceptionLogger.logException("IncomingNotificationsFromLowerLayer", "run", throwable);
            // Only IOException ends the thread here; any other Throwable, including runtime
            // errors, is logged and the loop reads the next pair.
            if (throwable instanceof IOException) {
               return;
            }
         }
      }
   }
}
