/*
 * Connects a device to an XMPP server over a plain socket and keeps that connection for the
 * session. onLoginRequest opens the socket, writes the first stream header and starts a daemon
 * reader thread running run(). From then on the server's stanzas drive sign-in through handle,
 * onFeatures, onIq and onRoster, which advance authenticated, bindId and rosterId in that order.
 * Device-request methods and the reader thread share this object's lock in write and close, and
 * the closed flag makes failLogin, serverGone and onLogout end the session only once. The
 * conversations map ties each contact's bare JID to the conversation id used in both directions.
 */
package net.rim.protocol.im.service.xmpp.jabber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.rim.device.im.packet.BaseItem;
import net.rim.ippp.jabber.session.XmlFrameDecoder;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.StreamTransport;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.jabber.Bind;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientshow;
import net.rim.protocol.jabber.Clientstatus;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.FeaturesType;
import net.rim.protocol.jabber.MechanismsType;
import net.rim.protocol.jabber.Rostergroup;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Saslauth;
import net.rim.protocol.jabber.Saslfailure;
import net.rim.protocol.jabber.Saslsuccess;
import net.rim.protocol.jabber.Streamserror;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.utility.statemachine.StateMachine;
import net.rim.shared.service.log.LogService;

/**
 * One device's session with an XMPP server. Sign-in: the stream header, SASL PLAIN, a new stream,
 * the resource binding, then the roster, which goes to the device with the login result; the
 * initial presence follows. Afterwards presences and chat messages flow both ways.
 * <p>
 * Result codes sent to the device: 0 signed in, 110 an id without a domain, 100 no usable SASL
 * mechanism, 102 the server refused the credentials, 302 the server could not be reached, 303
 * the server closed the stream.
 */
public class JabberImSession extends AbstractImSession implements Runnable {

    /**
     * The resource name sent in the bind request.
     */
    private static final String RESOURCE = "ICS";

    /**
     * Maps the account, chooses the server host, supplies properties, and removes the session when
     * it ends.
     */
    private final JabberService service;

    /**
     * socket and out are set together under this object's lock, the same lock that write and close
     * use.
     */
    private Socket socket;
    private OutputStream out;
    /**
     * volatile because close sets it under the lock while run reads it without the lock.
     */
    private volatile boolean closed;

    /** Bare JID of the signed-in user, and its domain. */
    private String jid;
    private String domain;

    /**
     * Set on SASL success. From then on, the next stream features are answered with a resource
     * bind instead of authentication.
     */
    private boolean authenticated;
    /**
     * Ids of the bind and roster requests, compared with each iq answer in onIq.
     */
    private String bindId;
    private String rosterId;
    /**
     * Counter behind nextId; the first id is ics1.
     */
    private int nextId;

    /** Bare JID of a contact to the conversation id the device knows it under. */
    private final Map conversations = new HashMap();

    // The stream of a session that negotiates it with the connection states (net.rim.ippp.session.state)
    // over a stream transport, as the LCS session does through its connector: the server it names,
    // the transport, the signed-in account with its pending requests, and the negotiation.

    protected String serverHost;
    protected int port;
    protected StreamTransport connection;
    /**
     * When state is set, isLoggedIn and dispatchEvent rely on it instead of this class's own
     * loggedIn flag.
     */
    protected ContactSession state;
    protected StateMachine credentials;

    /**
     * Only the device side is set up here; nothing connects until onLoginRequest.
     */
    protected JabberImSession(JabberService service, String layer, String deviceId, PacketProcessorThread thread) {
        this.service = service;
        this.deviceIdentification = deviceId;
        this.serverListener = new ImRequestSender(layer, this, thread);
    }

    // Device requests //////////////////////////////////////////////////////

