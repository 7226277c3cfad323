/*
 * What the IM server stand-ins share (standin.xmpp.XmppServer, standin.groupwise.GroupWiseServer,
 * standin.sametime.CommunityServer, standin.msp.MessagingServer, standin.cwa.CwaServer,
 * standin.ucma.OcsConnector, standin.lcs.LcsConnector): the messages signed-in users send and the
 * users who sign in, each kept for the caller in the order they came, the echo switch, the loop
 * of their main, and the escaping of text they put into XML. Each stand-in speaks its own protocol and answers with its own deliver().
 */
package standin.im;

import java.io.Closeable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class ImServer implements Closeable {

    private final LinkedBlockingQueue received = new LinkedBlockingQueue();

    private final LinkedBlockingQueue logins = new LinkedBlockingQueue();

    /** When on, every message a user sends is answered by its recipient with the same text. */
    protected volatile boolean echo;

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    /** The next message a signed-in user sent, waiting up to the given milliseconds. */
    public Message nextMessage(long timeoutMillis) throws InterruptedException {
        return (Message) received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The next user who signed in, as the server names it, or null after the timeout. */
    public String nextLogin(long timeoutMillis) throws InterruptedException {
        return (String) logins.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Sends a message from a contact to a signed-in user; false if the user is not signed in. */
    public abstract boolean deliver(String from, String to, String body) throws Exception;

    /** Keeps a message a signed-in user sent for nextMessage. */
    protected void received(Message message) {
        received.offer(message);
    }

    /** Keeps the name of a user who signed in for nextLogin. */
    protected void signedIn(String user) {
        logins.offer(user);
    }

    /** The text with the characters XML reserves written as entities, for content and attribute values. */
    protected static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Prints every message users send, for ever: the loop of the stand-ins' main. */
    protected void printMessages() throws InterruptedException {
        while (true) {
            Message message = nextMessage(60000);
            if (message != null) {
                System.out.println(message);
            }
        }
    }
}
