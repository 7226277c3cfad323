package net.rim.ippp.internal.core.connector.srph.thread;

import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.internal.core.connector.srp.error.InitException;
import net.rim.ippp.internal.core.connector.srph.SrphState;
import net.rim.ippp.flowcontrol.FlowControl;
import net.rim.protocol.im.logging.LogTags;
import net.rim.ippp.internal.core.connector.srph.util.Trace;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.protocol.srph.SRPHprotocol;

/**
 * Accepts TCP connections and starts one SrphClient per connection. It also owns the router,
 * status listener and queues manager threads.
 */
public class SrphListener extends Thread {
	private ThreadGroup group;
  private ChannelFactory sessionFactory;
  private FlowControl statusHandler;
  private PacketRouter packetRouter;
  private StatusListener statusListener;
  private QueuesManager queuesManager;
  
  /**
   * The factory and status handler are stored in SrphState before the helper threads are built.
   * SrphState's protocol must already be set. Any failure becomes an InitException carrying only
   * the cause's text.
   */
  public SrphListener(ThreadGroup group, String name) 
      throws InitException {
    super(group, name);
    try {
    	this.group=group;
      SRPHprotocol protocol = SrphState.getProtocol();
      SrphState.setFactory(new PacketFactory());
      statusHandler = new FlowControl();
      SrphState.setStatusHandler(statusHandler);
      sessionFactory = 
        ChannelFactory.open(protocol, "GME", 1);
      
      packetRouter = new PacketRouter(group, "SRPHListenForClientsPackets");
      statusListener = new StatusListener(group, "SRPHListenOnDatagramStatus");
      queuesManager = new QueuesManager(group, "SRPHQueuesManager");
    } catch (Throwable t) {
      // Initialization failed. Throw an exception
      throw new InitException(t.toString());
    }
  }

  @Override
  public void run() {
    int port;   // TCP/IP port number on which to listen
    ServerSocket listener;  // Listens for incoming connections
    Socket connectionSocket;// Used to accept the incoming connection
    SrphClient client;      // Client thread that handles the connection
        
    Trace.log(4, getName(), LogTags.THREAD_STARTED);
    // Port comes from "SRPH.listen.port", with 3201 as the default.
    port = RimPublicProperties.getInstance().getIntProperty("SRPH.listen.port", 3201);
    
    try {
      // Start the PacketRouter, StatusListener and QueuesManager threads.
      packetRouter.start();
      statusListener.start();
      queuesManager.start();
      listener = new ServerSocket(port);
      // Shutdown is checked only between connections. A blocked accept does not see the flag.
      while (!SrphState.isShutdown()) {
        // Start a new thread to process each connection   
        connectionSocket = listener.accept();
        // The name uses the local (listening) port, so every client thread gets the same name,
        // e.g. "SRPHClient3201".
        client = new SrphClient(group, "SRPHClient" + connectionSocket.getLocalPort(),
                                                      connectionSocket);
        client.start();
      }
    } catch (Exception ignored) {
      // If initialization fails, just abort the thread.
    } 
    // Reached after shutdown or any exception, including a failed accept. Started helper threads
    // are not stopped here.
    Trace.log(4, getName(), LogTags.THREAD_STOPPED);
  }

}