    @Override
    public void onLoginRequest(String account, String password, int loginType, String host, String server) {
        // The account first passes through the service's mapping. A null result, or one without
        // '@', fails with 110 before any connection is made.
        account = service.accountFor(account);
        if (account == null || account.indexOf('@') == -1) {
            failLogin(110);
            return;
        }
        // For example, " name@domain/home" is trimmed and then cut at the slash, giving jid and
        // userId name@domain and domain "domain".
        this.jid = bare(account.trim());
        this.userId = this.jid;
        this.domain = this.jid.substring(this.jid.indexOf('@') + 1);

        // host is the device's suggestion; the service chooses from it and the domain. The port
        // comes from improxy.port, with 5222 when the property is unset.
        String serverHost = service.serverHost(host, this.domain);
        int port = service.getIntProperty("improxy.port", 5222);

        try {
            Socket s = new Socket();
            // The connect waits at most ImService.connectTimeout. Reads afterwards have no
            // timeout, so the reader blocks until data arrives or the socket closes.
            s.connect(new InetSocketAddress(serverHost, port), ImService.connectTimeout);
            s.setSoTimeout(0);
            // Assigned under the lock so that write and close always see both fields together.
            synchronized (this) {
                this.socket = s;
                this.out = s.getOutputStream();
            }
            // The first header carries the XML declaration. An IOException here is treated like an
            // unreachable server.
            writeStreamHeader(true);
        } catch (IOException e) {
            Logger2.log(LogService.LEVEL_DEBUG, "XMPP server " + serverHost + ":" + port + " not reachable for " + this.jid + ": " + e);
            // Reports 302 with jid already set; failLogin then closes whatever was opened and
            // removes the session.
            failLogin(302);
            return;
        }

        // The reader is a daemon thread, so it does not keep the JVM alive. It starts only after
        // the header has gone out.
        Thread reader = new Thread(this, "XMPP-" + deviceIdentification);
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void onLogout(String transactionId) {
        super.onLogout(transactionId);
        // Unavailable presence goes out only when signed in. If sending it fails, the failure is
        // logged and the stream is closed anyway.
        boolean wasLoggedIn = this.loggedIn;
        this.loggedIn = false;
        if (wasLoggedIn) {
            try {
                Clientpresence presence = JabberService.factory().createClientpresence();
                presence.setType("unavailable");
                send(presence);
            } catch (Exception e) {
                Logger2.log(LogService.LEVEL_ALL, e);
            }
        }
        // close writes </stream:stream> before closing the socket. The reader then finds closed
        // set, so it neither logs nor reports the end.
        close();
        service.removeSession(deviceIdentification, this);
    }

    @Override
    public void onMessage(String conversationId, String from, String to, String messageId, String body, Integer requestId) {
        // The contact is the third field, else the first; the fourth names the conversation.
        String contact = bare(to != null ? to : conversationId);
        // A null address yields a null contact here, and the message is dropped.
        if (contact == null || body == null) {
            return;
        }
        String conversation = messageId != null ? messageId : conversationId;
        // Remembering the device's conversation id lets onServerMessage file the contact's replies
        // under it; the id is also sent as the thread element.
        if (conversation != null) {
            synchronized (conversations) {
                conversations.put(contact, conversation);
            }
        }
        try {
            Clientmessage message = JabberService.factory().createClientmessage();
            message.setType("chat");
            message.setTo(contact);
            Clientbody text = JabberService.factory().createClientbody();
            text.setValue(body);
            message.getAny().add(text);
            if (conversation != null) {
                Clientthread thread = JabberService.factory().createClientthread();
                thread.setValue(conversation);
                message.getAny().add(thread);
            }
            send(message);
        } catch (Exception e) {
            // A failed send, such as on a closed connection, reports 303 to the device.
            Logger2.log(LogService.LEVEL_DEBUG, "XMPP message to " + contact + " failed: " + e);
            serverListener.sendStatus(303, null);
        }
    }

    @Override
    public void onSetPresence(boolean showOnline, int availability, String customText, String status, Hashtable hash,
            Integer iconId) {
        try {
            Clientpresence presence = JabberService.factory().createClientpresence();
            // Not online sends type unavailable. Online with availability 2 or 3 adds a show
            // element. Any other availability sends plain presence, which means available.
            if (!showOnline) {
                presence.setType("unavailable");
            } else if (availability == 2 || availability == 3) {
                // 3 is away and 2 busy, as the device numbers them
                presence.getAny().add(JabberService.factory().createClientshow(availability == 3 ? "away" : "dnd"));
            }
            // customText takes precedence over status. For example, customText null, status Lunch
            // and availability 3 send show away with status Lunch.
            String text = customText != null ? customText : status;
            if (text != null && text.length() > 0) {
                Clientstatus statusText = JabberService.factory().createClientstatus();
                statusText.setValue(text);
                presence.getAny().add(statusText);
            }
            send(presence);
        } catch (Exception e) {
            // Presence failures are only logged; the device is not told.
            Logger2.log(LogService.LEVEL_DEBUG, "XMPP presence for " + jid + " failed: " + e);
        }
    }

    @Override
    public void onKeepAlive() {
        try {
            // A single space between stanzas is allowed in an XMPP stream; it keeps the connection
            // active without sending a stanza.
            write(" ".getBytes("UTF-8"));
        } catch (IOException e) {
            Logger2.log(LogService.LEVEL_ALL, e);
        }
    }

    // Stream negotiated over a transport ////////////////////////////////////

    public String getServerHost() {
        return serverHost;
    }

    public int getPort() {
        return port;
    }

    public StreamTransport getConnection() {
        return connection;
    }

    public StateMachine getCredentials() {
        return credentials;
    }

    public JabberService getFactory() {
        return service;
    }

    public Marshaller getMarshaller() throws JAXBException {
        return JabberService.createMarshaller();
    }

    /** The longest message body passed on; -1 for no limit. */
    public int getMaxMessageSize() {
        return -1;
    }

    /**
     * Authenticates on the negotiated stream (SaslStageState). This session authenticates on its
     * own stream as the server's features arrive, so there is nothing to send here.
     */
    public void connectStream() throws IOException {
    }

    /** A session with a negotiated stream is signed in once its account's roster has arrived. */
    @Override
    public boolean isLoggedIn() {
        return state != null ? state.isConnected() : super.isLoggedIn();
    }

    /** Whether the address is the signed-in user's own. */
    public boolean isSelfJid(String address) {
        // The comparison ignores case and the resource, so Name@Domain/phone matches name@domain.
        // Without a userId, nothing matches.
        return userId != null && userId.equalsIgnoreCase(bare(address));
    }

    /** Keeps the arguments of a request until the answer with the same id arrives. */
    public void dispatchEvent(String id, ArgHolder holder) {
        // Requires state to be set; the holder waits under its id in the account's session state.
        state.putIqParam(id, holder);
    }

    // Server side //////////////////////////////////////////////////////////

    /**
     * Reads the stream, cuts it into stanzas and handles each one, until the stream or the socket
     * ends.
     */
    public void run() {
        // One decoder lives for the whole loop; a null from decode means it has no stanza to hand
        // over yet.
        XmlFrameDecoder decoder = new XmlFrameDecoder();
        byte[] buf = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int n;
            // read returns -1 at end of stream, which ends the loop; closed being set also stops
            // it after the current read.
            while (!closed && (n = in.read(buf)) > 0) {
                ByteBuffer chunk = ByteBuffer.wrap(buf, 0, n);
                while (chunk.hasRemaining()) {
                    Object stanza = decoder.decode(chunk);
                    if (stanza != null) {
                        handle((byte[]) stanza);
                    }
                }
            }
        } catch (IOException e) {
            // A read error after close is the result of closing the socket, so it is not logged.
            if (!closed) {
                Logger2.log(LogService.LEVEL_DEBUG, "XMPP connection of " + jid + " lost: " + e);
            }
        }
        // Reached however the loop ends; serverGone does nothing if the session was already
        // closed.
        serverGone();
    }

