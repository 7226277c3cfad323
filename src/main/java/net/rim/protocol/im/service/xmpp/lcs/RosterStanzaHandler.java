/*
 * Turns parsed XMPP-style stanzas addressed to contact sessions into calls on each session's
 * ImRequestSender listener, and keeps the session's roster, groups, resources and conversation
 * state in step. Each handler finds its ContactSession through the LcsService singleton, keyed by
 * a form of the stanza's recipient address. The message, presence and IQ handlers lock that
 * session while they work. Handlers return false for objects of other types, and some also return
 * false after logging a caught exception. Addresses are split on their first ':' and first ',' by
 * the helper methods near the end. Full roster snapshots pass through applyRoster, which caches
 * the last marshalled roster and checks it against the configured packet size before anything
 * reaches the device.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.JAXBException;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import net.rim.ippp.session.state.ArgHolder;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.session.state.StanzaDispatcher;
import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.ClienterrorType;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientshow;
import net.rim.protocol.jabber.Clientstatus;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.Eventx;
import net.rim.protocol.jabber.MucUserx;
import net.rim.protocol.jabber.Privacyquery;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.shared.service.log.LogService;

/**
 * Has no fields of its own beyond what StanzaDispatcher keeps, so all state it changes lives in
 * the ContactSession objects returned by LcsService; the handlers that change roster or
 * conversation state lock the session they change.
 */
public class RosterStanzaHandler extends StanzaDispatcher {

    public RosterStanzaHandler(byte[] buffer) {
        super(buffer);
    }
 
    /**
     * Handles stream headers
     */
    @Override
    public boolean handleIq(Object o) {

        // handle stream header
        if (o instanceof Streamsstream) {

            // The stream's 'to' value is the session key here; a header without one is still
            // reported as handled below.
            String from = ((Streamsstream) o).getTo();

            if (from != null) {

                ContactSession cs = LcsService.getInstance().getContact(from);

                if (cs != null) {

                    JabberImSession session = cs.getSession();

                    // clear the credentials
                    session.getCredentials().prepare();
                    // The credentials are prepared and then executed, in that order, each time a
                    // stream header arrives for a known session.
                    session.getCredentials().execute();

                }

            }

            // Any Streamsstream returns true whether or not a session was found, so the header
            // counts as consumed; other objects fall through with false.
            return true;

        } else {

            return false;

        }
    }

