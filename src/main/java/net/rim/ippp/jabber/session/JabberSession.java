/*
 * Abstract base for one client's Jabber session: it turns client requests into XMPP stanzas, while
 * subclasses supply authentication, connecting, status text, JID building, block checks and group
 * naming. Most requests look up the session's Contact in JabberSessionFactory by sessionId, build
 * JAXB objects from the shared ObjectFactory, marshal them into a byte buffer and write the bytes
 * to transport. Roster and privacy requests are iq sets addressed to the user's own jid, and each
 * first stores an ExchangeInfo under the iq id with a request code and the addresses involved.
 * Rejections and I/O failures go back to the client through connector as numeric codes, while JAXB
 * errors are only logged. sendPresence registers the Contact that the other methods look up, and
 * sendText removes it again.
 */
package net.rim.ippp.jabber.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.util.state.StateContext;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientstatus;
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

public abstract class JabberSession implements Session2 {
    /**
     * Sends numeric result codes back to the client; it also becomes the Contact's listener and is
     * what getErrorResponder returns.
     */
    public MessageSender connector;
    /**
     * Channel that every marshalled stanza is written to as raw bytes.
     */
    public MessageChannel transport;
    /**
     * Rebuilt by each sendPresence call, with this session as its target.
     */
    public StateContext stateMachine;
    /**
     * Node id from the constructor; this session's Contact is registered and looked up under this
     * key.
     */
    public String sessionId;
    public String host;
    public int port;
    /**
     * Idle limit in milliseconds read by isActive; the default 20 * 60000 gives 1,200,000, which
     * is twenty minutes.
     */
    public int timeout;
    /**
     * Set by close and setLastActivity; sendPresence resets it to 0.
     */
    public long lastActivity;
    /**
     * Credentials from the latest login, stored by sendPresence after authentication succeeds and
     * before the state machine runs.
     */
    public String pendingJid;
    public String pendingPassword;
    public String pendingResource;

    /**
     * Reads the host and the idle timeout from the proxy properties and builds the connector for
     * this node id; port and transport are not assigned here.
     */
    public JabberSession(String remoteAddress, String nodeId, ImProcessorThread processor) {
        RimPublicProperties props = RimPublicProperties.getInstance();
        host = props.getProperty("improxy.host", "localhost");
        timeout = props.getIntProperty("improxy.session.timeout", 20 * 60000);
        sessionId = nodeId;
        connector = new DefaultConnector(remoteAddress, sessionId, processor);
    }

    /**
     * Called by sendPresence with the jid and password; a false result ends the login silently,
     * and no code is sent to the client.
     */
    public abstract boolean authenticate(String s, String s1) throws ServerException;

    public abstract void connect() throws IOException;

    /**
     * Supplies the presence status text that sendNotification sends.
     */
    public abstract String buildStatus(boolean available, int status);

    public abstract String createJid(String contact, String service);

    /**
     * Checked before roster and invite requests; a true result rejects the request with code 100
     * or 121, and nothing is sent to the server.
     */
    public abstract boolean isBlocked(String s);

    /**
     * Maps a client folder name to the roster group name sent to the server.
     */
    public abstract String groupNameFor(String folder);

    /**
     * ConnectorFailedState reaches this through the state machine's target to send code 302.
     */
    public MessageSender getErrorResponder() {
        return connector;
    }

    /**
     * True only when a Contact is registered under sessionId and that Contact reports a status
     * message; close treats a true result as logged in.
     */
    public boolean isClosed() {
        Contact jabberContact = JabberSessionFactory.getInstance().getSessionById(sessionId);

        return (jabberContact == null) ? false : jabberContact.hasStatusMessage();
    }

    /**
     * True when more than timeout milliseconds have passed since lastActivity; once sendPresence
     * sets lastActivity to 0, this holds for any current clock.
     */
    public boolean isActive() {
        return System.currentTimeMillis() - lastActivity > timeout;
    }

