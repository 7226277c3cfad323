/*
 * Builds and starts the gateway's mail components. The constructor creates the queue, tracker and
 * transport, registering each with ProxyRegistry. It picks a mail handler from the "Email.mode"
 * property and creates the client packet listener. run() then starts the listener and handler, and
 * adds an SMTP listener thread only in standalone mode.
 */
package torbeto.mirrim.gateway;

import net.rim.application.ipproxyservice.RimPublicProperties;

public class MailServerThread extends Thread {
    private InboundQueue inboundQueue;
    private MailTransport mailTransport;
    private ClientPacketListener clientListener;
    private MailHandlerBase mailHandler;
    private ConnectionTracker connectionTracker;

    public MailServerThread(ThreadGroup threadGroup, String name) {
        super(threadGroup, name);

        // Any Throwable during wiring is printed to stderr and not rethrown. Fields assigned after
        // the failing step remain null.
        try {

            this.inboundQueue = new InboundQueue();
            ProxyRegistry.setSessionListener(inboundQueue);

            this.connectionTracker = new ConnectionTracker();

            ProxyRegistry.setStreamListener(connectionTracker);

            mailTransport = new MailTransport();

            ProxyRegistry.setTransportListener(mailTransport);

            // The match ignores case: "standalone" selects SmtpServerHandler, "unix" selects
            // UnixMailHandler, and any other value, including the default "connect", selects
            // ConnectMailHandler.
            String mode = RimPublicProperties.getInstance().getProperty("Email.mode", "connect");

            if (mode.equalsIgnoreCase("standalone")) {
                mailHandler = new SmtpServerHandler(threadGroup, "SMTPServer");
            } else if (mode.equalsIgnoreCase("unix")) {
                mailHandler = new UnixMailHandler(threadGroup, "UnixMailHandler");
            } else {
                mailHandler = new ConnectMailHandler(threadGroup, "MailHandler");
            }

            ProxyRegistry.setEventListener(mailHandler);

            this.clientListener = new ClientPacketListener(threadGroup, "CMIMEListenForClientsPackets");
        } catch (Throwable t) {
            System.err.println(t.toString());
        }
    }

    public void run() {
        try {
            clientListener.start();
            mailHandler.start();
            // Only the standalone handler needs a separate SMTP listener thread. The other modes
            // start just the client listener and handler.
            if (mailHandler instanceof SmtpServerHandler) {
                SmtpListenerThread smtpListenerThread = new SmtpListenerThread();
                smtpListenerThread.start();
            }
        } catch (Throwable t) {
            // startup failures are only printed
            System.err.println(t.toString());
        }
    }
}