    /**
     * Handles message types
     */
    @Override
    public boolean handleMessage(Object o) {

        // Delivers one chat message to the recipient session's listener: it resolves sender,
        // display label and conversation id, truncates the body to the transport limit, picks one
        // of three send paths by conversation state, then reports typing events. A
        // RuntimeException anywhere is logged at warning level and turns into a false result.
        try {
            // handle message packet
            if (o instanceof Clientmessage) {

                // client message packet
                Clientmessage cm = (Clientmessage) o;

                // extract the sender
                String name = cm.getFrom();

                // extract the bare address of the sender
                String pname = toBareJid(name);               
                String group = extractResource(name);

                String name2 = cm.getTo();

                String pname2 = toBareJid(name2);

                // The session is found by the recipient cut at its first ':' and then its first
                // ','.
                ContactSession c = LcsService.getInstance().getContact(
                        pname2);

                if (c != null) {

                // Locking the session keeps roster lookups, resource registration and
                // conversation-state changes for one user in step with the presence and bind
                // handlers, which lock the same object.
                synchronized(c) {

                    // Equality means the sender had neither ':' nor ','; the label sent with the
                    // message then comes from the roster entry's name, and stays the raw sender
                    // when the contact is unknown.
                    if (name.equals(group)) {
                        
                        RosterItem item = c.findContact(pname);
                   
                        if (item != null) group = item.getName();

                    }

                    // if there is a recipient
                    if (name2 != null) {

                        // get the listener
                        ImRequestSender s = c.getListener();

                        // if the listener is valid
                        if (s != null) {

                            // Body and thread come from the message's extension list; if either
                            // appears more than once, the last one wins because the loop
                            // overwrites.
                            Clientbody body = null;
                            Clientthread thread = null;

                            List any = cm.getAny();

                            // get the body of the message
                            ListIterator li = any.listIterator();

                            while (li.hasNext()) {

                                Object anyObject = li.next();

                                if (anyObject instanceof Clientbody) {
                                    body = (Clientbody) anyObject;
                                } else if (anyObject instanceof Clientthread) {
                                    thread = (Clientthread) anyObject;
                                }
                            }

                            // Without a thread element id stays null, and null is then passed to
                            // the conversation checks and sends below.
                            String id = null;
                            
                            if (thread != null) {
                                // The thread value becomes the conversation id: its text before
                                // the first ':' with escaped '@' and ',' restored, e.g.
                                // "room_x0040_host:7" gives "room@host".
                                id = resolveAddress(thread.getValue(), pname);
                                
                                // The sender's bare address is registered as a resource of that
                                // conversation before any text is forwarded.
                                c.addResource(id, pname);
                            }
                            
                            if (body != null) {

                                String text = body.getValue();

                                // A negative maximum means no limit; with a limit of 5, "hello
                                // world" is cut to "hello".
                                int mtl = c.getSession().getMaxMessageSize();

                                // truncate the text based on transport
                                if ((mtl > -1) && (text.length() > mtl)) {

                                    text = text.substring(0, mtl);

                                }

                                // Three paths: an active conversation gets a multi-party message
                                // carrying the id and no recipient list; a flagged one gets a
                                // one-to-one message with the id withheld; any other gets a
                                // one-to-one message carrying the id.
                                if (c.isConversationActive(id)) {

                                    s.sendMultiMessage(
                                        pname,
                                        group,
                                        (String[]) null,
                                        id,
                                        text);

                                } else if (c.isConversationFlagged(id)){

                                    s.sendMessage(
                                            pname,
                                            group,
                                            name2,
                                            null,
                                            text);

                                } else {
                                    
                                    s.sendMessage(
                                            pname,
                                            group,
                                            name2,
                                            id,
                                            text);
                                    
                                    // The state is cleared only after the send, so the message
                                    // above still carries the id.
                                    c.clearConversationState(id);
                                    
                                }
                            }

                            // A second pass over the same list reports typing events after the
                            // text, so a message carrying both body and event delivers its text
                            // first.
                            li = any.listIterator();

                            while (li.hasNext()) {
                                Object anyObject = li.next();

                                if (anyObject instanceof Eventx) {
                                    Eventx e = (Eventx) anyObject;
                                    // The flag is true when the event carries a composing element;
                                    // an event without one reports false.
                                    boolean isTySn = e.getComposing() != null;
                                    s.onTyping(pname, isTySn, id);
                                }
                            }
                        }
                    }
                  }
                }

                // Any Clientmessage is reported as handled, even when no session or listener
                // matched and nothing was sent.
                return true;

            } else {

                return false;

            }
        } catch (RuntimeException se) {
            Logger2.log(LogService.LEVEL_WARN, se);
            return false;
        }
    }

