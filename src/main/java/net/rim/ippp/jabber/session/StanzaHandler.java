/*
 * Parses one inbound XMPP stanza from raw bytes and turns it into changes on the session Contact
 * it is addressed to, plus calls on that session's MessageSender. run unmarshals the bytes and
 * offers the object to the message, iq, presence, stream-open and stream-error handlers in that
 * order, stopping at the first that claims it. Replies to earlier requests are matched by stanza
 * id against the session's requests map, and the stored sequenceNumber selects the follow-up. For
 * example, a login reply sends privacy and roster queries tagged 3 and 2, so their answers reach
 * cases 3 and 2. Subclasses supply JID splitting, group-name and nickname parsing, and how a
 * status text changes a contact.
 */
package net.rim.ippp.jabber.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs.LcsConnection;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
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
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Streamserror;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.protocol.jabber.StreamstextType;

/**
 * Each instance handles one stanza: the byte array given to the constructor is parsed when run is
 * called.
 */
public abstract class StanzaHandler implements Runnable {

    private byte[] bytes;

    public StanzaHandler(byte[] aArray) {
        bytes = aArray;
    }

    public void run() {
        try {
            Unmarshaller aUnmarshaller = JabberSessionFactory.createUnmarshaller();
            // Validation is switched on before parsing. A parse or validation failure surfaces as
            // JAXBException, which the catch below logs, and the stanza is dropped before reaching
            // any handler.
            aUnmarshaller.setValidating(true);

            Object aStanza = aUnmarshaller.unmarshal(new ByteArrayInputStream(bytes));

            // Each handler first checks the object's type and returns false when it is not its
            // kind, so at most one handler acts. A handler that catches an exception also returns
            // false, which only passes the stanza to handlers whose type checks then fail.
            if (handleMessage(aStanza)) {
                return;
            }
            else if (handleIq(aStanza)) {
                return;
            }
            else if (handlePresence(aStanza)) {
                return;
            }
            else if (handleStreamOpen(aStanza)) {
                return;
            }
            else if (handleStreamError(aStanza)) {
                return;
            }
        }
        catch (JAXBException aException) {
            // The failure is logged at level 2 and nothing else happens for this stanza.
            LogUtil.logException(2, aException);
        }
    }

    /**
     * Applies one presence status text to a contact. It is called for each status element of a
     * non-conference presence, before the dirty check decides whether the contact is pushed.
     */
    public abstract void onContactUpdate(Contact aContact, String aText);

    /**
     * Maps a roster group text to the key used by addToGroup and removeFromGroup for unsolicited
     * roster pushes; applyRosterQuery does not call it.
     */
    public abstract String parseGroupName(String aText);

    private boolean handleStreamOpen(Object aStanza) {
        if (aStanza instanceof Streamsstream) {
            String aJid = ((Streamsstream) aStanza).getTo();

            if (aJid != null) {
                Contact aContact = JabberSessionFactory.getInstance().getSessionByJid(aJid);

                if (aContact != null) {
                    JabberSession aSession = aContact.getSession();

                    // The session is restarted only when it is an LcsConnection, and reset runs
                    // before start. Any stream-open stanza is claimed, even when no session
                    // matches.
                    if (aSession instanceof LcsConnection) {
                        aSession.stateMachine.reset();
                        aSession.stateMachine.start();
                    }
                }
            }

            return true;
        }

        return false;
    }