    /**
     * Logs the user in. It checks the service, jid and password, displaces any other session that
     * holds the same jid, registers a new Contact and drives the connection state machine. Only
     * code, jid, resource and password are read.
     */
    public void sendPresence(int code, String msgPrefix, String displayName, String jid, String resource, String nodeId, int options, String password) throws ServerException {
        lastActivity = 0;

        // An unsupported service is refused with code 103 before any credential check.
        if (!ImServices.serviceById(code).isSupported()) {
            connector.sendQuiet(103, "", null, null);
            return;
        }

        // A null or blank jid ends the call with no reply.
        if (jid == null || jid.trim().length() == 0)
            return;

        if (!authenticate(jid, password))
            return;

        Contact existingUser = JabberSessionFactory.getInstance().getSessionByJid(jid);

        // When another session already owns this jid, that session is sent sendText("") so it logs
        // out, its client is sent code 104, and a one-second pause follows before this login
        // continues.
        if (existingUser != null && existingUser.hasStatusMessage()) {
            Session2 session = ImServices.currentService().getSession(existingUser.getStatusMessage());
            if (session != null) session.sendText("");

            MessageSender client = existingUser.getListener();
            if (client != null) client.sendCode(104, null);

            // An interrupt only shortens the wait; the login still goes on.
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {/* ignored */}
        }

        pendingJid = jid;
        pendingPassword = password;
        pendingResource = resource;

        // The new Contact is keyed by sessionId and by jid, replacing any older jid entry; every
        // later request of this session finds it by sessionId.
        Contact jSession = new Contact(jid);
        jSession.setListener(connector);
        jSession.setStatusMessage(sessionId);
        jSession.setSession(this);
        JabberSessionFactory.getInstance().registerSession(jSession);

        // A fresh machine starts in UNCONNECTED; UnconnectedState moves on to NO_STREAM on entry.
        stateMachine = new StateContext(ConnectionState.UNCONNECTED, this);
        stateMachine.markPending();
        stateMachine.processPending();

        // If the state is SERVER_FAILED after the first pending step, the caller gets a
        // ServerException; the Contact registered above is left in place.
        if (stateMachine.getState().getStateName().equals("SERVER_FAILED")) {
            throw new ServerException();
        }

        // Otherwise a second pending step is processed before returning.
        stateMachine.markPending();
        stateMachine.processPending();
    }

    /**
     * Logs the user out by sending an unavailable presence to the user's own jid, followed by the
     * closing stream tag, and then unregistering the Contact. The code argument is not read, and
     * nothing is sent when no Contact is registered.
     */
    public void sendText(String code) throws ServerException {
        JabberSessionFactory.getInstance().removeSession(sessionId);

        Contact userToLogout = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if (userToLogout != null) {
            try {
                Clientpresence presence = JabberSessionFactory.objectFactory.createClientPresence();
                presence.setType("unavailable");
                presence.setTo(userToLogout.getValue());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Marshaller marshaller = JabberSessionFactory.createMarshaller();
                marshaller.marshal(presence, stream);
                // The stream end tag goes into the same buffer, so the presence and the stream
                // close go out in one write.
                stream.write("</stream>".getBytes("UTF-8"));
                transport.sendBytes(stream.toByteArray());
            }
            catch (JAXBException e) {
                LogUtil.logException(1, e);
            }
            catch (IOException e) {
                LogUtil.logMessage(2, LogUtil.formatKey("LCS_FAILED_REQUEST_LOGOUT"));
            }
            // Unregistration runs whether or not the send succeeded.
            JabberSessionFactory.getInstance().unregisterSession(userToLogout);
        }
    }

    /**
     * If isClosed is true, refreshes lastActivity and sends the client an empty acknowledgement;
     * otherwise sends code 303 with the text shown.
     */
    public void close() throws ServerException {
        if (isClosed()) {
            lastActivity = System.currentTimeMillis();
            connector.sendEmpty();
        }
        else {
            connector.sendCode(303, "Not logged in");
        }
    }

