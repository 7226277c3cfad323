/*
 * Implements an XMPP (Jabber) session for one device on the proxy: it opens the server connection,
 * authenticates, and turns the proxy's calls for messages, typing notices, roster edits,
 * subscriptions and multi-user chat into XML stanzas. Each outgoing stanza is built through
 * JabberSessionFactory.factory, marshalled into a byte buffer with getMarshaller(), and written to
 * the connection. Per-session data lives mainly in the ContactSession held in state (contacts,
 * groups, conversations, local JID), plus local maps for thread ids and on-demand contacts.
 * applySessionParams must run first, since it creates state and starts connection negotiation;
 * many handlers return early while state is null. Roster changes go out as iq set requests whose
 * id is registered with an ArgHolder, so a reply can be matched to its request type and arguments.
 */
package net.rim.ippp.jabber.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXBException;

import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.session.ContactPresence;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.session.state.AbstractJabberSession;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.IdUtil;
import net.rim.ippp.session.state.JabberSessionFactory;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.session.state.StreamContext;
import net.rim.ippp.session.state.StreamTransport;
import net.rim.ippp.session.state.UnconnectedState;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.server.core.util.statemachine.Action;
import net.rim.ippp.server.core.util.statemachine.StreamNegotiator;
import net.rim.protocol.im.service.PresenceParams;
import net.rim.protocol.im.service.xmpp.ContactImpl;
import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import net.rim.protocol.im.service.xmpp.jabber.MinaConnector;
import net.rim.protocol.jabber.Authquery;
import net.rim.protocol.jabber.Chatstatesactive;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.Eventx;
import net.rim.protocol.jabber.MucUserdecline;
import net.rim.protocol.jabber.MucUserinvite;
import net.rim.protocol.jabber.MucUserx;
import net.rim.protocol.jabber.Mucx;
import net.rim.protocol.jabber.Rostergroup;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Saslauth;

import java.util.Base64;

/**
 * Fields such as connection, state, callback, credentials, rosterGroups, serverHost, userId and
 * retryCount are inherited from AbstractJabberSession; the fields declared at the end of this
 * class hold the additional session data.
 */
public class JabberSession extends AbstractJabberSession {

    /**
     * The thread-id map is created here because onServerMessage and onNotify read it without a
     * null check; no connection is opened until getConnection is first called.
     */
    public JabberSession(String deviceId, String serverHost, PacketDispatchThread thread) {
        super(deviceId, serverHost, thread);
        threadIds = new HashMap<String, String>();
    }

    /**
     * Creates the connector lazily and keeps it until closeStream clears the field. The
     * improxy.port value (default 5222) is stored in retryCount and passed as the connector's
     * second argument. improxy.jabber.usemina (default true) selects MinaConnector, otherwise
     * JabberConnection; with Mina, improxy.jabber.usemina.idletimeout (default true) turns
     * idleTimeoutEnabled on, which stops the newline writes in isTimedOut. Nothing here sets
     * idleTimeoutEnabled back to false.
     */
    @Override
    public StreamTransport getConnection() {
        if (connection == null) {
            retryCount = getFactory().getIntProperty("improxy.port", 5222);
            boolean useMina = getFactory().getBooleanProperty("improxy.jabber.usemina", true);
            if (useMina) {
                if (getFactory().getBooleanProperty("improxy.jabber.usemina.idletimeout", true))
                    idleTimeoutEnabled = true;
                connection = new MinaConnector(serverHost, retryCount, this);
            }
            else {
                connection = new JabberConnection(serverHost, retryCount, this);
            }
        }
        return connection;
    }

    /**
     * The result is the status text alone, so (true, 3, "lunch") returns "lunch".
     */
    @Override
    public String buildStatusValue(boolean setAways, int value, String statusText) {
        // A null status text is sent as an empty string
        return (statusText == null ? "" : statusText);
    }

