/*
 * Receives IMPacket2 packets from the GME channel and hands each one to a job pool for processing.
 * run loops until shutdown and stamps each packet with this thread as its session. If the default
 * job pool's queue is full, it rejects the packet by sending a logout. Otherwise the packet goes
 * to the login pool when its user has no session yet, and to the default pool when it does.
 * dispatchPacket is the outbound path that carries those rejection logouts.
 */
package net.rim.ippp.imsession;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.app.server.im.core.ImProxy;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.messaging.protocol.DataBufferCodec;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.service.Service;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketDispatchThread extends Thread 
{
	private ChannelFactory packetQueue;
	private PaneLogAttribute paneLog;
    private JobPoolManager loginPool;

	/**
	 * Any failure during setup, including opening the channel, is rethrown as a plain Exception
	 * that carries only the original's toString text.
	 */
	public PacketDispatchThread(ThreadGroup aThreadGroup, String aString) throws Exception {
      super(aThreadGroup, aString);

      try
      {
         loginPool = new JobPoolManager("IMLogin");
         
         // The login pool defaults to 5 threads and at most 2000 queued jobs.
         int numberOfThreads = RimPublicProperties.getInstance()
             .getIntProperty("improxy.ThreadPool.NumberOfThreads.Login", 5);
         int maxSessions = RimPublicProperties.getInstance()
             .getIntProperty("improxy.maxsessions", 2000);
         
         loginPool.setPoolSize(numberOfThreads);
         loginPool.setMaxJobQueue(maxSessions);
         loginPool.setThreadGroup(aThreadGroup);
         
         packetQueue = ChannelFactory.open((Service) (Object) ImProxy.getProtocol(), "GME", 1);

         initialize();
      }
      catch (Throwable ex2)
      {
         throw new Exception(ex2.toString());
      }
   }

   private void initialize() throws Throwable {
      paneLog = new PaneLogAttribute();
   }

   @Override
   public void run() {
      ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STARTED);
      IMPacket2 packet;

      // The login runners are started here and stopped after the loop, so they live only as long
      // as this thread's loop.
      loginPool.startRunners();
      
      while(!ImProxy.isShuttingDown()) {
         try {
            packet = (IMPacket2) packetQueue.receive();
            packet.setSession(this);

            // Only the default pool's queue is checked, even though packets for new users go to
            // the login pool.
            if(JobPoolManager.getDefault().isQueueFull())
            {
               logOutgoing(packet);

               String txt = packet.getUserName();

               // The rejection reply is a new packet built from the user name; it carries the
               // original session id and a logout with code 103, and goes out through
               // dispatchPacket.
               IMPacket2 newPacket = IMPacket2.fromText(txt);
               newPacket.setSessionId(packet.getSessionId());               
               newPacket.sendLogoutWithCode(packet.getUserName(), 103, "");

               dispatchPacket(newPacket);
            }
            else
            {
               logIncoming(packet);

               // if there is not a session for this user then it is a login packet
               if( !ImServiceRegistry.hasSession(packet.getUserName()) )
               {
                  loginPool.addJob(packet);
               }
               // otherwise it is a packet for an existing session
               else
               {
                  JobPoolManager.getDefault().addJob(packet);
               }
            }            

         } catch (InterruptedIOException e) {
            interrupt();
         } catch (Throwable e) {
            ProxyLog.logException(1, e);
         }
      }
      loginPool.stopRunners();

      ProxyLog.logWithTag(4, getName(), LogAttributeKeys.THREAD_STOPPED);
   }

   /**
    * DataBufferCodec packets go straight to PacketSender, which checks the size itself; other
    * packets are size-checked here and then queued by the queue manager. A null buffer passes, and
    * a length exactly equal to maxPacketSize is allowed.
    */
   public void dispatchPacket(IMPacket2 aPacket) throws IOException 
   {
      // If this is an encoded packet, then simply send it.
      if( aPacket instanceof DataBufferCodec) {
         ImProxy.getPacketSender().sendPacket( aPacket );
      } else {
		  DataBuffer buf = aPacket.getBuffer();

        // Refuse packets larger than the maximum packet size.
        if( buf != null && 
           buf.getLength() > ImProxy.maxPacketSize) {
           throw new PacketTooBigException("PacketSize too big: " + buf.getLength());
        } else {
        ImProxy.getQueueManager().enqueue(aPacket);
      }
      }
   }

   /**
    * logIncoming and logOutgoing share paneLog and are called only from run's loop; the reset
    * after each log keeps one packet's fields out of the next record.
    */
   private void logIncoming(IMPacket2 aPacket)
   {    
	  paneLog.add(ResourceKeys.EVENT_KEY, LogAttributeKeys.PACKET_RECEIVED);		
      aPacket.fillLogAttributes(paneLog);
      ProxyLog.logAttributes(4, paneLog);
      paneLog.reset();
   }

   private void logOutgoing(IMPacket2 aPacket)
   {    
      paneLog.add(ResourceKeys.EVENT_KEY, LogAttributeKeys.PACKET_REJECTED);        
      aPacket.fillLogAttributes(paneLog);
      ProxyLog.logAttributes(4, paneLog);
      paneLog.reset();
   }


}