    /**
     * Sends a roster set whose item carries the user's own jid with subscription "to" in group
     * groupNameFor(contact), and records request code 8 with contact as fromAddress. A blocked
     * contact is refused with code 100, and a send failure returns code 300.
     */
    public void sendAck(String contact) throws ServerException {
        if (isBlocked(contact)) {
            connector.sendFiveFields(100, null, null, contact, contact);
            return;
        }

        try {
            Rostergroup group = JabberSessionFactory.objectFactory.createRosterGroup();
            group.setName(groupNameFor(contact));

            // The user's own jid is both the item jid and the iq recipient; this lookup needs the
            // Contact that sendPresence registered.
            String jid = JabberSessionFactory.getInstance().getSessionById(sessionId).getValue();

            Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();
            item.setJid(jid);
            item.setSubscription("to");
            item.getGroup().add(group);

            Rosterquery query = JabberSessionFactory.objectFactory.createRosterQuery();
            query.getItem().add(item);

            Clientiq clientToServer = JabberSessionFactory.objectFactory.createClientIq();
            clientToServer.setTo(jid);
            String stamp = DigestUtil.currentTimeStamp();
            clientToServer.setId(stamp);
            clientToServer.setType("set");
            clientToServer.setQuery(query);

            // Registered before the bytes are written, so the entry under this iq id is in place
            // once the request goes out.
            ExchangeInfo info = new ExchangeInfo();
            info.sequenceNumber = 8;
            info.fromAddress = contact;
            registerRequest(stamp, info);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException e) {
            connector.sendFiveFields(300, null, null, null, null);
        }
    }

    /**
     * Builds the same roster set as sendAck but with subscription "remove" and request code 10,
     * and replies through sendVariant; the first argument is not read.
     */
    public void sendMessage(String unused, String jid) throws ServerException {
        if (isBlocked(jid)) {
            connector.sendVariant(100, null, null, jid, jid);
            return;
        }
        if (JabberSessionFactory.getInstance().getSessionById(sessionId) != null) {}
        try {
            Rostergroup group = JabberSessionFactory.objectFactory.createRosterGroup();
            group.setName(groupNameFor(jid));

            String sid = JabberSessionFactory.getInstance().getSessionById(sessionId).getValue();

            Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();
            item.setJid(sid);
            item.setSubscription("remove");
            item.getGroup().add(group);

            Rosterquery query = JabberSessionFactory.objectFactory.createRosterQuery();
            query.getItem().add(item);

            Clientiq clientToServer = JabberSessionFactory.objectFactory.createClientIq();
            clientToServer.setTo(sid);
            String stamp = DigestUtil.currentTimeStamp();
            clientToServer.setId(stamp);
            clientToServer.setType("set");
            clientToServer.setQuery(query);

            ExchangeInfo info = new ExchangeInfo();
            info.sequenceNumber = 10;
            info.fromAddress = jid;
            registerRequest(stamp, info);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendVariant(300, null, null, null, null);
        }
    }

    /**
     * Sends a roster set that puts the user's own jid in two groups named setting and target, with
     * subscription "none", and records request code 9 with both names. Null names, names that are
     * equal ignoring case, or a blocked target get code 100.
     */
    public void sendInvite(String user, String setting, String target) throws ServerException {
        if (setting == null || target == null || setting.equalsIgnoreCase(target) || isBlocked(target)) {
            connector.sendSixAlt(100, null, null, user, setting, target);
        }
        else {
            // A blocked setting is refused with code 121 rather than 100.
            if (isBlocked(setting)) {
                connector.sendSixAlt(121, null, null, user, setting, target);
                return;
            }

            try {
                Rostergroup group = JabberSessionFactory.objectFactory.createRosterGroup();
                // Unlike the other roster requests, these group names are used as given and not
                // passed through groupNameFor.
                group.setName(setting);

                Rostergroup group2 = JabberSessionFactory.objectFactory.createRosterGroup();
                group2.setName(target);

                String sessionAddress = JabberSessionFactory.getInstance().getSessionById(sessionId).getValue();

                Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();
                item.setJid(sessionAddress);
                item.setSubscription("none");
                item.getGroup().add(group);
                item.getGroup().add(group2);

                Rosterquery query = JabberSessionFactory.objectFactory.createRosterQuery();
                query.getItem().add(item);

                Clientiq clientToServer = JabberSessionFactory.objectFactory.createClientIq();
                clientToServer.setTo(sessionAddress);
                String queryId = DigestUtil.currentTimeStamp();
                clientToServer.setId(queryId);
                clientToServer.setType("set");
                clientToServer.setQuery(query);

                ExchangeInfo info = new ExchangeInfo();
                info.sequenceNumber = 9;
                info.fromAddress = setting;
                info.toAddress = target;
                registerRequest(queryId, info);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Marshaller marshaller = JabberSessionFactory.createMarshaller();
                marshaller.marshal(clientToServer, stream);

                transport.sendBytes(stream.toByteArray());
            }
            catch (JAXBException e) {
                LogUtil.logException(1, e);
            }
            catch (IOException ioexception) {
                connector.sendSixAlt(300, null, null, null, null, null);
            }
        }
    }

