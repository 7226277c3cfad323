/*
 * Runs one XMPP client session: each instance carries either one received stanza or one connection
 * error, and all instances work against a shared JabberSession. Login moves through the handlers
 * in order. Stream features feed the StreamNegotiator, and a TLS proceed or SASL success restarts
 * the stream. Then come resource binding, session establishment, service discovery, an optional
 * vCard fetch and the roster fetch, which ends in publishPresence. Outgoing IQs are registered
 * with an ArgHolder request type under their id, so handleBind can route each reply by type. After
 * login, messages, presence and roster pushes become ImRequestSender calls and RosterItem updates;
 * the IQ, message and presence handlers synchronize on the session and first check that it is
 * still current.
 */
package net.rim.ippp.jabber.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.core.server.im.proxy.session.state.ConnectionState;
import net.rim.ippp.session.state.ContactGroup;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.FailedState;
import net.rim.ippp.session.state.IdUtil;
import net.rim.ippp.session.state.JabberSessionFactory;
import net.rim.ippp.session.state.NoStreamState;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.session.state.SaslStageState;
import net.rim.ippp.session.state.StanzaDispatcher;
import net.rim.ippp.session.state.StreamContext;
import net.rim.ippp.session.state.StreamTransport;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.core.server.protocol.negotiation.StreamNegotiator;
import net.rim.protocol.jabber.Authdigest;
import net.rim.protocol.jabber.Authquery;
import net.rim.protocol.jabber.Authusername;
import net.rim.protocol.jabber.Bind;
import net.rim.protocol.jabber.Capsc;
import net.rim.protocol.jabber.Chatstatesactive;
import net.rim.protocol.jabber.Chatstatescomposing;
import net.rim.protocol.jabber.Chatstatesgone;
import net.rim.protocol.jabber.Chatstatesinactive;
import net.rim.protocol.jabber.Chatstatespaused;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clienterror;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientpriority;
import net.rim.protocol.jabber.Clientshow;
import net.rim.protocol.jabber.Clientstatus;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.Datax;
import net.rim.protocol.jabber.Discoinfofeature;
import net.rim.protocol.jabber.Discoinfoidentity;
import net.rim.protocol.jabber.Discoinfoquery;
import net.rim.protocol.jabber.Discoitemsitem;
import net.rim.protocol.jabber.Discoitemsquery;
import net.rim.protocol.jabber.Eventx;
import net.rim.protocol.jabber.FeaturesType;
import net.rim.protocol.jabber.MucOwnerquery;
import net.rim.protocol.jabber.MucUserdecline;
import net.rim.protocol.jabber.MucUserdestroy;
import net.rim.protocol.jabber.MucUserinvite;
import net.rim.protocol.jabber.MucUserinviteType;
import net.rim.protocol.jabber.MucUserreason;
import net.rim.protocol.jabber.MucUserstatus;
import net.rim.protocol.jabber.MucUserx;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Saslfailure;
import net.rim.protocol.jabber.Saslmechanisms;
import net.rim.protocol.jabber.Saslsuccess;
import net.rim.protocol.jabber.Session;
import net.rim.protocol.jabber.Streamserror;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.protocol.jabber.Tlsproceed;
import net.rim.protocol.jabber.Tlsstarttls;
import net.rim.protocol.jabber.VCardFN;
import net.rim.protocol.jabber.VCardvCard;

/**
 * Dispatch target for one stanza or error; the handle methods each accept only their own stanza
 * type, returning false for anything else and true once they have claimed it.
 */
public class JabberStanzaHandler extends StanzaDispatcher {
    /**
     * Shared per-account session that every handler reads and mutates; its monitor serializes the
     * IQ, message and presence handlers.
     */
    public JabberSession context;
    /**
     * True only when both the session flag and the improxy.jabber.sendunsubscribed property
     * (default true) allow it; roster loading then also keeps contacts whose subscription is not
     * "to" or "both".
     */
    public boolean sendUnsubscribed = false;
    /**
     * Non-null only for instances built by the error constructor; run checks it before deciding
     * whether to dispatch any stanza.
     */
    public Throwable error = null;
    /**
     * Turn number taken from the session at construction; run waits for this turn before working
     * and advances the session's turn when done.
     */
    public Integer sessionId;

    /**
     * Reaches the session factory through the session, giving access to configuration properties
     * and the account-to-session registry.
     */
    public JabberSessionFactory getContext() {
        return context.getContext();
    }

    /**
     * Stanza constructor: the raw bytes go to the dispatcher, and the unsubscribed-contact policy
     * is fixed here, once per stanza.
     */
    public JabberStanzaHandler(byte[] data, JabberSession impl) {
        super(data);
        context = impl;
        // Example: if the session allows it but the property is set to false, unsubscribed
        // contacts are dropped for this stanza.
        sendUnsubscribed = context.isSendUnsubscribedEnabled() && getContext().getBooleanProperty("improxy.jabber.sendunsubscribed", true);
        sessionId = context.nextTurn();
    }

    /**
     * Error constructor: no stanza bytes are kept, but a turn is still taken so the error is
     * handled in order with the stanzas around it.
     */
    public JabberStanzaHandler(Throwable error, JabberSession context) {
        super(null);
        this.error = error;
        this.context = context;
        this.sessionId = context.nextTurn();
    }

    @Override
    public void run() {
        // Blocks until this instance's turn; the matching advanceTurn below releases the next
        // instance.
        context.waitForTurn(sessionId.intValue());
        // An error instance never reaches stanza dispatch; what it does depends on the error type,
        // and any other Throwable just passes its turn along.
        if (error != null) {
            if (error instanceof StreamProtocolException) {
                // a single space keeps the server connection alive
                try {
                    context.getConnection().write(" ".getBytes("UTF-8"));
                } catch (Throwable e) {
                    context.log(2, "JabberMessage.run() error pinging IM server: " + e.toString());
                }
            } else if (error instanceof IOException) {
                try {
                    context.removeSession2();
                    context.getLoginListener().reportStatus(303, "");
                } catch (Throwable e) {
                    context.log(2, "JabberMessage.run() error logging out user: " + e.toString());
                }
            }
        } else {
            // Stanza instances parse and route through the dispatcher, which calls the handle
            // methods below.
            super.run();
        }
        // Reached on both paths, so the following instance can proceed once this one finishes
        // normally.
        context.advanceTurn();
    }

    /**
     * Records the SASL mechanism names offered in a features element, for the negotiator to choose
     * from.
     */
    private void processSaslMechanisms(FeaturesType featuresType) {
        Iterator features = featuresType.getAny().iterator();
        while (features.hasNext()) {
            Object object = features.next();
            if (object instanceof Saslmechanisms) {
                Saslmechanisms mech = (Saslmechanisms) object;
                if (mech.getMechanism() != null) {
                    Iterator names = mech.getMechanism().iterator();
                    // A set collapses duplicate mechanism names, so the same name offered twice is
                    // stored once.
                    HashSet mechanisms = new HashSet();
                    while (names.hasNext()) {
                        mechanisms.add((String) names.next());
                    }
                    // When the mechanisms element has no mechanism list, the session's stored
                    // mechanisms are left as they were.
                    context.setSaslMechanisms(mechanisms);
                }
                // only the first mechanisms element is used
                break;
            }
        }
    }

    @Override
    public boolean handleStreamError(Object object) {
        try {
            if (!(object instanceof Streamserror)) {
                return false;
            }
            // A stream error ends the session: disconnect, remove it and report status 303 to the
            // login listener.
            StreamConnection streamConnection = (StreamConnection) context.getConnection();
            try {
                // Disconnect failures are swallowed so removal and the status report still happen.
                streamConnection.disconnect();
            } catch (Exception e) {
            }
            context.removeSession2();
            context.getLoginListener().reportStatus(303, "");
            return true;
        } catch (ServerException e) {
            ProxyLog.log(2, e);
            return false;
        }
    }

