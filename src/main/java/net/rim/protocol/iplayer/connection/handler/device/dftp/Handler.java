package net.rim.protocol.iplayer.connection.handler.device.dftp;

/*
 * handler for dftp scheme 
 */
public class Handler extends DftpHandler {

   /**
    * Declares no members of its own; all behaviour is inherited from AbstractHandler.
    */
   public Handler() { }

}