    /**
     * Handles Presence message
     */
    @Override
    public boolean handlePresence(Object o) {

        // Handles a presence stanza for a recipient session. Group-chat presence, marked by a
        // MucUserx extension, updates conversation membership from Connected and Disconnected
        // status text; ordinary presence sets the contact's status and priority and pushes a
        // presence update. Before either, a not-allowed error answering a pending priority-4
        // request is reported instead. Runtime failures are logged and return false.
        try {
            if (o instanceof Clientpresence) {

                // get the packet
                Clientpresence presence = (Clientpresence) o;
                
                // check that there is a muc on there.
                
                boolean muc = false;
                // Only whether a MucUserx element exists matters; the scan stops at the first one.
                ListIterator li = presence.getAny().listIterator();
                while (li.hasNext()) {
                    Object any = li.next();
                    if (any instanceof MucUserx) {
                        muc = true;
                        break;
                    }
                }
                                
                // extract the name of the user
                String name = presence.getFrom();

                // get the bare address
                name = toBareJid(name);
                
                // get the 'contact groups' this contact is in
                String [] groups = splitGroups(presence.getFrom());
                
                // get the user's resource name
                String res = extractResource(presence.getFrom());
                
                // groups holds every comma-separated piece before the first ':', address included,
                // so "a@b,Friends" yields ["a@b","Friends"] with name and res both "a@b";
                // multiGroup is true whenever the full sender string contains a comma.
                boolean multiGroup = presence.getFrom().indexOf(',') != -1;
                
                // status text
                String info = null;
                
                String rid = presence.getId();
                                
                String to = null;
                
                String id = null;
                
                // Group-chat presence needs a 'to' of the form id:address; "c1:me@host" gives
                // conversation id "c1" and session key "me@host". Without a ':' the stanza is
                // rejected with false.
                if (muc) {
                    // get the 'To' field
                    to = presence.getTo();
                    
                    int server = to.indexOf(":");
                    
                    if (server == -1) {
                        return false;
                    }
                    
                    id = to.substring(0, server);
                    
                    to = to.substring(server + 1);
                } else {
                    // get the 'To' field
                    to = presence.getTo();
                }
                
                // toBareJid cuts at the first ':' and then the first ','; for ordinary presence
                // that discards any text from a ':' onward.
                to = toBareJid(to);
                
                List any = presence.getAny();
                                
                if (to != null) {
                    
                    ContactSession c = LcsService
                            .getInstance().getContact(to);
                    
                    if (c != null) {
                    
                    // The lock covers the pending-request check, the roster lookup and all
                    // listener calls, as in the other handlers.
                    synchronized(c) {
                    
                    ImRequestSender s = c.getListener();
                    
                    if (s != null) {
                        
                        // A sender with an empty resource part falls back to the roster entry's
                        // name; with no entry res is left as it was.
                        if ((res == null) || (res.length() == 0)) {
                            
                            RosterItem item = c.findContact(name);
                            
                            if (item != null) res = item.getName();
                            
                        }
                        
                        // The pending entry for this id is fetched with removeIqParam; only a
                        // holder with priority 4 gets handling here, and every other case falls
                        // through to normal processing.
                        if (rid != null) {
                            
                            // find the action we are talking about
                            ArgHolder holder = c.removeIqParam(rid);

                            if (holder != null) {
                            
                                // branch off the action
                                switch (holder.priority) {

                                case 4:

                                    li = any.listIterator();

                                    while (li.hasNext()) {

                                        Object o2 = li.next();

                                        if (o2 instanceof ClienterrorType) {

                                            ClienterrorType cli = (ClienterrorType) o2;

                                            if (cli.getNotAllowed() != null) {

                                                // A not-allowed error for a priority-4 request is
                                                // sent as tagged message 100 for this contact and
                                                // resource, and handling ends with true without
                                                // touching the roster item.
                                                s
                                                        .sendTaggedMessage(
                                                                100,
                                                                null,
                                                                null,
                                                                null,
                                                                name,
                                                                res,
                                                                null,
                                                                null,
                                                                0, null, null);

                                                return true;
                                            }
                                        }
                                    }

                                    break;

                                default:
                                    break;

                                }
                            }
                            
                        }
                    
                    
                    // A contact missing from the roster gets a fresh RosterItem named after the
                    // resource; in the group-chat branch that item is only updated, not stored in
                    // the session by this method.
                    RosterItem item= c.findContact(name);
                    
                    if (item == null) {
                        item = new RosterItem(name, res);
                    }
                    
                    if (muc) { 
                        
                        li = any.listIterator();
                        
                        while (li.hasNext()) {
                            
                            Object o2 = li.next();
                            
                            if (o2 instanceof Clientstatus) {
                                
                                info = ((Clientstatus) o2).getValue();
                                
                                item.setStatusText(info);
                                
                                // On "Connected" the sender is registered in the conversation
                                // once, hasResource guarding duplicates; a sender string with a
                                // comma first closes the conversation. If the conversation is
                                // still active, the listener gets the group pieces with their
                                // resolved names, a property update and a record for the member.
                                if (info.equals("Connected")) {

                                    if (!c.hasResource(id, name)) {
                                        c.addResource(id, name);  
                                    }
                                        
                                    if (multiGroup) {
                                        c.closeConversation(id);
                                    }
                                    
                                    if (c.isConversationActive(id)) {
                                        
                                        String[] groupNames = c.resolveNames(groups);
                                        
                                        s.sendArrayPairs(groups, groupNames, id, name, res, null);

                                        // set contact status to online                                  
                                        s.sendProperty(id, (String) null, (String) null, name, res);

                                        s.sendRecord(0, null, id, name, res);

                                    }
                                    
                                } else if (info.equals("Disconnected")) {
                                    
                                    // On "Disconnected" the listener is told and the member
                                    // removed, but only while the conversation is active; other
                                    // status texts only set the item's status text.
                                    if (c.isConversationActive(id)) {
                                        
                                        s.sendPair(id, name);
                                        
                                        c.removeResource(id, name);

                                    }
                                }
                            }
                        }

                    } else {
                        
                        // get status blocks
                        // set the name of the contact
                        // send a presence update for the session
                        String ids = null;
                        
                        // The last status element gives the status text and the last show element
                        // gives the show value.
                        li = any.listIterator();
                        
                        while (li.hasNext()) {
                            
                            Object anyObject = li.next();
                            
                            if (anyObject instanceof Clientstatus) {
                                
                                Clientstatus cs = (Clientstatus) anyObject;
                                info = cs.getValue();
                                
                            } else if (anyObject instanceof Clientshow) {
                                
                                Clientshow cs = (Clientshow) anyObject;
                                ids = cs.getValue();
                                
                            }
                        }
                        
                        // Contacts are kept in the group named by getServerName; the membership
                        // check avoids adding the same address twice and is how a newly created
                        // item joins the session.
                        if (!c.containsContactInGroup(item.getAddress(), getServerName())) { 
                            c.addContactToGroup(item, getServerName());
                        }
                        
                        // Status text sets online flag and priority, e.g. "Busy" gives online with
                        // priority 2; an absent status clears the status text and leaves both
                        // unchanged.
                        applyStatus(item, ids, info);
                        
                        if (item.getName() == null) {
                            item.setDisplayName(res);
                        }                        
                        
                        // Ordinary presence ends with an update carrying the item's address,
                        // online flag and priority, with false as the third argument.
                        s.sendPresence(item.getAddress(), item.isOnline(), false, item.getPriority(), null);
                        
                        }                      
                    }
                    
                  }
                }
                }

            } else {
                return false;
            }
        } catch (RuntimeException se) {
            Logger2.log(LogService.LEVEL_WARN, se);
            return false;
        }

        // Reached by every Clientpresence not rejected or answered earlier, including when no
        // session or listener matched.
        return true;
    }
    
        

