/*
 * Holds static state that the IM protocol layer shares across the process: the protocol instance,
 * configuration properties, logging and stopping flags, the datagram sender, the sending queue
 * manager, and public tunable loop and flow-control values. The protocol must be set through
 * setIMProtocol before the first getSelectorThread call, because that call creates the selector
 * thread inside the protocol's thread group. The selector thread is built lazily and started once,
 * and later calls return the same thread. setLayerStopping records the flag and forwards it to the
 * selector thread only if that thread already exists.
 */
package net.rim.protocol.im;

import java.io.IOException;
import java.util.Properties;

import net.rim.protocol.im.queue.SendingQueueManager;
import net.rim.protocol.im.thread.DatagramPacketSender;
import net.rim.utility.transport.tcp.nio.SelectorThread;

public class IMSharedData {

   private static IMProtocol imProtocol;

   private static SelectorThread selectorThread;

   private static Properties properties;

   private static boolean loggingOn, packetLoggingOn, layerStopping;

   private static DatagramPacketSender datagramPacketSender;

   private static SendingQueueManager sendingQueueManager;

   public static int loopTimeout = 50;

   public static int loopAttempts = 30;

   public static long DEFAULT_FLOWCONTROL_TIMEOUT = 86400000;

   public static synchronized SelectorThread getSelectorThread() throws IOException {
      // Synchronized lazy creation means concurrent first callers still get one started thread; a
      // null protocol here throws NullPointerException.
      if (selectorThread == null) {
         selectorThread = new SelectorThread(getIMProtocol().protocolThreadGroup, "SelectorThread");
         selectorThread.start();
      }
      return selectorThread;
   }

   public static IMProtocol getIMProtocol() {
      return imProtocol;
   }

   public static Properties getProperties() {
      return properties;
   }

   public static boolean isLayerStopping() {
      return layerStopping;
   }

   public static boolean isLoggingOn() {
      return loggingOn;
   }

   public static boolean isPacketLoggingOn() {
      return packetLoggingOn;
   }

   public static synchronized void setIMProtocol(IMProtocol protocol) {
      imProtocol = protocol;
   }

   /**
    * @param _layerStopping
    *           is the layerStopping to set
    */
   public static void setLayerStopping(boolean _layerStopping) {
      layerStopping = _layerStopping;
      // If no selector thread has been created yet, only the static flag changes.
      if (selectorThread != null) {
         selectorThread.setLayerStopping(_layerStopping);
      }
   }

   public static void setLoggingOn(boolean _loggingOn) {
      loggingOn = _loggingOn;
   }

   public static void setPacketLoggingOn(boolean _packetLoggingOn) {
      packetLoggingOn = _packetLoggingOn;
   }

   public static void setProperties(Properties properties) {
      IMSharedData.properties = properties;
   }

   public static DatagramPacketSender getDatagramPacketSender() {
      return datagramPacketSender;
   }

   public static SendingQueueManager getSendingQueueManager() {
      return sendingQueueManager;
   }

   public static synchronized void setDatagramPacketSender(DatagramPacketSender datagramPacketSender) {
      IMSharedData.datagramPacketSender = datagramPacketSender;
   }

   public static void setSendingQueueManager(SendingQueueManager sendingQueueManager) {
      IMSharedData.sendingQueueManager = sendingQueueManager;
   }
}
