package torbeto.mirrim.mir;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.mailboxwatcher.ConnectMailHandler;
import net.rim.mailboxwatcher.MailHandler;
import net.rim.mailboxwatcher.POP3Server;
import net.rim.mailboxwatcher.SMTPServer;
import net.rim.protocol.cmimelayer.HandlerRegistry;

/**
 * Creates and registers the packet and mail handlers, and starts the
 * client packet listener and the mail handler threads.
 */

public class MailServiceThread extends Thread {
  
  /**
   *  Create the thread.
   *  @param group the group the thread will belong to
   *  @param name the thread's name
   */
  public MailServiceThread(ThreadGroup group, String name) {
    // Handlers are registered in the constructor, before the thread starts, so registry entries
    // exist once construction returns.
    super(group, name);
    // create the handlers and register them
    try{
      clientHandler = new SessionPacketHandler();      
      HandlerRegistry.setSessionPacketHandler(clientHandler);
      packetHandler = new MailPacketHandler();      
      HandlerRegistry.setMailPacketHandler(packetHandler);
      serverHandler = new ServerPacketHandler();      
      HandlerRegistry.setServerPacketHandler(serverHandler);
      // process all mail requests
      String emailMode= RimPublicProperties.getInstance().getProperty("Email.mode", "connect");
      // Only "standalone", in any case, selects SMTPServer. Every other value, including the
      // default "connect", selects ConnectMailHandler.
      if(emailMode.equalsIgnoreCase("standalone")) {
        mailHandler = new SMTPServer(group, "SMTPServer");
      } else {
        mailHandler = new ConnectMailHandler(group, "MailHandler");
      }
      HandlerRegistry.setMailHandler(mailHandler);
      // The listener is only created here; it is started in run.
      clientListener = new ClientPacketListener(group, "ListenForClientsPackets");
    } catch(Throwable t) {
      // A failure ends setup at that step, and fields assigned after it stay null.
      System.err.println(t.toString());
    }
  }
  
  @Override
  public void run() {
    try {
      // The client listener is started before the mail handler.
      clientListener.start();
      mailHandler.start();
      // A POP3 server is started only in standalone mode, alongside SMTPServer.
      if(mailHandler instanceof SMTPServer) {
        POP3Server server= new POP3Server();
        server.start();
      }
    } catch(Throwable t) { }
  }
  
  private MailHandler mailHandler;
  private ClientPacketListener clientListener;
  private SessionPacketHandler clientHandler;
  private ServerPacketHandler serverHandler;
  private MailPacketHandler packetHandler;
}