    /**
     * Handles IQ results for a session. A result whose id matches a pending request completes it,
     * and priority 1 marks the user online; an IQ with no pending match may carry a roster push,
     * processed entry by entry, or a privacy list. A ServerException thrown during handling is
     * logged and returns false; non-IQ objects return false.
     */
    @Override
    public boolean handleBind(Object o) {
        
        try {
            if (o instanceof Clientiq) {

                Clientiq iq = (Clientiq) o;

                String iqId = iq.getId();

                String to = iq.getTo();
                
                String toBare = toBareJid(to);

                // The payload is a single object, null when the IQ carries no child, which the
                // priority-1 case reads as success.
                Object any = iq.getAny();
                
                if (toBare != null) {

                    ContactSession session = LcsService.getInstance()
                            .getContact(toBare);

                    if (session != null) {
                    
                    synchronized(session) {

                    ImRequestSender listener = session.getListener();

                    if (listener != null) {

                        // find action
                        ArgHolder holder = session.removeIqParam(iqId);

                        if (holder != null) {
                        
                        session.getSession();

                        // branch off the action type
                        switch (holder.priority) {

                        // Priority 1 with an empty result sets the user's display name to the
                        // resource part of 'to', marks it online with priority 1 and status
                        // "Online"; any other priority only consumes the pending entry.
                        case 1:

                            // if there is no error
                            if (any == null) {

                                // set the display name
                                session.setDisplayName(extractResource(to));
                                session.setOnline(true);
                                session.setPriority(1);
                                session.setStatusText("Online");
                            }

                            break;
                        
                        default: break;
                        
                        
                        }

                        } else if (any instanceof Rosterquery) {

                        // Roster pushes are read only when the id matched no pending request.
                        // Entries with a blank jid describe groups rather than contacts, and their
                        // subscription value picks the group action.
                        Rosterquery q = (Rosterquery) any;

                        List items = q.getItem();

                        ListIterator li = items.listIterator();

                        while (li.hasNext()) {

                            Rosteritem rs = (Rosteritem) li.next();

                            String name = rs.getJid();                                                        
                            String cName = rs.getName(); 
                            List groups = rs.getGroup();

                            String subs = rs.getSubscription();

                            if ((name == null) || (name.trim().length() == 0)) { 
                                
                                // A group entry with no subscription makes the whole query a full
                                // roster for applyRoster; later such entries repeat the call,
                                // which then finds the same marshalled text and returns early.
                                if (subs == null) {
   
                                    // treat as the entire user blocks here.
                                    applyRoster(listener, session, q);   
                                    
                                    continue;
                               
                                } else if ("none".equals(subs)) {
                                                                           
                                    // 'none' renames a group: the first group value is the old
                                    // name and the second the new one, each with "~" mapped to
                                    // "All Contacts" and missing values read as null, e.g.
                                    // ["Old","New"] renames Old to New.
                                    String old_name = (groups.size() == 0) ? null : normalizeText((String) groups
                                            .get(0));
                                    
                                    String new_Name = (groups.size() < 2) ? null : normalizeText((String) groups
                                            .get(1));
                    
                                    BaseItem g = session.getGroups().get(old_name);
                                    
                                    // The group object is retitled and re-keyed under the new
                                    // name; the listener is told of the rename even when no group
                                    // had the old name.
                                    if (g != null) {
                                        
                                        g.setGroup(new_Name);
                                        
                                        g.setName(new_Name);
                                        
                                        ((Map) session.getGroups()).put(new_Name, g);

                                        session.getGroups().remove(old_name);
                                        
                                    }                                    
                                    
                                    listener.sendTriple(0, null,
                                            null, null,
                                            old_name, 
                                            new_Name);  
                                    
                                    continue;
                                                                                                   
                                } else if ("to".equals(subs)) {

                                    // 'to' on a group entry creates an empty group and announces
                                    // it, passing the name as both label arguments; an entry with
                                    // no group name is skipped.
                                    String groupName = (groups.size() == 0) ? null : normalizeText((String) groups
                                        .get(0));
                                                                            
                                    
                                    if (groupName != null) {

                                        session.addContactToGroup((Attribute2) null, groupName);
                                    
                                        listener.sendRequest(0, null,
                                            null, groupName, groupName);
                                    }                                    
                                    
                                    continue;
                                    
                                
                                } else if ("remove".equals(subs)) {                                    
                                    
                                    // 'remove' deletes the group from the session map and tells
                                    // the listener; an entry with no group name is skipped.
                                    String groupName = (groups.size() == 0) ? null : normalizeText((String) groups
                                        .get(0));                                                                                               
                                    
                                    if (groupName != null) {
                                        
                                        session.getGroups().remove(groupName);
                                    
                                        listener.sendDisplayName(0, null,
                                                null, null, groupName);
                                    }     
                                    
                                    continue;
                                }
                                
                                // other subscriptions of a group entry are ignored
                                continue;
                            }
                            
                            // From here entries name a contact; its current roster item, if any,
                            // is looked up first.
                            RosterItem item = session.findContact(name);
                            
                            // A contact entry with no subscription also hands the whole query to
                            // applyRoster, then leaves the loop, so later entries in this query
                            // are not handled here.
                            if (subs == null) {
                                
                               // treat as the entire user blocks here.
                               applyRoster(listener, session, q);
                               
                               break;
                           
                           } else if ("to".equals(subs)) {
                               
                               // 'to' adds or updates the contact: a new item takes the entry's
                               // name, an existing one has its display name replaced; the item
                               // goes into the first listed group, null when none, and is
                               // announced with a tagged message and a presence update.
                               if (item == null) {
                                   
                                   item = new RosterItem(name, cName);
                                   
                                } else {                               
                                    
                                    item.setDisplayName(cName);
                                    
                                }
                            
                                String groupName = (groups.size() == 0) ? null : normalizeText((String) groups
                                        .get(0));
                                
                                session.addContactToGroup(item, groupName);                                
                                
                                listener.sendTaggedMessage(0, null,
                                        null, item.getName(), name, null,
                                        null, groupName, 0, null, null);
                                listener.sendPresence(item.getAddress(), item.isOnline(), false, item.getPriority(), null);
                                
                            } else if ("remove".equals(subs)) {                                
                                
                                // 'remove' takes the contact out of its first listed group and
                                // notifies the listener with the jid and group name; other
                                // subscription values on contact entries are ignored.
                                String groupName = (groups.size() == 0) ? null : normalizeText((String) groups.get(0));
                                
                                session.removeContactFromGroup(item, groupName);
                                
                                listener.sendIdentity(0, null, null, name, null, groupName);
                                
                            }
                            
                        }                         
                        
                    } else if (any instanceof Privacyquery) {

                        // A privacy list is applied after one 100 ms pause when the session is not
                        // yet connected; the pause does not repeat, and an interrupt only ends it
                        // early without being passed on.
                        Privacyquery q = (Privacyquery) any;
                        
                        // wait for connection to the server
                        if (!session.isConnected()) {
                            
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {                                
                            }
                            
                        }

                        applyPrivacy(listener, session, q);
                    }
                    }
                }                
                }
                }
            } else {
                return false;
            }
        } catch (ServerException se) {
            Logger2.log(LogService.LEVEL_WARN, se);
            return false;
        }

        // Every Clientiq returns true unless a ServerException was caught.
        return true;
    }

