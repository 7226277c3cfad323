/*
 * Builds the mail-side handlers in its constructor, passing each to a static method of yv before
 * the next is made, and starts them from run. If any Throwable is thrown during setup, it is
 * printed to stderr and construction still completes, leaving the remaining fields null; run's
 * empty catch then swallows whatever those nulls cause.
 */
package torbeto.mirrim.protocol;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.mailboxwatcher.MailHandler;
import net.rim.mailboxwatcher.POP3Server;
import net.rim.mailboxwatcher.SMTPServer;
import net.rim.mailboxwatcher.vwyy;
import net.rim.protocol.cmimelayer.yv;

public class MailServerThread extends Thread{
	private PacketHandler packetHandler;
	private StatsHandler statsHandler;
	private ClientPacketListener clientListener;
	private MailHandler mailHandler;
	private ConnectionHandler connectionHandler;

	public MailServerThread(ThreadGroup tg, String name){
		super(tg, name);

		try{
			packetHandler = new PacketHandler();
			yv.$Y(packetHandler);
			connectionHandler = new ConnectionHandler();
			yv.yY(connectionHandler);
			statsHandler = new StatsHandler();
			yv.xY(statsHandler);
			// The value "standalone", in any letter case, selects an SMTPServer; every other
			// value, including the default "connect", selects a vwyy.
			if (RimPublicProperties.getInstance().getProperty("Email.mode", "connect").equalsIgnoreCase("standalone")){
				mailHandler = new SMTPServer(tg, "SMTPServer");
			}else{
				mailHandler = new vwyy(tg, "MailHandler");
			}
			yv.ZV(mailHandler);
			// The listener is only created here; run starts it before the mail handler.
			clientListener = new ClientPacketListener(tg, "ListenForClientsPackets");
		}catch (Throwable t){
			System.err.println(t.toString());
		}
	}

	@Override
	public void run(){
		try{
			clientListener.start();
			mailHandler.start();
			// in standalone mode a POP3 server is started next to the SMTP server
			if ((mailHandler instanceof SMTPServer)){
				POP3Server pop3server = new POP3Server();
				pop3server.start();
			}
		}catch (Throwable t){
		}
	}
}