    /**
     * Adds contact to group while keeping its current groups; addr2 is not read. Example:
     * "Bob@Host" already in Friends and added to Work becomes "bob@host", and the item lists
     * Friends and Work, each passed through groupNameFor.
     */
    public void sendContactUpdate(String contact, String name, String group, String addr2) throws ServerException {
        // A missing contact or name, or a contact without '@', is refused with code 100 before any
        // lookup.
        if (contact == null || name == null || contact.indexOf('@') == -1) {
            connector.sendEightFields(100, null, null, null, contact, null, name, group);
            return;
        }

        // Lowercased before the membership check and the group scan, which compare addresses
        // exactly, so only stored addresses in lowercase match.
        String tmpContact = contact.toLowerCase();

        Contact jabberContact = JabberSessionFactory.getInstance().getSessionById(sessionId);
        // If the contact is already a member of the target group, the reply is code 112 and no
        // request is sent.
        if (jabberContact.isInGroup(tmpContact, group)) {
            connector.sendEightFields(112, null, null, null, tmpContact, null, name, group);
            return;
        }

        try {
            Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();
            Map grpMgr = jabberContact.getGroups();
            // Collects every group that already lists the contact, so the item sent keeps those
            // groups alongside the new one.
            Iterator keys = grpMgr.entrySet().iterator();
            Map.Entry entry;
            for (; keys.hasNext(); ) {
                entry = (Map.Entry) keys.next();
                ValueGroup grp = (ValueGroup) entry.getValue();
                BaseSetting[] items = grp.getItems();
                if (items == null) continue;

                for (int i = 0; i < items.length; i++) {
                    if (items[i].getAddress().equals(tmpContact)) {
                        Rostergroup newGroup = JabberSessionFactory.objectFactory.createRosterGroup();
                        newGroup.setName(groupNameFor(grp.getKey()));
                        item.getGroup().add(newGroup);
                    }
                }
            }

            Rostergroup group1 = JabberSessionFactory.objectFactory.createRosterGroup();
            group1.setName(groupNameFor(group));
            item.getGroup().add(group1);

            item.setJid(tmpContact);

            // Request code 4; JAXB errors are only logged, and I/O errors return code 300.
            sendRosterUpdate(item, 4);
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendEightFields(300, null, null, null, null, null, null, null);
        }
    }

    /**
     * Shared tail of the roster edits: wraps item in a query and sends it as an iq set to the
     * user's own jid under a timestamp id. It registers code under that id with no addresses.
     * Failures propagate to the caller, which maps them to reply codes.
     */
    private void sendRosterUpdate(Rosteritem item, int code) throws JAXBException, ServerException, IOException {
        Rosterquery query = JabberSessionFactory.objectFactory.createRosterQuery();
        query.getItem().add(item);

        Clientiq clientToServer = JabberSessionFactory.objectFactory.createClientIq();
        clientToServer.setTo(JabberSessionFactory.getInstance().getSessionById(sessionId).getValue());
        String queryId = DigestUtil.currentTimeStamp();
        clientToServer.setId(queryId);
        clientToServer.setType("set");
        clientToServer.setQuery(query);

        ExchangeInfo info = new ExchangeInfo();
        info.sequenceNumber = code;
        registerRequest(queryId, info);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Marshaller marshaller = JabberSessionFactory.createMarshaller();
        marshaller.marshal(clientToServer, stream);

        transport.sendBytes(stream.toByteArray());
    }