    /**
     * Empty body: no work is done and none of the declared exceptions is thrown.
     */
    public void release() throws
            JAXBException, ServerException, IOException { 
    }

    /**
     * Strips the part after ':' and after the first ',' from the address.
     * @param userName
     * @return the bare address
     */
    @Override
    public String toBareJid(String userName) {            
           
            // Cuts at the first ':' and then at the first ',', so "a@b,Friends:c1" gives "a@b"; a
            // string with neither character comes back unchanged. The argument must be non-null,
            // since indexOf is called on it directly.
            int multChat = userName.indexOf(":");
                    
            if (multChat == -1) {
                multChat = userName.length();
            }
                                
            userName = userName.substring(0, multChat);
                    
            int slash = userName.indexOf(',');
                    
            if (slash == -1) {
                slash = userName.length();
            }
                    
            return userName.substring(0, slash);
               
        }
    
    /**
     * Splits the text before the first ':' on every ','; the first piece is the address itself,
     * e.g. "a@b,Friends,Work" gives ["a@b","Friends","Work"], and String.split drops trailing
     * empty pieces, so "a@b," gives ["a@b"].
     */
    private String[] splitGroups(String userName) {
        
        int multChat = userName.indexOf(":");
                
        if (multChat == -1) {
            multChat = userName.length();
        }
                            
        userName = userName.substring(0, multChat);
        
        return userName.split(",");
           
    }
    

