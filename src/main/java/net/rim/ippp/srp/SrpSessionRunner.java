package net.rim.ippp.srp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.proxy.server.protocol.srp.logging.SrpLogger;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketReader;
import net.rim.ippp.proxy.server.protocol.srp.io.PacketWriter;
import net.rim.ippp.proxy.server.protocol.srp.connection.SrpConnection;
import net.rim.ippp.threading.LoggingThreadGroup;

/**
 * Sets up the connection of an SRP session and starts the thread that
 * relays its SRP Packets. The session is identified through the sessionKey.
 * 
 * @see SrpPacketManager
 */
public class SrpSessionRunner implements Runnable {
  
  public SrpPacketManager packetManager;
  public Thread thread;

  /**
   * The group this thread belongs to.
   */
  private ThreadGroup parentGroup;
  /**
   * The group running this thread
   */
  private ThreadGroup runGroup;

  /**
   * The session key that identifies the master runner.
   */
  private String sessionKey;
  private SrpConnection connection;


  /**
   * @param group that this runner belongs to.
   * @param sessionKey that identifies this Runner.
   */
  public SrpSessionRunner(ThreadGroup group, String sessionKey) {
    setParentGroup(group);
    // Each runner gets its own child group under the parent group; the packet manager and its
    // threads are created inside this group.
    setRunGroup(new LoggingThreadGroup(getParentGroup(), "SRPmainProtocolRunnableThreadGroup"));
    this.sessionKey = sessionKey;
  }

  /**
   * @return the parent group this runner belongs to.
   */
  public ThreadGroup getParentGroup() {
    return parentGroup;
  }

  /**
   * @return the group that runs this thread.
   */
  public ThreadGroup getRunGroup() {
    return runGroup;
  }

  /*
   * @see java.lang.Runnable#run()
   */
  public void run() {
    try {
      // getSession creates and registers an empty session when none exists for the key, so host
      // and port then read null and run returns after logging.
      SrpSession session = SrpSession.getSession(sessionKey);
      String host = session.getHost();
      String portText = session.getPort();     
      if (host == null) {
        SrpLogger.log(4, SrpLogger.getMessage("MSRP_HOST"));
        return;
      }
      if (portText == null) {
        SrpLogger.log(4, SrpLogger.getMessage("MSRP_PORT"));
        return;
      }
      // Port stays 0 both for the text "0" and for text that does not parse as an int.
      int port = 0;
      try {
        port = Integer.parseInt(portText);
      } catch(NumberFormatException ex) {
      }
      if (port == 0) {
          SrpLogger.log(1,SrpLogger.getMessage("SRP_PORT_NULL"));
          IPProxyServiceApplication.getApplication().stop(true);          
      }
      connection = new SrpConnection(sessionKey,host,port);
      // The timeout text must parse as a long; null or non-numeric text throws and is logged by
      // the catch below.
      connection.setTimeout(Long.parseLong(session.getTimeout()));      
      connection.initialize();
      connection.configure();
      connection.connect();
      PacketReader input = new PacketReader(new DataInputStream(connection.getInputStream()));
      PacketWriter output = new PacketWriter(new DataOutputStream(connection.getOutputStream()));
      // Reader and writer must be on the session before the packet manager is built, because its
      // constructor copies them from the session.
      session.setInput(input);
      session.setOutput(output);
      session.setRunner(this);
      // The field is assigned before the manager's thread starts, so callers reading it after run
      // returns see a non-null value.
      packetManager = new SrpPacketManager(getRunGroup(), sessionKey);
      new Thread(getRunGroup(), packetManager, "aSRPprotocolPacketManagerThread").start();
    } catch (InterruptedIOException ex) {
    } catch (Throwable e) {
      // An InterruptedIOException ends run silently; any other failure is logged at level 1 and no
      // packet manager is started.
      SrpLogger.log(1, e);
    }


  }

  /**
   * @param parentGroup is the parent group for this thread.
   */
  public void setParentGroup(ThreadGroup parentGroup) {
    this.parentGroup = parentGroup;
  }

  /**
   * @param runGroup is the thread group for this thread.
   */
  public void setRunGroup(ThreadGroup runGroup) {
    this.runGroup = runGroup;
  }

  public SrpConnection getConnection() {
    return connection;
  }
}
