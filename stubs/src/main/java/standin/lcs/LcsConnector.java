/*
 * Plain stand-in for the LCS connector and the LCS server behind it, for the IM gateway's LCS
 * service. It speaks what the service sends through the message queues (standin.msmq, queues
 * fromimproxy and toimproxy): stanzas of the XMPP client namespace, each a message of its own,
 * encrypted with the fixed AES key of the service (improxy.lcs.key must not be set). It answers a
 * stream header with its own, an authentication query (user name "profile:account") with the
 * result and the account's roster, or with a not-authorized stream error when the password does
 * not match; it records the chat messages users send and logs them out on an unavailable
 * presence. A contact answers through deliver(), or echoes every message back when echo is on.
 *
 * Run: java standin.lcs.LcsConnector <queue folder> <user jid> <password> <contact jid>...
 * (the server takes the queue folder as -Dstandin.msmq.root)
 */
package standin.lcs;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import net.rim.crypto.symmetric.CipherAlgorithm;
import net.rim.crypto.symmetric.CipherMode;
import net.rim.crypto.symmetric.Padding;
import net.rim.crypto.symmetric.Transformation;
import net.rim.web.utilities.base64.Base64;
import standin.im.Accounts;
import standin.im.ImServer;
import standin.im.Message;
import standin.msmq.MessageQueues;

public class LcsConnector extends ImServer {

    private static final String IN = "fromimproxy";
    private static final String OUT = "toimproxy";

    private final File root;
    private final Transformation cipher = new Transformation();
    private final Accounts accounts = new Accounts();
    private final Map sessions = Collections.synchronizedMap(new HashMap()); // queue label -> jid
    private final Map online = Collections.synchronizedMap(new HashMap()); // jid -> queue label
    private final Map threads = Collections.synchronizedMap(new HashMap()); // user|contact -> thread
    private volatile boolean running = true;
    private int nextId;

    /** Serves the queues in the folder on a daemon thread. */
    public LcsConnector(File root) throws Exception {
        this.root = root;
        cipher.init(CipherAlgorithm.RIJNDAEL, CipherMode.CBC, Padding.PKCS5, Base64.decode("FIXED_KEY_BASE64_PLACEHOLDER".toCharArray()),
                    Base64.decode("FIXED_IV_BASE64_PLACEHOLDER".toCharArray()));
        MessageQueues.create(root, IN);
        MessageQueues.create(root, OUT);
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "LcsConnector");
        t.setDaemon(true);
        t.start();
    }

    /** Adds an account (its JID) with its password and its contacts' JIDs. */
    public void addAccount(String jid, String password, String[] contacts) {
        accounts.add(jid, password, contacts);
    }

    /** Sends a chat message from a contact to a signed-in user; false if the user is not signed in. */
    public boolean deliver(String from, String to, String body) throws Exception {
        String label = (String) online.get(to);
        if (label == null) {
            return false;
        }
        String thread = (String) threads.get(to + "|" + from);
        send(label, "<message xmlns='jabber:client' from='" + from + "' to='" + to + "' type='chat'>"
            + (thread == null ? "" : "<thread>" + thread + "</thread>") + "<body>" + escape(body) + "</body></message>");
        return true;
    }

    public void close() {
        running = false;
    }

    private void serve() {
        while (running) {
            try {
                MessageQueues.Message m = MessageQueues.take(root, IN, 500);
                if (m != null) {
                    handle(m.label, new String(cipher.decrypt(m.body), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                System.err.println("LcsConnector: " + e);
            }
        }
    }

    private void handle(String label, String text) throws Exception {
        // a sign-out comes as the unavailable presence followed by the end of the stream
        if (text.endsWith("</stream>")) {
            text = text.substring(0, text.length() - "</stream>".length());
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        Element e = f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        String name = e.getLocalName();
        String jid = (String) sessions.get(label);
        if ("stream".equals(name)) {
            sessions.put(label, e.getAttribute("from"));
            send(label, "<stream:stream xmlns:stream='http://etherx.jabber.org/streams' xmlns='jabber:client' to='"
                + e.getAttribute("from") + "' from='lcs' id='s" + id() + "' version='1.0'/>");
        } else if ("iq".equals(name) && child(e, "query") != null && "jabber:iq:auth".equals(child(e, "query").getNamespaceURI())) {
            Element query = child(e, "query");
            String user = text(child(query, "username"));
            user = user.indexOf(':') == -1 ? user : user.substring(0, user.indexOf(':'));
            String password = text(child(query, "password")).replace('\u00A7', ' ');
            List contacts = accounts.signIn(user, password);
            if (contacts == null) {
                send(label, "<stream:error xmlns:stream='http://etherx.jabber.org/streams'>"
                    + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>"
                    + "<text xmlns='urn:ietf:params:xml:ns:xmpp-streams'>" + user + "</text></stream:error>");
                return;
            }
            online.put(user, label);
            signedIn(user);
            send(label, "<iq xmlns='jabber:client' type='result' id='" + e.getAttribute("id") + "' to='" + user + "'/>");
            StringBuilder roster = new StringBuilder("<iq xmlns='jabber:client' type='set' id='roster" + id() + "' to='" + user
                + "'><query xmlns='jabber:iq:roster'>");
            for (int i = 0; i < contacts.size(); i++) {
                String contact = (String) contacts.get(i);
                roster.append("<item jid='").append(contact).append("' name='").append(contact.substring(0, contact.indexOf('@')))
                    .append("'><group>All Contacts</group></item>");
            }
            send(label, roster.append("</query></iq>").toString());
        } else if ("message".equals(name) && jid != null && child(e, "body") != null) {
            String to = e.getAttribute("to");
            String thread = child(e, "thread") == null ? null : text(child(e, "thread"));
            if (thread != null) {
                threads.put(jid + "|" + to, thread);
            }
            String body = text(child(e, "body"));
            received(new Message(jid, to, thread, body));
            if (echo) {
                deliver(to, jid, body);
            }
        } else if ("presence".equals(name) && "unavailable".equals(e.getAttribute("type")) && jid != null) {
            online.remove(jid);
            sessions.remove(label);
        }
    }

    private void send(String label, String stanza) throws Exception {
        MessageQueues.put(root, OUT, label, cipher.encrypt(stanza.getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized int id() {
        return ++nextId;
    }

    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: LcsConnector <queue folder> <user jid> <password> <contact jid>...");
            System.exit(1);
        }
        LcsConnector connector = new LcsConnector(new File(args[0]));
        connector.addAccount(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        connector.setEcho(true);
        System.out.println("LCS connector stand-in serving the queues in " + args[0]);
        connector.printMessages();
    }
}