    private boolean handleStreamError(Object aStanza) {
        try {
            if (aStanza instanceof Streamserror) {
                Streamserror aError = (Streamserror) aStanza;
                // 300 is the fallback code, kept when no condition or known reason text matches.
                int aCode = 300;
                boolean isLcs = false;

                StreamstextType aType = aError.getText();

                // Without a text element there is no JID to route by, so the error is claimed and
                // ignored.
                if (aType == null) {
                    return true;
                }

                String anError = aType.getValue();

                // Either timeout condition takes the branch below, which reports code 303 and
                // sends "Timeout" to the session; every other condition goes through the code
                // lookup.
                if (aError.getTimeoutCondition() != null) {
                    aCode = 312;
                    isLcs = true;
                }
                else if (aError.getAlternateTimeoutCondition() != null) {
                    aCode = 313;
                    isLcs = true;
                }

                if (!isLcs) {
                    String aJid = null;

                    // Failure and refusal conditions carry the bare JID as their text and map to
                    // codes 100 and 103.
                    if (aError.getFailureCondition() != null) {
                        aCode = 100;
                        aJid = anError;
                    }
                    else if (aError.getRefusalCondition() != null) {
                        aCode = 103;
                        aJid = anError;
                    }
                    else {
                        // Otherwise the text is read as a JID and a reason split at the first
                        // colon. For "u:dns fail" the JID is "u" and the code is 302. An unlisted
                        // reason keeps 300, and text with no colon leaves aJid null, so nothing is
                        // sent.
                        int aPos = anError.indexOf(':');

                        if (aPos != -1) {
                            aJid = anError.substring(0, aPos);
                            String aText = anError.substring(aPos + 1);

                            if ("invalid certificate".equals(aText)) {
                                aCode = 314;
                            }
                            else if ("dns fail".equals(aText)) {
                                aCode = 302;
                            }
                            else if ("tcp fail".equals(aText)) {
                                aCode = 315;
                            }
                            else if ("tls fail".equals(aText)) {
                                aCode = 316;
                            }
                            else if ("time skew".equals(aText)) {
                                aCode = 317;
                            }
                            else if ("unknown".equals(aText)) {
                                aCode = 300;
                            }
                        }
                    }

                    if (aJid != null) {
                        Contact aContact =
                                JabberSessionFactory.getInstance().getSessionByJid(aJid);

                        if (aContact != null) {
                            MessageSender aListener = aContact.getListener();

                            if (aListener != null) {
                                // Only the code is passed on; the other three arguments are null.
                                aListener.sendQuiet(aCode, null, null, null);
                            }

                            // When no session matches the JID, control reaches the return true
                            // after this branch, so the stanza is still claimed.
                            return true;
                        }
                    }
                }
                else {
                    // In the timeout branch the error text itself is the session JID.
                    String aJid = anError;

                    if (aJid != null) {
                        Contact aContact =
                                JabberSessionFactory.getInstance().getSessionByJid(aJid);

                        if (aContact != null) {
                            MessageSender aListener = aContact.getListener();

                            if (aListener != null) {
                                // The listener gets code 303 first, and then the session's
                                // JabberSession is told "Timeout" through sendText.
                                aListener.sendCode(303, null);

                                Contact aSession =
                                        JabberSessionFactory.getInstance().getSessionByJid(aJid);

                                if (aSession != null) {
                                    aSession.getSession().sendText("Timeout");
                                }
                            }
                        }
                    }

                    return true;
                }
                return true;
            } else
                return false;
        } catch (ServerException aException) {
            LogUtil.logException(2, aException);
        }

        return false;
    }