    /**
     * @param fromJid The input name and resource,
     * @return The resource
     */
    @Override
    public String extractResource(String fromJid) {            
        
            // Keeps the text after the first ':' and then cuts at the first ','; "c1:a@b,Friends"
            // gives "a@b", and "a@b" with neither character is returned whole, which handleMessage
            // relies on to spot a plain sender.
            int multChat = fromJid.indexOf(":");
        
            if (multChat != -1) {
                fromJid = fromJid.substring(multChat + 1);
            }
            
            int slash = fromJid.indexOf(',');
        
            if (slash == -1) {
                return fromJid;
            }
                    
            return fromJid.substring(0, slash);
                    
        }
    
    /**
     * Maps a status text to the online flag and priority of the item.
     * @param item
     * @param show
     * @param status
     */
    public void applyStatus(RosterItem item, String show, String status) {
        
        // The status text is stored first, then matched case-sensitively against fixed labels that
        // set the online flag and a priority from 0 for Offline up to 6 for Out To Lunch;
        // unmatched or null text leaves flag and priority as they were.
        item.setStatusText(status);
        
        if("Offline".equals(status)) {
            item.setOnline(false);
            item.setPriority(0);
        } else if("Online".equals(status)) {
            item.setOnline(true);
            item.setPriority(1);
        } else if("Busy".equals(status)) {
            item.setOnline(true);
            item.setPriority(2);
        } else if("Be Right Back".equals(status)) {
            item.setOnline(true);
            item.setPriority(3);
        } else if("Away".equals(status)) {
            item.setOnline(true);
            item.setPriority(4);
        } else if("On The Phone".equals(status)) {
            item.setOnline(true);
            item.setPriority(5);
        } else if("Out To Lunch".equals(status)) {
            item.setOnline(true);
            item.setPriority(6);
        } else if("Idle".equals(status)) {
            // Idle is folded into Away: it takes Away's priority 4 and replaces the stored status
            // text with "Away".
            item.setOnline(true);
            item.setPriority(4);
            item.setStatusText("Away");
        }
        
    }
    
  
    
