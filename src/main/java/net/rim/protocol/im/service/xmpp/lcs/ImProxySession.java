/*
 * Translates a device's instant-messaging requests into XML stanzas (auth, roster and privacy iq,
 * presence, chat and invite messages) and writes them, keyed by deviceIdentification, through the
 * LcsMsmqConnector obtained in the constructor. onLoginRequest validates the addresses, logs out
 * any other live session of the same contact, builds the ContactSession held in state and runs a
 * state machine. Each iq sender pairs a fresh IdUtil id with an ArgHolder through dispatchEvent
 * before writing, so a reply can be matched to its request. Several handlers read state and
 * serverDomain without checking them, so a login must come before them.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.IdUtil;
import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import net.rim.ippp.session.state.UnconnectedState;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateMachine;
import net.rim.protocol.jabber.Authquery;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.Eventx;
import net.rim.protocol.jabber.MucUserinvite;
import net.rim.protocol.jabber.MucUserx;
import net.rim.protocol.jabber.Privacyitem;
import net.rim.protocol.jabber.Privacylist;
import net.rim.protocol.jabber.Privacyquery;
import net.rim.protocol.jabber.Rostergroup;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.shared.service.log.LogService;

/**
 * Extends JabberImSession, whose inherited fields (serverHost, port, connection, userId, account,
 * password, state, credentials, serverListener, deviceIdentification) are set or read here; every
 * property value comes from the LcsService singleton.
 */
public class ImProxySession extends JabberImSession {

    /**
     * Holds "tls" or "tcp"; getTransport2 reads it, and the constructor uses it to pick the
     * default port.
     */
    private String transport = "tls";
    /**
     * Text that buildPresenceKey joins to the profile's user name when no account is given; when
     * it is null, buildPresenceKey uses the whole profile address instead.
     */
    private String userDomain;
    /**
     * Cleared by close and read by isOpen; nothing else here changes it.
     */
    private boolean open = true;
    /**
     * Accepts one or more letters, digits, '_', '-', '.' or '+', then a single '@', then at least
     * two more of those characters (the bracketed union is the same set), so "a@b" fails but
     * "a@bc" matches.
     */
    private Pattern jidPattern = Pattern.compile("[a-zA-Z_0-9\\-\\.\\+]+@[a-zA-Z_0-9\\-\\.\\+]+[\\.[a-zA-Z_0-9\\-\\.\\+]]+"); // user@domain
    private Pattern resourcePattern = Pattern.compile("\\w+\\\\[a-zA-Z_0-9\\-\\.\\+]+"); // DOMAIN\\user
    /**
     * The part of the profile address after the first '@', set in onLoginRequest; onContactUpdated
     * appends it to keys that have no '@', and it stays null until a login.
     */
    private String serverDomain;
    
    /**
     * The accountJid is passed to the parent as its second address argument and connectorJid as
     * its first, the reverse of this constructor's parameter order.
     */
    public ImProxySession(String accountJid, String connectorJid, PacketProcessorThread thread) {
        super(LcsService.getInstance(), connectorJid, accountJid, thread);
        
        this.serverHost = LcsService.getInstance().getProperty("improxy.host", "localhost");
        // improxy.transport 2 selects tcp; any other value, including the default 1, selects tls.
        switch (LcsService.getInstance().getIntProperty("improxy.transport", 1)) {
            case 2:
                this.transport = "tcp";
                break;
            default:
                this.transport = "tls";
                break;
        }
        
        // The port default depends on the transport chosen just above (5061 for tls, 5060 for
        // tcp), so the switch must run first. The value is kept in port.
        this.port = LcsService.getInstance().getIntProperty("improxy.port", "tls".equals(transport) ? 5061 : 5060);
        userDomain = LcsService.getInstance().getProperty("improxy.userdomain");
        
        //set the connection
        connection = LcsMsmqConnector.getInstance();
    }