    /**
     * Maps numeric status codes to XMPP show values: 3 becomes "away", 2 becomes "dnd", and every
     * other code returns null.
     */
    @Override
    public String statusText(int status) {
        switch (status) {
            case 3: {
                return "away";
            }
            case 2: {
                return "dnd";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Trims the name and maps the proxy's "Unfiled" group to null, which the roster builders below
     * treat as no group: " Unfiled " gives null, " Work " gives "Work". groupName must be non-null
     * because trim is called on it.
     */
    @Override
    public String lookupGroup(String groupName) {
        return ("Unfiled".equals(groupName.trim()) ? null : groupName.trim());
    }
    
    /**
     * Returns false in this implementation, so the local-contact branch of onInviteReceived is not
     * taken.
     */
    @Override
    public boolean isLocalContact(String contactId) {
        return false;
    }
    
    /**
     * Idle timeout check from the base class. When the idle timeout is not enabled, a whitespace keepalive is written
     * to the connection.
     * 
     * @return the result of the base class check
     * @see AbstractJabberSession#isTimedOut()
     */
    @Override
    public boolean isTimedOut() {
        boolean timedOut = super.isTimedOut();
        if (!timedOut && !isIdleTimeoutEnabled()) {
            // A failed write is caught and dropped so the method still returns the base class
            // result.
            try {
                connection.write("\n".getBytes("UTF-8"));
            }
            catch (IOException e) {
            }
        }
        return timedOut;
    }

    /**
     * Applies the provided configuration parameters to the JabberSession and attempts to log on to the server.
     * 
     * @param serviceId the integer identifier of the IM service of which this session's user is a member
     * @param serverHost the hostname or IP address of the server
     * @param serverType the server protocol type
     * @param userId the user's full IM address, including domain suffix
     * @param statusMessage the password for the user's account on the IM service
     * @param contactList
     * @param priority the default IM presence priority for this session
     * @param statusText the value checked by canSend and kept as the session's nickname
     * @param timeOut the time out interval for the IM server
     * @param nickname
     */
    @Override
    public synchronized void applySessionParams(
        int serviceId, String serverHost, String serverType, String userId, String statusMessage,
        String contactList, int priority, String statusText, int timeOut, String nickname) throws ServerException {
        
        // The base class handles the parameters first; the checks below then decide whether a
        // logon is attempted at all.
        super.applySessionParams(serviceId, serverHost, serverType, userId, statusMessage, contactList, priority, statusText, timeOut, nickname);

        // While the factory is shutting down, event 312 is raised and no connection is attempted.
        if (getFactory().isShutdown()) {
            callback.notifyEvent(312, null, null, null);
            return;
        }
        // When checkMaxSessionsReached returns false, event 103 is raised and the logon stops
        // here.
        if (!ImServiceRegistry.getServiceById(serviceId).checkMaxSessionsReached()) {
            callback.notifyEvent(103, null, null, null);
            return;
        }

        // Host name for Google accounts, configurable through improxy.host.google with
        // talk.google.com as the default.
        String googleHostname = getFactory().getProperty("improxy.host.google", "talk.google.com");

        if (this.serverHost == null) {
            if (userId.toLowerCase().endsWith("@gmail.com")) {
                this.serverHost = googleHostname;
            }
            else {
                int separator = userId.indexOf('@');
                if (separator != -1) {
                    this.serverHost = userId.substring(separator + 1);
                }
            }
        }
        // Only sessions on the Google host get a DiscoveryTree advertising vcard-temp, readable
        // through getVCard; for other hosts vCard is not set here.
        if (googleHostname.equals(this.serverHost)) {
            vCard = new DiscoveryTree();
            vCard.addFeature("vcard-temp");
        }
        
        try {
            // canSend refuses addresses without '@' and raises event 110 itself, so nothing more
            // happens for them.
            if (canSend(userId, statusText)) {
                this.userId = userId;
                // The statusText argument becomes the nickname, and statusMessage is what
                // connectStream later places in the password slot of the SASL PLAIN message.
                this.nickname = statusText;
                this.statusMessage = statusMessage;
                
                // A new ContactSession is created for each logon attempt and wired to the
                // callback, the device id and this session before the negotiator starts, so state
                // is non-null from here on.
                state = new ContactSession(userId);
                state.setListener(callback);
                state.setSessionId(deviceId);
                state.setSession(this);
                
                // Runs the connection state machine from UnconnectedState and blocks in await
                // until it produces a result. Because this method is synchronized, the session's
                // other synchronized methods wait for the whole negotiation. A result named
                // SERVER_FAILED becomes a ServerException; a null result or any other name returns
                // normally.
                this.credentials = new StreamNegotiator(new UnconnectedState(), this);
                credentials.start();

                credentials.await();
                Action action = credentials.result();
                if (action != null && action.getName().equals("SERVER_FAILED"))
                    throw new ServerException();
            }
        }
        catch (UnresolvedAddressException e) {
            // An unresolvable server host is logged at level 4 and reported as event 102 instead
            // of being thrown.
            logForSession(4, e.toString());
            callback.notifyEvent(102, null, null, null);
        }
    }

    /**
     * Checks that a user id contains a domain part.
     * 
     * @param userId the local id of the user to check
     * @param nickname not used
     * @throws ServerException if the callback fails
     */
    @Override
    public boolean canSend(String userId, String nickname) throws ServerException {
        // Only the presence of '@' is checked: "alice" fails with event 110, while "alice@" passes
        // even though its domain part is empty.
        if (userId.indexOf('@') == -1) {
            callback.notifyEvent(110, null, "", "");
            return false;
        }
        return true;
    }

    @Override
    public String buildPresenceKey(String contactId, String nickname) {
        // Presence is keyed by the contact id exactly as given.
        return contactId;
    }

    @Override
    public void connectStream() throws IOException {
        try {
            // Send data for stream state
            ByteArrayOutputStream boStream = new ByteArrayOutputStream();
            // rosterGroups is treated as the list of SASL mechanisms offered by the server; when
            // it is null the older iq:auth exchange in the else branch is used.
            if (rosterGroups != null) {
                Saslauth saslauth = JabberSessionFactory.factory.createSaslauth();
                if (rosterGroups.contains("PLAIN")) {
                    saslauth.setMechanism("PLAIN");
                    String value = userId + "\0" + userId.substring(0, userId.indexOf('@')) + "\0" + statusMessage;
                    saslauth.setValue(Base64.getEncoder().encodeToString(value.getBytes()));
                    getMarshaller().marshal(saslauth, boStream);
                }
                else {
                    // Without PLAIN the logon cannot go on: the failure is logged, event 100 is
                    // raised (a callback failure is only logged), the stream is closed with a
                    // flagged write, and the IOException reports the failure to the caller.
                    logForSession(2, "none of the SASL mechanisms supported by the IM server " +
                            "are supported by the proxy");
                    try {
                        callback.notifyEvent(100, null, null, null);
                    }
                    catch (ServerException u) {
                        ProxyLog.logException(1, u);
                    }
                    ((StreamConnection)connection).write("</stream:stream>".getBytes("UTF-8"), true);
                    throw new IOException("none of the SASL mechanisms supported by the IM server are supported by " +
                        "the proxy");
                }
            }
            else {
                Clientiq iq = JabberSessionFactory.factory.createClientiq();
                String id = IdUtil.nextId();
                iq.setId(id);
                iq.setType("get");
                iq.setTo(userId.substring(userId.indexOf('@') + 1));
                Authquery query = JabberSessionFactory.factory.createAuthquery();
                String username = userId.substring(0, userId.indexOf('@'));
                query.getAny().add(JabberSessionFactory.factory.createAuthusername(username));
                iq.setAny(query);
                // The id is recorded before the write so the server's reply can be matched through
                // getPendingRequestId.
                setPendingRequestId(id);
                getMarshaller().marshal(iq, boStream);
            }

            // Reached only after marshalling succeeded; a JAXBException skips the write and is
            // only logged.
            connection.write(boStream.toByteArray());
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
    }

    @Override
    public void onContactUpdated(String address, String name, String group, String message) throws ServerException {
        // A missing name, a missing address, or an address without '@' is rejected with event 100
        // before state is touched.
        if (address == null || name == null || address.indexOf('@') == -1) {
            callback.notifyEvent(100, null, null, null, address, null, name, group, 0);
            return;
        }

        // Trying to add our own id?
        if (address.equalsIgnoreCase(state.getOwnJid())) {
            callback.notifyEvent(113, null, null, null, address, null, name, group, 0);
            return;
        }

        try {
            // contact is null when the address is not on the roster yet.
            RosterItem contact = state.findContact(address);
            // Already in the requested group: a contact whose priority is 5 or 4 (the values
            // buildContactUpdate assigns to UNSUBSCRIBED and PENDING contacts) or whose
            // subscription is one of those gets the subscription request sent again; any other
            // contact raises event 111 and no roster change is sent.
            if (state.containsContactInGroup(address, group)) {
                if (contact.getPriority() == 5 || 
                    contact.getPriority() == 4 || 
                    contact.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED || 
                    contact.getSubscription() == RosterItem.Subscription.PENDING) {
                    sendSubscribeRequest(address, message);
                }
                else {
                    callback.notifyEvent(111, null, null, null, address, null, name, group, 0);
                }
                return;
            }
            // Include every group the address is already in, plus the requested group
            Rosteritem item = JabberSessionFactory.factory.createRosteritem();
            Iterator<?> subscribed = state.getGroups().entrySet().iterator();
            while (subscribed.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)subscribed.next();
                GroupRecord subscribedGroup = (GroupRecord)entry.getValue();
                ContactRecord[] subscribed2 = subscribedGroup.getContactRecords();
                if (subscribed2 != null) {
                    for (int i = 0; i < subscribed2.length; i++) {                        
                        // Addresses are matched ignoring case, and groups that lookupGroup maps to
                        // null, such as Unfiled, add nothing to the item.
                        if (subscribed2[i].getAddress().equalsIgnoreCase(address)) {
                            String lookupGroup = lookupGroup(subscribedGroup.getName());
                            if (lookupGroup != null) {
                                Rostergroup pubSubscribedGroup = JabberSessionFactory.factory.createRostergroup();
                                pubSubscribedGroup.setValue(lookupGroup);
                                item.getGroup().add(pubSubscribedGroup);
                            }
                        }                        
                    }
                }
            }
            // The requested group is added after the existing ones, so a contact in Friends being
            // added to Work is sent with both groups.
            String rosterGroup = lookupGroup(group);
            if (rosterGroup != null) {
                item.getGroup().add(JabberSessionFactory.factory.createRostergroup(rosterGroup));
            }
            item.setJid(address);
            // New, unsubscribed and pending contacts send address, message, name and group along
            // with the request, where they are stored in the ArgHolder registered under the iq id;
            // an established contact is updated without them. Both cases use request type 4, which
            // makes sendRosterUpdate set the from attribute.
            if ((contact == null) || (contact.getPriority() == 5 ||
                    contact.getPriority() == 4 || 
                contact.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED || 
                contact.getSubscription() == RosterItem.Subscription.PENDING)) {
                sendRosterItem(item, 4, address, message, name, group);
            }
            else {
                sendRosterItem(item, 4);
            }
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException ioe) {
            // A write failure is reported as event 300 with no contact details.
            callback.notifyEvent(300, null, null, null, null, null, null, null, 0);
        }
    }

    /**
     * Sends a plain subscribe presence to the address. getConnection is used here instead of the
     * field, so a missing connection is created first; a null address sends nothing.
     */
    public void sendSubscribeRequest(String address, String greetingMessage) throws JAXBException, IOException {
        if (address != null) {
            // The greeting message is not sent
            Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
            presence.setType("subscribe");
            presence.setTo(address);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getMarshaller().marshal(presence, stream);
            getConnection().write(stream.toByteArray());
        }
    }

    @Override
    public void onServerMessage(final String deviceId, String tranId, String from, String senderGroup, String message) throws ServerException {
        // Shutdown, a null or empty message, or a session without state drops the message
        // silently, with no event raised.
        if (getFactory().isShutdown()) {
            return;
        }

        if (message == null || message.length() == 0) {
            return;
        }
        if (state == null) {
            return;
        }

        try {
            Clientmessage clientmessage = JabberSessionFactory.factory.createClientmessage();
            clientmessage.setFrom(state.getLocalJid());
            // For a known contact, chat-state and message-event elements are added according to
            // its flags, and the contact is then marked with setBlocked(true) whichever elements
            // were added.
            RosterItem contact = state.findContact(from);
            if (contact != null) {
                // An active chat state is added when isSubscribeRequested is set or isBlocked2 is
                // false.
                if (contact.isSubscribeRequested() || !contact.isBlocked2()) {
                    Chatstatesactive active = JabberSessionFactory.factory.createChatstatesactive();
                    active.setValue("");
                    clientmessage.getAny().add(active);
                }
                // An x event element with an empty composing child and a fresh message id from
                // IdUtil.nextId is added when isUnsubscribeRequested is set or isBlocked2 is
                // false.
                if (contact.isUnsubscribeRequested() || !contact.isBlocked2()) {
                    Eventx event = JabberSessionFactory.factory.createEventx();
                    event.setComposing("");
                    clientmessage.getAny().add(event);
                    clientmessage.setId(IdUtil.nextId());
                }
                contact.setBlocked(true);
            }
            // A stored nickname is used as the destination instead of the address; onBulkStatus
            // clears it, after which messages go to from again.
            if (contact != null && contact.getNickname() != null) {
                clientmessage.setTo(contact.getNickname());
            }
            else {
                clientmessage.setTo(from);
            }

            // The thread id recorded for this address, if any, is included as a thread element.
            String threadid = threadIds.get(from);
            if (threadid != null) {
                Clientthread thread = JabberSessionFactory.factory.createClientthread();
                thread.setValue(threadid);
                clientmessage.getAny().add(thread);
            }

            Clientbody body = JabberSessionFactory.factory.createClientbody();            
            // A value of -1, the default returned by getMaxMessageSize, means no length limit.
            int iMaxMessageSize = getMaxMessageSize();
            // Bare newlines without any CRLF are converted to CRLF
            if (message.indexOf("\r\n") == -1 && message.indexOf('\n') != -1) {
                // A message that already contains a CRLF is left as it is even if it also has bare
                // newlines; "a\nb" becomes "a\r\nb".
                message = message.replaceAll("\n", "\r\n");
            }
            // The limit is checked after newline conversion, so added CR characters count: with a
            // limit of 4, "ab\ncd" becomes "ab\r\ncd" and is cut to "ab\r\n".
            if (iMaxMessageSize > -1 && message.length() > iMaxMessageSize) {
                // message is too long for server  -  truncate
                body.setValue(message.substring(0, iMaxMessageSize));
            }
            else {
                // message is fine - send normally
                body.setValue(message);
            }
            clientmessage.getAny().add(body);
            clientmessage.setType("chat");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getMarshaller().marshal(clientmessage, stream);
            // The session's own deviceId field is passed to writeTo, not the parameter of the same
            // name.
            connection.writeTo(this.deviceId, stream.toByteArray());
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException e) {
            // A write failure is logged and the caller is not notified.
            logForSession(2, ProxyLog.lookupKey("XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR"));
        }
    }

    @Override
    public void onMultiMessage(final String deviceId, String tranId, String[] to, String conversationId, String message) throws ServerException {
        if (getFactory().isShutdown()) {
            return;
        }

        if (message == null || message.length() == 0) {
            return;
        }
        if (state == null) {
            return;
        }

        // The conversation id must name a conversation already held in state; otherwise the
        // message is logged at level 4 and dropped.
        StreamContext conversation = state.getConversation(conversationId);
        if (conversation == null) {
            logForSession(4, "JabberSessionLogin.onMultiMessage: invalid conversation id - " + conversationId);
            return;
        }

        try {
            Clientmessage clientmessage = JabberSessionFactory.factory.createClientmessage();
            clientmessage.setFrom(state.getLocalJid());
            // Sent to the conversation's room id as a groupchat message; unlike onServerMessage,
            // no thread, chat-state or event elements are added.
            clientmessage.setTo(conversation.getId());
            clientmessage.setType("groupchat");

            Clientbody body = JabberSessionFactory.factory.createClientbody();
            int iMaxMessageSize = getMaxMessageSize();
            // Bare newlines without any CRLF are converted to CRLF
            if (message.indexOf("\r\n") == -1 && message.indexOf('\n') != -1) {
                // Same newline conversion and truncation rules as onServerMessage, with the same
                // worked example applying.
                message = message.replaceAll("\n", "\r\n");
            }
            if (iMaxMessageSize > -1 && message.length() > iMaxMessageSize) {
                // message is too long for server  -  truncate
                body.setValue(message.substring(0, iMaxMessageSize));
            }
            else {
                // message is fine - send normally
                body.setValue(message);
            }
            clientmessage.getAny().add(body);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getMarshaller().marshal(clientmessage, stream);
            connection.writeTo(this.deviceId, stream.toByteArray());
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException e) {
            logForSession(2, ProxyLog.lookupKey("XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR"));
        }
    }

    @Override
    public void onBulkStatus(String[] from, String nickname, String alias) throws ServerException {
        if (state != null) {
            // nickname is used as the conversation key. The conversation is removed from state
            // before any stanza is sent, so it is gone even if the leave presence fails to write.
            StreamContext conversation = state.getConversation(nickname);
            state.removeConversation(nickname);
            if (conversation != null) {
                try {
                    Clientpresence clientpresence = JabberSessionFactory.factory.createClientpresence();
                    clientpresence.setFrom(state.getLocalJid());
                    StringBuffer to = new StringBuffer(conversation.getId());
                    to.append('/');
                    to.append(conversation.getTo());
                    clientpresence.setTo(to.toString());
                    clientpresence.setType("unavailable");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    getMarshaller().marshal(clientpresence, stream);
                    connection.write(stream.toByteArray());
                }
                catch (JAXBException e) {
                    ProxyLog.logException(1, e);
                }
                catch (IOException ioe) {
                    logForSession(2, ProxyLog.lookupKey("LCS_FAILED_REQUEST_LEAVE_CONVERSATION"));
                }
            }
            else if (from.length == 1) {
                // With no conversation and exactly one address, that contact's stored nickname is
                // cleared, so onServerMessage and onNotify address it by its plain address again.
                RosterItem contact = state.findContact(from[0]);
                if (contact != null) {
                    contact.setNickname(null);
                }
            }
        }
    }

    @Override
    public synchronized void onAuthResult(String returnCode) throws ServerException {
        // Any result closes the stream and then unregisters the session, in that order.
        closeStream();
        removeSession2();
    }

    /**
     * Removes this device's session from the factory and marks state disconnected; state can still
     * be null if logon never created it.
     */
    public void removeSession2() {
        // Remove session
        getFactory().removeSession(deviceId);

        // Cleanup server state
        if (state != null) {
            state.setConnected(false);
        }
    }
    
    /**
     * Sends an unavailable presence followed by the closing stream tag in a single flagged write.
     * The connection field is cleared only after the write succeeds, so a later getConnection
     * builds a new connector; after a failure the old connection is kept and the failure is
     * logged.
     */
    public void closeStream() {
        if (connection != null) {
            try {
                Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
                presence.setType("unavailable");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                getMarshaller().marshal(presence, stream);
                stream.write("</stream:stream>".getBytes("UTF-8"));
                ((StreamConnection)connection).write(stream.toByteArray(), true);
                connection = null;
            }
            catch (JAXBException e) {
                ProxyLog.logException(1, e);
            }
            catch (IOException ioe) {
                logForSession(2, ProxyLog.lookupKey("LCS_FAILED_REQUEST_LOGOUT"));
            }
        }
    }

    @Override
    public void onInviteReceived(String address, String alias, String group, boolean blocked) throws ServerException {
        if (group != null && isLocalContact(group)) {
            callback.notifyEvent(100, null, null, address, alias, group);
            return;
        }
        try {
            // The item lists every group holding the address except group itself; when nothing
            // remains, or group is null, the item is marked remove, taking the contact off the
            // roster. A contact in Friends and Work with group Work keeps Friends; one only in
            // Work is removed.
            Rosteritem item = buildRosterItem(address, alias, group);
            if (item.getGroup().size() == 0 || group == null) {
                item.setSubscription("remove");
            }
            // Request type 6 is sent with no extra arguments.
            sendRosterItem(item, 6);
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException ioe) {
            // A write failure raises event 300.
            callback.notifyEvent(300, null, null, null, null, null);
        }
    }

    /**
     * Collects the roster groups holding address, comparing addresses ignoring case but group
     * names exactly, leaving out the group named by group and any name lookupGroup maps to null.
     */
    public Rosteritem buildRosterItem(String address, String alias, String group) throws JAXBException {
        Rosteritem item = JabberSessionFactory.factory.createRosteritem();
        item.setJid(address);
        Iterator<?> permitted = state.getGroups().entrySet().iterator();
        while (permitted.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)permitted.next();
            GroupRecord permittedGroup = (GroupRecord)entry.getValue();
            ContactRecord[] permitted2 = permittedGroup.getContactRecords();
            if (permitted2 != null) {
                for (int i = 0; i < permitted2.length; i++) {                        
                    if (permitted2[i].getAddress().equalsIgnoreCase(address) && !permittedGroup.getName().equals(group)) {
                        String lookupGroup = lookupGroup(permittedGroup.getName());
                        if (lookupGroup != null) {
                            Rostergroup pubPermittedGroup = JabberSessionFactory.factory.createRostergroup();
                            pubPermittedGroup.setValue(lookupGroup);
                            item.getGroup().add(pubPermittedGroup);
                        }
                    }                        
                }
            }
        }
        return item;
    }

    /**
     * Wraps a single item so every roster change here goes through sendRosterUpdate.
     */
    @Override
    public void sendRosterItem(Rosteritem item, int state, String... info) throws JAXBException, ServerException, IOException {
        sendRosterUpdate(new Rosteritem[]{item}, state, info);
    }

    /**
     * Sends all items in one iq of type set. The state parameter is the request type and hides the
     * state field, so this.state is needed to reach the session state.
     */
    public void sendRosterUpdate(Rosteritem[] items, int state, String... info) throws JAXBException, ServerException, IOException {
        Rosterquery query = JabberSessionFactory.factory.createRosterquery();
        for (int i = 0; i < items.length; i++) {
            query.getItem().add(items[i]);
        }
        Clientiq iq = JabberSessionFactory.factory.createClientiq();
        // Only request type 4 carries an explicit from attribute with the local JID.
        if (state == 4) {
            iq.setFrom(this.state.getLocalJid());
        }
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setType("set");
        iq.setAny(query);
        // The request type and info strings are stored in an ArgHolder and registered under the iq
        // id before the write, so the entry exists before the server can answer.
        ArgHolder holder = new ArgHolder();
        holder.requestType = state;
        holder.load(info);
        dispatchEvent(id, holder);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getMarshaller().marshal(iq, stream);
        connection.write(stream.toByteArray());
    }

    @Override
    public void onNotify(String address, boolean composing, String roomId) throws ServerException {
        try {
            // Typing notices are not sent to group chats: a roomId naming a known conversation, or
            // missing state, returns at once, and unknown contacts get nothing either.
            if (state == null || state.getConversation(roomId) != null) {
                return;
            }
            RosterItem contact = state.findContact(address);
            if (contact == null) {
                return;
            }
            Clientmessage clientmessage = JabberSessionFactory.factory.createClientmessage();
            clientmessage.setFrom(state.getLocalJid());
            // A stored nickname is the destination when present, as in onServerMessage.
            if (contact.getNickname() != null) {
                clientmessage.setTo(contact.getNickname());
            }
            else {
                clientmessage.setTo(address);
            }
            clientmessage.setType("chat");
            List<Object> list = clientmessage.getAny();
            // Contacts with isUnsubscribeRequested get a message-event element with an empty id,
            // carrying composing only while typing, so a stop is an event without composing;
            // otherwise contacts with isSubscribeRequested get a composing or paused chat state.
            // The first check wins when both flags are set.
            if (contact.isUnsubscribeRequested()) {
                Eventx eventx = JabberSessionFactory.factory.createEventx();
                eventx.setId("");
                list.add(eventx);
                if (composing) {
                    eventx.setComposing("");
                }
            }
            else if (contact.isSubscribeRequested()) {
                if (composing) {
                    list.add(JabberSessionFactory.factory.createChatstatescomposing(""));
                }
                else {
                    list.add(JabberSessionFactory.factory.createChatstatespaused(""));
                }
            }

            // With neither flag set the element list stays empty and nothing is written; the
            // thread element is added only to a notice that is actually sent.
            if (list.size() > 0) {
                String threadid = threadIds.get(address);
                if (threadid != null) {
                    Clientthread thread = JabberSessionFactory.factory.createClientthread();
                    thread.setValue(threadid);
                    clientmessage.getAny().add(thread);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                getMarshaller().marshal(clientmessage, stream);
                connection.write(stream.toByteArray());
            }
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException ioe) {
            // A write failure is logged without notifying the caller.
            logForSession(2, ProxyLog.lookupKey("LCS_FAILED_REQUEST_TYPING"));
        }
    }

    @Override
    public void onContactRemoved(String address, String alias) throws ServerException {
        // An address missing '@' raises alert 100 and sends nothing.
        if (address == null || address.indexOf('@') == -1) {
            callback.notifyAlert(100, null, address, alias, null);
            return;
        }
        try {
            Rosteritem item = JabberSessionFactory.factory.createRosteritem();
            // Lists every group currently holding the address (ignoring case) so the item names
            // the contact's full group set; unlike onInviteReceived no remove subscription is set,
            // and the address and alias are stored with request type 13.
            Iterator<?> unsubscribed = state.getGroups().entrySet().iterator();
            while (unsubscribed.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)unsubscribed.next();
                GroupRecord unsubscribedGroup = (GroupRecord)entry.getValue();
                ContactRecord[] unsubscribed2 = unsubscribedGroup.getContactRecords();
                if (unsubscribed2 != null) {
                    for (int i = 0; i < unsubscribed2.length; i++) {                        
                        if (unsubscribed2[i].getAddress().equalsIgnoreCase(address)) {
                            String lookupGroup = lookupGroup(unsubscribedGroup.getName());
                            if (lookupGroup != null) {
                                Rostergroup pubUnsubscribedGroup = JabberSessionFactory.factory.createRostergroup();
                                pubUnsubscribedGroup.setValue(lookupGroup);
                                item.getGroup().add(pubUnsubscribedGroup);
                            }
                        }                        
                    }
                }
            }
            item.setName(alias);
            item.setJid(address);
            sendRosterItem(item, 13, address, alias);
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException ioe) {
            // A write failure raises alert 300.
            callback.notifyAlert(300, null, null, null, null);
        }
    }

    @Override
    public void onPresenceRequest(String address) throws ServerException {
        // Answers at once with event 0 and the session's own status text from
        // statusText(getContactList()), so a code of 3 reports "away"; no stanza is sent.
        callback.notifyEvent(0, null, statusText(getContactList()), address, address);
    }

    @Override
    public void onContactAdded(String address, String group, String alias) throws ServerException {
        if (state != null) {
            try {
                // group is looked up by exact name. Each contact already in that group gets a
                // roster item from buildGroupRosterItem, and all of them go out in one type 10
                // request carrying address, group and alias.
                GroupRecord permitted = (GroupRecord) state.getGroups().get(group);
                Rosteritem[] permitted2 = null;
                if (permitted != null) {                
                    ContactRecord[] permitted3 = permitted.getContactRecords();
                    if (permitted3 != null) {
                        permitted2 = new Rosteritem[permitted3.length];
                        for (int i = 0; i < permitted3.length; i++) {
                            permitted2[i] = buildGroupRosterItem(permitted3[i].getAddress(), address, address, group, alias);
                        }
                        if (permitted2.length > 0)
                            sendRosterUpdate(permitted2, 10, address, group, alias);
                    }
                }
                // When the group is unknown or empty no request is sent, so success with code 0
                // and the status text is reported to the callback straight away.
                if (permitted2 == null || permitted2.length == 0) {
                    String status = statusText(getContactList());
                    callback.notifyStatus(0, null, status, address, group, alias);
                }
            }
            catch (JAXBException e) {
                ProxyLog.logException(1, e);
            }
            catch (IOException ioe) {
                // A write failure is reported through notifyFailure with code 300.
                callback.notifyFailure(300, null, null, null, null);
            }
        }
    }

    @Override
    public void onMessageFor(String address, String group) throws ServerException {
        if (state != null) {
            try {
                // Each member of group gets an item listing its other groups, and members left
                // with none are marked remove. With group Work holding bob (also in Friends) and
                // carol (only in Work), bob keeps Friends and carol is removed. All items go in
                // one type 10 request.
                GroupRecord subscribed = (GroupRecord) state.getGroups().get(group);
                Rosteritem[] subscribed2 = null;
                if (subscribed != null) {
                    ContactRecord[] subscribed3 = subscribed.getContactRecords();
                    if (subscribed3 != null) {
                        subscribed2 = new Rosteritem[subscribed3.length];
                        for (int i = 0; i < subscribed3.length; i++) {
                            subscribed2[i] = buildRosterItem(subscribed3[i].getAddress(), address, group);
                            if (subscribed2[i].getGroup().size() == 0) {
                                subscribed2[i].setSubscription("remove");
                            }
                        }
                        if (subscribed2.length > 0)
                            sendRosterUpdate(subscribed2, 10, address, group);
                    }
                }
                // With no members nothing is sent and notifyFailure is called at once with code 0
                // and the status text.
                if (subscribed2 == null || subscribed2.length == 0) {
                    String status = statusText(getContactList());
                    callback.notifyFailure(0, null, status, address, group);
                }
            }
            catch (JAXBException e) {
                ProxyLog.logException(1, e);
            }
            catch (IOException ioe) {
                callback.notifyFailure(300, null, null, null, null);
            }
        }
    }

    @Override
    public void onBulkNotify(String[] from, String nickname, boolean blocked, String alias) throws ServerException {
        if (state == null) {
            return;
        }
        // nickname is the conversation key; an unknown key is logged at level 4 and nothing is
        // sent.
        StreamContext conversation = state.getConversation(nickname);
        if (conversation != null) {
            try {
                String roomId = conversation.getId();
                // blocked true joins the room; false declines the invitation.
                if (blocked) {
                    // Send presence to room
                    Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
                    presence.setFrom(state.getLocalJid());
                    StringBuffer to = new StringBuffer(roomId.toString());
                    to.append('/');
                    String selfAlias = state.getLocalJid().substring(0, state.getLocalJid().indexOf('@'));
                    conversation.setTo(selfAlias);
                    to.append(selfAlias);
                    presence.setTo(to.toString());
                    Mucx mucx = JabberSessionFactory.factory.createMucx();
                    presence.getAny().add(mucx);
                    // A value held in the conversation's lang field is sent as the room password.
                    if (conversation.getLang() != null) {
                        mucx.setPassword(conversation.getLang());
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    getMarshaller().marshal(presence, stream);
                    connection.writeTo(deviceId, stream.toByteArray());
                }
                else {
                    Clientmessage clientmessage = JabberSessionFactory.factory.createClientmessage();
                    clientmessage.setFrom(state.getLocalJid());
                    clientmessage.setTo(roomId);
                    MucUserx userx = JabberSessionFactory.factory.createMucUserx();
                    clientmessage.getAny().add(userx);
                    MucUserdecline decline = JabberSessionFactory.factory.createMucUserdecline();
                    userx.getDeclineOrDestroyOrInvite().add(decline);
                    // The decline goes to the address in the conversation's version field with
                    // alias as the reason, and the conversation is removed only after the write
                    // succeeds.
                    decline.setTo(conversation.getVersion());
                    decline.setReason(alias);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    getMarshaller().marshal(clientmessage, stream);
                    connection.write(stream.toByteArray());
                    state.removeConversation(nickname);
                }
            }
            catch (JAXBException e) {
                ProxyLog.logException(1, e);
            }
            catch (IOException ioe) {
                // Write failures are logged for both join and decline, without notifying the
                // caller.
                ProxyLog.logException(1, ioe);
            }
        }
        else {
            logForSession(4, "JabberSessionLogin.onAcceptInvitationResponse: invalid conversation id - "
                    + nickname);
        }
    }

    @Override
    public void onRosterUpdate(String[] to, String deviceId, String from, String nickname, String myAlias) throws ServerException {
        if (nickname == null || isSelfJid(nickname)) {
            return; // Don't invite ourselves
        }
        try {
            StreamContext contact = null;
            // The deviceId parameter is the conversation key here and hides the session's field.
            // The first invite for a key creates the room; later ones invite into the existing
            // room.
            if (!state.hasConversation(deviceId)) {
                contact = new StreamContext(deviceId);
                contact.setStarted(true);
                // The conversation is stored and marked started before the presence is sent, so a
                // second call for the same key takes the invite branch even if this write fails.
                state.putConversation(contact);
                String roomId = (deviceId + System.currentTimeMillis() + "@" + domain).toLowerCase();
                contact.setId(roomId);
                String[] invitees;
                // The requested invitee and the first entry of to, if there is one, are stored as
                // the conversation's parts instead of being invited here; to must be non-null.
                if (to.length > 0) {
                    invitees = new String[2];
                    invitees[0] = nickname;
                    invitees[1] = to[0];
                }
                else {
                    invitees = new String[1];
                    invitees[0] = nickname;
                }
                contact.setParts(invitees);
                contact.setFrom(myAlias);
                // Send first presence as owner...
                Clientpresence clientpresence = JabberSessionFactory.factory.createClientpresence();
                clientpresence.setFrom(state.getLocalJid());
                StringBuffer presenceTo = new StringBuffer(roomId);
                presenceTo.append('/');
                // The occupant name is the local part of the local JID, stored as the
                // conversation's to for the later leave presence.
                String selfAlias = state.getLocalJid().substring(0, state.getLocalJid().indexOf('@'));
                contact.setTo(selfAlias);
                presenceTo.append(selfAlias);
                clientpresence.setTo(presenceTo.toString());
                Mucx mucx = JabberSessionFactory.factory.createMucx();
                clientpresence.getAny().add(mucx);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                getMarshaller().marshal(clientpresence, stream);
                // Written with the session's deviceId field, which the parameter of the same name
                // hides.
                connection.writeTo(this.deviceId, stream.toByteArray());
            }
            else {
                contact = state.getConversation(deviceId);
                // An existing conversation gets one invite for the new invitee, with myAlias as
                // the reason.
                sendMucInvites(contact.getId().toString(), new String[] {nickname}, myAlias);
            }
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException e) {
            // A write failure is reported through notifyStatus with code 300.
            callback.notifyStatus(300, null, null, null, null);
        }
    }

    /**
     * Sends one invite message per invitee to the room. myAlias, when set, becomes the reason, and
     * a continue element is added only when more than one invitee is listed. Each message is
     * written separately, so a failure part-way leaves the earlier invites already sent.
     */
    public void sendMucInvites(String roomId, String[] invitees, String myAlias) throws JAXBException, IOException, ServerException {
        for (int i = 0; i < invitees.length; i++) {
            Clientmessage clientmessage = JabberSessionFactory.factory.createClientmessage();
            clientmessage.setFrom(state.getLocalJid());
            clientmessage.setTo(roomId);
            MucUserx userx = JabberSessionFactory.factory.createMucUserx();
            clientmessage.getAny().add(userx);
            MucUserinvite invite = JabberSessionFactory.factory.createMucUserinvite();
            userx.getDeclineOrDestroyOrInvite().add(invite);
            invite.setTo(invitees[i]);
            if (myAlias != null) {
                invite.getReasonOrContinueOrPassword().add(JabberSessionFactory.factory.createMucUserreason(myAlias));
            }
            if (invitees.length > 1) {
                invite.getReasonOrContinueOrPassword().add(JabberSessionFactory.factory.createMucUsercontinue(""));
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getMarshaller().marshal(clientmessage, stream);
            connection.writeTo(deviceId, stream.toByteArray());
        }
    }

    @Override
    public void onStatusUpdate(String address, boolean appear) throws ServerException {
        if (state != null) {
            RosterItem contact = state.findContact(address);
            if (contact != null) {
                // setHidden receives the appear flag as given, and buildContactUpdate skips hidden
                // contacts; unknown addresses are ignored without a notification.
                contact.setHidden(appear);
                callback.notifyEvent(0, null, statusText(getContactList()), address, appear);
            }
        }
    }
    
    /**
     * Sends a single contact's presence straight to the callback instead of collecting it.
     */
    public void sendContactUpdate(RosterItem contact) throws ServerException {
        buildContactUpdate(contact, null, true);
    }

    /**
     * Builds a presence update for the contact, adding it to the given list or, if the list is null, sending it to
     * the callback.
     */
    public void addContactUpdate(RosterItem contact, List presences) throws ServerException {
        buildContactUpdate(contact, presences, true);
    }

    /**
     * Builds a presence update for an active, visible contact. When the list is null the update is sent to the
     * callback, otherwise it is added to the list.
     */
    public void buildContactUpdate(RosterItem contact, List presences, boolean wantedInBuddyList)
        throws ServerException {
        // Hidden or inactive contacts produce nothing and keep their modified flag.
        if (contact.isHidden() || !contact.isActive()) {
            return;
        }
        // Every caller in this class passes true, so building an update also clears the modified
        // flag that cachePresence may have set.
        if (wantedInBuddyList) {
            contact.clearModified();
        }
        int priority = contact.getPriority();
        boolean available = contact.isOnline();
        // Unsubscribed and pending contacts are reported as unavailable
        if (contact.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED) {
            priority = 5;
            available = false;
        }
        else if (contact.getSubscription() == RosterItem.Subscription.PENDING) {
            priority = 4;
            available = false;
        }
        // Authorized is always sent as false. For example a PENDING contact that is online with
        // priority 1 is reported with priority 4 and not available.
        ContactPresence newPresence = new ContactPresence();
        newPresence.setContactId(contact.getAddress());
        newPresence.setAuthorized(false);
        newPresence.setAvailable(available);
        newPresence.setPriority(priority);
        newPresence.setStatusText(contact.getStatusText());
        if (presences == null) {
            callback.notifyEvent(newPresence);
        }
        else {
            presences.add(newPresence);
        }
    }

    @Override
    public void sendUnsubscribe(String address) throws ServerException {
        try {
            // The unsubscribe presence is followed at once by a status 0 notification without
            // waiting for the server; a write failure gives status 300 instead.
            Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
            presence.setType("unsubscribe");
            presence.setTo(address);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            getMarshaller().marshal(presence, stream);
            getConnection().write(stream.toByteArray());
            String status = statusText(getContactList());
            callback.notifyStatus(0, null, status, address);
        }
        catch (JAXBException e) {
            ProxyLog.logException(1, e);
        }
        catch (IOException ioe) {
            callback.notifyStatus(300, null, null, address);
        }
    }

    /**
     * Used to write log data, appending the device id of the session when one is set.
     * 
     * @param level error level of the log message written to the log
     * @param message text of the log message to write
     */
    public void logForSession(int level, String message) {
        // For message "x" and device "d1" the logged text is "x (session for device d1)".
        StringBuffer buffer = new StringBuffer(message);
        if (deviceId != null) {
            buffer.append(" (session for device ").append(deviceId).append(')');
        }
        ProxyLog.logAtLevel(level, buffer.toString());
    }

    /**
     * Accessor for pendingRequestId property, which contains the value of the <iq>'s id attribute at the time it was
     * sent.
     * 
     * @return String containing the value of the <iq>'s id attribute, or null if nothing has been set yet
     */
    public String getPendingRequestId() {
        return pendingRequestId;
    }

    /**
     * Mutator for pendingRequestId property.
     * 
     * @param pendingRequestId String containing the id of the sent <iq>
     */
    public void setPendingRequestId(String pendingRequestId) {
        this.pendingRequestId = pendingRequestId;
    }
    
    /**
     * Maximum message size in characters, read from the improxy.maxmessagesize property. The default of -1 means
     * no limit.
     * 
     * @return int maxMessageSize value to use for this implementation
     */
    @Override
    public int getMaxMessageSize() {
        return getFactory().getIntProperty("improxy.maxmessagesize", -1);
    }

    /**
     * Wraps a received payload in a JabberStanzaHandler bound to this session.
     */
    public JabberStanzaHandler createEvent(byte[] payload) {
        return new JabberStanzaHandler(payload, this);
    }

    /**
     * Wraps a failure in a JabberStanzaHandler bound to this session.
     */
    public JabberStanzaHandler createErrorEvent(Throwable e) {
        return new JabberStanzaHandler(e, this);
    }

    public DiscoveryTree getVCard() {
        return vCard;
    }

    public void setVCard(DiscoveryTree vCard) {
        this.vCard = vCard;
    }

    public int getOpenRequests() {
        return openRequests;
    }

    public void incrementOpenRequests() {
        openRequests++;
    }

    public void decrementOpenRequests() {
        openRequests--;
    }

    public Map<String, String> getThreadIds() {
        return threadIds;
    }

    public void setThreadIds(Map<String, String> threadIds) {
        this.threadIds = threadIds;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The set is created on first use and duplicates collapse. getPendingSubscriptions returns
     * null before the first add and after clearPendingSubscriptions, which drops the whole set.
     */
    public void addPendingSubscription(String subscription) {
        if (pendingSubscriptions == null) {
            pendingSubscriptions = new HashSet<String>();
        }
        pendingSubscriptions.add(subscription);
    }

    public HashSet<String> getPendingSubscriptions() {
        return pendingSubscriptions;
    }

    public void clearPendingSubscriptions() {
        pendingSubscriptions = null;
    }

    /**
     * Returns the on-demand contact for the exact address, creating an empty RosterItem on first
     * request; keys are case-sensitive, unlike the group lookups above. Values are cast back to
     * RosterItem here and in cachePresence, drainDormantPresences and suspend, so the map must
     * hold only RosterItem instances.
     */
    public RosterItem getOrCreateContact(String address) {
        if (contacts == null) {
            contacts = new HashMap<String, ContactImpl>();
        }
        if (contacts.get(address) == null) {
            ((HashMap) contacts).put(address, new RosterItem(address));
        }
        return (RosterItem)contacts.get(address);
    }

    public void removeContact(String address) {
        if (contacts != null) {
            contacts.remove(address);
        }
    }

    public HashMap<String, ContactImpl> getContacts() {
        return contacts;
    }

    /**
     * Hands out consecutive integers starting at 0; getAndIncrement keeps them unique across
     * threads.
     */
    public Integer nextId() {
        return idCounter.getAndIncrement();
    }

    /**
     * Blocks until turn equals expected. An interrupt is swallowed and the wait resumes, and since
     * turn only increases here, a value already passed never matches again.
     */
    public void waitForTurn(int expected) {
        synchronized (lock) {
            while (turn != expected) {
                try {
                    lock.wait();
                }
                catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Moves turn on by one under the lock and wakes all waiters; each rechecks its own expected
     * value, so only those whose value equals the new turn proceed.
     */
    public void advanceTurn() {
        synchronized (lock) {
            turn++;
            lock.notifyAll();
        }
    }
    
    @Override
    public void cachePresence(ContactPresence presences) {
        // Looks the contact up in state first, then in the on-demand map. Its priority and status
        // text are compared with the snapshot suspend saved into sequence and photoHash: unchanged
        // clears the modified flag, any difference sets it, so priority 1 at suspend and 3 now
        // marks it modified.
        RosterItem item = state.findContact(presences.getContactId());
        if (item == null && contacts != null) {
            item = (RosterItem) contacts.get(presences.getContactId());
        }
        if (item != null) {
            if (item.getPriority() == item.getSequence() &&
                item.getStatusText().equals(item.getPhotoHash())) {
                item.clearModified();
            }
            else {
                item.markModified();
            }
        }
    }
    
    @Override
    public List<PresenceParams> drainDormantPresences() {
        // Collects presence updates for roster and on-demand contacts into a list instead of
        // sending them; hidden and inactive contacts are left out, and every included contact has
        // its modified flag cleared. A ServerException stops collection and what was gathered so
        // far is returned.
        List<PresenceParams> dormant = new ArrayList<PresenceParams>();
        try {
            for (RosterItem item : (Set<RosterItem>) (Set) state.getAllContacts()) {
                addContactUpdate(item, dormant);
            }
            if (contacts != null) {
                for (ContactImpl contact : contacts.values()) {
                    RosterItem item = (RosterItem) contact;
                    addContactUpdate(item, dormant);
                }
            }
        }
        catch (ServerException e) {
        }
        return dormant;
    }
    
    @Override
    public synchronized void suspend() {
        // The snapshot is taken only while suspended is false: priority is copied into sequence
        // and status text into photoHash, which cachePresence compares against later. The base
        // suspend runs in every case.
        if (!suspended) {
            for (RosterItem item : (Set<RosterItem>) (Set) state.getAllContacts()) {
                item.setSequence(item.getPriority());
                item.setPhotoHash(item.getStatusText());
            }
            if (contacts != null) {
                for (ContactImpl contact : contacts.values()) {
                    RosterItem item = (RosterItem) contact;
                    item.setSequence(item.getPriority());
                    item.setPhotoHash(item.getStatusText());
                }
            }
        }
        super.suspend();
    }
    
    public boolean isIdleTimeoutEnabled() {
        return idleTimeoutEnabled;
    }
    
    @Override
    public JabberSessionFactory getFactory() {
        // The JabberService singleton, which also supplies the properties read in getConnection
        // and getMaxMessageSize.
        return JabberService.getInstance();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Id of the iq:auth request sent by connectStream; null until that request is built.
     */
    private String pendingRequestId = null;
    
    /**
     * Pending contact subscriptions.
     */
    public HashSet<String> pendingSubscriptions = null;
    
    private Map<String, String> threadIds; // Thread ids by contact address
    
    /**
     * Set in applySessionParams only for the Google host; otherwise null unless setVCard is
     * called.
     */
    public DiscoveryTree vCard = null;
    
    /**
     * Count adjusted through incrementOpenRequests and decrementOpenRequests and read through
     * getOpenRequests.
     */
    public int openRequests = 0;
    
    // Domain used for multi-user chat room ids
    public String domain = null;
    
    /**
     * Set to true by getConnection when the Mina connector is used and
     * improxy.jabber.usemina.idletimeout is true; while false, isTimedOut writes a newline on each
     * check that finds no timeout.
     */
    public boolean idleTimeoutEnabled = false;

    /**
     * Source for nextId, starting at 0.
     */
    public AtomicInteger idCounter = new AtomicInteger(0);
    
    /**
     * Value that lets a waiter past waitForTurn; read and changed under lock.
     */
    public int turn = 0;
    
    /**
     * Monitor for turn; waitForTurn and advanceTurn synchronize on it instead of on the session.
     */
    public Object lock = new Object();
    
    // Contacts created on demand by address
    public HashMap<String, ContactImpl> contacts = null;
    
    /**
     * Starts true and is read and written through isActive and setActive.
     */
    public boolean active = true;
}
