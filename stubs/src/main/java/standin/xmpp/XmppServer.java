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
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmppServer {

    /** A message as the server received it from a signed-in user. */
    public static final class Message {
        public final String from;
        public final String to;
        public final String body;

        Message(String from, String to, String body) {
            this.from = from;
            this.to = to;
            this.body = body;
        }

        public String toString() {
            return from + " -> " + to + ": " + body;
        }
    }

    private static final class Account {
        final String password;
        final Map roster = new LinkedHashMap(); // contact jid -> name

        Account(String password) {
            this.password = password;
        }
    }

    private final ServerSocket serverSocket;
    private final String domain;
    private final Map accounts = Collections.synchronizedMap(new LinkedHashMap());
    private final Map online = Collections.synchronizedMap(new LinkedHashMap()); // bare jid -> connection
    private final LinkedBlockingQueue received = new LinkedBlockingQueue();
    private final LinkedBlockingQueue logins = new LinkedBlockingQueue();
    private volatile boolean echo;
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
        Account account = new Account(password);
        for (int i = 0; i < contacts.length; i++) {
            String jid = contacts[i];
            account.roster.put(jid, jid.substring(0, jid.indexOf('@') == -1 ? jid.length() : jid.indexOf('@')));
        }
        accounts.put(bareJid(user), account);
    }

    /** When on, every chat message a user sends is answered by its recipient with the same text. */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    /** The next message a signed-in user sent, waiting up to the given milliseconds. */
    public Message nextMessage(long timeoutMillis) throws InterruptedException {
        return (Message) received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The bare JID of the next user who signed in, or null after the timeout. */
    public String nextLogin(long timeoutMillis) throws InterruptedException {
        return (String) logins.poll(timeoutMillis, TimeUnit.MILLISECONDS);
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

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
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
            String login = parts.length == 3 ? parts[1] : "";
            String password = parts.length == 3 ? parts[2] : "";
            String jid = bareJid(login);
            Account account = (Account) accounts.get(jid);
            if (account == null || !account.password.equals(password)) {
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
                Account account = (Account) accounts.get(user);
                synchronized (account.roster) {
                    for (Object o : account.roster.entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        sb.append("<item jid='").append(escape((String) entry.getKey())).append("' name='")
                                .append(escape((String) entry.getValue())).append("' subscription='both'><group>Friends</group></item>");
                    }
                }
                send(sb.append("</query></iq>").toString());
            } else {
                send("<iq type='result' id='" + escape(id) + "'/>");
            }
        }

        private void presence(Element presence) {
            String type = presence.getAttribute("type");
            if (type.length() == 0 && !online.containsKey(user)) {
                online.put(user, this);
                logins.offer(user);
                Account account = (Account) accounts.get(user);
                synchronized (account.roster) {
                    for (Object jid : account.roster.keySet()) {
                        send("<presence from='" + escape((String) jid) + "/home' to='" + escape(user + "/" + resource) + "'/>");
                    }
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
            received.offer(new Message(user, bareJid(to), body));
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
                Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(piece)));
                return doc.getDocumentElement();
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
        String[] contacts = new String[args.length - 4];
        System.arraycopy(args, 4, contacts, 0, contacts.length);
        server.addAccount(args[2], args[3], contacts);
        server.setEcho(true);
        System.out.println("XMPP stand-in for " + args[1] + " on port " + server.getPort());
        while (true) {
            Message m = server.nextMessage(60000);
            if (m != null) {
                System.out.println(m);
            }
        }
    }
}