    private boolean handleIq(Object aStanza) {
        try {
            if (aStanza instanceof Clientiq) {
                Clientiq aMessage = (Clientiq) aStanza;
                // The iq id is the key into the session's requests map. The to address is split so
                // its user part selects the session Contact and its domain part becomes the
                // display name set on login.
                String aSequence = aMessage.getId();
                String aJid = aMessage.getTo();
                String aContactJid = getUserPart(aJid);
                String aUser = getDomainPart(aJid);

                Object aContent = aMessage.getContent();
                if (aContactJid != null) {
                    Contact aContact =
                            JabberSessionFactory.getInstance().getSessionByJid(aContactJid);

                    if (aContact != null) {
                        // Locking the session Contact serialises this work with handlePresence and
                        // handleMessage, which take the same lock while reading and changing
                        // requests, groups and presence fields.
                        synchronized (aContact) {
                            MessageSender aListener = aContact.getListener();

                            if (aListener != null) {
                                ExchangeInfo aExchange =
                                        aContact.getRequest(aSequence);

                                // A matched id means this is a reply to an earlier request, and
                                // the stored sequenceNumber chooses the follow-up below. Numbers
                                // without a case, such as 6, do nothing.
                                if (aExchange != null) {
                                    int aCode = aExchange.sequenceNumber;

                                    JabberSession aSession = aContact.getSession();

                                    switch (aCode) {
                                        case 1:
                                            // Only an empty result counts as the login
                                            // acknowledgement; a reply with content under this id
                                            // is ignored.
                                            if (aContent == null) {
                                                // Login acknowledged: request privacy list and roster

                                                aContact.setName(aUser);
                                                // The three setters raise dirty only on a change.
                                                // The session is reported to the listener with code
                                                // 0 and the display name before any roster traffic.
                                                aContact.setAvailable(true);
                                                aContact.setShow(1);
                                                aContact.setStatus("Online");

                                                aListener.sendQuiet(0, "", aUser, null);

                                                Privacyquery aPrivacyQuery =
                                                        JabberSessionFactory.objectFactory.createPrivacyquery();
                                                Clientiq aPrivacyIq =
                                                        JabberSessionFactory.objectFactory.createClientiq();
                                                // The new id is stored with sequenceNumber 3, so the
                                                // privacy reply is routed to case 3 and
                                                // applyPrivacyQuery.
                                                String anId = DigestUtil.currentTimeStamp();
                                                aPrivacyIq.setId(anId);
                                                aPrivacyIq.setFrom(aContactJid);
                                                aPrivacyIq.setType("get");
                                                aPrivacyIq.setContent(aPrivacyQuery);

                                                ExchangeInfo anInfo = new ExchangeInfo();
                                                anInfo.sequenceNumber = 3;
                                                aContact.putRequest(anId, anInfo);

                                                ByteArrayOutputStream aPrivacyStream =
                                                        new ByteArrayOutputStream();
                                                Marshaller aPrivacyMarshaller =
                                                        JabberSessionFactory.createMarshaller();
                                                aPrivacyMarshaller.marshal(aPrivacyIq,
                                                                           aPrivacyStream);

                                                // A null transport skips the send, but the request
                                                // stays registered.
                                                MessageChannel aChannel = aSession.getTransport();
                                                if (aChannel != null) {
                                                    aChannel.sendBytes(aPrivacyStream.toByteArray());
                                                }

                                                // Pauses 100 ms between the privacy and roster
                                                // requests; an interrupt only shortens the pause.
                                                // Both ids come from currentTimeStamp, and the
                                                // requests map keeps one entry per id, so equal ids
                                                // would leave only the roster entry.
                                                try {
                                                    Thread.sleep(100L);
                                                } catch (InterruptedException aException) {
                                                }

                                                Rosterquery aRosterQuery =
                                                        JabberSessionFactory.objectFactory.createRosterquery();
                                                Clientiq aRosterIq =
                                                        JabberSessionFactory.objectFactory.createClientiq();
                                                String aRosterId = DigestUtil.currentTimeStamp();
                                                aRosterIq.setId(aRosterId);
                                                aRosterIq.setFrom(aContactJid);
                                                aRosterIq.setType("get");
                                                aRosterIq.setContent(aRosterQuery);

                                                ExchangeInfo aRosterExchange = new ExchangeInfo();
                                                // Tag 2 routes the roster reply to case 2, which
                                                // rebuilds the groups through applyRosterQuery. The
                                                // privacy marshaller is reused to encode this second
                                                // stanza.
                                                aRosterExchange.sequenceNumber = 2;
                                                aContact.putRequest(aRosterId, aRosterExchange);

                                                ByteArrayOutputStream aRosterStream =
                                                        new ByteArrayOutputStream();
                                                aPrivacyMarshaller.marshal(aRosterIq,
                                                                           aRosterStream);

                                                if (aChannel != null) {
                                                    aChannel.sendBytes(aRosterStream.toByteArray());
                                                }
                                            }
                                            break;
                                        case 2:
                                            // Store User Roster

                                            if (aContent instanceof Rosterquery) {
                                                applyRosterQuery(aListener, aContact,
                                                                 (Rosterquery) aContent);
                                            }

                                            break;
                                        case 3:
                                            // Store Privacy List

                                            if (aContent instanceof Privacyquery) {
                                                applyPrivacyQuery(aListener, aContact,
                                                                  (Privacyquery) aContent);
                                            }

                                            break;
                                        case 4:
                                            // Send a subscription request for the contact

                                            Clientpresence aPresence =
                                                    JabberSessionFactory.objectFactory.createClientpresence();
                                            // The subscribe presence reuses this iq's id, so a
                                            // presence error answering it finds the same
                                            // ExchangeInfo in handlePresence, where case 4 reports
                                            // code 100.
                                            aPresence.setType("subscribe");
                                            aPresence.setTo(aExchange.fromAddress);
                                            aPresence.setFrom(aContactJid);
                                            aPresence.setId(aSequence);

                                            ByteArrayOutputStream aPresenceStream =
                                                    new ByteArrayOutputStream();
                                            Marshaller aPresenceMarshaller =
                                                    JabberSessionFactory.createMarshaller();
                                            aPresenceMarshaller.marshal(aPresence, aPresenceStream);

                                            MessageChannel aChannel = aSession.getTransport();
                                            if (aChannel != null) {
                                                aChannel.sendBytes(aPresenceStream.toByteArray());
                                            }

                                            break;
                                        case 5:
                                            // Forwards the stored addresses and body to the
                                            // session as a folder update followed by a contact
                                            // update; nothing happens when the Contact has no
                                            // JabberSession.
                                            if (aSession != null) {
                                                aSession.sendFolderUpdate(aExchange.fromAddress, null,
                                                                          aExchange.toAddress);
                                                aSession.sendContactUpdate(aExchange.fromAddress, null,
                                                                           aExchange.body, null);
                                            }
                                            break;
                                        case 7:
                                            // Boolean.valueOf gives true only for "true" in any
                                            // letter case; a null or any other toAddress gives
                                            // false.
                                            aListener.sendFlagged(0, null, null,
                                                                  aExchange.fromAddress,
                                                                  Boolean.valueOf(aExchange.
                                                    toAddress).booleanValue());

                                            break;
                                        case 8:
                                            // The stored fromAddress fills both of the last two
                                            // fields.
                                            aListener.sendFiveFields(0, null, null,
                                                                     aExchange.fromAddress,
                                                                     aExchange.fromAddress);
                                            break;
                                        case 9:
                                            aListener.sendSixAlt(0, null, null, null,
                                                                 aExchange.fromAddress,
                                                                 aExchange.toAddress);
                                            break;
                                        case 10:
                                            aListener.sendVariant(0, null, null, null,
                                                                  aExchange.fromAddress);
                                            break;
                                    }
                                }
                                else {
                                    // Unsolicited roster update

                                    if (aContent instanceof Rosterquery) {
                                        // Without a matching request the iq is a server push. A
                                        // roster push is handled item by item here, and a privacy
                                        // push goes to applyPrivacyQuery.
                                        Rosterquery aRoster = (Rosterquery) aContent;
                                        ListIterator anIter = aRoster.getItems().listIterator();

                                        while (anIter.hasNext()) {
                                            Rosteritem aRosterItem = (Rosteritem) anIter.next();
                                            String aRosterJid = aRosterItem.getJid();
                                            String aRosterName = aRosterItem.getName();
                                            List aRosterGroups = aRosterItem.getGroups();
                                            String aRosterSubscription = aRosterItem.getSubscription();
                                            // The contact is looked up before the subscription is
                                            // examined, so for "remove" it can be null when no
                                            // group holds the JID.
                                            Contact aUpdate = aContact.findContact(aRosterJid);

                                            // An item with no subscription attribute makes the
                                            // whole query a full roster: applyRosterQuery replaces
                                            // every group and the loop stops, so later items are
                                            // not processed on their own.
                                            if (aRosterSubscription == null) {
                                                applyRosterQuery(aListener, aContact, aRoster);
                                                break;
                                            }
                                            else {
                                                // "none", and any value other than "to" or "remove",
                                                // leaves the roster unchanged and sends nothing.
                                                if ("none".equals(aRosterSubscription)) {
                                                    // No subscription: nothing to do
                                                }
                                                else if ("to".equals(aRosterSubscription)) {
                                                    if (aUpdate == null) {
                                                        aUpdate = new Contact(aRosterJid, aRosterName);
                                                    }
                                                    else {
                                                        aUpdate.setName(aRosterName);
                                                    }

                                                    // Only the first listed group counts. An item with
                                                    // no group gives a null key, which addToGroup
                                                    // ignores, yet the listener is still told about the
                                                    // contact with a null group.
                                                    String aGroupKey =
                                                            (aRosterGroups.size() == 0) ? null :
                                                            parseGroupName((String) aRosterGroups.get(0));
                                                    aContact.addToGroup(aUpdate, aGroupKey);

                                                    aListener.sendEightFields(0, null, null,
                                                                              aUpdate.getName(),
                                                                              aRosterJid, null, null,
                                                            aGroupKey);
                                                }
                                                else if ("remove".equals(aRosterSubscription)) {
                                                    // Removal uses the same first-group rule. With a
                                                    // null key or an unknown group nothing is removed,
                                                    // but sendSix is still called.
                                                    String aGroupKey =
                                                            (aRosterGroups.size() == 0) ? null :
                                                            parseGroupName((String) aRosterGroups.get(0));
                                                    aContact.removeFromGroup(aUpdate, aGroupKey);

                                                    aListener.sendSix(0, null, null, aRosterJid, null,
                                                                      aGroupKey);
                                                }
                                            }
                                        }
                                    }

                                    // Unsolicited privacy list update

                                    else if (aContent instanceof Privacyquery) {
                                        applyPrivacyQuery(aListener, aContact,
                                                          (Privacyquery) aContent);
                                    }
                                }
                            }
                        }
                    }
                }

                // Any iq is claimed once parsed, even when no session or listener matches; only a
                // caught exception below returns false.
                return true;
            }
            else {
                return false;
            }
        } catch (JAXBException aException) {
            LogUtil.logException(2, aException);
        } catch (ServerException aException) {
            LogUtil.logException(2, aException);
        } catch (IOException aException) {
            LogUtil.logException(2, aException);
        }

        return false;
    }