    private void handle(byte[] stanza) {
        Object object;
        try {
            // Each stanza gets a fresh unmarshaller. An unreadable stanza is logged and skipped
            // without ending the stream.
            object = JabberService.createUnmarshaller().unmarshal(new ByteArrayInputStream(stanza));
        } catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_DEBUG, "Unreadable XMPP stanza for " + jid + ": " + e);
            return;
        }
        try {
            // The server's stream header; its features decide the next negotiation step.
            if (object instanceof Streamsstream) {
                onFeatures(((Streamsstream) object).getFeatures());
            } else if (object instanceof Saslsuccess) {
                // After SASL success the stream restarts with a header that has no declaration.
                // The server answers with new features, which lead to binding.
                authenticated = true;
                writeStreamHeader(false);
            } else if (object instanceof Saslfailure) {
                // Refused credentials end the session with 102.
                failLogin(102);
            } else if (object instanceof Clientiq) {
                onIq((Clientiq) object);
            } else if (object instanceof Clientmessage) {
                onServerMessage((Clientmessage) object);
            } else if (object instanceof Clientpresence) {
                onServerPresence((Clientpresence) object);
            } else if (object instanceof Streamserror) {
                // A stream error ends the session just as a dropped connection does.
                serverGone();
            }
        } catch (Exception e) {
            // Any failure while handling a stanza is logged, and reading continues.
            Logger2.log(LogService.LEVEL_DEBUG, "XMPP stanza for " + jid + " not handled: " + e);
            Logger2.log(LogService.LEVEL_ALL, e);
        }
    }

    private void onFeatures(FeaturesType features) throws JAXBException, IOException {
        // A header without features is ignored, and negotiation waits for a later one.
        if (features == null) {
            return;
        }
        if (!authenticated) {
            List mechanisms = new ArrayList();
            for (Iterator it = features.getAny().iterator(); it.hasNext();) {
                Object feature = it.next();
                if (feature instanceof MechanismsType) {
                    mechanisms.addAll(((MechanismsType) feature).getMechanism());
                }
            }
            // Only PLAIN is supported, so a server that offers only other mechanisms ends the
            // login with 100.
            if (!mechanisms.contains("PLAIN")) {
                Logger2.log(LogService.LEVEL_WARN, "none of the SASL mechanisms offered by the IM server is supported: " + mechanisms);
                failLogin(100);
                return;
            }
            Saslauth auth = JabberService.factory().createSaslauth();
            auth.setMechanism("PLAIN");
            // The PLAIN value is the authorization id, the authentication id and the password
            // separated by NUL characters, e.g. name@domain, NUL, name, NUL, password. It is then
            // base64-encoded.
            String value = jid + "\0" + jid.substring(0, jid.indexOf('@')) + "\0" + password;
            auth.setValue(Base64.getEncoder().encodeToString(value.getBytes("UTF-8")));
            send(auth);
        } else {
            // These are the features after authentication: bind the resource under a new id, e.g.
            // ics1.
            Bind bind = JabberService.factory().createBind();
            bind.setResource(RESOURCE);
            Clientiq iq = JabberService.factory().createClientiq();
            bindId = nextId();
            iq.setId(bindId);
            iq.setType("set");
            iq.setAny(bind);
            send(iq);
        }
    }

    private void onIq(Clientiq iq) throws JAXBException, IOException {
        String id = iq.getId();
        if ("error".equals(iq.getType())) {
            // An error answering the bind or roster request ends the login with 100. Errors for
            // other ids are ignored.
            if (id != null && (id.equals(bindId) || id.equals(rosterId))) {
                failLogin(100);
            }
            return;
        }
        // Binding succeeded, so the roster is requested under the next id, e.g. ics2.
        if (id != null && id.equals(bindId)) {
            Rosterquery query = JabberService.factory().createRosterquery();
            Clientiq get = JabberService.factory().createClientiq();
            rosterId = nextId();
            get.setId(rosterId);
            get.setType("get");
            get.setAny(query);
            send(get);
        } else if (id != null && id.equals(rosterId) && iq.getAny() instanceof Rosterquery) {
            // Only the answer to this session's roster request completes the login; other iq
            // results are ignored here.
            onRoster((Rosterquery) iq.getAny());
        }
    }

    /**
     * The roster completes the sign-in: the device gets the login result with its contact list,
     * then the server gets the initial presence.
     */
    private void onRoster(Rosterquery roster) throws JAXBException, IOException {
        Map groups = new LinkedHashMap();
        for (Iterator it = roster.getItem().iterator(); it.hasNext();) {
            Rosteritem item = (Rosteritem) it.next();
            // Items with subscription remove are left out of the list.
            if ("remove".equals(item.getSubscription())) {
                continue;
            }
            JabberContact contact = new JabberContact(bare(item.getJid()), item.getName());
            List names = item.getGroup();
            // A contact with no group goes to Unfiled. A contact with several groups is added to
            // each, so it appears once per group.
            if (names.isEmpty()) {
                group(groups, "Unfiled").add(contact);
            }
            for (Iterator g = names.iterator(); g.hasNext();) {
                Object name = g.next();
                // Group names may arrive as Rostergroup objects or as other values, which are
                // converted to text.
                group(groups, name instanceof Rostergroup ? ((Rostergroup) name).getValue() : String.valueOf(name)).add(contact);
            }
        }
        // Groups keep the order in which the roster first names them.
        BaseItem[] items = (BaseItem[]) groups.values().toArray(new BaseItem[groups.size()]);
        // loggedIn is set before the contact list is sent, so presences and messages that follow
        // are passed on.
        this.loggedIn = true;
        try {
            // Result 0 with an empty presence list. If sending it fails, the failure is logged and
            // sign-in still completes.
            serverListener.sendContacts(0, "", jid, null, getEtag(items), items, new ArrayList());
        } catch (Exception e) {
            Logger2.log(LogService.LEVEL_DEBUG, "Contact list for " + jid + " not sent: " + e);
        }
        // A presence with no type announces the user as available, and the server answers with the
        // contacts' presences.
        send(JabberService.factory().createClientpresence());
    }

    /**
     * Returns the group for the name, creating and registering it on first use.
     */
    private static JabberGroup group(Map groups, String name) {
        JabberGroup group = (JabberGroup) groups.get(name);
        if (group == null) {
            group = new JabberGroup(name);
            groups.put(name, group);
        }
        return group;
    }

    private void onServerMessage(Clientmessage message) {
        // Error messages from the server are not passed on.
        if ("error".equals(message.getType())) {
            return;
        }
        String body = null;
        String thread = null;
        // If several body or thread elements appear, the last of each is kept.
        for (Iterator it = message.getAny().iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof Clientbody) {
                body = ((Clientbody) part).getValue();
            } else if (part instanceof Clientthread) {
                thread = ((Clientthread) part).getValue();
            }
        }
        // Messages without a body, and messages that arrive before sign-in, are dropped.
        if (body == null || !loggedIn) {
            return;
        }
        String from = bare(message.getFrom());
        String conversation;
        // A stored id takes precedence over the thread; otherwise the thread, or else a new id,
        // becomes this contact's conversation. A first message with thread t1 thus makes t1 the
        // contact's conversation for all later messages.
        synchronized (conversations) {
            conversation = (String) conversations.get(from);
            if (conversation == null) {
                conversation = thread != null ? thread : ImService.generateConversationId();
                conversations.put(from, conversation);
            }
        }
        // Sent from the contact's bare JID to the user's.
        serverListener.sendMessage(null, from, jid, conversation, body);
    }

    private void onServerPresence(Clientpresence presence) {
        String type = presence.getType();
        // Only presence with no type, or unavailable, is passed on, and only after sign-in;
        // subscription and other types are dropped.
        if (!loggedIn || (type != null && !"unavailable".equals(type))) {
            return;
        }
        String show = null;
        String status = null;
        for (Iterator it = presence.getAny().iterator(); it.hasNext();) {
            Object part = it.next();
            if (part instanceof Clientshow) {
                show = ((Clientshow) part).getValue();
            } else if (part instanceof Clientstatus) {
                status = ((Clientstatus) part).getValue();
            }
        }
        boolean available = type == null;
        // dnd, away and xa all count as busy; chat, or no show element, counts as online and not
        // busy.
        boolean busy = "dnd".equals(show) || "away".equals(show) || "xa".equals(show);
        // Priority 1 when available, else 0.
        serverListener.sendPresence(bare(presence.getFrom()), available, busy, available ? 1 : 0, status);
    }

    // Connection ///////////////////////////////////////////////////////////

    private void failLogin(int code) {
        // Used both before and after sign-in. The device gets the code with the jid, or an empty
        // id if none was parsed yet.
        this.loggedIn = false;
        serverListener.sendToUser(code, null, jid != null ? jid : "", null);
        close();
        service.removeSession(deviceIdentification, this);
    }

    /**
     * The server ended the stream or the connection: a signed-in device is told, with 303.
     */
    private void serverGone() {
        // Checking closed first makes this a no-op after failLogin, onLogout or an earlier
        // serverGone.
        if (closed) {
            return;
        }
        // loggedIn is read before it is cleared, so only a signed-in device gets 303.
        boolean wasLoggedIn = this.loggedIn;
        this.loggedIn = false;
        close();
        if (wasLoggedIn) {
            serverListener.sendStatus(303, null);
        }
        service.removeSession(deviceIdentification, this);
    }

    private void writeStreamHeader(boolean declaration) throws IOException {
        // The domain is lowercased for the to attribute.
        String header = (declaration ? "<?xml version='1.0' ?>" : "")
                + "<stream:stream to='" + domain.toLowerCase() + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
        write(header.getBytes("UTF-8"));
    }

    private void send(Object stanza) throws JAXBException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        JabberService.createMarshaller().marshal(stanza, buffer);
        String text = buffer.toString("UTF-8");
        // The marshaller's XML declaration is cut off, because a declaration may only begin the
        // stream, not each stanza.
        if (text.startsWith("<?xml")) {
            text = text.substring(text.indexOf("?>") + 2);
        }
        // Surrounding whitespace is trimmed before writing.
        write(text.trim().getBytes("UTF-8"));
    }

    private synchronized void write(byte[] data) throws IOException {
        // Throws before connecting or once closed, so callers see a closed session as an
        // IOException.
        if (out == null || closed) {
            throw new IOException("XMPP connection closed");
        }
        // Flushed at once so that each stanza leaves immediately.
        out.write(data);
        out.flush();
    }

    private synchronized void close() {
        // Runs only once; later calls return at once.
        if (closed) {
            return;
        }
        // closed is set first, so the reader that then fails on the closed socket neither logs nor
        // reports.
        closed = true;
        try {
            if (out != null) {
                // Sends the closing stream tag. Failures here and on socket close are ignored,
                // because the session ends either way.
                out.write("</stream:stream>".getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private synchronized String nextId() {
        // Synchronized so that no two callers get the same id.
        return "ics" + (++nextId);
    }

    /** The JID without its resource. */
    private static String bare(String address) {
        if (address == null) {
            return null;
        }
        // For example, name@domain/home gives name@domain; an address without a slash is returned
        // unchanged.
        int slash = address.indexOf('/');
        return slash == -1 ? address : address.substring(0, slash);
    }
}