    /**
     * Stores the roster and sends it to the device if it fits the size limit.
     */
    @Override
    public void applyRoster(ImRequestSender c, ContactSession cs, Rosterquery q) throws ServerException {
        
        // Rebuilds the session's group map from a full roster query and sends it on, but only when
        // the marshalled XML differs from the last roster stored on the session. The first
        // accepted roster connects the session without per-contact presence; later ones also
        // resend presence for every contact. An oversized roster disconnects a session that is not
        // yet connected. Marshalling errors are logged and swallowed.
        try {
           
            StringWriter w = new StringWriter();
                      
            cs.getSession().getMarshaller().marshal(q, w);
            
            // Comparing XML text makes a repeated identical roster a no-op, including repeated
            // calls from handleBind for the same query.
            if (cs.getCurrentGroup().equals(w.toString())) {
                return;
            }
            
            // The text is stored before the size check, so an oversized roster is still remembered
            // and an identical resend is skipped.
            cs.setCurrentGroup(w.toString());

            List items = q.getItem();

            // A fresh map replaces the old groups, so groups absent from this query disappear,
            // while existing RosterItem objects are reused and keep their status.
            Map tgroups = new HashMap();

            ListIterator li = items.listIterator();
            
              while (li.hasNext()) {
                    
                    Rosteritem item = (Rosteritem) li.next();
                    
                    RosterItem i = null;
                    
                    String address = item.getJid();
                    
                    String cName = item.getName();
                    
                    // An item with an empty jid gets no RosterItem, so i stays null when passed to
                    // putContact.
                    if (address.length() > 0) {
                        
                        i = cs.findContact(address);
                        
                        if (i == null) {
                            
                            i = new RosterItem(address, cName);
                            
                        } else {

                            i.setDisplayName(cName);

                        }                        
                    }
                    
                    List l = item.getGroup();
                    
                    ListIterator lil = l.listIterator();
                    
                    while (lil.hasNext()) {
                        
                        String gn = (String) lil.next();
                        
                        // The "~" group is mapped to "All Contacts", the same mapping
                        // normalizeText applies elsewhere.
                        if (gn.equals("~")) {
                            
                            gn = "All Contacts";
                            
                        }                            
                        
                        putContact(tgroups, i, gn);                                                
                    }                                           
                }
                
                cs.setGroups(tgroups);
            
                // check the total size of the roster we are sending to the device
                int size = 0;
                
                // Size is the sum of each group's size(); groups of 400 and 500 give 900, accepted
                // when the limit is at least 906.
                Iterator it = cs.getGroups().values().iterator();
                while (it.hasNext()) {
                    
                    BaseItem gr = (BaseItem) it.next();
                    
                    size += gr.size();
                    
                }                
                
                // The roster is accepted when size + 6 does not exceed packetSize; e.g. with a
                // limit of 1000, 994 bytes pass and 995 fail.
                Logger2.log(LogService.LEVEL_ALL, "roster size for " + cs.getAddress() + " = " + size);
                
                // check the size against the configured limit
                if ((size + 6) <= IMLayerSettings.packetSize) {
                   
                    // remember if this is our first trip through here
                    boolean sendPresence = true;
                    // The first accepted roster for an unconnected session sends a code-0 message
                    // with the user's address and marks the session connected, and per-contact
                    // presence is skipped for that round.
                    if (!cs.isConnected()) {

                        c.sendToUser(0, null, cs.getAddress(),
                                null);
                        cs.setConnected(true);
                        sendPresence = false;
                    }
                    
                    // create the group array
                    BaseItem [] groupList = cs.getGroups().values().toArray(new BaseItem[0]);
                    
                    // The whole group list goes out in one call, built from the map just set.
                    c.sendContactList(null, groupList);
                                        
                    // send out a presence update for the contact
                    if (sendPresence) {
                        
                        Iterator it2 = cs.getAllContacts().iterator();
      
                        while (it2.hasNext()) {
                            
                            RosterItem rs = (RosterItem) it2.next();
                            
                            c.sendPresence(rs.getAddress(),
                                        rs.isOnline(), false, rs.getPriority(), null);
                            
                        }
                    }
                    
                } else {
                    
                    // An oversized roster for a session that is already connected is only logged;
                    // nothing is sent to the listener.
                    Logger2.log(LogService.LEVEL_DEBUG, "BuddyList size limit exceeded: " + size + " bytes; MaxLimit is set to:" + IMLayerSettings.packetSize + " bytes");
                    
                    // reject the contact 
                    if (!cs.isConnected()) {

                        // An unconnected session is refused with code 120, logged out and removed
                        // from LcsService.
                        c.sendToUser(120, null, null,
                                null);
                        cs.getSession().onLogout(null);
                        LcsService.getInstance().removeContact(cs);
                   
                    }
                }
            
        } catch (JAXBException je) {
            Logger2.log(LogService.LEVEL_WARN, je);
        }
    }
    
