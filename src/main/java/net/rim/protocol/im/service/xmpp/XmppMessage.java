/*
 * Turns one raw XMPP payload into listener callbacks and updates to the per-account contact state.
 * run unmarshals the bytes with a validating JAXB unmarshaller and offers the object to the
 * message, iq, presence, stream and error handlers, in that order, stopping at the first one that
 * returns true. Each handler finds the account's ContactImpl through the XmppService singleton
 * using the stanza's recipient. The iq, presence and message handlers lock that contact while they
 * read or change its buddies, groups, pending request table and conversation participants.
 * Subclasses supply the hooks that parse addresses and conversation threads, map group names and
 * apply presence status text.
 */
package net.rim.protocol.im.service.xmpp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.xmpp.lcs.LcsSessionLogin;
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
 * Holds one received payload and processes it when run is called. The abstract hooks let each
 * subclass decide how sender strings split into an id and a display name, how thread values give a
 * conversation id and its participants, how a group name is mapped, and how status text changes a
 * contact.
 */
public abstract class XmppMessage implements Runnable {

    /**
     * Raw XML bytes of a single stanza. They are set once in the constructor and read only by run.
     */
    private byte[] m_payload;

    /**
     * The array is stored as given, not copied, so a change the caller makes before run executes
     * changes what is parsed.
     */
    protected XmppMessage(byte [] payload) {
        this.m_payload = payload;
    }

    public void run() {
        try {
            // The unmarshaller comes from XmppService, and validation is switched on again on
            // every run before parsing.
            Unmarshaller unmarshaller = XmppService.getUnmarshaller();
            // make the unmarshaller to validate the data against the schema description
            unmarshaller.setValidating( true );
            // create the object model from the XML document
            Object o = unmarshaller.unmarshal( new ByteArrayInputStream( m_payload ) );

            // Each handler returns true once it recognises its own stanza type, so at most one of
            // them acts. A handler that catches an exception returns false, and run then moves on
            // to the next one.
            if (processXmppMessage(o)) return;

            if (processXmppIq(o)) return;

            if (processXmppPresence(o)) return;

            if (processXmppStream(o)) return;

            // If no handler recognises the object, the payload is dropped without a log entry.
            if (processXmppError(o)) return;
        } catch ( JAXBException e ) {
            // Unexpected exception happened
            IMLogger.logStackTraceOfThrowable(2, e);
        } 
    }

    /**
     * Applies one status text to a buddy. It is called once for each status child of a presence
     * that is not multi-party, before updateCurrentStatus decides whether the listener hears about
     * it.
     */
    protected abstract void updateContactPresencestatus(ContactImpl contact, String statusText);

    /**
     * Maps the first group name of a pushed roster item before it is used for adding or removing a
     * buddy.
     */
    protected abstract String convertGroup(String groupName);

    /**
     * Handles a stream header. If its to attribute names a known user whose session login is an
     * LcsSessionLogin, it drives that login's state machine. Any Streamsstream returns true, even
     * when no contact matches.
     */
    private boolean processXmppStream(Object o) {
        // <stream:stream
        if (o instanceof Streamsstream) {
           String buddy_to = ((Streamsstream)o).getTo();
           // look top level contact
           if (buddy_to != null) {
               ContactImpl contact = XmppService.getInstance().getContactByUserId(buddy_to);
               if (contact != null) {
                   SessionLogin login = contact.getSessionLogin();
                   if (login instanceof LcsSessionLogin) {
                       // The state machine is marked ready to transit before execute is called on
                       // it.
                       login.sm.readyToTransit();
                       login.sm.execute();
                    } 
                
               }
           }
           return true;
        }
        return false;
    }

