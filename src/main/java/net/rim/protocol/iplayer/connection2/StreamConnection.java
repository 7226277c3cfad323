package net.rim.protocol.iplayer.connection2;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This interface is for controlling IPPP connection. Especially for processing
 * the incoming and outgoing data, handling the error and the time out. Should
 * be implemented. This is used by standalone protocol layer.
 */
public interface StreamConnection extends Connection2 {

   /**
    * Gets data input stream.
    * @return Data input stream.
    */
   public DataInputStream getDataInput();
   
   /**
    * Gets data output stream.
    * @return Data output stream.
    */
   public DataOutputStream getDataOutput();
   
   /**
    * This is for setting the timeout for the transmission between pipe and queue.
    * @param timeOut The timeout
    */
   public void setTimeOut(long timeOut);
   
   /**
    * Returns the timeout for the transmission between pipe and queue.
    * @return The timeout.
    */
   public long getTimeOut();
  
}
