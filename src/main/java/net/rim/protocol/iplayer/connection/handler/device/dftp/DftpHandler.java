/*
 * Serves one DFTP request over a device stream connection. dispatch must run first to record the
 * connection. start then builds a request from the connection's device identity and its data
 * streams, parses it and hands it to the shared method dispatcher. DftpException failures are
 * answered with status 400 and any other failure with status 500. stop closes both streams after
 * every attempt, whether it succeeded or not, and dispose holds nothing to release.
 */
package net.rim.protocol.iplayer.connection.handler.device.dftp;

import java.io.IOException;

import net.rim.protocol.dftp.DftpException;
import net.rim.protocol.dftp.DftpRequest;
import net.rim.protocol.dftp.MethodDispatcher;
import net.rim.protocol.file.provider.device.DevicePrincipal;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler2;
import net.rim.protocol.iplayer.connection.handler.Disposable;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class DftpHandler extends AbstractConnectionHandler2 implements Disposable
{
   /**
    * Set only by dispatch. start needs it set first, while stop returns early when it is still
    * null.
    */
   private StreamConnection deviceConnection;


   /* (non-Javadoc)
    * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler2#dispatch(net.rim.protocol.iplayer.connection2.Connection2, net.rim.protocol.iplayer.packet.tcp.PacketProtocol, net.rim.protocol.iplayer.connection.AbstractConnection)
    */
   @Override
   public void dispatch(Connection2 deviceConnection, PacketProtocol pp,
         AbstractConnection ac)
   {
      if (deviceConnection == null)
         throw new IllegalArgumentException();

      // The cast requires a StreamConnection; any other Connection2 fails here with
      // ClassCastException.
      this.deviceConnection = (StreamConnection) deviceConnection;
   }


   /* (non-Javadoc)
    * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler2#start()
    */
   @Override
   public void start() throws IOException
   {
      //create a DftpRequest
      DftpRequest request= new DftpRequest(new DevicePrincipal(deviceConnection.getDeviceIdentificationString()), deviceConnection.getDataInput(), deviceConnection.getDataOutput());
      
      //parse and dispatch the request
      try{
         // Parsing reads the request from the device's input stream, and only a parsed request
         // reaches the dispatcher.
         request.parseRequest();
         MethodDispatcher.getInstance().handle(request);
      }
      //handle Server / Client errors
      catch (DftpException e)
      {
         // Protocol faults become a client error carrying the exception's message. The finally
         // block still runs after this return.
         request.sendError(400, e.getMessage());
         return; 
      }
      catch (Throwable e)
      {
         if(SharedLogger.isEnabled(LogService.LEVEL_DEBUG))
            SharedLogger.log(LogService.LEVEL_DEBUG, e);
         
         // Any other failure is logged only when debug logging is enabled, then answered as a
         // server error with status 500.
         request.sendError(500, e.getMessage());
         return;
      }
      //cleanup resources, regardless of success
      finally
      {
         // Runs after any sendError, so the error reply is written before the streams are closed.
         // An IOException from closing propagates out of start.
         stop();
      }
   }

   /* (non-Javadoc)
    * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler2#stop()
    */
   @Override
   public void stop() throws IOException
   {
      // Returning quietly when dispatch never ran lets stop be called at any point.
      if(deviceConnection == null)
         return;
         
      //clean up resources
      if(deviceConnection.getDataInput() != null)
         deviceConnection.getDataInput().close();
      
      if(deviceConnection.getDataOutput() != null)
         deviceConnection.getDataOutput().close();
   }

   /* (non-Javadoc)
    * @see net.rim.protocol.iplayer.connection.handler.Disposable#dispose()
    */
   @Override
   public void dispose()
   {
      // nothing
   }

}