    /**
     * Maps status codes 0 to 7 to display strings and returns null for any other code;
     * isUnexpected and statusMessage do not affect the result.
     */
    public String buildStatusValue(boolean isUnexpected, int statusCode, String statusMessage) {
        switch (statusCode) {
            case 0:
                return "Offline";
            case 1:
                return "Online";
            case 2:
                return "Busy";
            case 3:
                return "Be Right Back";
            case 4:
                return "Away";
            case 5:
                return "On The Phone";
            case 6:
                return "Out To Lunch";
            case 7:
                return "Appear Offline";
            default:
                return null;
        }
    }

    /**
     * Turns the group "All Contacts" into "~", which isLocalContact also treats as local; any
     * other id is trimmed, so " Work " becomes "Work". This match is case-sensitive, unlike
     * isLocalContact, and a null groupId reaches trim and throws NullPointerException.
     */
    public String lookupGroup(String groupId) {
        return "All Contacts".equals(groupId) ? "~" : groupId.trim();
    }

    /**
     * True for null, blank, "~" or "All Contacts" in any case; the handlers below answer such
     * names with code 100 and send no roster request.
     */
    public boolean isLocalContact(String jid) {
        return jid == null
            || jid.trim().length() == 0
            || "~".equals(jid)
            || "All Contacts".equalsIgnoreCase(jid);
    }
    
    public boolean canSend(String accountJid, String profileJid) {
        if (!jidPattern.matcher(accountJid).matches()) {
            serverListener.sendToUser(110, null, "", "");
            return false;
        }
        
        if (profileJid != null && profileJid.length() != 0
            && !jidPattern.matcher(profileJid).matches() && !resourcePattern.matcher(profileJid).matches()) {
            serverListener.sendToUser(110, null, "", "");
            return false;
        }
        
        return true;
    }
    
    public String buildPresenceKey(String profileJid, String accountJid) {
        String result = accountJid;
        
        if (accountJid == null || accountJid.trim().length() == 0) {
            if (userDomain == null) {
                result = profileJid;
            }
            else {
                int sep = profileJid.indexOf('@');
                if (userDomain.endsWith("\\"))
                    result = userDomain + profileJid.substring(0, sep);
                else if (userDomain.startsWith("@"))
                    result = profileJid.substring(0, sep) + userDomain;
                else
                    result = profileJid.substring(0, sep + 1) + userDomain;
            }            
        }
        
        return profileJid + ":" + result;
    }