    /**
     * Moves contact from group orig to group dest under request code 5; nickname and unused are
     * only echoed back in rejection codes. A blocked orig gets code 121, and a blocked dest or a
     * contact already in dest gets code 100.
     */
    public void sendUserDetails(String contact, String nickname, String unused, String orig, String dest) throws ServerException {
        if (isBlocked(orig)) {
            connector.sendEightAlt(121, null, null, contact, nickname, unused, orig, dest);
            return;
        }

        Contact userManager = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if ((isBlocked(dest)) || (userManager.isInGroup(contact, dest))) {
            connector.sendEightAlt(100, null, null, contact, nickname, unused, orig, dest);
            return;
        }

        try {
            Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();

            // With orig null, no current groups are kept, so the item names dest alone.
            if (orig != null) {
                Map grpMgr = userManager.getGroups();
                Iterator keys = grpMgr.entrySet().iterator();
                Map.Entry entry;
                for (; keys.hasNext(); ) {
                    entry = (Map.Entry) keys.next();
                    ValueGroup grp = (ValueGroup) entry.getValue();
                    BaseSetting[] items = grp.getItems();
                    if (items == null) continue;

                    for (int i = 0; i < items.length; i++) {
                        if (!items[i].getAddress().equals(contact)) continue;

                        // Every current group except orig is kept. For example, a contact in
                        // Friends and Work moved from Friends to Family sends Work and Family.
                        if (!grp.getKey().equals(orig)) {
                            Rostergroup otherGroup = JabberSessionFactory.objectFactory.createRosterGroup();
                            otherGroup.setName(groupNameFor(grp.getKey()));
                            item.getGroup().add(otherGroup);
                        }
                    }
                }
            }

            Rostergroup group = JabberSessionFactory.objectFactory.createRosterGroup();
            group.setName(groupNameFor(dest));
            item.getGroup().add(group);

            item.setJid(contact);

            sendRosterUpdate(item, 5);
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendEightAlt(300, null, null, null, null, null, null, null);
        }
    }

    public void setFlag(String contact, boolean flag, String resource) throws ServerException {
    }

    /**
     * Removes contact from group resource under request code 6 by sending the groups that remain;
     * folder is only echoed back in codes. A blocked resource gets code 100.
     */
    public void sendFolderUpdate(String contact, String folder, String resource) throws ServerException {
        if (resource != null && isBlocked(resource)) {
            connector.sendSix(100, null, null, contact, folder, resource);
            return;
        }

        try {
            Rosteritem item = JabberSessionFactory.objectFactory.createRosterItem();

            // With resource null the scan is skipped, and the item carries no groups.
            if (resource != null) {
                Map grpMgr = JabberSessionFactory.getInstance().getSessionById(sessionId).getGroups();
                Iterator keys = grpMgr.entrySet().iterator();
                Map.Entry entry;
                for (; keys.hasNext(); ) {
                    entry = (Map.Entry) keys.next();
                    ValueGroup grp = (ValueGroup) entry.getValue();
                    BaseSetting[] items = grp.getItems();
                    if (items == null) continue;

                    for (int i = 0; i < items.length; i++) {
                        if (!items[i].getAddress().equals(contact)) continue;

                        // Group keys are compared with resource as raw names, before groupNameFor
                        // is applied.
                        if (!grp.getKey().equals(resource)) {
                            Rostergroup otherGroup = JabberSessionFactory.objectFactory.createRosterGroup();
                            otherGroup.setName(groupNameFor(grp.getKey()));
                            item.getGroup().add(otherGroup);
                        }
                    }
                }
            }

            item.setJid(contact);

            sendRosterUpdate(item, 6);
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendSix(300, null, null, null, null, null);
        }
    }

