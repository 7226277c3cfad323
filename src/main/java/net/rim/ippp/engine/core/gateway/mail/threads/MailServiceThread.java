package net.rim.ippp.engine.core.gateway.mail.threads;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.engine.core.gateway.mail.queue.ChannelBufferMap;
import net.rim.ippp.engine.core.gateway.mail.queue.PacketRouter;
import net.rim.ippp.mail.relay.MailHandler;
import net.rim.ippp.mail.relay.MailboxWatcher;
import net.rim.protocol.cmimelayer.mailboxwatcher.POP3Server;
import net.rim.protocol.cmimelayer.mailboxwatcher.SMTPServer;
import net.rim.protocol.cmimelayer.mailboxwatcher.UnixMailHandler;

/**
 * This class is used as a wrapper around all the subthreads used to interface
 * between the MailServer and the connecting clients.
 */
public class MailServiceThread extends Thread {

    /**
     * map of ring buffers for packets coming from clients
     */
    private ChannelBufferMap bufferMap;

    /**
     * router used to queue outgoing messages per destination
     */
    private PacketRouter router;

    /**
     * Dispatch thread handling messages from connecting clients on the internal
     * client-server interface
     */
    private PacketDispatcher dispatcher;

    /**
     * mail handler selected by the Email.mode property
     */
    private MailHandler mailHandler;

    /**
     * sender used to pass packets on to the GME layer
     */
    private PacketSender sender;

    /**
     * Creates a new MailServiceThread.
     *
     * @param group ThreadGroup the thread belongs to
     * @param name  The name of this thread
     */
    public MailServiceThread(ThreadGroup group, String name) {
        super(group, name);
        try {
            // create a new buffer map and register it in MessageSender
            this.bufferMap = new ChannelBufferMap();
            // Registered before the dispatcher is built, because PacketDispatcher fetches the map
            // from MessageSender in its constructor.
            MessageSender.setBufferMap(bufferMap);

            // instantiate the packet sender and register it
            sender = new PacketSender();
            // The sender must be registered before the router is created, since PacketRouter.init
            // fetches it from MessageSender.
            MessageSender.setPacketSender(sender);

            // instantiate the packet router and build the data structures
            router = new PacketRouter();
            MessageSender.setPacketRouter(router);

            // determine the mode and instantiate the mail handler accordingly
            String mode = RimPublicProperties.getInstance().getProperty("Email.mode", "none");
            // Any other value returns early: no handler is registered, dispatcher stays null, and
            // run() ends in its catch with the error logged.
            if (mode.equalsIgnoreCase("standalone")) {
                mailHandler = new SMTPServer(group, "SMTPServer");
            } else if (mode.equalsIgnoreCase("unix")) {
                mailHandler = new UnixMailHandler(group, "UnixMailHandler");
            } else if (mode.equalsIgnoreCase("connect")) {
                mailHandler = new MailboxWatcher(group, "MailHandler");
            } else {
                //TODO log critical message "Email.mode must be set in the rim.properties, exiting
                return;
            }

            // register the mail handler in MessageSender
            MessageSender.setMailHandler(mailHandler);

            // instantiate a dispatch thread object
            dispatcher = new PacketDispatcher(group, "CMIMEListenForClientsPackets");
        } catch (Throwable t) {
            //TODO log critical stacktrace startupthread fails
            System.err.println(t.toString());
        }
    }

    /**
     * The implementation of the thread logic
     */
    @Override
    public void run() {
        // Only the dispatcher and the mail handler run as threads. The router and sender work on
        // their callers' threads.
        try {
            // start the GME packet queue processing
            dispatcher.start();
            // start the mail handler
            mailHandler.start();
            // The POP3 server runs only in standalone mode, next to the SMTP server.
            if (mailHandler instanceof SMTPServer) {
                new POP3Server().start();
            }
        } catch (Throwable t) {
            CmimeLogger.logThrowable(t);
        }
    }
}