    /**
     * Sends the login iq of type set, registered with an ArgHolder of priority 1. A null
     * connection becomes an IOException carrying the connector's last error; a marshalling failure
     * is only logged, so the caller sees no exception.
     */
    @Override
    public void connectStream() throws IOException {
        if (connection == null) {
            throw new IOException(LcsMsmqConnector.getLastError());
        }
        try {
            Authquery query = JabberService.factory().createAuthquery(); 
            // The username is the presence key built from the profile (userId) and account value
            // (account); the password is as stored by onLoginRequest.
            query.getAny().add(JabberService.factory().createAuthusername(buildPresenceKey(userId, account)));
            query.getAny().add(JabberService.factory().createAuthpassword(password));
            
            Clientiq iq = JabberService.factory().createClientiq();
            String id = IdUtil.nextId();

            iq.setId(id);
            iq.setType("set");
            iq.setAny(query);            
            
            ArgHolder holder = new ArgHolder();
            holder.priority = 1;
            
            // The id and its holder go to dispatchEvent before the bytes are written, the same
            // order every iq sender in this class keeps.
            dispatchEvent(id, holder);
            
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            getMarshaller().marshal(iq, boas);
            connection.writeTo(deviceIdentification, boas.toByteArray());
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
    }
    
    /**
     * Sends an unavailable presence to the contact's own address followed by a closing "</stream>"
     * tag in one write, then removes the contact from LcsService. Marshal and write failures are
     * logged and the removal still happens; a null connection skips the write only. With no state
     * nothing is sent and nothing is removed.
     */
    public void logout() {
        
        if (state != null) {
            try {
                
                Clientpresence presence = JabberService.factory().createClientpresence();
                
                presence.setType("unavailable");
                presence.setTo(state.getAddress());
                
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                getMarshaller().marshal(presence, boas);
                boas.write("</stream>".getBytes("UTF-8"));
                if (connection != null) {
                    connection.writeTo(deviceIdentification, boas.toByteArray());
                }
            }
            catch (JAXBException e) {
                Logger2.log(LogService.LEVEL_ERROR, e);
            }
            catch (IOException e) {
                Logger2.log(LogService.LEVEL_WARN,
                    Logger2.getResource("LCS_FAILED_REQUEST_LOGOUT"));
            }

            LcsService.getInstance().removeContact(state);
        }
    }

    /**
     * Adds a contact to a group by sending a roster set with event 4 and userKey and presenceId as
     * extra arguments. The checks run in order: a null alias answers 121, a null userKey 110, a
     * malformed key 110, and a key already in that group 111. Each check answers through
     * sendTaggedMessage and returns. A write failure answers 300; a marshal failure is only
     * logged.
     */
    public void onContactUpdated(String userKey, String alias, String groupServerId, String presenceId)
        throws ServerException { 
        if (alias == null) {
            serverListener.sendTaggedMessage(121,
                null, null, null, userKey, null, alias, groupServerId, 0, null, null);
            return;
        }
        
        if (userKey == null) {
            serverListener.sendTaggedMessage(110,
                null, null, null, userKey, null, alias, groupServerId, 0, null, null);
            return;
        }
        
        // reject an empty user part, an empty domain or more than one '@'
        int first = userKey.indexOf('@'), last = userKey.lastIndexOf('@');
        switch (first) {
            case -1:  // no domain given: append the server domain
                userKey += "@" + serverDomain;
                break;
            // A key that starts with '@', such as "@x.com", has an empty user part.
            case 0:
                serverListener.sendTaggedMessage(
                    110,
                    null,
                    null,
                    null,
                    userKey,
                    null,
                    alias,
                    groupServerId,
                    0, null, null);
                return;
            default:
                if (first != userKey.length() - 1 && first == last) {
                    break;
                }
                serverListener.sendTaggedMessage(
                    110,
                    null,
                    null,
                    null,
                    userKey,
                    null,
                    alias,
                    groupServerId,
                    0, null, null);
                return;
        }
        
        // The check uses the completed key, so a bare name is looked up with the server domain
        // appended; state must already be set.
        if (state.containsContactInGroup(userKey, groupServerId)) {
            serverListener.sendTaggedMessage(111,
                null, null, null, userKey, null, alias, groupServerId, 0, null, null);
            return;
        }
        try {
            Rosteritem item = JabberService.factory().createRosteritem();
            // Copies every group whose entries already list this key (compared case-insensitively)
            // into the item. A roster set replaces the item's whole group list, so without this
            // copy the contact would be left only in the new group.
            for (Map.Entry<String, BaseItem> entry : state.getGroups().entrySet()) {
                BaseItem gr = entry.getValue();
                Attribute2[] records = gr.getEntries();
                if (records != null) {
                    for (int i = 0; i < records.length; i++) {
                        if (records[i].getGroup().equalsIgnoreCase(userKey)) {
                            String lookup = lookupGroup(gr.getName());
                            if (lookup != null) {
                                Rostergroup g = JabberService.factory().createRostergroup();
                                g.setValue(lookup);
                                item.getGroup().add(g);
                            }
                        }
                    }
                }
            }
            
            String lookup = lookupGroup(groupServerId);
            if (lookup != null) {
                item.getGroup().add(JabberService.factory().createRostergroup(lookup));
            }
            item.setJid(userKey);

            // userKey and presenceId are loaded into the holder as extra arguments for event 4.
            sendRosterItem(item, 4, userKey, presenceId);
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
        catch (IOException e) {
            serverListener.sendTaggedMessage(300, null, null, null, null, null, null, null, 0, null, null);
            return;
        }
    }

    /**
     * Sends a chat message whose thread is the conversation id. It returns silently when the
     * service is shut down, the message is null, there is no state, or no conversation id can be
     * found for the recipient. The recipient is recorded as a resource of the conversation before
     * the send.
     */
    @Override
    public void onMessage(String from, String nickname, String to, String id, String message, Integer requestId) {
        
        if (LcsService.getInstance().isShutdown())
            return;
        
        if (message == null)
            return;
        
        if (state != null) {

            // Without an explicit id, the conversation is looked up by the recipient's address.
            if (id == null) 
                id = state.findConversationJid(to);
            
            if (id == null) {
                Logger2.log(LogService.LEVEL_WARN,
                    Logger2.getResource("XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR"));
                return;
            }
            
            state.addResource(id, to);

            try {
                Clientmessage clientmessage = JabberService.factory().createClientmessage();
                clientmessage.setFrom(from);
                clientmessage.setTo(to);
    
                Clientthread thread = JabberService.factory().createClientthread(id);
                clientmessage.getAny().add(thread);
    
                Clientbody body = JabberService.factory().createClientbody();
    
                int maxMessageSize = getMaxMessageSize();
                
                 // Bare '\n' breaks become "\r\n" only when the text has no "\r\n" at all, so
                 // "a\nb" becomes "a\r\nb", and text that mixes both kinds is left as it is.
                 if (message.indexOf("\r\n") == -1 && message.indexOf('\n') != -1)
                     message = message.replaceAll("\n", "\r\n");
                
                // The cut comes after the line-break change, so the added '\r' characters count
                // toward the limit: with the default of 400, a 399-character text with two '\n'
                // grows to 401 and is cut to 400. A negative limit turns the cut off.
                if (maxMessageSize > -1 && message.length() > maxMessageSize)
                    body.setValue(message.substring(0, maxMessageSize));
                else
                    body.setValue(message);
    
                clientmessage.getAny().add(body);
                clientmessage.setType("chat");
    
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                getMarshaller().marshal(clientmessage, boas);
                connection.writeTo(deviceIdentification, boas.toByteArray());
            }
            catch (JAXBException ex) {
                Logger2.log(LogService.LEVEL_ERROR, ex);
            }
            catch (IOException ex) {
                Logger2.log(LogService.LEVEL_WARN,
                    Logger2.getResource("XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR"));
            }
        }
        return;
    }

    /**
     * Forwards to onMessage with resource as the conversation id, trustedId as the nickname, and
     * no recipient or request id; nothing happens when resource is null.
     */
    public void onRosterUpdate(String from, String trustedId, String[] gateways,
        String resource, String message) throws ServerException {
    
        if (resource != null) {
            onMessage(from, trustedId, null, resource, message, null);
        }
    }
    
    public void onBulkStatus(String[] statusList, String presenceKey, String acctProfileJid)
        throws ServerException {
        
        if (state != null) {
            String chatId = presenceKey;
            
            // The conversation is removed locally before the send, so it is gone even when the
            // write fails.
            state.removeConversation(chatId);
            
            try {
                Clientpresence presence = JabberService.factory().createClientpresence();
                presence.setType("unavailable");
                presence.setTo(chatId + "/" + acctProfileJid);
                
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                getMarshaller().marshal(presence, boas);
                connection.writeTo(deviceIdentification, boas.toByteArray());
            }
            catch (JAXBException ex) {
                Logger2.log(LogService.LEVEL_ERROR, ex);
            }
            catch (IOException ex) {
                Logger2.log(LogService.LEVEL_WARN,
                    Logger2.getResource("LCS_FAILED_REQUEST_LEAVE_CONVERSATION"));
            }
        }
    }
    
    /**
     * Runs under the session lock, as onLogout does. The checks run in order: shutdown answers
     * 312, and a false result from checkMaxSessionsReached answers 103, each then removing this
     * session. A blank profile returns without answering or removing. Failed address checks remove
     * the session after canSend has answered 110.
     */
    @Override
    public synchronized void onLoginRequest(String profileJid, String password, int loginType, String host,
        String accountJid) {
    
        if (LcsService.getInstance().isShutdown()) {
            // send login with auto deactivated code
            serverListener.sendToUser(312, null, null, null);
            LcsService.getInstance().removeSession(this.deviceIdentification);
            return;
        }

        if (!LcsService.getInstance().checkMaxSessionsReached()) {
            serverListener.sendToUser(103, null, null, null);
            LcsService.getInstance().removeSession(this.deviceIdentification);
            return;
        }

        if (profileJid == null || profileJid.trim().length() == 0) {
            return;
        }

        if (!canSend(profileJid, accountJid)) {
            LcsService.getInstance().removeSession(this.deviceIdentification);
            return;
        }
        
        serverDomain = profileJid.substring(profileJid.indexOf('@') + 1);
    
        ContactSession foundContact = LcsService.getInstance().getContact(profileJid);
    
        // Another connected session for the same profile is logged out and its listener gets
        // status 104, and then this thread waits one second before taking over the contact. A
        // session with this same id is not treated as another session.
        if (foundContact != null && foundContact.isConnected() && !this.deviceIdentification.equals(foundContact.getSessionId())) {
    
            String foundSessionId = foundContact.getSessionId();
    
            ImServiceSession conn = LcsService.getInstance().getSession(foundSessionId);
    
            if (conn != null) {
                ((ImProxySession) conn).logout();
            }
    
            ImRequestSender rs = foundContact.getListener();

            if (rs != null) {
                rs.sendStatus(104, null);
            }
            
            try {
                // The interrupt is swallowed, so the login goes on even when the wait is cut
                // short.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
            }
        }

        this.userId = profileJid;
        // accountJid is the account the device gave, while this.deviceIdentification is the
        // session's own key, used by removeSession, setSessionId and every connection write.
        this.account = accountJid;
        // The password is stored with each space turned into '§', and connectStream sends that
        // field as the auth password. A null password throws NullPointerException here.
        this.password = password.replaceAll(" ", "\u00A7");
        
        // The new contact is registered before negotiation starts; a SERVER_FAILED result throws
        // (a ServerException, wrapped) after that registration.
        state = new ContactSession(profileJid);
        // The listener, session id and back reference are all set before addContact, so the
        // contact is complete when it is registered and later found through getContact.
        state.setListener(serverListener);
        state.setSessionId(this.deviceIdentification);

        state.setSession(this);
        LcsService.getInstance().addContact(state);
        
        // A new state machine starts in UnconnectedState with this session as its context; prepare
        // is called before execute, and only the state reached afterwards is checked.
        credentials = new StateMachine(new UnconnectedState(), this);
        
        credentials.prepare();
        credentials.execute();
        State action = credentials.getCurrentState();
        
        // A null current state counts as success.
        if (action != null && action.getName().equals("SERVER_FAILED")) {
            throw new IllegalStateException(new ServerException());
        }
    }

    /**
     * The session is unregistered first and then logout runs, so the session is removed even when
     * there is no state and logout sends nothing.
     */
    @Override
    public synchronized void onLogout(String message) {

        LcsService.getInstance().removeSession(deviceIdentification);
        logout();
    }

    /**
     * Sends a roster set with event 6 for profile. A local hostId answers 100 and stops. With a
     * hostId, the item lists every group holding profile except the group named hostId, so that
     * group drops out of the replaced list; with a null hostId no groups are copied. A write
     * failure answers 300.
     */
    public void onInviteReceived(String profile, String id, String hostId, boolean confirmed)
        throws ServerException {
    
        if (hostId != null && isLocalContact(hostId)) {
            serverListener.sendIdentity(100,
                null,
                null,
                profile,
                id,
                hostId);
            return;
        }
        
        try {
            Rosteritem item = JabberService.factory().createRosteritem();
            if (hostId != null) {
                for (Map.Entry<String, BaseItem> entry : state.getGroups().entrySet()) {
                    BaseItem gr = entry.getValue();
                    Attribute2[] records = gr.getEntries();
                    if (records != null) {
                        for (int i = 0; i < records.length; i++) {
                            if (records[i].getGroup().equalsIgnoreCase(profile) && !gr.getName().equals(hostId)) {
                                Rostergroup g = JabberService.factory().createRostergroup();
                                // Group names pass through lookupGroup, so "All Contacts" is sent
                                // as "~".
                                g.setValue(lookupGroup(gr.getName()));
                                item.getGroup().add(g);
                            }
                        }
                    }
                }
                
            }
            item.setJid(profile);

            sendRosterItem(item, 6);
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
        catch (IOException e) {
            serverListener.sendIdentity(300, null, null, null, null, null);
        }
    }
    
    /**
     * Shared roster sender. It wraps one item in a roster query inside an iq set from the
     * contact's address, and registers the fresh id with an ArgHolder whose priority is opCode and
     * whose extra values come from additionalArgs. state must be set. JAXB and IO exceptions reach
     * the caller, which turns them into replies.
     */
    public void sendRosterItem(Rosteritem item, int opCode, String ... additionalArgs)
        throws JAXBException, ServerException, IOException {
    
        Rosterquery query = JabberService.factory().createRosterquery();
        query.getItem().add(item);
    
        Clientiq iq = JabberService.factory().createClientiq();
        iq.setFrom(state.getAddress());
    
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setType("set");
    
        iq.setAny(query);
        
        ArgHolder holder = new ArgHolder();
        holder.priority = opCode;
        holder.load(additionalArgs);
        
        dispatchEvent(id, holder);
        
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        getMarshaller().marshal(iq, boas);
        
        connection.writeTo(deviceIdentification, boas.toByteArray());
    }

    /**
     * Creates group hostId by sending a roster set that places the contact's own address, with
     * subscription "to", in that group; the holder carries event 8 and hostId. A local name
     * answers 100 and an existing group answers 122; with no state nothing is sent.
     */
    public void onPresenceRequest(String hostId) throws ServerException {
        if (isLocalContact(hostId)) {
            serverListener.sendRequest(
                100,
                null,
                null,
                hostId,
                hostId);
            return;
        }
        if (state != null) {
            
            if (state.hasGroupWithName(hostId)) {
                serverListener.sendRequest(
                    122,
                    null,
                    null,
                    hostId,
                    hostId);
                return;
            }
            
            try {
                Rostergroup rostergroup = JabberService.factory().createRostergroup();
                rostergroup.setValue(lookupGroup(hostId));
                String profileJid = state.getAddress();
    
                Rosteritem item = JabberService.factory().createRosteritem();
                item.setJid(profileJid);
                item.setSubscription("to");
                item.getGroup().add(rostergroup);
    
                Rosterquery query = JabberService.factory().createRosterquery();
                query.getItem().add(item);
    
                Clientiq iq = JabberService.factory().createClientiq();
                iq.setFrom(profileJid);
    
                String id = IdUtil.nextId();
                iq.setId(id);
                iq.setType("set");
    
                iq.setAny(query);
                
                ArgHolder holder = new ArgHolder();
                holder.priority = 8;
                holder.first = hostId;
                
                dispatchEvent(id, holder);
                
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                getMarshaller().marshal(iq, boas);
                
                connection.writeTo(deviceIdentification, boas.toByteArray());
            }
            catch (JAXBException e) {
                Logger2.log(LogService.LEVEL_ERROR, e);
            }
            catch (IOException e) {
                serverListener.sendRequest(300, null, null, null, null);
                return;
            }
        }
    
    }

    /**
     * Removes group screenName with a roster item for the contact's own address carrying
     * subscription "remove" and that group; the holder carries event 10 and the name. A local name
     * answers 100, a write failure 300, and with no state nothing is sent.
     */
    public void onMessageFor(String hostId, String screenName) throws ServerException {
        if (isLocalContact(screenName)) {
            serverListener.sendDisplayName(100, null, null, screenName, screenName);
            return;
        }

        if (state != null) {
            try {
                Rostergroup rostergroup = JabberService.factory().createRostergroup();
                rostergroup.setValue(lookupGroup(screenName));
                String profileJid = state.getAddress();

                Rosteritem item = JabberService.factory().createRosteritem();
                item.setJid(profileJid);
                item.setSubscription("remove");
                item.getGroup().add(rostergroup);

                Rosterquery query = JabberService.factory().createRosterquery();
                query.getItem().add(item);

                Clientiq iq = JabberService.factory().createClientiq();
                iq.setFrom(profileJid);

                String id = IdUtil.nextId();
                iq.setId(id);
                iq.setType("set");

                iq.setAny(query);
                
                ArgHolder holder = new ArgHolder();
                holder.priority = 10;
                holder.first = screenName;
                
                dispatchEvent(id, holder);
                
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                getMarshaller().marshal(iq, boas);
                
                connection.writeTo(deviceIdentification, boas.toByteArray());
            }
            catch (JAXBException e) {
                Logger2.log(LogService.LEVEL_ERROR, e);
            }
            catch (IOException e) {
                serverListener.sendDisplayName(300, null, null, null, null);
                return;
            }
        }
        return;
    }

    /**
     * Renames group oldScreenName to newScreenName with one roster item for the contact's own
     * address that lists both groups with subscription "none"; the holder carries event 9, the old
     * name and the new name. A local old name answers 121.
     */
    public void onContactAdded(String screenName, String oldScreenName, String newScreenName)
        throws ServerException {
        
        // equalsIgnoreCase makes a rename that only changes case, such as "work" to "Work", answer
        // 100 without sending anything.
        if (oldScreenName == null || newScreenName == null
            || oldScreenName.equalsIgnoreCase(newScreenName) || isLocalContact(newScreenName)) {
            serverListener.sendTriple(
                100,
                null,
                null,
                screenName,
                oldScreenName,
                newScreenName);
            return;
        }
        
        if (isLocalContact(oldScreenName)) {
            serverListener.sendTriple(
                121,
                null,
                null,
                screenName,
                oldScreenName,
                newScreenName);
            return;
        }
        
        try {
            Rostergroup oldScreenNamerostergroup = JabberService.factory().createRostergroup();
            oldScreenNamerostergroup.setValue(oldScreenName);
            Rostergroup newScreenNamerostergroup = JabberService.factory().createRostergroup();
            newScreenNamerostergroup.setValue(newScreenName);
            String profileJid = state.getAddress();

            Rosteritem item = JabberService.factory().createRosteritem();
            item.setJid(profileJid); 
            item.setSubscription("none");
            item.getGroup().add(oldScreenNamerostergroup);
            item.getGroup().add(newScreenNamerostergroup);

            Rosterquery query = JabberService.factory().createRosterquery();
            query.getItem().add(item);

            Clientiq iq = JabberService.factory().createClientiq();
            iq.setFrom(profileJid);

            String id = IdUtil.nextId();
            iq.setId(id);
            iq.setType("set");

            iq.setAny(query);
            
            ArgHolder holder = new ArgHolder();
            holder.priority = 9;
            holder.first = oldScreenName;
            holder.second = newScreenName;
            
            dispatchEvent(id, holder);
            
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            getMarshaller().marshal(iq, boas);
            
            connection.writeTo(deviceIdentification, boas.toByteArray());
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
        catch (IOException e) {
            serverListener.sendTriple(300, null, null, null, null, null);
            return;
        }
    }

    /**
     * Sends a typing notification as a message carrying a thread and an event element. The
     * composing marker is set only when isTyping is true, so a false value sends the event without
     * it. When no id is given and no conversation exists for hostId, nothing is sent.
     */
    public void onNotify(String hostId, boolean isTyping, String id) throws ServerException {
        if (state != null) {

            try {

                Clientmessage message = JabberService.factory().createClientmessage();

                message.setFrom(state.getAddress());
                if (hostId != null) {
                    message.setTo(hostId);
                }

                if (id == null) {
                    id = state.findConversationJid(hostId);
                }

                if (id != null) {
                    Clientthread thread = JabberService.factory().createClientthread(id);
                    message.getAny().add(thread);

                    List<Object> messageObj = message.getAny();
                    Eventx event = JabberService.factory().createEventx();
                    if (isTyping) {
                        event.setComposing("");
                    }

                    messageObj.add(event);

                    ByteArrayOutputStream boas = new ByteArrayOutputStream();
                    getMarshaller().marshal(message, boas);
                    connection.writeTo(deviceIdentification, boas.toByteArray());
                }
            }
            catch (JAXBException ex) {
                Logger2.log(LogService.LEVEL_ERROR, ex);
            }
            catch (IOException ex) {
                Logger2.log(LogService.LEVEL_WARN,
                    Logger2.getResource("LCS_FAILED_REQUEST_TYPING"));
            }
        }
    }

    /**
     * Invites users to a conference. It returns when populationType is null or is the user's own
     * address. Otherwise it opens the conversation with an empty message to the first user if it
     * does not exist yet, records populationType and every user as resources, and sends a
     * multi-user invite.
     */
    public void onBulkUpdate(String[] userList, String conferenceJid, String reason,
        String populationType, String presenceKey) throws ServerException {
        
        if (populationType == null || isSelfJid(populationType)) {
            return;
        }
        
        if (!state.hasConversation(conferenceJid)) {
            // open the conversation with an empty message first
            onMessage(state.getAddress(), null, userList[0], conferenceJid, "", null);
        }
        
        state.addResource(conferenceJid, populationType);
        
        for (String buddyName : userList) {
            state.addResource(conferenceJid, buddyName);
        }
    
        try {

            MucUserinvite invite = JabberService.factory().createMucUserinvite();
            // The invite's recipient is the conference id, while the message's recipient field
            // lists the invitees.
            invite.setTo(conferenceJid);

            MucUserx muc = JabberService.factory().createMucUserx();
            muc.getDeclineOrDestroyOrInvite().add(invite);
            
            Clientmessage message = JabberService.factory().createClientmessage();
            message.setFrom(state.getAddress());
            
            StringBuilder toList = new StringBuilder();
            toList.append(populationType);
            for (String name : userList) {
                toList.append(',');
                toList.append(name);
            }
            
            message.setTo(toList.toString());
            
            message.getAny().add(muc);

            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            getMarshaller().marshal(message, boas);
            connection.writeTo(deviceIdentification, boas.toByteArray());
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
        catch (IOException e) {
            serverListener.sendRecord(300, null, null, null, null);
            return;
        }
        
    }
    
    /**
     * Blocks or allows screenName through a privacy list holding one jid item with action deny or
     * allow and order 0. The holder carries event 7, the name, and "true" or "false". A write
     * failure answers 300 through sendFlaggedRequest; a marshal failure is only logged.
     */
    public void onStatusUpdate(String screenName, boolean isBlocking) throws ServerException {
        try {
            Privacyitem item = JabberService.factory().createPrivacyitem();
            item.setType("jid");
            item.setValue(screenName);
            item.setAction(isBlocking ? "deny" : "allow");
            item.setOrder(0L);
    
            Privacylist list = JabberService.factory().createPrivacylist();
            list.setName("");
            list.getItem().add(item);
    
            Privacyquery privacy = JabberService.factory().createPrivacyquery();
            privacy.getList().add(list);
    
            Clientiq iq = JabberService.factory().createClientiq();
            iq.setFrom(state.getAddress());
    
            String id = IdUtil.nextId();
            iq.setId(id);
            iq.setType("set");
    
            iq.setAny(privacy);
            
            ArgHolder holder = new ArgHolder();
            holder.priority = 7;
            holder.first = screenName;
            holder.second = Boolean.toString(isBlocking);
            
            dispatchEvent(id, holder);
            
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            getMarshaller().marshal(iq, boas);
            connection.writeTo(deviceIdentification, boas.toByteArray());
        }
        catch (JAXBException e) {
            Logger2.log(LogService.LEVEL_ERROR, e);
        }
        catch (IOException e) {
            serverListener.sendFlaggedRequest(300, null, null, null, false);
            return;
        }
    }

    /**
     * Returns "tls" or "tcp", as chosen in the constructor.
     */
    public String getTransport2() {
        return transport;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Only clears the flag that isOpen reads; it sends nothing and leaves the connection alone.
     */
    public void close() {
        open = false;
    }

    /**
     * Read from improxy.maxmessagesize on every call, with a default of 400; a negative value
     * turns the cut in onMessage off, and zero sends empty bodies.
     */
    @Override
    public int getMaxMessageSize() {
        // The message size limit that onMessage uses; getTransport2 returns the transport.
        return LcsService.getInstance().getIntProperty("improxy.maxmessagesize", 400);
    }

    /**
     * Returns the LcsService singleton, the same instance passed to the parent constructor.
     */
    @Override
    public JabberService getFactory() {
        return LcsService.getInstance();
    }

}
