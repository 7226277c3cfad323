package net.rim.protocol.iplayer.connection2;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.packet.control.ErrorPacket;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.utility.StampGenerator;
import net.rim.utility.formatting.ExceptionFormatter;

/**
 * This class is used to notify the PIM device that a error packet has occurred.
 */
public class ConnectionNotifier {
   private int connectionId;
   private SendingQueueManager queue;
   private String deviceId;
   /**
    * Copied onto every error packet sent through this notifier.
    */
   private String lowerLayerId;

   /**
    * Notifier for IPPP
    * @param deviceId The identification str of the device
    * @param connectionId The connection id
    * @param lowerLayerName The lower layer's name
    */
   public ConnectionNotifier(String deviceId, int connectionId, String lowerLayerName) {
      setDeviceIdentificationString(deviceId);
      setConnectionId(connectionId);
      lowerLayerId = lowerLayerName;
      // The queue reference is taken once here and used for every packet.
      queue = IPLayerRegistry.getReceiveQueue();
   }
   
   /**
    * Returns the connection's associated id.
    * 
    * @return The connection's id.
    */
   public int getConnectionId() {
      return connectionId;
   }
   
   /**
    * Returns the associated device's id.
    * 
    * @return The associated device's unique id.
    */
   public String getDeviceIdentificationString() {
      return deviceId;
   }

   /**
    * Send an error code.
    * 
    * @param errorCode The error code to send.
    */
   public void sendCode(final int errorCode) {
      // Sends an empty message with sequence number 0.
      send(errorCode, "");
   }

   /**
    * This is for sending the error message to the PIM Device.
    * @param errorCode ErrorCode for the device.
    * @param errorMsg The error message in string.
    */
   public void send(int errorCode, String errorMsg) {
      sendPacket(errorCode, errorMsg, 0);
   }

   /**
    * This is for sending the error message to the PIM Device.
    * @param errorCode ErrorCode for the device.
    * @param errorMsg The error message in string.
    * @param sequenceNumber
    */
   public void sendPacket(int errorCode, String errorMsg, int sequenceNumber) {
      // A null message is sent as an empty string.
      if (errorMsg == null) {
         errorMsg = "";
      }
      ErrorPacket errorPacket = new ErrorPacket();
      // Each packet gets a new stamp as its id.
      errorPacket.setID(StampGenerator.getStamp());
      errorPacket.setDeviceIdentificationString(getDeviceIdentificationString());
      errorPacket.setConnectionId(connectionId);
      errorPacket.setSequenceNumber(sequenceNumber);
      // Only the low 8 bits of the code are sent; for example, 300 becomes 44.
      errorPacket.setErrorCode((byte) errorCode);
      errorPacket.setMessage(errorMsg);
      errorPacket.setLowerLayerId(lowerLayerId);

      queue.add(errorPacket);
   }

   /**
    * This is for sending the exception to the PIM Device.
    * @param errorCode ErrorCode for the device.
    * @param exception The exception to be sent to the device.
    */
   public void sendException(int errorCode, Throwable exception) {
      // The exception is sent as formatted text, with sequence number 0 as in send.
      sendPacket(errorCode, ExceptionFormatter.format(exception), 0);
   }
   
   public void sendException(int errorCode, Throwable exception, int sequenceNumber) {
      sendPacket(errorCode, ExceptionFormatter.format(exception), sequenceNumber);
   }

   /**
    * Sets the connection system's assigned id.
    * 
    * @param newConnectionId
    */
   public void setConnectionId(int newConnectionId) {
      connectionId = newConnectionId;
   }

   /**
    * Sets a unique device identifier.
    * 
    * @param deviceIdentifier
    */
   public void setDeviceIdentificationString(String deviceIdentifier) {
      deviceId = deviceIdentifier;
   }
}