    public void sendConversationUpdate(String conversation, String resource) throws ServerException {
    }

    /**
     * Sends a privacy list with one jid rule for contact at order 0: deny when flag is true, allow
     * otherwise. Records request code 7 with contact and the flag as its addresses.
     */
    public void setOption(String contact, boolean flag) throws ServerException {
        try {
            Privacyitem item = JabberSessionFactory.objectFactory.createPrivacyItem();
            item.setType("jid");
            item.setValue(contact);
            item.setAction(flag ? "deny" : "allow");
            item.setOrder(0L);

            Privacylist list = JabberSessionFactory.objectFactory.createPrivacyList();
            list.setName("");
            list.getItem().add(item);

            Privacyquery query = JabberSessionFactory.objectFactory.createPrivacyQuery();
            query.getList().add(list);

            Clientiq clientToServer = JabberSessionFactory.objectFactory.createClientIq();
            clientToServer.setTo(JabberSessionFactory.getInstance().getSessionById(sessionId).getValue());
            String queryId = DigestUtil.currentTimeStamp();
            clientToServer.setId(queryId);
            clientToServer.setType("set");
            clientToServer.setQuery(query);

            ExchangeInfo info = new ExchangeInfo();
            info.sequenceNumber = 7;
            info.fromAddress = contact;
            // The flag is stored as text, so true becomes "true".
            info.toAddress = Boolean.toString(flag);
            registerRequest(queryId, info);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendFlagged(300, null, null, null, false);
        }
    }

    /**
     * Sends a presence with status text from buildStatus to the user's own jid; str is not read,
     * and failures are only logged, with no code sent to the client.
     */
    public void sendNotification(boolean online, int status, String str) throws ServerException {
        try {
            Clientstatus clientstatus = JabberSessionFactory.objectFactory.createClientStatus();
            clientstatus.setValue(buildStatus(online, status));

            Clientpresence clientToServer = JabberSessionFactory.objectFactory.createClientPresence();
            clientToServer.setTo(JabberSessionFactory.getInstance().getSessionById(sessionId).getValue());
            clientToServer.getContent().add(clientstatus);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException e) {
            LogUtil.logMessage(2, LogUtil.formatKey("LCS_FAILED_REQUEST_SET_PRESENCE"));
        }
    }

    /**
     * Sends a message to system with contact as the thread id and an event extension attached;
     * failures are only logged.
     */
    public void sendPrivacyUpdate(String system, boolean flag, String contact) throws ServerException {
        try {
            Clientmessage clientToServer = JabberSessionFactory.objectFactory.createClientMessage();
            clientToServer.setTo(system);

            Clientthread clientthread = JabberSessionFactory.objectFactory.createClientThread(contact);
            clientToServer.getContent().add(clientthread);

            List cevent = clientToServer.getAny();

            Eventx event = JabberSessionFactory.objectFactory.createEventx();

            // With flag false, the event carries no composing child.
            if (flag)
                event.setComposing("");

            cevent.add(event);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException e) {
            LogUtil.logMessage(2, LogUtil.formatKey("LCS_FAILED_REQUEST_TYPING"));
        }
    }

    /**
     * Sends a chat message with body str from contact to system, after recording the thread id and
     * contact on the Contact; unused is not read. Nothing happens when no Contact is registered.
     */
    public void sendSearchResults(String system, String unused, String contact, String contactId, String str) throws ServerException {
        Contact userToMessage = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if (userToMessage == null) return;

        // A missing thread id is built from both addresses; for example, "alice@host" and
        // "bob@host" give "alice@host-bob@host".
        if (contactId == null) {
            contactId = system + "-" + contact;
        }

        // Recorded before the send, so the entry stays even if marshalling or sending fails.
        userToMessage.addResource(contactId, contact);

        try {
            Clientmessage clientToServer = JabberSessionFactory.objectFactory.createClientMessage();
            clientToServer.setTo(system);
            clientToServer.setFrom(contact);

            Clientthread clientthread = JabberSessionFactory.objectFactory.createClientThread(contactId);
            clientToServer.getContent().add(clientthread);

            Clientbody clientbody = JabberSessionFactory.objectFactory.createClientBody();
            clientbody.setValue(str);
            clientToServer.getContent().add(clientbody);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            LogUtil.logMessage(2, LogUtil.formatKey("LCS_FAILED_REQUEST_MESSAGE"));
        }
    }