    /**
     * Turns a stream error into a numeric status for the user named by the error text. System
     * shutdown and connection timeout count as sign-outs and go to onServerLogout. Every other
     * condition goes to onLoginResponse with the chosen code. A ServerException from a listener is
     * logged and gives false.
     */
    private boolean processXmppError(Object o) {
        // <stream:error
        boolean userSignedOut = false;
        // This default stays in place whenever no condition or known reason matches, for example
        // "u1:other" or a text without a colon.
        int statusCode = 300;
        String buddy_to = null;
        try {
            if (o instanceof Streamserror) {
                Streamserror error = (Streamserror)o;

                StreamstextType text = error.getText();
                // Without a text element there is no user to address, so the stanza counts as
                // handled and is ignored.
                if (text == null) return true;
                String errorText = text.getValue();

                // System shutdown is checked first, so an error that carries both shutdown and
                // timeout gets 312.
                if (error.getSystemShutdown() != null) {
                    statusCode = 312;
                    userSignedOut = true;
                    buddy_to = errorText;
                } else if (error.getConnectionTimeout() != null) {
                    statusCode = 313;
                    userSignedOut = true;
                    buddy_to = errorText;
                }

                // The conditions below are checked only when no sign-out condition was found.
                if (!userSignedOut) {
                    if (error.getNotAuthorized() != null) {
                        buddy_to = errorText;
                        statusCode = 100;
                    } else if (error.getRemoteConnectionFailed() != null) {
                        buddy_to = errorText;
                        statusCode = 103;
                    } else {
                        // otherwise the text has the form "user:reason"
                        int pos = errorText.indexOf(':');

                        // The text is split at its first colon. For example, "u1:dns fail" gives
                        // the user "u1" and the reason "dns fail", which selects 302. With no
                        // colon, buddy_to stays null and the method returns at the null check
                        // below.
                        if (pos != -1) {
                            buddy_to = errorText.substring(0,pos);
                            String reason = errorText.substring(pos + 1);
                            // Reasons are compared exactly and case-sensitively. An unrecognised
                            // reason leaves statusCode at 300.
                            if ("invalid certificate".equals(reason)) { //$NON-NLS-1$
                                statusCode = 314;
                            } else if ("dns fail".equals(reason)) { //$NON-NLS-1$
                                statusCode = 302;
                            } else if ("tcp fail".equals(reason)) { //$NON-NLS-1$
                                statusCode = 315;
                            } else if ("tls fail".equals(reason)) { //$NON-NLS-1$
                                statusCode = 316;
                            } else if ("time skew".equals(reason)) { //$NON-NLS-1$
                                statusCode = 317;
                            } else if ("unknown".equals(reason)) { //$NON-NLS-1$
                                statusCode = 300;
                            }
                        }
                    }
                }
                
                // With no user resolved, nothing is reported, but the error still counts as
                // handled.
                if (buddy_to == null) return true;

                // The whole error text, or its part before the colon, is used directly as the user
                // id, without the getId hook.
                ContactImpl contact = XmppService.getInstance().getContactByUserId(buddy_to);
                if (contact != null) {
                    // Errors that are not sign-outs report the computed code as a login response
                    // and stop here.
                    if (!userSignedOut) {
                        IMServerListener listener = contact.getListener();
                        if (listener != null) {
                            listener.onLoginResponse(statusCode, null, null, null);
                        }
                        return true;
                    }

                    // server logout
                    IMServerListener listener = contact.getListener();
                    if (listener != null) {
                        // The sign-out path always reports 303 to the listener, whether the cause
                        // was shutdown or timeout.
                        listener.onServerLogout(303, null);

                        // The contact is looked up again after the listener callback. onLogout is
                        // reached only when a listener was present.
                        ContactImpl contact2 = XmppService.getInstance().getContactByUserId(buddy_to);
                        if (contact2 != null) {
                            SessionLogin login = contact2.getSessionLogin();
                            // The same "Timeout" reason is passed for both sign-out conditions.
                            login.onLogout("Timeout");
                        }
                    }
                }
                return true;
            }
            // The object is not a stream error, so run has nothing left to try.
            return false;
        } catch ( ServerException e ) {
            // this is fatal exception
            IMLogger.logStackTraceOfThrowable(2, e);
        }

        // Reached only after a ServerException from a listener or the session login.
        return false;
    }

