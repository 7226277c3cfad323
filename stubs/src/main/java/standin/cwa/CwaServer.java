/*
 * Plain stand-in for a CWA (web access) server of an office communications server on this
 * machine, for the IM gateway's CWA service. It speaks HTTP/1.1 with the XML the gateway sends and
 * reads: the version probe (GET /forms/logon.html), the forms-based sign-in (POST
 * /forms/logon.html, answered with a CWA-Ticket, or with LogonFailure 2 for a wrong password;
 * integrated sign-in at /iwa/logon.html is not offered), the command channel
 * (/cwa/MainCommandHandler.ashx: initiateSession, terminateSession and the conference requests
 * that start an IM session and send messages) and the long-polled event channel
 * (/cwa/AsyncDataChannel.ashx: the user's groups and contacts, their presence and containers
 * after sign-in, then the IM sessions and messages). Other requests are answered requestFailed.
 * Accounts and their contacts are set up by the caller. Messages a user sends are recorded; a
 * contact can answer through deliver(), or echo every message back when echo is on. No TLS, no
 * presence changes, no persistence.
 *
 * Run: java standin.cwa.CwaServer <port> <user> <password> <contact>...
 */
package standin.cwa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.im.Accounts;
import standin.im.ImServer;
import standin.im.Message;

public class CwaServer extends ImServer {

    static final String NS = "http://schemas.microsoft.com/2006/09/rtc/cwa";

    static final String STATE_NS = "http://schemas.microsoft.com/2006/09/sip/state";

    /** How long an event request is held open when no event is waiting. */
    private static final long POLL_MILLIS = 5000;

    /** Availability of a signed-in user and of the contacts: online. */
    private static final int ONLINE = 3500;

    /** A session that initiateSession started: its events waiting for the next poll, its IM sessions. */
    private static final class Session {
        final String user;
        final long sid;
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        final Map conferences = Collections.synchronizedMap(new LinkedHashMap()); // contact -> conference id
        long ackId;

        Session(String user, long sid) {
            this.user = user;
            this.sid = sid;
        }

        String contactOf(String confId) {
            synchronized (conferences) {
                for (Object e : conferences.entrySet()) {
                    Map.Entry entry = (Map.Entry) e;
                    if (String.valueOf(entry.getValue()).equals(confId)) {
                        return (String) entry.getKey();
                    }
                }
            }
            return null;
        }
    }

    private final HttpServer http;
    private final Accounts accounts = new Accounts(); // user in lower case -> password, contacts
    private final Map tickets = Collections.synchronizedMap(new HashMap()); // CWA-Ticket -> user
    private final Map sessions = Collections.synchronizedMap(new HashMap()); // sid -> Session
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    /** Listens on the given port of this machine (0 picks a free one). */
    public CwaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        // an event request is held open until an event comes: each request has a thread of its own
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CwaServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Adds an account (user@domain) with its password and its contacts (user@domain). */
    public void addAccount(String user, String password, String[] contacts) {
        accounts.add(user.toLowerCase(), password, contacts);
    }

