/*
 * Plain stand-in for an XMPP (Jabber) server on this machine, for the IM gateway's Jabber service.
 * It speaks what the gateway sends: the stream header, SASL PLAIN, the resource binding, the
 * roster query, presence and chat messages. Accounts and their rosters are set up by the caller.
 * Messages a user sends are recorded; a contact can answer through deliver(), or echo every
 * message back when echo is on. No TLS, no server-to-server, no persistence.
 *
 * Run: java standin.xmpp.XmppServer <port> <domain> <user> <password> <contact-jid>...
 */
package standin.xmpp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import standin.im.Accounts;
import standin.im.ImServer;
import standin.im.Message;

public class XmppServer extends ImServer {

    private final ServerSocket serverSocket;
    private final String domain;
    private final Accounts accounts = new Accounts(); // bare jid -> password, roster
    private final Map online = Collections.synchronizedMap(new LinkedHashMap()); // bare jid -> connection
    private volatile boolean running = true;

    /**
     * Listens on the given port of this machine (0 picks a free one) for the given domain.
     */
    public XmppServer(int port, String domain) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.domain = domain;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "XmppServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getDomain() {
        return domain;
    }

    /** Adds an account (its local part or full JID) with its password and its roster contacts. */
    public void addAccount(String user, String password, String[] contacts) {
        accounts.add(bareJid(user), password, contacts);
    }

    /** Sends a chat message from a contact to a signed-in user; false if the user is not online. */
    public boolean deliver(String from, String to, String body) {
        Connection c = (Connection) online.get(bareJid(to));
        if (c == null) {
            return false;
        }
        c.send("<message from='" + escape(from) + "/home' to='" + escape(to) + "' type='chat'><body>" + escape(body)
                + "</body></message>");
        return true;
    }

    public void close() throws IOException {
        running = false;
        serverSocket.close();
        synchronized (online) {
            for (Object c : new ArrayList(online.values())) {
                ((Connection) c).close();
            }
        }
    }

    private String bareJid(String user) {
        String jid = user.indexOf('@') == -1 ? user + "@" + domain : user;
        int slash = jid.indexOf('/');
        return slash == -1 ? jid : jid.substring(0, slash);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(new Connection(socket), "XmppServer-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("XmppServer: " + e);
                }
            }
        }
    }

    /** One client connection: reads top-level elements of the stream and answers them. */
    private final class Connection implements Runnable {
        private final Socket socket;
        private OutputStream out;
        private String user; // bare jid once authenticated
        private String resource = "ICS";

        Connection(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                StringBuilder pending = new StringBuilder();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    pending.append(new String(buf, 0, n, "UTF-8"));
                    String element;
                    while ((element = nextElement(pending)) != null) {
                        if (!handle(element)) {
                            close();
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                // connection gone
            }
            close();
        }

        /**
         * Cuts the next complete top-level piece off the buffer: a stream header or closing tag,
         * or a whole stanza. Null when the buffer does not yet hold one.
         */
        private String nextElement(StringBuilder pending) {
            int start = 0;
            while (start < pending.length() && Character.isWhitespace(pending.charAt(start))) {
                start++;
            }
            if (start > 0) {
                pending.delete(0, start);
            }
            if (pending.length() == 0 || pending.charAt(0) != '<') {
                return null;
            }
            if (pending.indexOf("<?") == 0 || pending.indexOf("<stream:stream") == 0 || pending.indexOf("</stream:stream") == 0) {
                int end = pending.indexOf(">");
                if (end == -1) {
                    return null;
                }
                String piece = pending.substring(0, end + 1);
                pending.delete(0, end + 1);
                return piece.startsWith("<?") ? "" : piece;
            }
            int depth = 0;
            int i = 0;
            while (i < pending.length()) {
                int lt = pending.indexOf("<", i);
                if (lt == -1) {
                    return null;
                }
                int gt = pending.indexOf(">", lt);
                if (gt == -1) {
                    return null;
                }
                boolean closing = pending.charAt(lt + 1) == '/';
                boolean selfClosing = pending.charAt(gt - 1) == '/';
                if (closing) {
                    depth--;
                } else if (!selfClosing) {
                    depth++;
                }
                i = gt + 1;
                if (depth == 0) {
                    String piece = pending.substring(0, i);
                    pending.delete(0, i);
                    return piece;
                }
            }
            return null;
        }

        /** Answers one piece of the stream; false ends the connection. */
        private boolean handle(String piece) throws IOException {
            if (piece.length() == 0) {
                return true;
            }
            if (piece.startsWith("</stream:stream")) {
                send("</stream:stream>");
                return false;
            }
            if (piece.startsWith("<stream:stream")) {
                send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " id='s" + System.nanoTime() + "' from='" + domain + "' version='1.0'>");
                if (user == null) {
                    send("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism>"
                            + "</mechanisms></stream:features>");
                } else {
                    send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>");
                }
                return true;
            }
            Element e = parse(piece);
            if (e == null) {
                return true;
            }
            String name = e.getLocalName();
            if ("auth".equals(name)) {
                return authenticate(e);
            }
            if (user == null) {
                send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                return false;
            }
            if ("iq".equals(name)) {
                iq(e);
            } else if ("presence".equals(name)) {
                presence(e);
            } else if ("message".equals(name)) {
                message(e);
            }
            return true;
        }

        private boolean authenticate(Element auth) {
            if (!"PLAIN".equals(auth.getAttribute("mechanism"))) {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><invalid-mechanism/></failure>");
                return true;
            }
            String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()),
                    java.nio.charset.StandardCharsets.UTF_8).split("\0", -1);
            // The authorization identity in the first field is ignored, whereas a real server
            // checks that the authenticated user may act as it.
            String login = parts.length == 3 ? parts[1] : "";
            String password = parts.length == 3 ? parts[2] : "";
            String jid = bareJid(login);
            if (accounts.signIn(jid, password) == null) {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                return true;
            }
            user = jid;
            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            return true;
        }

        private void iq(Element iq) {
            String id = iq.getAttribute("id");
            Element child = firstChild(iq);
            String ns = child == null ? "" : child.getNamespaceURI();
            // When the client names no resource, the fixed ICS set on the connection is bound; a
            // real XMPP server generates a resource of its own in that case.
            if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
                Element res = firstChild(child);
                if (res != null && res.getTextContent().trim().length() > 0) {
                    resource = res.getTextContent().trim();
                }
                send("<iq type='result' id='" + escape(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                        + escape(user + "/" + resource) + "</jid></bind></iq>");
            } else if ("jabber:iq:roster".equals(ns) && "get".equals(iq.getAttribute("type"))) {
                StringBuilder sb = new StringBuilder("<iq type='result' id='" + escape(id) + "' to='" + escape(user + "/" + resource)
                        + "'><query xmlns='jabber:iq:roster'>");
                for (Object o : accounts.contacts(user)) {
                    String jid = (String) o; // named by its local part
                    // Every roster item carries subscription both and the single group Friends,
                    // whereas a real server keeps each item's own subscription state and groups.
                    sb.append("<item jid='").append(escape(jid)).append("' name='")
                            .append(escape(jid.substring(0, jid.indexOf('@') == -1 ? jid.length() : jid.indexOf('@'))))
                            .append("' subscription='both'><group>Friends</group></item>");
                }
                send(sb.append("</query></iq>").toString());
            } else {
                // Any other iq, including a roster set, gets an empty result here, whereas a real
                // XMPP server answers a namespace it does not handle with a service-unavailable
                // error.
                send("<iq type='result' id='" + escape(id) + "'/>");
            }
        }

        private void presence(Element presence) {
            String type = presence.getAttribute("type");
            if (type.length() == 0 && !online.containsKey(user)) {
                online.put(user, this);
                signedIn(user);
                // Every roster contact is announced as available at the resource home, online or
                // not. A real server sends only the presence of contacts that are online, and also
                // passes the user's own presence on to them, which is not done here.
                for (Object jid : accounts.contacts(user)) {
                    send("<presence from='" + escape((String) jid) + "/home' to='" + escape(user + "/" + resource) + "'/>");
                }
            } else if ("unavailable".equals(type)) {
                online.remove(user);
            }
        }

        private void message(Element message) {
            String to = message.getAttribute("to");
            String body = null;
            NodeList children = message.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element && "body".equals(child.getLocalName())) {
                    body = child.getTextContent();
                }
            }
            if (body == null) {
                return;
            }
            // The message is only recorded and is never routed to the addressee's connection, even
            // when that user is online, as a real server would route it.
            received(new Message(user, bareJid(to), body));
            if (echo) {
                deliver(bareJid(to), user, body);
            }
        }

        synchronized void send(String text) {
            try {
                out.write(text.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (user != null) {
                online.remove(user, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private Element parse(String piece) {
            try {
                // the JDK's own parser: the project's classes stand in for some of Xerces' parsers
                DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
                f.setNamespaceAware(true);
                // Stanzas of the stream carry no namespace of their own; the stream's default is
                // jabber:client.
                return f.newDocumentBuilder().parse(new InputSource(new StringReader(piece))).getDocumentElement();
            } catch (Exception e) {
                System.err.println("XmppServer: unreadable stanza " + piece + ": " + e);
                return null;
            }
        }

        private Element firstChild(Element e) {
            NodeList children = e.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element) {
                    return (Element) children.item(i);
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: XmppServer <port> <domain> <user> <password> <contact-jid>...");
            System.exit(1);
        }
        XmppServer server = new XmppServer(Integer.parseInt(args[0]), args[1]);
        server.addAccount(args[2], args[3], Arrays.copyOfRange(args, 4, args.length));
        server.setEcho(true);
        System.out.println("XMPP stand-in for " + args[1] + " on port " + server.getPort());
        server.printMessages();
    }
}