    private void pushRoster(MessageSender aSender, Contact aContact) throws ServerException {
        // Sends every group of the session in one array before any per-contact presence.
        aSender.sendArray(null, (ValueGroup[]) aContact.getGroups().values().
                                toArray(new ValueGroup[0]));

        // Thread.yield and a 500 ms sleep separate the group list from the per-contact updates; an
        // interrupt only cuts the wait short.
        try {
            Thread.yield();
            Thread.sleep(500L);
        } catch (InterruptedException aException) {
        }

        // getAllContacts merges all groups, so a contact object stored in several groups is sent
        // once, with the third argument fixed to false.
        for (Object aItem : aContact.getAllContacts()) {
            Contact aUpdate = (Contact) aItem;
            aSender.sendMixed(aUpdate.getValue(), aUpdate.isAvailable(), false, aUpdate.getShow(),
                              aUpdate.getStatus());
        }
    }

    private void applyRosterQuery(MessageSender aSender, Contact aContact,
                                  Rosterquery aQuery) throws ServerException {
        List aRosterItems = aQuery.getItems();
        // Builds a fresh group map instead of editing the current one. Existing Contact objects
        // are found through findContact before setGroups swaps the map, so their presence state
        // carries into the new groups.
        Map aGroups = new HashMap();

        for (ListIterator anIter = aRosterItems.listIterator(); anIter.hasNext(); ) {
            Rosteritem aRosterItem = (Rosteritem) anIter.next();

            String aRosterJid = aRosterItem.getJid();
            Contact aUpdate = null;
            String aRosterName = aRosterItem.getName();

            // An item with an empty JID creates no contact, but its groups are still created below
            // and stay empty.
            if (aRosterJid.length() > 0) {
                aUpdate = aContact.findContact(aRosterJid);
                if (aUpdate == null) {
                    aUpdate = new Contact(aRosterJid, aRosterName);
                }
                else {
                    aUpdate.setName(aRosterName);
                }
            }

            for (ListIterator anGroupIter = aRosterItem.getGroups().listIterator();
                         anGroupIter.hasNext(); ) {
                String aGroupKey = (String) anGroupIter.next();
                // The group name "~" is stored as "All Contacts", the same key handlePresence uses
                // for unknown senders.
                if (aGroupKey.equals("~")) {
                    aGroupKey = "All Contacts";
                }

                ValueGroup aFolder = null;

                if (aGroups.containsKey(aGroupKey)) {
                    aFolder = (ValueGroup) aGroups.get(aGroupKey);
                }
                else {
                    aFolder = new ContactRegistry(aGroupKey);
                    aGroups.put(aGroupKey, aFolder);
                }

                // A contact is added to each of its listed groups. An item with no groups ends up
                // in none and is left out of the pushed roster.
                if (aUpdate != null) {
                    aFolder.accepts(aUpdate);
                }
            }
        }

        // The new map replaces the old one in a single call before the push, so pushRoster sends
        // exactly the groups from this query.
        aContact.setGroups(aGroups);
        pushRoster(aSender, aContact);
    }