    /**
     * Sends a message from a contact to a user with a session: in their IM session when there is
     * one, else in a new one the contact starts. False if the user has no session.
     */
    public boolean deliver(String from, String to, String body) {
        Session session = null;
        synchronized (sessions) {
            for (Object s : sessions.values()) {
                if (((Session) s).user.equalsIgnoreCase(to)) {
                    session = (Session) s;
                }
            }
        }
        if (session == null) {
            return false;
        }
        String message = "<message><content>" + escape(body) + "</content></message>";
        Object confId = session.conferences.get(from.toLowerCase());
        if (confId != null) {
            event(session, "conference", "confId=\"" + confId + "\"",
                  "<messageReceived sender=\"sip:" + escape(from) + "\">" + message + "</messageReceived>");
        } else {
            long id = ids.incrementAndGet();
            session.conferences.put(from.toLowerCase(), Long.valueOf(id));
            event(session, "conference", "confId=\"" + id + "\"",
                  "<imSessionReceived><inviter uri=\"sip:" + escape(from) + "\" name=\"" + escape(from) + "\"/>" + message
                  + "</imSessionReceived>");
        }
        return true;
    }

    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String method = x.getRequestMethod();
        String path = x.getRequestURI().getPath();
        String ticket = x.getRequestHeaders().getFirst("CWA-Ticket");
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.equals("/forms/logon.html") && method.equals("GET")) {
                // a forms logon page asked for without a logon request
                respond(x, 200, null, responses(failed(null, 18102, "no logon request")));
            } else if (path.equals("/forms/logon.html")) {
                logon(body, x);
            } else if (path.equals("/iwa/logon.html")) {
                // integrated (Windows) sign-in is not offered: no scheme to answer
                respond(x, 401, null, "");
            } else if (path.equals("/cwa/MainCommandHandler.ashx")) {
                String user = ticket == null ? null : (String) tickets.get(ticket);
                if (user == null) {
                    respond(x, 482, null, "");
                } else {
                    respond(x, 200, null, command(user, parse(body)));
                }
            } else if (path.equals("/cwa/AsyncDataChannel.ashx")) {
                respond(x, 200, null, poll(ticket, parameter(x.getRequestURI().getRawQuery(), "Sid")));
            } else {
                respond(x, 404, null, "");
            }
        } catch (Exception e) {
            System.err.println("CwaServer: " + e);
            x.close();
        }
    }

    /** The forms-based sign-in: a ticket for a known user and password, else LogonFailure 2. */
    private void logon(byte[] body, HttpExchange x) throws Exception {
        Element logon = child(parse(body), "logon");
        String user = text(child(logon, "user"));
        String password = text(child(logon, "password"));
        if (user == null || accounts.signIn(user.toLowerCase(), password) == null) {
            respond(x, 200, new String[] {"LogonFailure", "2"}, responses(failed(null, 18202, "invalid user name or password")));
            return;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder ticket = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            ticket.append(String.format("%02x", Integer.valueOf(bytes[i] & 0xFF)));
        }
        tickets.put(ticket.toString(), user);
        signedIn(user);
        respond(x, 200, new String[] {"CWA-Ticket", ticket.toString()}, responses("<requestSucceeded><uri>" + escape(user)
                + "</uri><signInData>" + escape(ticket.substring(0, 8)) + "</signInData></requestSucceeded>"));
    }

    /** The requests of a cwaRequests document, each answered in one cwaResponses document. */
    private String command(String user, Element requests) {
        StringBuilder answers = new StringBuilder();
        Session session = (Session) sessions.get(requests.getAttribute("sid"));
        for (Node n = requests.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element request = (Element) n;
            String name = request.getLocalName();
            String rid = request.getAttribute("rid");
            if (name.equals("initiateSession")) {
                session = new Session(user, ids.incrementAndGet());
                sessions.put(String.valueOf(session.sid), session);
                answers.append("<requestAccepted rid=\"" + escape(rid) + "\" sid=\"" + session.sid + "\" pollWaitTime=\"0\"/>");
                signedIn(session);
            } else if (session == null || !session.user.equals(user)) {
                answers.append(failed(rid, 18100, "no such session"));
            } else if (name.equals("terminateSession")) {
                sessions.remove(String.valueOf(session.sid));
                answers.append(succeeded(rid, session.user));
            } else if (name.equals("conference")) {
                answers.append(conference(session, request, rid));
            } else {
                answers.append(failed(rid, 18102, name + " is not supported by this stand-in"));
            }
        }
        return responses(answers.toString());
    }

    /** An IM session request: start a session with a message, or send a message in one. */
    private String conference(Session session, Element request, String rid) {
        Element start = child(request, "initiateImSession");
        Element send = child(request, "sendMessage");
        String contact;
        String text;
        String confId;
        if (start != null) {
            String uri = text(child(child(start, "uris"), "uri"));
            contact = uri == null ? null : uri.replaceFirst("^sip:", "").toLowerCase();
            text = text(child(child(start, "message"), "content"));
            confId = String.valueOf(ids.incrementAndGet());
            session.conferences.put(contact, Long.valueOf(confId));
            event(session, "conference", "confId=\"" + confId + "\"", "<initiateImSessionAccepted rid=\"" + escape(rid)
                  + "\" confId=\"" + confId + "\"/><imSessionState>connected</imSessionState>");
        } else if (send != null) {
            confId = request.getAttribute("confId");
            contact = session.contactOf(confId);
            text = text(child(send, "content"));
        } else if (child(request, "acceptImSession") != null) {
            event(session, "conference", "confId=\"" + request.getAttribute("confId") + "\"",
                  "<imSessionState>connected</imSessionState>");
            return succeeded(rid, session.user);
        } else {
            return failed(rid, 18102, "this conference request is not supported by this stand-in");
        }
        if (contact == null || text == null) {
            return failed(rid, 18201, "no such IM session or no message");
        }
        received(new Message(session.user, contact, text));
        if (echo) {
            deliver(contact, session.user, text);
        }
        return succeeded(rid, session.user);
    }

    /**
     * The events of a new session: the groups and contacts (the default group 1, "~", holds every
     * contact, and group 2 holds them for display), the user's own presence, the contacts'
     * presence, and the containers.
     */
    private void signedIn(Session session) {
        List contacts = accounts.contacts(session.user.toLowerCase());
        StringBuilder groups = new StringBuilder("<group id=\"1\" name=\"~\" action=\"added\"/>"
                + "<group id=\"2\" name=\"Contacts\" action=\"added\"/>");
        StringBuilder users = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            String uri = "sip:" + escape((String) contacts.get(i));
            groups.append("<contact uri=\"" + uri + "\" action=\"added\" tag=\"false\"><group>1</group><group>2</group></contact>");
            users.append("<user uri=\"" + uri + "\" sourceNetwork=\"sameEnterprise\">" + state() + "</user>");
        }
        event(session, "contactGroup", "", groups.toString());
        event(session, "selfPresence", "", state());
        event(session, "userPresence", "", users.toString());
        event(session, "containerList", "", "<container id=\"200\"><member type=\"sameEnterprise\"/></container>");
    }

    private static String state() {
        return "<cwaCategory name=\"state\" instance=\"0\"><state xmlns=\"" + STATE_NS + "\"><availability>" + ONLINE
               + "</availability></state></cwaCategory>";
    }

    private void event(Session session, String name, String attributes, String content) {
        session.events.offer("<" + name + " eid=\"" + ids.incrementAndGet() + "\" " + attributes + ">" + content + "</" + name + ">");
    }

    /** The long-polled event request: the events waiting, held open a while when there are none. */
    private String poll(String ticket, String sid) throws InterruptedException {
        Session session = (Session) sessions.get(sid);
        if (session == null || ticket == null || !session.user.equals(tickets.get(ticket))) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><cwaEvents xmlns=\"" + NS + "\">"
                   + "<pollFailed code=\"18100\"><reason>no such session</reason></pollFailed></cwaEvents>";
        }
        StringBuilder events = new StringBuilder();
        Object first = session.events.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
        if (first != null) {
            List more = new ArrayList();
            session.events.drainTo(more);
            events.append(first);
            for (int i = 0; i < more.size(); i++) {
                events.append(more.get(i));
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><cwaEvents xmlns=\"" + NS + "\" sid=\"" + session.sid
               + "\" ackId=\"" + (++session.ackId) + "\">" + events + "</cwaEvents>";
    }

    private static String responses(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><cwaResponses xmlns=\"" + NS + "\">" + content + "</cwaResponses>";
    }

    /** A request carried out; the server names the signed-in user in each. */
    private static String succeeded(String rid, String user) {
        return "<requestSucceeded rid=\"" + escape(rid) + "\"><uri>" + escape(user) + "</uri></requestSucceeded>";
    }

    private static String failed(String rid, int code, String reason) {
        return "<requestFailed" + (rid == null ? "" : " rid=\"" + escape(rid) + "\"") + "><error code=\"" + code
               + "\"><reason>" + escape(reason) + "</reason></error></requestFailed>";
    }

    /** Answers with the status, the header (name and value) if any, and the body. */
    private static void respond(HttpExchange x, int status, String[] header, String body) throws IOException {
        byte[] content = body.getBytes("UTF-8");
        if (content.length > 0) {
            x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        if (header != null) {
            x.getResponseHeaders().set(header[0], header[1]);
        }
        x.sendResponseHeaders(status, content.length > 0 ? content.length : -1);
        try (OutputStream out = x.getResponseBody()) {
            out.write(content);
        }
    }

    private static String parameter(String query, String name) {
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return pairs[i].substring(name.length() + 1);
            }
        }
        return null;
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** The first child element with the given local name, or null. */
    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: CwaServer <port> <user> <password> <contact>...");
            System.exit(1);
        }
        CwaServer server = new CwaServer(Integer.parseInt(args[0]));
        server.addAccount(args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        server.setEcho(true);
        System.out.println("CWA stand-in on port " + server.getPort());
        server.printMessages();
    }
}