    /**
     * Handles a stream header with its features. The negotiator's state decides whether the
     * features start TLS or SASL or, with no state, whether a resource bind request is sent.
     */
    @Override
    public boolean handleIq(Object object) {
        try {
            if (!(object instanceof Streamsstream)) {
                return false;
            }
            // Holding the session monitor keeps the negotiator and pending-request id consistent
            // with handleBind on other threads.
            synchronized (context) {
                // A stale session is closed by isCurrentSession and the header is claimed without
                // further action.
                if (isCurrentSession()) {
                    Streamsstream streamsstream = (Streamsstream) object;
                    // The stream id is kept because the legacy auth digest in handleBind hashes it
                    // together with the credential.
                    context.setTemporaryTag(streamsstream.getId());
                    FeaturesType fes = streamsstream.getFeatures();
                    StreamNegotiator streamCtrl = context.getCredentials();
                    // A null negotiator state sends the bind request in the else branch instead of
                    // advancing negotiation.
                    if (streamCtrl.getState() != null) {
                        String state = streamCtrl.getState().getName();
                        // States other than WAIT_FOR_FEATURES and TLS_STAGE fall through with
                        // nothing done.
                        if ("WAIT_FOR_FEATURES".equals(state)) {
                            // An error on the stream header fails the login with status 102 before
                            // any feature is looked at.
                            if (streamsstream.getError() != null) {
                                failLogin(102);
                            } else {
                                // Only the presence of a starttls offer matters; the flag is set
                                // however many times it appears.
                                Iterator features = fes.getAny().iterator();
                                while (features.hasNext()) {
                                    if (features.next() instanceof Tlsstarttls) {
                                        context.setTlsRequired(true);
                                    }
                                }
                                // Mechanisms are stored before advance/process so the next
                                // negotiator state can see them.
                                processSaslMechanisms(fes);
                                streamCtrl.advance();
                                streamCtrl.process();
                            }
                        } else if ("TLS_STAGE".equals(state) && System.getProperties().getProperty("Load.NoAuth") == null) {
                            processSaslMechanisms(fes);
                            streamCtrl.setNextState(new SaslStageState());
                            streamCtrl.advance();
                            streamCtrl.process();
                        }
                    } else {
                        // Binds the fixed resource "ICS"; the id stored as the pending request id
                        // is how handleBind tells the bind reply apart from other IQs.
                        try {
                            Bind bind = JabberSessionFactory.factory.createBind();
                            bind.setResource("ICS");
                            Clientiq clientiq = JabberSessionFactory.factory.createClientiq();
                            String id = IdUtil.nextId();
                            context.setPendingRequestId(id);
                            clientiq.setId(id);
                            clientiq.setType("set");
                            clientiq.setAny(bind);
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            context.getMarshaller().marshal(clientiq, os);
                            context.getConnection().write(os.toByteArray());
                        } catch (Exception e) {
                            ProxyLog.log(2, e);
                        }
                    }
                }
            }
            // Returns true for any stream header, including one ignored because the session is
            // stale.
            return true;
        } catch (Exception e2) {
            ProxyLog.log(2, e2);
            return false;
        }
    }

    /**
     * Sends a roster get and registers request type 2 on the contact session, so handleBind's case
     * 2 loads the roster and publishes presence when the reply arrives.
     */
    public void requestRoster(String jidBare, String name) throws JAXBException, ServerException, IOException {
        toBareJid(jidBare);
        ContactSession jmd = context.getContactSession();
        // The display name is stored before the request and later reported by publishPresence in
        // the login result.
        jmd.setDisplayName(name);
        Rosterquery rosterquery = createRosterQuery();
        Clientiq clientiq = JabberSessionFactory.factory.createClientiq();
        String id = IdUtil.nextId();
        clientiq.setId(id);
        clientiq.setFrom(jidBare);
        clientiq.setType("get");
        clientiq.setAny(rosterquery);
        ArgHolder holder = new ArgHolder();
        holder.requestType = 2;
        // The pending entry is registered before writing, and it stays registered even when there
        // is no connection to write to.
        jmd.addPendingRequest(id, holder);
        Marshaller m = context.getMarshaller();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        m.marshal(clientiq, os);
        StreamTransport nc = context.getConnection();
        if (nc != null) {
            nc.write(os.toByteArray());
        }
    }

    /**
     * Completes login: marks the contact session connected, reports the login result with the
     * contact list to the device, sends initial presence, then picks a conference service and
     * flushes queued subscription requests.
     */
    public void publishPresence(ContactSession jmd) throws JAXBException, ServerException, PacketTooBigException, IOException {
        jmd.setConnected(true);
        jmd.setRosterLoaded(true);
        jmd.setStatus(1);
        ArrayList capsList = new ArrayList();
        Iterator contacts = jmd.getContacts().iterator();
        while (contacts.hasNext()) {
            RosterItem rosterItem = (RosterItem) contacts.next();
            // Contacts in state 5 or with an UNSUBSCRIBED subscription are left out of the
            // capability list; removeUnsubscribedContacts uses the same filter.
            if (rosterItem.getState() != 5 && rosterItem.getSubscription() != RosterItem.Subscription.UNSUBSCRIBED) {
                context.addContactInfo(rosterItem, capsList, false);
            }
        }
        ImRequestSender r = jmd.getRequestSender();
        GroupRecord[] folders = context.getContactList();
        // The etag is computed from the same folder array that is sent, so the device and the
        // proxy agree on the version.
        String etag = context.computeEtag(folders);
        r.sendLoginResult(0, "", jmd.getDisplayName(), null, etag, folders, capsList);
        // Every contact is marked published, including those skipped above.
        Iterator published = jmd.getContacts().iterator();
        while (published.hasNext()) {
            ((RosterItem) published.next()).markPublished();
        }
        Marshaller m = context.getMarshaller();
        StreamTransport nc = context.getConnection();
        // An empty presence element announces default availability to the server.
        Clientpresence presence = JabberSessionFactory.factory.createClientpresence();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        m.marshal(presence, os);
        if (nc != null) {
            nc.write(os.toByteArray());
        }
        // Only the first discovered node with the MUC feature becomes the conference service; with
        // none found, the setting is left unchanged.
        List discoNodes = context.getDomain().findNodesWithFeature("http://jabber.org/protocol/muc");
        if (discoNodes.size() > 0) {
            context.setConferenceService(((DiscoveryNode) discoNodes.get(0)).getJid());
        }
        // Subscription requests that arrived before the roster was ready were queued by
        // handlePresence; they are forwarded now and the queue is cleared.
        if (context.getPendingSubscriptions() != null) {
            for (String pendingJid : context.getPendingSubscriptions()) {
                r.sendSubscriptionRequest(pendingJid, (String) null);
            }
            context.clearPendingSubscriptions();
        }
    }

    /**
     * Checks by identity that the factory's session for this account is this session. As a side
     * effect, a session that is no longer current is closed and logged, so callers drop the
     * stanza.
     */
    public boolean isCurrentSession() {
        boolean isCurrent = context.getContext().getSession(context.getAccountJid()) == context;
        if (!isCurrent) {
            context.close();
            context.log(2, "closing Jabber session which is not current session for the device");
        }
        return isCurrent;
    }

    public Rosterquery createRosterQuery() throws JAXBException {
        return JabberSessionFactory.factory.createRosterquery();
    }

    /**
     * Handles the TLS proceed reply: the connection is re-established through connect and a fresh
     * stream header is written, which restarts negotiation on the new connection.
     */
    @Override
    public boolean handleFeatures(Object object) {
        try {
            if (!(object instanceof Tlsproceed)) {
                return false;
            }
            ((StreamConnection) context.getConnection()).connect();
            NoStreamState.writeStreamHeader(context, false);
            return true;
        } catch (Exception e) {
            ProxyLog.log(2, e);
            return false;
        }
    }