    private void applyPrivacyQuery(MessageSender aSender, Contact aContact,
                                   Privacyquery aQuery) throws ServerException {
        // Every item in every list is applied; lists are not told apart by name.
        for (ListIterator anIter = aQuery.getLists().listIterator(); anIter.hasNext(); ) {
            Privacylist aPrivacyList = (Privacylist) anIter.next();
            for (ListIterator anItemIter = aPrivacyList.getItems().listIterator();
                         anItemIter.hasNext(); ) {
                Privacyitem aPrivacyItem = (Privacyitem) anItemIter.next();
                String aPrivacyJid = aPrivacyItem.getValue();
                // The item value is split with the same helpers as iq addresses: the user part is
                // the lookup key and the domain part is the display name.
                String aContactJid = getUserPart(aPrivacyJid);
                String aUser = getDomainPart(aPrivacyJid);

                // Items whose user part is empty are skipped.
                if (aContactJid.length() > 0) {
                    Contact aUpdate = aContact.findContact(aContactJid);

                    if (aUpdate == null) {
                        aUpdate = new Contact(aContactJid, aUser);
                    }
                    else {
                        aUpdate.setName(aUser);
                    }

                    // Only the action "deny" marks the contact blocked; any other action,
                    // including null, clears the flag. Dirty is raised only on a change.
                    aUpdate.setBlocked("deny".equals(aPrivacyItem.getAction()));
                }
            }
        }

        // The roster is pushed once after all items are applied, not once per item.
        pushRoster(aSender, aContact);
    }