    /**
     * Sends a MUC invite for contactId inside a message to service from resource; ids and str are
     * not read. A null resource, or one equal to the user's own jid, ends the call with no reply.
     */
    public void sendBroadcast(String[] ids, String contactId, String service, String resource, String str) throws ServerException {
        if (resource == null || isOwnJid(resource)) {
            return;
        }

        // Resets the Contact's state for contactId before the invite is built; this lookup needs a
        // registered Contact.
        JabberSessionFactory.getInstance().getSessionById(sessionId).resetSession(contactId);

        try {
            MucUserinvite invite = JabberSessionFactory.objectFactory.createMucUserInvite();
            invite.setTo(contactId);

            MucUserx ux = JabberSessionFactory.objectFactory.createMucUserx();
            ux.getInvite().add(invite);

            Clientmessage clientToServer = JabberSessionFactory.objectFactory.createClientMessage();
            clientToServer.setTo(service);
            clientToServer.setFrom(resource);
            clientToServer.getAny().add(ux);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException ioexception) {
            connector.sendIndexed(300, null, null, null, null);
        }
    }

    public void sendListUpdate(String[] ids, String useraddr, boolean flag, String folder) throws ServerException {
    }

    /**
     * Leaves a conversation by dropping contactId from the Contact and then sending an unavailable
     * presence; ids is not read, and failures are only logged.
     */
    public void sendRemoval(String[] ids, String contactId, String contact) throws ServerException {
        Contact userToMessage = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if (userToMessage == null) return;

        userToMessage.removeConversation(contactId);

        try {
            Clientpresence clientToServer = JabberSessionFactory.objectFactory.createClientPresence();
            clientToServer.setType("unavailable");
            // The presence goes to the occupant form of the address; for example, "room@conf" and
            // "bob" give "room@conf/bob".
            clientToServer.setTo(contactId + "/" + contact);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Marshaller marshaller = JabberSessionFactory.createMarshaller();
            marshaller.marshal(clientToServer, stream);

            transport.sendBytes(stream.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
        }
        catch (IOException e) {
            LogUtil.logMessage(2, LogUtil.formatKey("LCS_FAILED_REQUEST_LEAVE_CONVERSATION"));
        }
    }

    /**
     * Forwards to sendSearchResults with ids[0] as the sender and contact in the slot that is not
     * read, so only the first id is used; for example, {"a","b"} sends from "a" alone. Null or
     * empty ids end the call.
     */
    public void sendGroupMessage(String system, String contact, String[] ids, String contactId, String str) throws ServerException {
        if (ids == null || ids.length <= 0) {
            return;
        }
        sendSearchResults(system, contact, ids[0], contactId, str);
    }

    /**
     * Stores info in the Contact under the iq id; when no Contact is registered, the entry is
     * silently dropped.
     */
    public void registerRequest(String stamp, ExchangeInfo info) {
        Contact userToConfigure = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if (userToConfigure != null) {
            userToConfigure.putRequest(stamp, info);
        }
    }

    /**
     * False when no Contact is registered under sessionId; otherwise an exact string comparison
     * with the user's jid.
     */
    private boolean isOwnJid(String address) {
        Contact userToMessage = JabberSessionFactory.getInstance().getSessionById(sessionId);
        if (userToMessage != null) return userToMessage.getValue().equals(address);

        return false;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long time) {
        lastActivity = time;
    }

    public MessageChannel getTransport() {
        return transport;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