    /**
     * Handles an iq stanza addressed to a known account. Its id is matched against the pending
     * requests stored on the contact: a match selects an action code that decides the callback or
     * the follow-up request. With no match, the payload is treated as an unsolicited roster or
     * privacy push. Any Clientiq returns true unless an exception occurs.
     */
    private boolean processXmppIq(Object o) {
        try {
            if (o instanceof Clientiq) {
                Clientiq clientiq = (Clientiq)o;
                String id = clientiq.getId();

                String buddy_to = clientiq.getTo();
                // The recipient is split by the subclass hooks. The id is used for the lookup and
                // the name becomes the account's display name on login.
                String buddy_to_id = getId(buddy_to);
                String buddy_to_name = getDisplayName(buddy_to);

                Object clientiq_any = clientiq.getAny();

                if (buddy_to_id != null) {
                    ContactImpl contact = XmppService.getInstance().getContactByUserId(buddy_to_id);
                    if (contact != null) {
                        // The presence and message handlers lock the same contact, so roster,
                        // group, participant and pending-request changes for one account do not
                        // interleave between them.
                        synchronized(contact) {
                            IMServerListener listener = contact.getListener();
                            if (listener != null) {
                                // storeIqParam saved an IqParam under the request id when the
                                // request was sent. Here the reply's id looks it up, and no match
                                // leads to the unsolicited-push branch further down.
                                IqParam param = contact.getIqParam(id);
                                if (param != null) {
                                    SessionLogin sl = contact.getSessionLogin();

                                    // This method itself registers codes 2 and 3, in the action 1
                                    // branch. Every other code is expected to have been stored by
                                    // the code that sent the matching request.
                                    switch (param.action) {
                                    case 1:
                                        // Action 1 treats only an iq with no child payload as
                                        // success. A reply that carries a child does nothing.
                                        if (clientiq_any == null) {
                                                
                                            // The account is marked online with icon 1 and the
                                            // text "Online", and the listener is told that login
                                            // succeeded with code 0 and the display name.
                                            contact.setname(buddy_to_name);
                                            contact.setStatusAvailable(true);
                                            contact.setStatusIcon(1);
                                            contact.setStatusText("Online"); //$NON-NLS-1$
                                
                                            if (listener != null) {
                                                listener.onLoginResponse(0,
                                                    "",
                                                    buddy_to_name,
                                                    null);
                                            }
                                    
                                            // After a successful login, a privacy list get request
                                            // is built from the account's id under a freshly
                                            // generated iq id.
                                            Privacyquery p = XmppService.objFactory.createPrivacyquery();
                                            Clientiq iq = XmppService.objFactory.createClientiq();
                                            String iq_id = Helper.generateIqId();
                                            iq.setId(iq_id);
                                            iq.setFrom(buddy_to_id);
                                            iq.setType("get"); //$NON-NLS-1$
                                            iq.setAny(p);
                        
                                            IqParam param_iq = new IqParam();
                                            param_iq.action = 3;
                                            // The request is registered under action 3 so that its
                                            // reply is routed to updatePrivacy instead of the push
                                            // branch.
                                            contact.storeIqParam(iq_id, param_iq);

                                            ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
                                            Marshaller marshaller = XmppService.getMarshaller();
                                            marshaller.marshal(iq, os);
                                            // With no connector nothing is sent, but the pending
                                            // entry stays registered.
                                            Connector connector = sl.getConnector();
                                            if (connector != null) {
                                                connector.send( os.toByteArray() );
                                            }//end of if connector

                                            // brief pause before requesting the roster
                                            try {
                                                // A 100 ms pause separates the privacy request from
                                                // the roster request. It runs inside the contact
                                                // lock, so other handlers for this account wait for
                                                // it.
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {}

                                            // A roster get request is registered under action 2,
                                            // so its reply is sent to updateRoster.
                                            Rosterquery q = XmppService.objFactory.createRosterquery();
                                            iq = XmppService.objFactory.createClientiq();
                                            iq_id = Helper.generateIqId();
                                            iq.setId(iq_id);
                                            iq.setFrom(buddy_to_id);                          
                                            iq.setType("get"); //$NON-NLS-1$
                                            iq.setAny(q);
                        
                                            param_iq = new IqParam();
                                            param_iq.action = 2;
                                            contact.storeIqParam(iq_id, param_iq);
                                            // Resetting clears the privacy bytes. Without it the
                                            // roster send would carry both documents.
                                            os.reset();
                                            marshaller.marshal(iq, os);
                        
                                            if (connector != null) {
                                                connector.send( os.toByteArray() );
                                            }
                                        }
                                        break;
                                    case 2:
                                            // obtain all buddies and their status
                                        if (clientiq_any instanceof Rosterquery) {
                                            Rosterquery roster = (Rosterquery)clientiq_any;
                                            updateRoster(listener, contact, roster);
                                        }
                                        break;
                                    case 3:
                                        // Action 3 applies a privacy reply. Any other payload is
                                        // ignored.
                                        if (clientiq_any instanceof Privacyquery) {
                                            Privacyquery privacy = (Privacyquery)clientiq_any;
                                            updatePrivacy(listener, contact, privacy);
                                        }
                                        break;
                                    case 4:
                                        {
                                            // Action 4 answers a completed iq with a subscribe
                                            // presence to param1, reusing the same id.
                                            // processXmppPresence can then match an error reply to
                                            // action 4 and report a failed add.
                                            Clientpresence presence = XmppService.objFactory.createClientpresence();
                                            presence.setType("subscribe"); //$NON-NLS-1$
                                            presence.setTo(param.param1);
                                            presence.setFrom(buddy_to_id);
                                            presence.setId(id);

                                            ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
                                            Marshaller marshaller = XmppService.getMarshaller();
                                            marshaller.marshal(presence, os);
                                            Connector connector = sl.getConnector();
                                            if (connector != null) {
                                                connector.send( os.toByteArray() );
                                            }
                                        }
                                        break;
                                    case 5:
                                        // Action 5 calls remove before add on the session login,
                                        // passing param2 to the removal and param3 to the addition
                                        // for the same param1.
                                        if (sl != null) {
                                            sl.onRemoveContactRequest(param.param1, null, param.param2);
                                            sl.onAddContactRequest(param.param1, null, param.param3, null);
                                        }
                                        break;
                                    case 8:
                                        // Action 8 reports a group as added, with param1 passed in
                                        // both group positions.
                                        listener.onAddGroupResponse(0,
                                            null,
                                            null,
                                            param.param1,
                                            param.param1);
                                        break;
                                    case 9:
                                        // Action 9 reports a rename, passing param1 and param2 as
                                        // the last two arguments.
                                        listener.onRenameGroupResponse(0,
                                            null,
                                            null,
                                            null,
                                            param.param1,
                                            param.param2);
                                        break;
                                    case 10:
                                        // Action 10 reports the removal of the group named by
                                        // param1.
                                        listener.onRemoveGroupResponse(0,
                                            null,
                                            null,
                                            null,
                                            param.param1);
                                        break;
                                    case 7:
                                        // Boolean.valueOf gives true only for "true" in any letter
                                        // case. Anything else, including null, gives false.
                                        listener.onBlockContactResponse(0, null, null, 
                                            param.param1, Boolean.valueOf(param.param2));
                                        break;
                                    // Any other code, including 6, leaves the stanza without a
                                    // callback.
                                    default:
                                        break;
                                    }

                                } else {
                                    // With no pending request, a roster push is handled item by
                                    // item, using each item's subscription value.
                                    if (clientiq_any instanceof Rosterquery) {
                                        // roster push without a pending request
                                        Rosterquery roster = (Rosterquery)clientiq_any;
                                        ListIterator iterator = roster.getItem().listIterator();
                                        while (iterator.hasNext()) {
                                            Rosteritem rosteritem = (Rosteritem)iterator.next();
                                            String buddy_list_id = rosteritem.getJid();
                                            String buddy_list_name = rosteritem.getName();
                                
                                            List groups = rosteritem.getGroup();
                                            String subscription = rosteritem.getSubscription();

                                            ContactImpl contact2 = contact.getBuddy(buddy_list_id);
                                            // An item with no subscription attribute makes the
                                            // whole query count as a full roster. updateRoster
                                            // handles every item, and the break ends this loop so
                                            // that no item is processed twice.
                                            if (subscription == null) {
                                                updateRoster(listener, contact, roster);
                                                break;
                                            } else if ("none".equals(subscription)) { //$NON-NLS-1$
                                                // do nothing here
                                            } else if ("to".equals(subscription)) { //$NON-NLS-1$
                                                // add a contact
                                                if (contact2 == null) {
                                                    // For "to" an unknown buddy is created and a known
                                                    // one is renamed. It is then added under its first
                                                    // group and reported with code 0.
                                                    contact2 = new ContactImpl(buddy_list_id, buddy_list_name);
                                                } else {
                                                    contact2.setname(buddy_list_name);
                                                }
                                                String group = null;
                                                // Only the first listed group is used. An item in
                                                // groups A and B is filed under the converted A, and
                                                // an item with no group passes null.
                                                if (groups.size() > 0) {
                                                    group = (String)groups.get(0);
                                                    group = convertGroup(group);
                                                }
                                                contact.addBuddyToGroup(contact2, group);
                                                listener.onAddContactResponse(0,
                                                        null,
                                                        null,
                                                        contact2.getname(),
                                                        buddy_list_id,
                                                        null,
                                                        null,
                                                        group);
                                            } else if ("remove".equals(subscription)) { //$NON-NLS-1$
                                                // delete a contact
                                                String group = null;
                                                // For "remove" the group is worked out the same way
                                                // before the buddy is taken out of it and the
                                                // removal is reported.
                                                if (groups.size() > 0) {
                                                    group = (String)groups.get(0);
                                                    group = convertGroup(group);
                                                }
                                                contact.removeBuddyFromGroup(contact2, group);
                                                listener.onRemoveContactResponse(0,
                                                        null,
                                                        null,
                                                        buddy_list_id,
                                                        null,
                                                        group);
                                            }//end of none or to or remove
                                        }//end of while there are roster items
                                    } else if (clientiq_any instanceof Privacyquery) {
                                        // An unsolicited privacy push is applied just like an
                                        // action 3 reply.
                                        Privacyquery privacy = (Privacyquery)clientiq_any;
                                        updatePrivacy(listener, contact, privacy);
                                    }
                                }//no iq params

                            }//end of if there is a listener

                        }
                    }//end of if contact exists for user

                }//end of if user id is not null

                // Any Clientiq counts as handled, even when the recipient, contact or listener is
                // missing.
                return true;
            }//end of if object is client IQ

            return false;
        } catch ( JAXBException e ) {
            // Unexpected exception happened
            IMLogger.logStackTraceOfThrowable(2, e);
        } catch ( ServerException e ) {
            // this is fatal exception
            IMLogger.logStackTraceOfThrowable(2, e);
        } catch ( IOException e ) {
            // this is fatal exception
            IMLogger.logStackTraceOfThrowable(2, e);
        }  
        // After a JAXB, server or IO exception the stanza is logged and run goes on to the
        // remaining handlers.
        return false;
    }//end of process iq

    /**
     * Sends the listener the account's current groups, then re-sends the presence of every buddy.
     * It is shared by updateRoster and updatePrivacy and throws ServerException from the listener.
     */
    private void updateContactList(IMServerListener listener, ContactImpl contact) throws ServerException {

        // The listener receives the values of the contact's group map, not its keys, as a
        // GroupBase array.
        listener.onContactListUpdate(null,
            (GroupBase[])contact.getGroups().values().toArray(new GroupBase[0]));

        // re-send the presence of every buddy after the list update
        try {
            // Yield and a 500 ms pause come between the list update and the presence updates.
            // Interruption is swallowed. Both callers are reached from inside the contact lock in
            // processXmppIq, so the lock is held during the pause.
            Thread.yield();
            Thread.sleep(500);
        } catch (InterruptedException e) {}

        // Each buddy's stored availability, icon and text are sent, with false as the third
        // argument.
        ContactImpl[] buddies = contact.getBuddies();
        for (int index = 0; index < buddies.length; index++) {
            ContactImpl contact2 = buddies[index];
            listener.onUpdatePresence(contact2.getid(),
                                      contact2.isStatusAvailable(),
                                      false,
                                      contact2.getStatusIcon(),
                                      contact2.getStatusText());
        }
    }

    /**
     * Rebuilds the account's group map from a full roster, replacing it as a whole, so a group
     * absent from this roster disappears. For example, an item with jid "a" and groups "~" and
     * "Work" puts "a" into both "All Contacts" and "Work".
     */
    private void updateRoster(IMServerListener listener, ContactImpl contact, Rosterquery roster) throws ServerException {
        List items = roster.getItem();
        // Keyed by group name, so each distinct name maps to exactly one GroupImpl that every item
        // naming it shares.
        Map groupBases = new HashMap();
        ListIterator iterator = items.listIterator();
        while (iterator.hasNext()) {
            Rosteritem rosteritem = (Rosteritem)iterator.next();
            ContactImpl contact2 = null;
            String buddy_list_id = rosteritem.getJid();
            String buddy_list_name = rosteritem.getName();
            // An item with an empty jid creates no buddy, but its groups are still created, and
            // may stay empty.
            if (buddy_list_id.length() > 0) {
                contact2 = contact.getBuddy(buddy_list_id);
                //if buddy does not exist
                if (contact2 == null) {
                    contact2 = new ContactImpl(buddy_list_id, buddy_list_name);
                } else {
                    contact2.setname(buddy_list_name);
                }
            }

            ListIterator groups = rosteritem.getGroup().listIterator();

            while (groups.hasNext()) {
                String group = (String)groups.next();
                // "~" is stored under the "All Contacts" name, so it merges with any group already
                // known by that name.
                if (group.equals("~")) {
                    group = "All Contacts"; //$NON-NLS-1$
                }
                
                GroupBase groupBase;

                if (groupBases.containsKey(group)) {
                    groupBase = (GroupBase)groupBases.get(group);
                } else {
                    groupBase = new GroupImpl(group);
                    groupBases.put(group, groupBase);
                }

                if (contact2 != null) {
                    groupBase.addContact(contact2);
                }
                    
            }
        }

        // The new map replaces the old one before the listener is told about it.
        contact.setGroups(groupBases);

        updateContactList(listener, contact);
    }//end of update roster 

    /**
     * Applies every item of every privacy list. Each item's value is split by the subclass hooks,
     * unknown buddies are created, and each buddy's blocked flag is set from the item's action.
     * The listener then receives a full update through updateContactList.
     */
    private void updatePrivacy(IMServerListener listener, ContactImpl contact, Privacyquery privacy) throws ServerException {

        ListIterator iterator = privacy.getList().listIterator();
        while (iterator.hasNext()) {
            Privacylist list = (Privacylist)iterator.next();
            ListIterator iterator2 = list.getItem().listIterator();
            while (iterator2.hasNext()) {
                Privacyitem item = (Privacyitem)iterator2.next();
                ContactImpl contact2 = null;

                String buddy_list_id = getId(item.getValue());
                String buddy_list_name = getDisplayName(item.getValue());
                if (buddy_list_id.length() > 0) {
                    contact2 = contact.getBuddy(buddy_list_id);
                    //if buddy does not exist
                    if (contact2 == null) {
                        contact2 = new ContactImpl(buddy_list_id, buddy_list_name);
                        // Only newly created buddies are placed in "All Contacts". Known ones are
                        // renamed and keep their existing groups.
                        contact.addBuddyToGroup(contact2, "All Contacts"); //$NON-NLS-1$
                    } else {
                        contact2.setname(buddy_list_name);
                    }
                    // The flag is true only for an exact "deny". Any other action, or none,
                    // unblocks the buddy, because equals on the literal returns false for null.
                    contact2.setBlocked("deny".equals(item.getAction())); //$NON-NLS-1$
                }
            }
        }

        updateContactList(listener, contact);
    }

    /**
     * Handles a presence stanza. A MucUserx child marks it as multi-party, and then the recipient
     * carries a session prefix. The method finds the account, resolves the sender's name, checks
     * for a failed add-contact reply, makes sure the sender is a buddy, and then handles either
     * call-style progress statuses or a normal status update. Any Clientpresence returns true,
     * except for a multi-party one without a session prefix.
     */
    private boolean processXmppPresence(Object o) {
        try {
            if (o instanceof Clientpresence) {
                Clientpresence clientpresence = (Clientpresence)o;
                String session = null;
                String buddy_from_id;
                String buddy_from_name;
                boolean isMultiParty = false;
                List clientpresence_any = clientpresence.getAny();
                ListIterator iterator = clientpresence_any.listIterator();
                while (iterator.hasNext()) {
                    Object any = iterator.next();
                    // One MucUserx child is enough to choose the multi-party path, so scanning
                    // stops there.
                    if (any instanceof MucUserx) {
                        isMultiParty = true;
                        break;
                    }
                }
                
                String buddy_from = clientpresence.getFrom();
                buddy_from_id = getId(buddy_from);
                buddy_from_name = getDisplayName(buddy_from);
                String id = clientpresence.getId();

                // for multiparty the recipient is prefixed with the session id
                String buddy_to = null;
                if (isMultiParty) {
                    buddy_to = clientpresence.getTo();
                    // split off the session id
                    int pos = buddy_to.indexOf(":"); //$NON-NLS-1$
                    // A multi-party recipient without a colon returns false, and run then tries
                    // the stream and error handlers.
                    if (pos == -1) {
                        return false;
                    }
                    // The split uses the first colon. For example, "s1:u1" gives the session "s1"
                    // and the recipient "u1".
                    session = buddy_to.substring(0, pos);
                    buddy_to = buddy_to.substring(pos + 1);
                } else {
                    buddy_to = clientpresence.getTo();
                }

                List showOrStatusOrPriority = clientpresence.getShowOrStatusOrPriority();
                ListIterator iterator2;
                Object child;
                ContactImpl contact2;

                if (buddy_to != null) {
                    ContactImpl contact = XmppService.getInstance().getContactByUserId(buddy_to);
                    if (contact != null) {
                        synchronized(contact)
                        {
                            IMServerListener listener = contact.getListener();
                            if (listener != null) {
                                // When the parsed id and name are equal, the stored buddy's name
                                // is used instead, if the buddy is known.
                                if (buddy_from_id.equals(buddy_from_name)) {
                                    // try to retrieve a display name
                                    contact2 = contact.getBuddy(buddy_from_id);
                                    if (contact2 != null) {
                                        buddy_from_name = contact2.getname();
                                    }
                                }

                                if (id != null) {
                                    IqParam param = contact.getIqParam(id);
                                    if (param != null) {
                                        switch (param.action) {
                                        case 4:
                                            // Action 4 is the subscribe presence sent from
                                            // processXmppIq with the same id. An item-not-found
                                            // error reports a failed add with code 100 and stops.
                                            // Any other presence with that id is processed
                                            // normally.
                                            if (clientpresence.getError() != null
                                                    && clientpresence.getError().getItemNotFound() != null) {
                                                listener.onAddContactResponse(100,
                                                        null,
                                                        null,
                                                        null,
                                                        buddy_from_id,
                                                        buddy_from_name,
                                                        null,
                                                        null);
                                                return true;
                                            }
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }

                                // The sender becomes a buddy in "All Contacts" if unknown.
                                // Otherwise its name is refreshed from this presence.
                                contact2 = contact.getBuddy(buddy_from_id);
                                if (contact2 == null) {
                                    contact2 = new ContactImpl(buddy_from_id, buddy_from_name); 
                                    contact.addBuddyToGroup(contact2, "All Contacts"); //$NON-NLS-1$

                                } else {
                                    contact2.setname(buddy_from_name);
                                }

                                // In the multi-party case, each status child is a call-progress
                                // text. It is stored on the sender before being checked, so even
                                // texts that are otherwise ignored replace the buddy's status
                                // text.
                                if (isMultiParty) {
                                    iterator2 = showOrStatusOrPriority.listIterator();
                                    while (iterator2.hasNext()) {
                                        child = iterator2.next();
                                        if (child instanceof Clientstatus) {
                                            Clientstatus status = (Clientstatus)child;
                                            String statusText = status.getValue();
                                            contact2.setStatusText(statusText);

                                            // we may ignore intermediary events
                                            if (statusText.equals("Alerting")) continue; //$NON-NLS-1$
                                            if (statusText.equals("Answering")) continue; //$NON-NLS-1$
                                            // "Connected" reports a successful invite only when
                                            // the session has been marked multi-party.
                                            if (statusText.equals("Connected")) {
                                                if (contact.isConversationMultiParty(session)) {
                                                    listener.onInviteParticipantResponse(0,
                                                            "", //$NON-NLS-1$
                                                            session,
                                                            buddy_from_id,
                                                            buddy_from_name);
                                                }
                                                continue;
                                            }
                                            // "Disconnected" announces the departure only for a
                                            // multi-party session, but always removes the sender
                                            // from the session's participants.
                                            if (statusText.equals("Disconnected")) {
                                                if (contact.isConversationMultiParty(session)) {
                                                    listener.onLeaveConversationBroadcast(session,
                                                            buddy_from_id);
                                                }
                                                contact.removeParticipant(session, buddy_from_id);
                                                continue;
                                            }//end of if disconnected
                                            if (statusText.equals("Hold")) continue; //$NON-NLS-1$
                                            if (statusText.equals("Idle")) continue; //$NON-NLS-1$
                                            if (statusText.equals("Incoming")) continue; //$NON-NLS-1$
                                            // The hasParticipant check keeps a repeated "In
                                            // progress" from adding the same participant twice.
                                            // The invite broadcast still goes out each time for a
                                            // multi-party session.
                                            if (statusText.equals("In progress")) { //$NON-NLS-1$
                                                if (!contact.hasParticipant(session, buddy_from_id)) {
                                                    contact.addParticipant(session, buddy_from_id);
                                                }
                                                if (contact.isConversationMultiParty(session)) {
                                                    listener.onInviteParticipantRequestBroadcast(session,
                                                            null,
                                                            null,
                                                            buddy_from_id,
                                                            buddy_from_name);
                                                }
                                            } else if (statusText.equals("Pending")) { //$NON-NLS-1$
                                            }
                                        }//end of clientstatus
                                    }// end of while client status or show or priority
                                } // end of if is multiparty
                                else {
                                    // Each status child goes through the subclass hook. The
                                    // listener is then notified only when updateCurrentStatus
                                    // returns true, after which resetChange is called.
                                    iterator2 = showOrStatusOrPriority.listIterator();
                                    while (iterator2.hasNext()) {
                                        child = iterator2.next();
                                        if (child instanceof Clientstatus) {
                                            Clientstatus status = (Clientstatus)child;
                                            String statusText = status.getValue();
                                            updateContactPresencestatus(contact2, statusText);
                                        }
                                    }//end of while status or show or priority

                                    // A buddy that still has no name takes the name resolved for
                                    // this presence.
                                    if (contact2.getname() == null) {
                                    contact2.setname(buddy_from_name);
                                    }
                                    if (contact2.updateCurrentStatus()) {
                                        listener.onUpdatePresence(contact2.getid(),
                                                contact2.isStatusAvailable(),
                                                false,
                                                contact2.getStatusIcon(),
                                                contact2.getStatusText());
                                        contact2.resetChange();
                                    }
                                    
                                }// end of if not multiparty
                            }
                        }
                    }//end of contact is not null
                }//end of if buddy_to is not null
                // Reaching this point means the stanza was handled, even if there was no
                // recipient, contact or listener.
                return true;
            }//end of if clientpresence
            return false;
        } catch ( ServerException e ) {
            // this is fatal exception
            IMLogger.logStackTraceOfThrowable(2, e);
        } 
        // Reached only after a ServerException from a listener, which has been logged.
        return false;
    }//end of process presence

    /**
     * Handles a message stanza. The raw recipient selects the account, and the sender is split by
     * the hooks. Under the contact lock, the body goes to the listener as a multi-party or
     * one-to-one message, typing events become typing callbacks, and invitations that name several
     * ids mark a session multi-party and ask the listener to accept. Any Clientmessage returns
     * true unless a ServerException occurs.
     */
    private boolean processXmppMessage(Object o) {
        try {
            // <message type="chat"
            if (o instanceof Clientmessage) {
                Clientmessage message = (Clientmessage)o;
                String buddy_from = message.getFrom();
                String buddy_from_id = getId(buddy_from);
                String buddy_from_name = getDisplayName(buddy_from);
  
                String buddy_to = message.getTo();

                // Unlike the iq and presence handlers, the raw to value is used for the lookup,
                // without the getId hook.
                ContactImpl contact = XmppService.getInstance().getContactByUserId(buddy_to);
                if (contact != null) {
                    synchronized(contact) {
                        // Here the raw sender string, not the parsed id, is compared with the name
                        // before the stored buddy name is used instead.
                        if (buddy_from.equals(buddy_from_name)) {
                            // try to retrieve a display name
                            ContactImpl contact2 = contact.getBuddy(buddy_from_id);
                            if (contact2 != null) {
                                buddy_from_name = contact2.getname();
                            }
                        }

                        if (buddy_to != null) {
                            IMServerListener listener = XmppService.getInstance().getContactByUserId(buddy_to).getListener();
                            if (listener != null) {
                                Clientbody body = null;
                                Clientthread thread = null;
                                String session = null;

                                // Later body or thread children overwrite earlier ones, so the
                                // last of each kind is the one used.
                                ListIterator iter = message.getSubjectOrBodyOrThread().listIterator();
                                while (iter.hasNext()) {
                                    Object obj = iter.next();
                                    if (obj instanceof Clientbody) {
                                        body = (Clientbody)obj;
                                    } else if (obj instanceof Clientthread) {
                                        thread = (Clientthread)obj;
                                        session = getConversationId(thread.getValue());
                                    }
                                }

                                // log all participants
                                if (session != null) {
                                    // The sender is recorded as a participant before delivery, so
                                    // the session lists everyone who has written in it.
                                    contact.addParticipant(session, buddy_from_id);
                                }

                                if (body != null) {
                                    // No buddy data is extracted, so the one-to-one callback
                                    // always receives null here.
                                    String buddyData = null;

                                    // The multi-party route needs the session to have been marked
                                    // earlier, for instance by an invitation handled below in a
                                    // previous message. The participant list is parsed from the
                                    // thread value.
                                    if (contact.isConversationMultiParty(session)) {
                                        listener.onServerMultiMessage(buddy_from_id, buddy_from_name,
                                            getParticipantsInConversation(thread.getValue()), session,
                                            body.getValue());
                                    } else {
                                        listener.onServerMessage(buddy_from_id,
                                            buddy_from_name,
                                            buddy_to,
                                            buddyData,
                                            body.getValue());
                                    }
                                }
                                ListIterator iterator = message.getAny().listIterator();
                                while (iterator.hasNext()) {
                                    Object any = iterator.next();
                                    if (any instanceof Eventx) {
                                        Eventx componentEvent = (Eventx)any;
                                        // One typing callback is sent for each Eventx, reporting
                                        // true when a composing element is present.
                                        listener.onServerTyping(buddy_from_id,componentEvent.getComposing() != null,session);
                                    } else if (any instanceof MucUserx) {
                                        MucUserx userx = (MucUserx)any;

                                        ListIterator iterator2 = userx.getDeclineOrDestroyOrInvite().listIterator();
                                        while (iterator2.hasNext()) {
                                            Object any_tmp = iterator2.next();
                                            if (any_tmp instanceof MucUserinvite) {
                                                MucUserinvite invite = (MucUserinvite)any_tmp;
                                                String buddies[] = null;
                                                String buddyData = null;

                                                // The session variable is replaced by the
                                                // invitation's target, so any later typing event in
                                                // the same message reports this session.
                                                session = invite.getTo();
                                                buddy_from = invite.getFrom();

                                                // The inviter text is split on commas. "a,b,c" gives
                                                // three ids, marks the session multi-party and names
                                                // "a" as the inviter. A single id such as "a" is
                                                // ignored.
                                                buddies = buddy_from.split(","); //$NON-NLS-1$
                                                if (buddies.length > 1) {
                                                    contact.setConversationMultiParty(session);
                                                    listener.onAcceptInvitationRequest(buddies,
                                                        contact.getDisplayName(buddies),
                                                        session,
                                                        buddies[0],
                                                        buddies[0],
                                                        buddyData);
                                                }
                                            }
                                        }
                                    }// end of if muc user x
                                }// end of while more of message
                            }//end of if listener exists
                        }//end of if message to exists
                    }//end of synchronized contact message info        
                }//end of if contact exists
                // Any Clientmessage counts as handled, even when the account or listener is
                // missing.
                return true;
            }//end of if object is client message
            return false;
        } catch ( ServerException e ) {
            // this is fatal exception
            IMLogger.logStackTraceOfThrowable(2, e);
        } 
        // Reached only after a ServerException from a listener, which has been logged.
        return false;
    }

    // helper methods
    protected abstract String getId(String from);

    /**
     * Splits a sender or recipient string into the display-name part. The handlers compare its
     * result with getId to decide whether to fall back to a stored buddy name.
     */
    protected abstract String getDisplayName(String from);

    /**
     * Turns a message thread value into the session key used for participants and multi-party
     * checks.
     */
    protected abstract String getConversationId(String value);

    /**
     * Lists the participants encoded in a message thread value, for multi-party delivery.
     */
    protected abstract String[] getParticipantsInConversation(String value);
}