    private boolean handlePresence(Object aStanza) {
        try {
            if (aStanza instanceof Clientpresence) {
                Clientpresence aPresence = (Clientpresence) aStanza;
                boolean isMuc = false;

                // A presence counts as conference traffic if any of its extensions is a MucUserx.
                for (ListIterator anIter = aPresence.getExtensions().listIterator(); anIter.hasNext(); ) {
                    Object aPayload = anIter.next();
                    if (aPayload instanceof MucUserx) {
                        isMuc = true;
                        break;
                    }
                }

                String aFullContactJid = aPresence.getFrom();
                String aContactJid = getUserPart(aFullContactJid);
                String aUser = getDomainPart(aFullContactJid);
                String aRoomName = null;

                String aSequence = aPresence.getId();
                String aRoomUser = null;

                if (isMuc) {
                    // Addressed as "<room>:<session jid>"
                    String aFullRoomUser = aPresence.getTo();
                    // Splits at the first colon, so a to value "r:s" gives room "r" and session
                    // JID "s". A conference presence without a colon is returned unclaimed.
                    int aPos = aFullRoomUser.indexOf(":");
                    if (aPos == -1) {
                        return false;
                    }

                    aRoomName = aFullRoomUser.substring(0, aPos);
                    aRoomUser = aFullRoomUser.substring(aPos + 1);
                }
                else {
                    // A plain presence names the session directly in its to address.
                    aRoomUser = aPresence.getTo();
                }

                List aStatusList = aPresence.getElements();

                if (aRoomUser != null) {
                    Contact aSession =
                            JabberSessionFactory.getInstance().getSessionByJid(aRoomUser);

                    if (aSession != null) {
                        synchronized (aSession) {
                            MessageSender aListener = aSession.getListener();

                            if (aListener != null) {
                                // When the user part equals the domain part, the display name is
                                // taken from the roster entry if one exists.
                                if (aContactJid.equals(aUser)) {
                                    Contact aContact = aSession.findContact(aContactJid);
                                    if (aContact != null) {
                                        aUser = aContact.getName();
                                    }
                                }

                                // Only a pending case-4 request, the subscribe sent from handleIq,
                                // is checked here. An error on it is reported with code 100 and
                                // ends processing; other matched requests fall through to normal
                                // presence handling.
                                if (aSequence != null) {
                                    ExchangeInfo aExchange =
                                            aSession.getRequest(aSequence);

                                    if (aExchange != null) {
                                        int aCode = aExchange.sequenceNumber;

                                        switch (aCode) {
                                            case 4:
                                                if (aPresence.getError() != null
                                                        && aPresence.getError().getCondition() != null) {
                                                    aListener.sendEightFields(100, null, null, null,
                                                                              aContactJid, aUser,
                                                                              null, null);
                                                    return true;
                                                }
                                        }
                                    }
                                }

                                // An unknown sender becomes a new Contact in "All Contacts".
                                // Because a new Contact starts dirty, its first plain presence is
                                // always pushed.
                                Contact aEntry = aSession.findContact(aContactJid);
                                if (aEntry == null) {
                                    aEntry = new Contact(aContactJid, aUser);
                                    aSession.addToGroup(aEntry, "All Contacts");
                                }
                                else {
                                    aEntry.setName(aUser);
                                }

                                if (isMuc) {
                                    // Conference participant status update

                                    for (Iterator aStatusIter = aStatusList.listIterator();
                                                 aStatusIter.hasNext(); ) {
                                        Object aUpdate = aStatusIter.next();

                                        if (!(aUpdate instanceof Clientstatus)) {
                                        }
                                        else {
                                            // Every status element overwrites the entry's status,
                                            // so the last one wins. Only Connected, Disconnected
                                            // and In progress also notify the listener, and only
                                            // when isSessionOnline is true for the room.
                                            String aStatus = ((Clientstatus) aUpdate).getValue();
                                            aEntry.setStatus(aStatus);

                                            if (aStatus.equals("Alerting")) {
                                            }
                                            else if (aStatus.equals("Answering")) {
                                            }
                                            else if (aStatus.equals("Connected")) {
                                                if (aSession.isSessionOnline(aRoomName)) {
                                                    aListener.sendIndexed(0, "", aRoomName,
                                                                          aContactJid, aUser);
                                                }
                                            }
                                            else if (aStatus.equals("Disconnected")) {
                                                if (aSession.isSessionOnline(aRoomName)) {
                                                    aListener.sendPairAlt(aRoomName, aContactJid);
                                                }

                                                // The participant is dropped from the room's tracker
                                                // after the notice, whether or not the notice was
                                                // sent.
                                                aSession.clearResource(aRoomName, aContactJid);
                                            }
                                            else if (aStatus.equals("Hold")) {
                                            }
                                            else if (aStatus.equals("Idle")) {
                                            }
                                            else if (aStatus.equals("Incoming")) {
                                            }
                                            else if (aStatus.equals("In progress")) {

                                                // Track the participant and push the update

                                                if (!aSession.hasResource(aRoomName, aContactJid)) {
                                                    // The hasResource check skips addResource when the
                                                    // JID is already tracked for this room.
                                                    aSession.addResource(aRoomName, aContactJid);
                                                }

                                                if (aSession.isSessionOnline(aRoomName)) {
                                                    aListener.sendFiveStrings(aRoomName, null, null,
                                                            aContactJid, aUser);
                                                }
                                            }
                                            else if (aStatus.equals("Pending")) {
                                            }
                                        }
                                    }
                                }
                                else {
                                    // Contact presence update

                                    for (Iterator aStatusIter = aStatusList.listIterator();
                                                 aStatusIter.hasNext(); ) {
                                        Object aUpdate = aStatusIter.next();
                                        if (aUpdate instanceof Clientstatus) {
                                            // Each status element goes through the subclass hook,
                                            // which may change available, show or status and so
                                            // raise dirty.
                                            onContactUpdate(aEntry, ((Clientstatus) aUpdate).getValue());
                                        }
                                    }

                                    if (aEntry.getName() == null) {
                                        aEntry.setName(aUser);
                                    }

                                    // Only a changed entry is pushed. Clearing dirty afterwards
                                    // keeps an identical later presence from being sent again.
                                    if (aEntry.isDirty()) {
                                        aListener.sendMixed(aEntry.getValue(), aEntry.isAvailable(),
                                                            false, aEntry.getShow(),
                                                            aEntry.getStatus());

                                        aEntry.clearDirty();
                                    }
                                }
                            }
                        }

                        // Claimed whenever a session matched, whether or not a listener was set.
                        return true;
                    }
                }

                // Presences with no to address or no matching session are claimed without effect.
                return true;
            }
            else {
                return false;
            }

        } catch (ServerException aException) {
            LogUtil.logException(2, aException);
        }

        return false;
    }