    /**
     * Maps the '~' group to the "All Contacts" name
     */
    @Override
    public String normalizeText(String text) {
        
        // Only the exact name "~" changes; null and every other value are returned as given.
        if ("~".equals(text)) {
            
            text = "All Contacts";
            
        }
        
        return text;
        
    }
    
    @Override
    public String resolveAddress(String input, String user) {
        
        int colon = input.indexOf(":");
        
        if (colon == -1) {
            colon = input.length();
        }

        input = input.substring(0, colon);
        
        input = unescapeJid(input);
        
        return input;
       
    }
    
    /**
     * Replaces _x0040_ with '@' and _x002C_ with ','; replaceAll takes regular expressions, but
     * these patterns hold no special characters, so they match literally.
     */
    private String unescapeJid(String input) {
        
        input = input.replaceAll("_x0040_", "@");
        
        input = input.replaceAll("_x002C_", ",");
        
        return input;
        
    }
    
    /**
     * Returns the fixed name "All Contacts", the same name "~" maps to, so contacts added from
     * presence share the default roster group.
     */
    @Override
    public String getServerName() {
        
        return "All Contacts";
        
    }
    
    /**
     * Sends the given text over the connection of the session it names.
     */
    @Override
    public boolean handleText(Object o) {
        
        // The string is both the session key and the payload: its UTF-8 bytes are written to that
        // session's connection under the device identification string. Errors of any kind are
        // logged at warning level, and any String returns true even if no session matched.
        if (o instanceof String) {
            
            String s = (String) o;
            
            // find the session
            ContactSession sess = LcsService.getInstance().getContact(s);
            
            if (sess != null) {
                
                JabberImSession sess2 = sess.getSession();
                
                if (sess2 != null) {
                    
                    // send the data
                    try {
                        
                        sess2.getConnection().writeTo(sess2.getDeviceIdentificationString(),
                                s.getBytes("UTF-8"));
                        
                    } catch (Exception ex) {
                        
                        Logger2.log(LogService.LEVEL_WARN, ex);
                        
                    }
                }
            }
            
            return true;
            
        } else {
            
            return false;
            
        }
    }
    
    /**
     * Looks the session up by address through the LcsService singleton, without cutting the
     * address at ':' or ','.
     */
    @Override
    public ContactSession findSession(String addr) {
        
        ContactSession cs = LcsService.getInstance().getContact(addr);
        
        return cs;
        
    }
        
}