    /**
     * Handles SASL outcomes: success restarts the stream with a new header, failure ends the login
     * with status 102, and anything else is left to other handlers.
     */
    @Override
    public boolean handleOther(Object object) {
        try {
            if (object instanceof Saslsuccess) {
                NoStreamState.writeStreamHeader(context, false);
                return true;
            } else if (!(object instanceof Saslfailure)) {
                return false;
            } else {
                failLogin(102);
                return true;
            }
        } catch (Exception e) {
            ProxyLog.log(2, e);
            return false;
        }
    }

    /**
     * Ends a login attempt. The listener hears the failure first, then the negotiator moves to
     * FailedState, the session is removed from the factory registry and the connection is closed.
     */
    private void failLogin(int status) throws ServerException, IOException {
        context.getLoginListener().reportLoginFailure(status, null, null, null);
        StreamNegotiator streamCtrl = context.getCredentials();
        streamCtrl.setNextState(new FailedState());
        streamCtrl.advance();
        streamCtrl.process();
        String accountJid = context.getAccountJid();
        // Removal goes by the account JID, so a later login for the same account starts with no
        // session registered.
        getContext().removeSession(accountJid);
        ((StreamConnection) context.getConnection()).disconnect();
    }

    /**
     * Handles every client IQ: replies to the pending login step (bind, legacy auth, errors) while
     * no JID is bound, and afterwards routes replies by registered request type or treats them as
     * server pushes.
     */
    @Override
    public boolean handleBind(Object object) {
        try {
            if (!(object instanceof Clientiq)) {
                return false;
            }
            synchronized (context) {
                if (isCurrentSession()) {
                    ContactSession jmd = context.getContactSession();
                    Clientiq msg = (Clientiq) object;
                    String id = msg.getId();
                    // This branch takes IQs that do not answer the current pending login request
                    // or arrive after the JID is bound; the else branch handles the login step
                    // itself.
                    if (id == null || !id.equals(context.getPendingRequestId()) || jmd.getJid() != null) {
                        ImRequestSender r;
                        // The addressee falls back to the bound JID when the IQ has no "to"; only
                        // its bare form is used as a presence check.
                        String jidBare = toBareJid(msg.getTo() != null ? msg.getTo() : jmd.getJid());
                        Object anyObject = msg.getAny();
                        if (!(jidBare == null || jmd == null)) {
                            r = jmd.getRequestSender();
                            if (r != null) {
                                ArgHolder arg = null;
                                // Taking the entry removes it, so a duplicate reply with the same
                                // id is treated as an unsolicited IQ.
                                if (id != null) {
                                    arg = jmd.takePendingRequest(id);
                                }
                                if (arg != null) {
                                    Object data = null;
                                    // Request types 2, 11, 12, 15 and 16 are registered in this
                                    // class; the others come from the ArgHolder created by the
                                    // caller that sent the request.
                                    switch (arg.requestType) {
                                        // Roster reply: the roster is loaded, then published; a
                                        // reply without a roster query does nothing.
                                        case 2:
                                            if (anyObject instanceof Rosterquery) {
                                                applyRoster(r, jmd, (Rosterquery) anyObject);
                                                try {
                                                    publishPresence(jmd);
                                                } catch (PacketTooBigException e) {
                                                    // Oversized contact list: unsubscribed contacts are
                                                    // excluded and removed and publishing is retried
                                                    // once; a second overflow fails the login with
                                                    // status 120.
                                                    context.log(4, "BuddyList size limit exceeded - removing unsubscribed contacts");
                                                    context.setIncludeUnsubscribed(false);
                                                    removeUnsubscribedContacts();
                                                    try {
                                                        publishPresence(jmd);
                                                    } catch (PacketTooBigException e2) {
                                                        context.log(4, "BuddyList size limit exceeded - login failed");
                                                        failLogin(120);
                                                    }
                                                }
                                            }
                                            break;
                                        case 4:
                                            // statusCodeOf maps an "error" IQ to 100 and anything
                                            // else to 0.
                                            int errorCode = statusCodeOf(msg);
                                            if (errorCode == 0) {
                                                // On success the add is confirmed through the
                                                // session using the JID and display name stored in
                                                // the request.
                                                context.confirmRequest(arg.jid, arg.displayName);
                                            } else {
                                                r.sendContactAddResult(errorCode, null, null, null, arg.jid, null, arg.detail, arg.group, 0);
                                            }
                                            break;
                                        case 9:
                                            r.sendContactUpdateResult(statusCodeOf(msg), null, context.computeEtag(context.getContactList()), null, arg.jid, arg.displayName);
                                            break;
                                        case 10:
                                            r.sendContactDeleteResult(statusCodeOf(msg), context.computeEtag(context.getContactList()), null, arg.jid, arg.displayName);
                                            break;
                                        // Session establishment reply: an error aborts through the
                                        // ServerException catch below; otherwise discovery starts.
                                        case 11:
                                            if ("error".equalsIgnoreCase(msg.getType())) {
                                                throw new ServerException("Server error creating session");
                                            }
                                            queryServerInfo();
                                            break;
                                        // vCard reply: the last FN value wins; an empty or missing
                                        // name falls back to the local part of the bound JID, e.g.
                                        // "user@host/ICS" gives "user".
                                        case 12:
                                            if ("error".equalsIgnoreCase(msg.getType())) {
                                                throw new ServerException("Server error getting vCard");
                                            }
                                            String name = null;
                                            if (anyObject instanceof VCardvCard) {
                                                Iterator parts = ((VCardvCard) anyObject).getAny().iterator();
                                                while (parts.hasNext()) {
                                                    Object item = parts.next();
                                                    if (item instanceof VCardFN) {
                                                        name = ((VCardFN) item).getValue();
                                                    }
                                                }
                                            }
                                            if (name == null || "".equals(name)) {
                                                name = extractResource(jmd.getJid());
                                            }
                                            requestRoster(jmd.getJid(), name);
                                            break;
                                        // Rename replies are reported to the device only when they
                                        // fail; success sends nothing here.
                                        case 13:
                                            int status = statusCodeOf(msg);
                                            if (status != 0) {
                                                r.sendContactRenameResult(status, null, arg.jid, arg.displayName, context.computeEtag(context.getContactList()));
                                            }
                                            break;
                                        // Disco info reply. The counter is decremented first, so
                                        // the check at the end sees the count of replies still
                                        // outstanding.
                                        case 15:
                                            context.decrementDiscoRequests();
                                            if (!"error".equalsIgnoreCase(msg.getType()) && (anyObject instanceof Discoinfoquery)) {
                                                Discoinfoquery discoinfoquery = (Discoinfoquery) anyObject;
                                                DiscoveryTree tree = context.getDomain();
                                                if (tree == null) {
                                                    tree = new DiscoveryTree();
                                                    context.setDomain(tree);
                                                }
                                                DiscoveryNode node = null;
                                                // The first info reply creates the tree root from
                                                // its sender; later replies attach to the node
                                                // already created for that sender.
                                                if (tree.getRoot() == null) {
                                                    node = new DiscoveryNode(msg.getFrom());
                                                    tree.setRoot(node);
                                                } else {
                                                    node = tree.findNode(msg.getFrom());
                                                }
                                                // Categories gathered so far decide whether later
                                                // features are kept, so features count only when a
                                                // server, services or conference identity comes
                                                // earlier in the list.
                                                Set<String> categories = new HashSet();
                                                Iterator entries = discoinfoquery.getIdentityOrFeature().iterator();
                                                while (entries.hasNext()) {
                                                    Object entry = entries.next();
                                                    if (entry instanceof Discoinfoidentity) {
                                                        categories.add(((Discoinfoidentity) entry).getCategory());
                                                    } else if ((entry instanceof Discoinfofeature) && (categories.contains("server") || categories.contains("services") || categories.contains("conference"))) {
                                                        node.addFeature(((Discoinfofeature) entry).getVar());
                                                    }
                                                }
                                                // Servers, services and hierarchy nodes are expanded
                                                // with an items query, which raises the counter
                                                // before the check below.
                                                if (categories.contains("server") || categories.contains("services") || categories.contains("hierarchy")) {
                                                    queryDiscoItems(msg.getFrom());
                                                }
                                            }
                                            // Worked count: the domain info reply takes 1 to 0,
                                            // its items query raises it to 1, so self-info waits.
                                            // An items reply with two entries takes 1 to 0 and
                                            // then 2, and the second info reply brings it back to
                                            // 0 and starts requestSelfInfo.
                                            if (context.getDiscoRequestCount() == 0) {
                                                requestSelfInfo();
                                            }
                                            break;
                                        // Disco items reply: each listed JID becomes a child node
                                        // and gets its own info query, each raising the
                                        // outstanding count.
                                        case 16:
                                            context.decrementDiscoRequests();
                                            if (!"error".equalsIgnoreCase(msg.getType()) && (anyObject instanceof Discoitemsquery)) {
                                                Discoitemsquery discoitemsquery = (Discoitemsquery) anyObject;
                                                DiscoveryTree tree2 = context.getDomain();
                                                if (tree2 == null) {
                                                    tree2 = new DiscoveryTree();
                                                    context.setDomain(tree2);
                                                }
                                                DiscoveryNode node2 = null;
                                                if (tree2.getRoot() == null) {
                                                    node2 = new DiscoveryNode(msg.getFrom());
                                                    tree2.setRoot(node2);
                                                } else {
                                                    node2 = tree2.findNode(msg.getFrom());
                                                }
                                                Iterator items = discoitemsquery.getItem().iterator();
                                                while (items.hasNext()) {
                                                    String itemJid = ((Discoitemsitem) items.next()).getJid();
                                                    node2.addChild(new DiscoveryNode(itemJid));
                                                    queryDiscoInfo(itemJid);
                                                }
                                            }
                                            // The vCard or roster fetch starts only when no
                                            // discovery request is outstanding.
                                            if (context.getDiscoRequestCount() == 0) {
                                                requestSelfInfo();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Without a pending entry the IQ is a server push; a roster
                                    // query in it updates groups incrementally.
                                    if (anyObject instanceof Rosterquery) {
                                        applyRosterUpdate(r, jmd, (Rosterquery) anyObject);
                                    }
                                    // Any pushed IQ with an id that is not itself a result is
                                    // acknowledged with an empty result from the bound JID.
                                    if (id != null && !"result".equals(msg.getType())) {
                                        Clientiq iq = JabberSessionFactory.factory.createClientiq();
                                        iq.setId(id);
                                        iq.setType("result");
                                        iq.setFrom(jmd.getJid());
                                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                                        context.getMarshaller().marshal(iq, os);
                                        context.getConnection().write(os.toByteArray());
                                    }
                                }
                            }
                        }
                    } else {
                        // The pending id is cleared first, so a repeated reply with the same id
                        // takes the general path.
                        context.setPendingRequestId(null);
                        String resource;
                        ByteArrayOutputStream os2;
                        // Bind result: store the assigned JID and request a session, registering
                        // type 11 so case 11 starts discovery.
                        if (msg.getAny() instanceof Bind) {
                            jmd.setJid(((Bind) msg.getAny()).getJid());
                            Session session = JabberSessionFactory.factory.createSession();
                            session.setValue("");
                            Clientiq iq2 = JabberSessionFactory.factory.createClientiq();
                            String sessionId = IdUtil.nextId();
                            iq2.setId(sessionId);
                            iq2.setType("set");
                            iq2.setAny(session);
                            ArgHolder holder = new ArgHolder();
                            holder.requestType = 11;
                            context.dispatchEvent(sessionId, holder);
                            os2 = new ByteArrayOutputStream();
                            context.getMarshaller().marshal(iq2, os2);
                            context.getConnection().write(os2.toByteArray());
                        } else if (msg.getError() != null) {
                            failLogin(102);
                        } else if (msg.getAny() instanceof Authquery) {
                            Authquery auth = (Authquery) msg.getAny();
                            Authdigest digest = null;
                            Authusername username = null;
                            Iterator fields = auth.getAny().iterator();
                            while (fields.hasNext()) {
                                Object field = fields.next();
                                if (field instanceof Authdigest) {
                                    digest = (Authdigest) field;
                                } else if (field instanceof Authusername) {
                                    username = (Authusername) field;
                                }
                            }
                            // Clearing the list drops every field the server offered before the
                            // chosen ones are added back.
                            auth.getAny().clear();
                            auth.getAny().add(username);
                            auth.getAny().add(JabberSessionFactory.factory.createAuthresource("ICS"));
                            if (digest != null) {
                                try {
                                    // The digest is the lowercase SHA-1 hex of the stream id
                                    // stored by handleIq joined with the credential, with spaces
                                    // removed.
                                    resource = IdUtil.sha1Hex(context.getTemporaryTag() + context.getStatusMessage()).replaceAll(" ", "");
                                    digest = JabberSessionFactory.factory.createAuthdigest(resource.toLowerCase());
                                    auth.getAny().add(digest);
                                } catch (Exception e) {
                                }
                            }
                            if (digest == null) {
                                auth.getAny().add(JabberSessionFactory.factory.createAuthpassword(context.getStatusMessage()));
                            }
                            Clientiq iq3 = JabberSessionFactory.factory.createClientiq();
                            String sessionId2 = IdUtil.nextId();
                            iq3.setType("set");
                            iq3.setId(sessionId2);
                            // The new id becomes the pending request, so the auth reply returns
                            // through this login branch.
                            context.setPendingRequestId(sessionId2);
                            iq3.setAny(auth);
                            os2 = new ByteArrayOutputStream();
                            context.getMarshaller().marshal(iq3, os2);
                            context.getConnection().write(os2.toByteArray());
                        } else {
                            // Any other reply to the pending request is taken as login success:
                            // the JID becomes userId plus "/ICS" and discovery begins.
                            jmd.setJid(new StringBuilder().append(context.getUserId()).append('/').append("ICS").toString());
                            queryServerInfo();
                        }
                    }
                }
            }
            return true;
        } catch (JAXBException e3) {
            ProxyLog.log(2, e3);
            return false;
        } catch (ServerException e4) {
            ProxyLog.log(2, e4);
            return false;
        } catch (IOException e5) {
            ProxyLog.log(2, e5);
            return false;
        }
    }

    /**
     * Drops, from every group, contacts in state 5 or with an UNSUBSCRIBED subscription, so the
     * next publishPresence sends a smaller list.
     */
    private void removeUnsubscribedContacts() {
        Iterator groups = context.getContactSession().getGroups().values().iterator();
        while (groups.hasNext()) {
            Iterator contacts = ((ContactGroup) ((GroupRecord) groups.next())).getContacts().values().iterator();
            while (contacts.hasNext()) {
                RosterItem item = (RosterItem) contacts.next();
                // Removal goes through the iterator, so the group's map is changed without
                // breaking the loop.
                if (item.getState() == 5 || item.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED) {
                    contacts.remove();
                }
            }
        }
    }

    /**
     * Starts discovery at the account's domain if no discovery tree exists yet; otherwise goes
     * straight to the vCard or roster step.
     */
    private void queryServerInfo() throws IOException, JAXBException, ServerException {
        if (context.getDomain() == null) {
            String jid = context.getUserId();
            queryDiscoInfo(jid.substring(jid.indexOf('@') + 1));
            return;
        }
        requestSelfInfo();
    }

    /**
     * Chooses the last login fetch: a vCard when the domain advertises vcard-temp, else the roster
     * named after the user id.
     */
    private void requestSelfInfo() throws IOException, JAXBException, ServerException {
        if (context.getDomain() == null) {
            context.setDomain(new DiscoveryTree());
        }
        // An empty tree created above has no features, so the roster path is taken when discovery
        // produced nothing.
        if (context.getDomain().hasFeature("vcard-temp")) {
            requestVCard();
        } else {
            requestRoster(context.getContactSession().getJid(), context.getUserId());
        }
    }

    /**
     * Sends a disco info get to the given JID, registering type 15 and counting it as outstanding
     * before the write; handleBind's case 15 decrements the count.
     */
    private void queryDiscoInfo(String jid) throws IOException, JAXBException, ServerException {
        Discoinfoquery discoinfoquery = JabberSessionFactory.factory.createDiscoinfoquery();
        Clientiq iq = JabberSessionFactory.factory.createClientiq();
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setFrom(context.getContactSession().getJid());
        iq.setTo(jid);
        iq.setType("get");
        iq.setAny(discoinfoquery);
        ArgHolder holder = new ArgHolder();
        holder.requestType = 15;
        context.dispatchEvent(id, holder);
        context.incrementDiscoRequests();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Marshaller m = context.getMarshaller();
        m.marshal(iq, os);
        StreamTransport tout = context.getConnection();
        tout.write(os.toByteArray());
    }

    /**
     * Sends a disco items get, registering type 16 and raising the outstanding count, paired with
     * the decrement in handleBind's case 16.
     */
    private void queryDiscoItems(String jid) throws IOException, JAXBException, ServerException {
        Discoitemsquery query = JabberSessionFactory.factory.createDiscoitemsquery();
        Clientiq iq = JabberSessionFactory.factory.createClientiq();
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setFrom(context.getContactSession().getJid());
        iq.setTo(jid);
        iq.setType("get");
        iq.setAny(query);
        ArgHolder holder = new ArgHolder();
        holder.requestType = 16;
        context.dispatchEvent(id, holder);
        context.incrementDiscoRequests();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Marshaller m = context.getMarshaller();
        m.marshal(iq, os);
        StreamTransport tout = context.getConnection();
        tout.write(os.toByteArray());
    }

    /**
     * Requests a vCard with no "to", so under XMPP rules it goes to the user's own account; type
     * 12 routes the reply to handleBind's case 12.
     */
    private void requestVCard() throws IOException, JAXBException, ServerException {
        VCardvCard vcard = JabberSessionFactory.factory.createVCardvCard();
        Clientiq iq = JabberSessionFactory.factory.createClientiq();
        String id = IdUtil.nextId();
        iq.setId(id);
        iq.setType("get");
        iq.setAny(vcard);
        ArgHolder holder = new ArgHolder();
        holder.requestType = 12;
        context.dispatchEvent(id, holder);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Marshaller m = context.getMarshaller();
        m.marshal(iq, os);
        StreamTransport tout = context.getConnection();
        tout.write(os.toByteArray());
    }

    /**
     * Reduces an IQ to a result code: 100 for type "error" in any letter case, 0 for all other
     * types, including null.
     */
    private int statusCodeOf(Clientiq iq) {
        if ("error".equalsIgnoreCase(iq.getType())) {
            return 100;
        }
        return 0;
    }

    /**
     * Handles incoming messages: one-to-one chat, room messages, typing and chat-state notices,
     * room invitations and declines, and server-reported message errors.
     */
    @Override
    public boolean handleMessage(Object object) {
        try {
            if (!(object instanceof Clientmessage)) {
                return false;
            }
            synchronized (context) {
                String values;
                if (isCurrentSession()) {
                    Clientmessage msg = (Clientmessage) object;
                    String from = msg.getFrom();
                    String fromJid = toBareJid(from);
                    String to = msg.getTo();
                    toBareJid(to);
                    ContactSession jmd = context.getContactSession();
                    // Messages from blocked contacts and messages without a "to" are dropped
                    // silently.
                    if (jmd != null) {
                        RosterItem ri = jmd.getContact(fromJid);
                        if ((ri == null || !ri.isBlocked()) && to != null) {
                            ImRequestSender r = jmd.getRequestSender();
                            if (r != null) {
                                Clientbody data = null;
                                StreamContext ic = null;
                                String conversationId = null;
                                String thread = null;
                                // If a message has several body or thread elements, the last of
                                // each wins.
                                ListIterator iterator = msg.getAny().listIterator();
                                while (iterator.hasNext()) {
                                    Object part = iterator.next();
                                    if (part instanceof Clientbody) {
                                        data = (Clientbody) part;
                                    } else if (part instanceof Clientthread) {
                                        thread = ((Clientthread) part).getValue();
                                    }
                                }
                                // Per-sender thread tracking: a message without a thread clears
                                // the stored thread for that bare JID.
                                Map map = context.getThreads();
                                if (thread != null) {
                                    map.put(fromJid, thread);
                                } else {
                                    map.remove(fromJid);
                                }
                                // A message counts as a room message when a conversation is
                                // registered under the sender's bare JID, which is the room JID.
                                boolean isGroup = false;
                                ic = jmd.getConversation(fromJid);
                                if (ic != null) {
                                    isGroup = true;
                                    conversationId = ic.getConversationId();
                                }
                                if (!"error".equals(msg.getType())) {
                                    Eventx events;
                                    values = "";
                                    if (data != null) {
                                        values = data.getValue();
                                        // A negative maximum means no limit; with a maximum of 5,
                                        // "hello world" becomes "hello".
                                        int max = context.getMaxMessageLength();
                                        if (max > -1 && values.length() > max) {
                                            values = values.substring(0, max);
                                        }
                                    }
                                    ListIterator<Object> iter = msg.getAny().listIterator();
                                    while (iter.hasNext()) {
                                        Object element = iter.next();
                                        if (element instanceof Eventx) {
                                            events = (Eventx) element;
                                            // A message event without an id that comes with a body
                                            // only marks the message received; otherwise it is
                                            // relayed as a typing notice.
                                            if (events.getId() == null && data != null) {
                                                if (ri != null) {
                                                    ri.markMessageReceived();
                                                }
                                            } else if (isGroup) {
                                                // In rooms the full occupant JID is used so the
                                                // device can tell participants apart; one-to-one
                                                // uses the bare JID.
                                                r.sendTypingNotification(from, events.getComposing() != null, conversationId);
                                            } else {
                                                r.sendTypingNotification(fromJid, events.getComposing() != null, conversationId);
                                            }
                                        } else if ((element instanceof Chatstatesactive) || (element instanceof Chatstatesinactive) || (element instanceof Chatstatespaused) || (element instanceof Chatstatesgone)) {
                                            // Every chat state other than composing is relayed as
                                            // "not typing".
                                            r.sendTypingNotification(fromJid, false, conversationId);
                                            if (ri != null) {
                                                ri.markChatStateReceived();
                                            }
                                        } else if (element instanceof Chatstatescomposing) {
                                            r.sendTypingNotification(fromJid, true, conversationId);
                                            if (ri != null) {
                                                ri.markChatStateReceived();
                                            }
                                        } else if (element instanceof MucUserx) {
                                            // Room invitations and declines: each invitation opens
                                            // a new conversation, and the body is then suppressed
                                            // so the invitation text is not delivered as chat.
                                            ListIterator it = ((MucUserx) element).getDeclineOrDestroyOrInvite().listIterator();
                                            while (it.hasNext()) {
                                                Object next = it.next();
                                                if (next instanceof MucUserinvite) {
                                                    MucUserinvite invite = (MucUserinvite) next;
                                                    String reason = "";
                                                    String password = null;
                                                    ListIterator iter2 = invite.getReasonOrContinueOrPassword().listIterator();
                                                    while (iter2.hasNext()) {
                                                        Object option = iter2.next();
                                                        if (option instanceof MucUserinviteType.Password) {
                                                            password = ((MucUserinviteType.Password) option).getValue();
                                                        } else if (option instanceof MucUserreason) {
                                                            reason = ((MucUserreason) option).getValue();
                                                        }
                                                    }
                                                    // Generates conversation ids until one is not
                                                    // already used by this session.
                                                    do {
                                                        conversationId = AbstractImService.generateConversationId();
                                                    } while (jmd.hasConversation(conversationId));
                                                    // The conversation records the room, password and
                                                    // inviter, so later presence and join handling can
                                                    // find them.
                                                    ic = new StreamContext(conversationId);
                                                    jmd.addConversation(ic);
                                                    ic.setRoomJid(fromJid);
                                                    ic.setPassword(password);
                                                    ic.setInviter(invite.getFrom());
                                                    r.sendConferenceInvitation(null, null, conversationId, invite.getFrom(), null, reason);
                                                } else if (next instanceof MucUserdecline) {
                                                    MucUserdecline decline = (MucUserdecline) next;
                                                    r.sendConferenceEvent(100, values + " - " + decline.getReason(), conversationId, decline.getFrom(), null);
                                                }
                                            }
                                            // Clearing the body stops the message text from also
                                            // being delivered as a chat message.
                                            data = null;
                                        }
                                    }
                                    // A body left after the element scan is delivered as a room or
                                    // direct message.
                                    if (data != null) {
                                        String resource;
                                        if (isGroup) {
                                            // A message from the room JID itself has an empty
                                            // sender nickname; otherwise the nickname is the
                                            // resource part of the full sender address.
                                            if (from.equalsIgnoreCase(ic.getRoomJid())) {
                                                resource = "";
                                            } else {
                                                resource = from.substring(from.lastIndexOf(47) + 1);
                                            }
                                            if ("groupchat".equals(msg.getType())) {
                                                // Messages carrying our own nickname are our own
                                                // room messages echoed back, so they are not
                                                // forwarded.
                                                if (!resource.equals(ic.getNickname())) {
                                                    r.sendConferenceMessage(from, resource, (String[]) null, conversationId, values);
                                                }
                                            } else {
                                                r.sendMessage(from, resource, to, null, values);
                                            }
                                        } else {
                                            // The sender's full JID becomes the contact's active
                                            // resource.
                                            RosterItem sender = jmd.getContact(fromJid);
                                            if (sender != null) {
                                                sender.setActiveResource(from);
                                            }
                                            r.sendMessage(fromJid, null, to, conversationId, values);
                                        }
                                    }
                                } else {
                                    // Error messages are logged with code and addresses;
                                    // one-to-one errors also mark the sender offline.
                                    ListIterator<Object> iter = msg.getAny().listIterator();
                                    while (iter.hasNext()) {
                                        Object listItem = iter.next();
                                        if (listItem instanceof Clienterror) {
                                            Clienterror error = (Clienterror) listItem;
                                            StringBuffer buf = new StringBuffer("jabber server returned error ");
                                            buf.append(error.getCode());
                                            buf.append(" on message");
                                            if (msg.getFrom() != null) {
                                                buf.append(" from ");
                                                buf.append(msg.getFrom());
                                            }
                                            if (msg.getTo() != null) {
                                                buf.append(" to ");
                                                buf.append(msg.getTo());
                                            }
                                            context.log(2, buf.toString());
                                            // A sender not on the roster gets a temporary
                                            // RosterItem, so the offline update still reaches the
                                            // session.
                                            if (ic == null) {
                                                RosterItem target = ri;
                                                if (target == null) {
                                                    target = new RosterItem(fromJid);
                                                }
                                                target.setAvailable(false);
                                                target.setShow(0);
                                                target.setStatusText("");
                                                context.updateContact(target);
                                            }
                                        } else if (listItem instanceof MucUserx) {
                                            // An error carrying an invitation reports event 100
                                            // for the invitee of the existing conversation.
                                            ListIterator entries = ((MucUserx) listItem).getDeclineOrDestroyOrInvite().listIterator();
                                            while (entries.hasNext()) {
                                                Object entry = entries.next();
                                                if (entry instanceof MucUserinvite) {
                                                    MucUserinvite userinvite = (MucUserinvite) entry;
                                                    r.sendConferenceEvent(100, null, ic.getConversationId(), userinvite.getTo(), null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (ServerException e) {
            ProxyLog.log(2, e);
            return false;
        }
    }

    /**
     * Handles presence: room occupancy and creation for conversations, subscription requests,
     * presence errors, and availability changes for roster contacts.
     */
    @Override
    public boolean handlePresence(Object object) {
        try {
            if (!(object instanceof Clientpresence)) {
                return false;
            }
            synchronized (context) {
                if (isCurrentSession()) {
                    Clientpresence msg = (Clientpresence) object;
                    String from = msg.getFrom();
                    String fromJid = toBareJid(from);
                    String toJid = toBareJid(msg.getTo());
                    // Presence between resources of our own account is ignored.
                    if (fromJid.equals(toJid)) {
                        return true;
                    }
                    List any = msg.getAny();
                    // Presence without a "to" is claimed but otherwise ignored.
                    if (toJid != null) {
                        ContactSession jmd = context.getContactSession();
                        if (jmd != null) {
                            ImRequestSender r = jmd.getRequestSender();
                            if (r != null) {
                                // A presence from a room we have a conversation with goes to the
                                // room logic; all others are treated as contact presence.
                                StreamContext ic = jmd.getConversation(fromJid);
                                if (ic != null) {
                                    if (!"error".equals(msg.getType())) {
                                        Iterator entries = any.iterator();
                                        while (entries.hasNext()) {
                                            Object entry = entries.next();
                                            // Only MUC user elements are examined; status and
                                            // other payloads are skipped.
                                            if (entry instanceof Clientstatus || !(entry instanceof MucUserx)) {
                                                continue;
                                            }
                                            MucUserx userx = (MucUserx) entry;
                                            boolean handled = false;
                                            for (Object item : userx.getDeclineOrDestroyOrInvite()) {
                                                if (item instanceof MucUserstatus) {
                                                    // Status code 201 means the room was just created;
                                                    // other status codes are skipped.
                                                    if (((MucUserstatus) item).getCode() != 201) {
                                                        continue;
                                                    }
                                                    // a new room was created: accept the default configuration
                                                    ic.setCreating(false);
                                                    Clientiq iq = JabberSessionFactory.factory.createClientiq();
                                                    iq.setId(IdUtil.nextId());
                                                    // The owner query is registered as a pending request
                                                    // with a fresh ArgHolder, so its reply is taken by
                                                    // handleBind instead of being treated as a push.
                                                    jmd.addPendingRequest(iq.getId(), new ArgHolder());
                                                    iq.setFrom(context.getContactSession().getJid());
                                                    iq.setTo(fromJid);
                                                    iq.setType("set");
                                                    MucOwnerquery ownerquery = JabberSessionFactory.factory.createMucOwnerquery();
                                                    iq.setAny(ownerquery);
                                                    Datax datax = JabberSessionFactory.factory.createDatax();
                                                    ownerquery.setX(datax);
                                                    datax.setType("submit");
                                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                                    context.getMarshaller().marshal(iq, os);
                                                    context.getConnection().write(os.toByteArray());
                                                    // Invitations are sent only after the configuration
                                                    // submit is written, using the invitees and inviter
                                                    // saved when the conversation was opened.
                                                    context.sendInvitations(fromJid, ic.getInvitees(), ic.getInviter());
                                                    handled = true;
                                                } else {
                                                    if (!(item instanceof MucUserdestroy)) {
                                                        continue;
                                                    }
                                                    r.sendParticipantLeft(ic.getConversationId(), context.getContactSession().getJid());
                                                    handled = true;
                                                }
                                                // The first created-room status or destroy notice
                                                // ends the scan of that element's items.
                                                break;
                                            }
                                            if (!handled) {
                                                // Without a status or destroy item, an unavailable
                                                // presence means the occupant left and any other
                                                // presence means the occupant joined under the
                                                // nickname after the last separator.
                                                if ("unavailable".equals(msg.getType())) {
                                                    r.sendParticipantLeft(ic.getConversationId(), msg.getFrom());
                                                    continue;
                                                }
                                                String nickname = from.substring(from.lastIndexOf(47) + 1);
                                                r.sendConferenceEvent(0, null, ic.getConversationId(), from, nickname);
                                            }
                                        }
                                    } else {
                                        Iterator entries = any.iterator();
                                        while (entries.hasNext()) {
                                            Object entry = entries.next();
                                            if (entry instanceof Clienterror) {
                                                Clienterror error = (Clienterror) entry;
                                                StringBuffer buffer2 = new StringBuffer("jabber server returned error ");
                                                buffer2.append(error.getCode());
                                                buffer2.append(" on presence from ");
                                                buffer2.append(msg.getFrom() != null ? msg.getFrom() : null);
                                                buffer2.append(" to ");
                                                buffer2.append(msg.getTo() != null ? msg.getTo() : null);
                                                context.log(2, buffer2.toString());
                                            }
                                        }
                                        // If the room failed while invitations were still pending,
                                        // the first invitee is reported with event 100.
                                        if (ic.isInvitationPending()) {
                                            r.sendConferenceEvent(100, null, ic.getConversationId(), ic.getInvitees()[0], null);
                                        }
                                    }
                                } else if ("subscribe".equals(msg.getType())) {
                                    // Requests arriving before the roster is ready are queued;
                                    // publishPresence forwards them after login.
                                    if (jmd.isRosterReady()) {
                                        r.sendSubscriptionRequest(fromJid, (String) null);
                                    } else {
                                        context.addPendingSubscription(fromJid);
                                    }
                                } else if ("error".equals(msg.getType())) {
                                    // A presence error from a contact is reported to the device as
                                    // a failed add for that JID.
                                    r.sendContactAddResult(100, null, null, null, fromJid, null, null, null, 0);
                                } else if ("unavailable".equals(msg.getType()) || msg.getType() == null) {
                                    // Only unavailable or typeless presence changes availability;
                                    // other types are not acted on here.
                                    String show = null;
                                    String status = null;
                                    byte priority = 0;
                                    Iterator entries = any.iterator();
                                    while (entries.hasNext()) {
                                        Object entry = entries.next();
                                        if (entry instanceof Clientstatus) {
                                            status = ((Clientstatus) entry).getValue();
                                        } else if (entry instanceof Clientshow) {
                                            show = ((Clientshow) entry).getValue();
                                        } else if (entry instanceof Clientpriority) {
                                            priority = ((Clientpriority) entry).getValue();
                                        } else if (entry instanceof Capsc) {
                                            Capsc capsc = (Capsc) entry;
                                            StringBuffer buffer = new StringBuffer("caps for ").append(fromJid).append(": node = ").append(capsc.getNode()).append(" ver = ").append(capsc.getVer());
                                            if (capsc.getExt() != null) {
                                                buffer.append(" ext = ");
                                                for (Object ext : capsc.getExt()) {
                                                    buffer.append(ext).append(',');
                                                    if ("http://www.google.com/xmpp/client/caps#voice-v1".equals(capsc.getNode() + "#" + ext)) {
                                                        context.log(100, from + " supports voice chats");
                                                    }
                                                }
                                                // Removes the comma left after the last ext value.
                                                buffer.setLength(buffer.length() - 1);
                                            }
                                            context.log(100, buffer.toString());
                                        }
                                    }
                                    // An unavailable presence overrides any show value, so
                                    // applyPresence removes the resource.
                                    if ("unavailable".equals(msg.getType())) {
                                        show = "unavailable";
                                    }
                                    // Presence from an unknown JID creates a contact through the
                                    // session before the filter below.
                                    RosterItem item = jmd.getContact(fromJid);
                                    if (item == null) {
                                        item = context.createContact(fromJid);
                                    }
                                    // Presence is ignored for contacts in state 5 or 4, or whose
                                    // subscription is UNSUBSCRIBED or PENDING.
                                    if (!(item.getState() == 5 || item.getState() == 4 || item.getSubscription() == RosterItem.Subscription.UNSUBSCRIBED || item.getSubscription() == RosterItem.Subscription.PENDING)) {
                                        applyPresence(item, show, status, getResource(from), priority);
                                        context.updateContact(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (JAXBException e) {
            ProxyLog.log(2, e);
            return false;
        } catch (ServerException e2) {
            ProxyLog.log(2, e2);
            return false;
        } catch (IOException e3) {
            ProxyLog.log(2, e3);
            return false;
        }
    }

    /**
     * Updates one resource of a contact and then the contact's overall presence from its best
     * remaining resource.
     */
    public void applyPresence(RosterItem ri, String type, String status, String resource, byte priority) {
        if ("unavailable".equals(type)) {
            ri.removeResource(resource);
            ri.setActiveResource(null);
        } else {
            ConnectionState cs = new ConnectionState();
            cs.setAvailable(true);
            // Show mapping: empty, null or chat is 1, dnd is 2, away or xa is 3; any other value
            // leaves the state's show at its default.
            if (type == null || "".equals(type) || "chat".equals(type)) {
                cs.setShow(1);
            } else if ("dnd".equals(type)) {
                cs.setShow(2);
            } else if ("away".equals(type) || "xa".equals(type)) {
                cs.setShow(3);
            }
            cs.setStatus(status);
            cs.setPriority(priority);
            ri.putResource(resource, cs);
        }
        // When no resources remain, the contact becomes unavailable with show 0, keeping the
        // status text from this presence.
        if (!applyBestPresence(ri)) {
            ri.setAvailable(false);
            ri.setShow(0);
            ri.setStatusText(status);
        }
    }

    /**
     * Copies the best resource's availability, show and status onto the contact, returning false
     * when there are no resources.
     */
    public boolean applyBestPresence(RosterItem item) {
        if (item.getResources() != null) {
            ConnectionState best = null;
            Iterator i = item.getResources().values().iterator();
            // Selection: higher priority wins; on a tie, a later resource wins unless it is away
            // (show 3). Example: A(5, away) then B(5, show 1) picks B, and a later C(5, show 2)
            // replaces B.
            while (i.hasNext()) {
                ConnectionState curr = (ConnectionState) i.next();
                if (best == null) {
                    best = curr;
                } else if (curr.getPriority() > best.getPriority() || (curr.getPriority() == best.getPriority() && curr.getShow() != 3)) {
                    best = curr;
                }
            }
            if (best != null) {
                item.setAvailable(best.isAvailable());
                item.setShow(best.getShow());
                item.setStatusText(best.getStatus());
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a full roster reply into a new folder map that replaces the session's groups; contacts
     * not in the reply drop out of every group.
     */
    @Override
    public void applyRoster(ImRequestSender r, ContactSession session, Rosterquery query) throws ServerException {
        List items = query.getItem();
        HashMap folders = new HashMap();
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext()) {
            Rosteritem item = (Rosteritem) iterator.next();
            String sub = item.getSubscription();
            // Items being removed are skipped; "to" and "both" are always kept, other
            // subscriptions only when sendUnsubscribed is set.
            if (!"remove".equals(sub) && (sendUnsubscribed || "to".equals(sub) || "both".equals(sub))) {
                String name = null;
                String jid = item.getJid();
                String value = item.getName();
                // Items with an empty JID are skipped entirely.
                if (jid.length() > 0) {
                    context.addKnownJid(jid);
                    // Existing RosterItem objects are reused, so state kept on them carries over
                    // into the new groups.
                    RosterItem contact = session.getContact(jid);
                    if (contact == null) {
                        contact = new RosterItem(jid, value);
                    } else {
                        contact.setName(value);
                    }
                    ListIterator groups = item.getGroup().listIterator();
                    while (groups.hasNext()) {
                        name = (String) groups.next();
                        putInGroup(folders, contact, name);
                    }
                    // An item with no groups is filed under "Unfiled".
                    if (name == null) {
                        putInGroup(folders, contact, "Unfiled");
                    }
                    // Availability is reset; presence stanzas after login fill it in again.
                    contact.setAvailable(false);
                    contact.setShow(0);
                    // A pending outgoing request takes precedence over the subscription value;
                    // "none" and "from" count as unsubscribed, everything else as subscribed.
                    if ("subscribe".equals(item.getAsk())) {
                        contact.setSubscription(RosterItem.Subscription.PENDING);
                    } else if ("none".equals(sub) || "from".equals(sub)) {
                        contact.setSubscription(RosterItem.Subscription.UNSUBSCRIBED);
                    } else {
                        contact.setSubscription(RosterItem.Subscription.SUBSCRIBED);
                    }
                }
            }
        }
        // Groups are replaced only after every item is processed.
        session.setGroups(folders);
    }

    /**
     * Applies a roster push incrementally, reporting every group addition, membership change,
     * rename and removal to the device.
     */
    public void applyRosterUpdate(ImRequestSender r, ContactSession session, Rosterquery query) throws ServerException {
        List items = query.getItem();
        Map oldFolders = session.getGroups();
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext()) {
            Rosteritem item = (Rosteritem) iterator.next();
            String sub = item.getSubscription();
            String name = null;
            String jid = item.getJid();
            // The removal test is the inverse of applyRoster's inclusion filter, so a contact
            // whose subscription drops below the threshold is removed just as an explicit removal
            // is.
            if ("remove".equals(sub) || (!sendUnsubscribed && !"to".equals(sub) && !"both".equals(sub))) {
                if (jid.length() > 0) {
                    RosterItem contact = session.getContact(jid);
                    if (contact != null) {
                        // Removal is attempted in every existing group; removeContactFromGroup
                        // does nothing where the contact is not a member.
                        for (String folderId : (Set<String>) oldFolders.keySet()) {
                            removeContactFromGroup(session, r, contact, jid, folderId);
                        }
                    }
                }
            } else {
                // A new contact starts offline; for an existing one, a missing name keeps the
                // stored name or falls back to the JID, and a different name sets the flag that
                // triggers a rename report.
                String value = item.getName();
                if (jid.length() > 0) {
                    context.addKnownJid(jid);
                    RosterItem contact = session.getContact(jid);
                    if (contact == null) {
                        contact = new RosterItem(jid, value);
                        contact.setShow(0);
                        contact.setAvailable(false);
                    } else if (value == null) {
                        if (contact.getName() == null) {
                            contact.setName(jid);
                        }
                    } else if (!value.equals(contact.getName())) {
                        contact.setName(value);
                        contact.setNameChanged(true);
                    }
                    // Records the groups listed in this push so memberships not listed can be
                    // removed afterwards.
                    Set<String> currGroups = new HashSet(item.getGroup().size());
                    // A groupless item is given "Unfiled" in the received list itself, matching
                    // applyRoster's default.
                    if (item.getGroup().size() == 0) {
                        item.getGroup().add("Unfiled");
                    }
                    ListIterator groups = item.getGroup().listIterator();
                    while (groups.hasNext()) {
                        name = (String) groups.next();
                        addContactToGroup(session, r, contact, jid, name);
                        currGroups.add(name);
                    }
                    // Any group the contact is still in but that the push no longer lists is left,
                    // with a removal report.
                    Iterator folders = session.getGroups().values().iterator();
                    while (folders.hasNext()) {
                        GroupRecord folder = (GroupRecord) folders.next();
                        String groupId = folder.getName();
                        if (session.isInGroup(jid, groupId) && !currGroups.contains(groupId)) {
                            removeContactFromGroup(session, r, contact, jid, groupId);
                        }
                    }
                    // Same subscription rules as applyRoster.
                    if ("subscribe".equals(item.getAsk())) {
                        contact.setSubscription(RosterItem.Subscription.PENDING);
                    } else if ("none".equals(sub) || "from".equals(sub)) {
                        contact.setSubscription(RosterItem.Subscription.UNSUBSCRIBED);
                    } else {
                        contact.setSubscription(RosterItem.Subscription.SUBSCRIBED);
                    }
                    // The contact is pushed to the session after its groups and subscription are
                    // settled.
                    context.updateContact(contact);
                }
            }
        }
    }

    /**
     * Adds a contact to a group, announcing a group not yet known, and reports the add or a
     * pending rename to the device.
     */
    public void addContactToGroup(ContactSession session, ImRequestSender r, RosterItem contact, String jidBare, String groupId) throws ServerException {
        // The group-add report is sent before the contact is added, and its etag is computed
        // before the membership changes.
        if (!session.getGroups().containsKey(groupId)) {
            r.sendGroupAddResult(0, null, context.computeEtag(context.getContactList()), groupId, groupId);
        }
        // The add report's etag is computed after addToGroup runs, so it reflects the new
        // membership.
        if (!session.isInGroup(jidBare, groupId)) {
            session.addToGroup(contact, groupId);
            r.sendContactAddResult(0, null, context.computeEtag(context.getContactList()), contact.getName(), jidBare, jidBare, null, groupId, 0);
        } else if (contact.isNameChanged()) {
            // A rename is reported only for a group the contact was already in; clearing the flag
            // means one rename report per push even across several groups.
            String idOrHash = context.computeEtag(context.getContactList());
            r.sendContactRenameResult(0, null, jidBare, contact.getName(), idOrHash);
            contact.setNameChanged(false);
        }
    }

    /**
     * Removes a member from a group and reports it with an etag computed after the removal; a
     * non-member is a no-op with no report.
     */
    public void removeContactFromGroup(ContactSession session, ImRequestSender r, RosterItem contact, String jidBare, String groupId) throws ServerException {
        if (session.isInGroup(jidBare, groupId)) {
            GroupRecord folder = (GroupRecord) session.getGroups().get(groupId);
            folder.removeContact(contact);
            r.sendGroupRemoveResult(0, null, context.computeEtag(context.getContactList()), jidBare, null, folder.getName());
        }
    }

    @Override
    public String normalizeText(String text) {
        return null;
    }

    /**
     * Cuts the resource off a JID, e.g. "user@host/res" gives "user@host". A null, a JID without
     * '/', or one starting with '/' is returned unchanged.
     */
    @Override
    public String toBareJid(String jidFullOrBare) {
        if (jidFullOrBare != null) {
            int i = jidFullOrBare.indexOf("/");
            if (i > 0) {
                return jidFullOrBare.substring(0, i);
            }
        }
        return jidFullOrBare;
    }

    /**
     * Returns the text after the first '/', e.g. "user@host/res" gives "res"; null when there is
     * no resource or the input is null.
     */
    public String getResource(String jid) {
        if (jid != null) {
            int i = jid.indexOf("/");
            if (i > 0) {
                return jid.substring(i + 1);
            }
        }
        return null;
    }

    /**
     * Returns the local part of a JID: the resource is dropped, then everything from '@' on, e.g.
     * "user@host/ICS" gives "user".
     */
    @Override
    public String extractResource(String jid) {
        String jidBare = toBareJid(jid);
        // Without an '@' after position 0, the bare JID is returned as is.
        int ai = jidBare.indexOf('@');
        if (ai > 0) {
            jidBare = jidBare.substring(0, ai);
        }
        return jidBare;
    }

    @Override
    public String resolveAddress(String s, String s1) {
        return null;
    }

    @Override
    public String getServerName() {
        return "Unfiled";
    }

    /**
     * Ignores the address and always returns the session's single contact session.
     */
    @Override
    public ContactSession findSession(String address) {
        return context.getContactSession();
    }
}