    private boolean handleMessage(Object aStanza) {
        try {
            if (aStanza instanceof Clientmessage) {
                Clientmessage aMessage = (Clientmessage) aStanza;
                String aFullContactJid = aMessage.getFrom();
                String aContactJid = getUserPart(aFullContactJid);
                String aUser = getDomainPart(aFullContactJid);
                // The to address is taken whole as the session JID, without splitting.
                String aRoomUser = aMessage.getTo();
                Contact aSession =
                        JabberSessionFactory.getInstance().getSessionByJid(aRoomUser);

                if (aSession != null) {
                    synchronized (aSession) {
                        // Compares the full from address with its domain part; when they are
                        // equal, the display name comes from the roster entry.
                        if (aFullContactJid.equals(aUser)) {
                            Contact aEntry = aSession.findContact(aContactJid);
                            if (aEntry != null)
                                aUser = aEntry.getName();
                        }

                        if (aRoomUser != null) {
                            MessageSender aListener =
                                    JabberSessionFactory.getInstance().getSessionByJid(aRoomUser).
                                getListener();
                            if (aListener != null) {
                                String aRoomName = null;
                                Clientthread aThreadType = null;
                                Clientbody aMessageType = null;

                                // If several body or thread elements appear, the last of each is
                                // kept. The thread value gives the room name through getNickname.
                                for (ListIterator anIter = aMessage.getElements().listIterator();
                                             anIter.hasNext(); ) {
                                    Object aType = anIter.next();

                                    if (aType instanceof Clientbody) {
                                        aMessageType = (Clientbody) aType;
                                    }
                                    else if (aType instanceof Clientthread) {
                                        aThreadType = (Clientthread) aType;
                                        aRoomName = getNickname(aThreadType.getValue());
                                    }
                                }

                                // A sender seen in a thread is recorded as a member of that room,
                                // which creates the room's tracker on first use.
                                if (aRoomName != null) {
                                    aSession.addResource(aRoomName, aContactJid);
                                }

                                // A body goes out through sendWithList when isSessionOnline is
                                // true for the room, and otherwise through sendFiveStringsAlt with
                                // the session JID. A message without a thread always takes the
                                // second path, since no tracker is ever stored under a null name.
                                if (aMessageType != null) {
                                    if (aSession.isSessionOnline(aRoomName)) {
                                        aListener.sendWithList(aContactJid, aUser,
                                                splitGroups(aThreadType.getValue()), aRoomName,
                                                aMessageType.getValue());
                                    }
                                    else {
                                        aListener.sendFiveStringsAlt(aContactJid, aUser, aRoomUser,
                                                                     null, aMessageType.getValue());
                                    }
                                }

                                List aNotifyList = aMessage.getExtensions();

                                for (ListIterator anIter = aNotifyList.listIterator();
                                             anIter.hasNext(); ) {
                                    Object aType = anIter.next();

                                    if (aType instanceof Eventx) { // Message event notification
                                        Eventx anEvent = (Eventx) aType;
                                        // The composing flag is true exactly when a composing
                                        // element is present, so any other event sends false.
                                        boolean aFlag = (anEvent.getComposing() != null);
                                        aListener.sendFlag(aContactJid, aFlag, aRoomName);
                                    }
                                    else if (aType instanceof MucUserx) {
                                        MucUserx anInvite = (MucUserx) aType;
                                        List aInvitees = anInvite.getElements();
                                        for (ListIterator anInviteIter = aInvitees.listIterator();
                                                     anInviteIter.hasNext(); ) {
                                            Object anInviteInfo = anInviteIter.next();
                                            if (anInviteInfo instanceof MucUserinvite) {
                                                MucUserinvite anInviteTable =
                                                        (MucUserinvite) anInviteInfo;
                                                aRoomName = anInviteTable.getRoom();

                                                // Invitees come as a comma-separated list: "a,b"
                                                // gives two entries and is forwarded, while a single
                                                // name gives one entry and is ignored.
                                                String[] anInviteArray =
                                                        anInviteTable.getInvitees().split(",");

                                                if (anInviteArray.length > 1) {
                                                    // resetSession marks the room's tracker only if one
                                                    // already exists. The first invitee fills both of
                                                    // the following two fields, and resolveNames
                                                    // supplies display names in the same order as the
                                                    // invitees.
                                                    aSession.resetSession(aRoomName);
                                                    aListener.sendLists(
                                                            anInviteArray,
                                                            aSession.resolveNames(anInviteArray),
                                                            aRoomName, anInviteArray[0],
                                                            anInviteArray[0], null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Every message is claimed, even when no session or listener matches.
                return true;
            }
            else {
                return false;
            }

        } catch (ServerException aException) {
            LogUtil.logException(2, aException);
        }

        return false;
    }

    /**
     * Returns the part of an address used as the contact or session key; it is called on from, to
     * and privacy item values.
     */
    public abstract String getUserPart(String aName);

    /**
     * Returns the part of an address used as the display name. The handlers compare it with the
     * user part or the full address to decide whether to look up the roster name instead.
     */
    public abstract String getDomainPart(String aName);

    /**
     * Turns a message thread value into a room name; a null result means the message is not tied
     * to a room.
     */
    public abstract String getNickname(String aName);

    /**
     * Splits a thread value into the list that sendWithList receives with room messages.
     */
    public abstract String[] splitGroups(String aNameList);
}
