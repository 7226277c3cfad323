/*
 * Tracks one GroupWise conference from the client side: it builds createconf, sendinvite and
 * sendmessage requests as field lists and hands them to the session, holding back messages and
 * invites while the conversation id is still empty. A conversation starts with an empty
 * conversationId and a client key; a constructor or invite sends createconf with that key as
 * DEVICE_CONTEXT and sets created, after which invites made while the id is still empty are
 * queued. Once setConversationId has run, flushPendingInvites, flushQueuedMessages or
 * sendQueuedMessages release the queues, and contacts move from pendingSet into participants
 * through addParticipant. findConversation and findByParticipant search a Vector of conversations
 * owned by the caller.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class to help track Groupwise conversations.
 */
public class GroupwiseConversation {

    /**
     * Used both to resolve contact ids through getFirstContact and to send every request this
     * class builds.
     */
    private GroupwiseImSession session;
    /**
     * Joined contacts, kept free of duplicate DNs by addParticipant; sendMessage sends one request
     * per element.
     */
    private Vector participants = new Vector();
    private int flags;
    /**
     * Empty until setConversationId is called; sendMessage and invite test for emptiness to choose
     * between queuing and sending, and findConversation matches on its first 27 characters.
     */
    private String conversationId = "";
    /**
     * Replaced by ciid in the one-to-one constructor and in invite, and by setKey;
     * findConversation tries it before the conversation id, and hashCode is taken from it.
     */
    private ConversationKey key = null; // Conversation id assigned by the client
    /**
     * Placed as the conversation object id in each createconf request, before any conversation id
     * has been set.
     */
    private static final String NULL_OBJECT_ID = "[00000000-00000000-00000000-0000-0000]";
    /**
     * Message texts waiting for a conversation id; locked on its own as well as under the
     * conversation's monitor.
     */
    private Vector pendingMessages = new Vector();
    /**
     * Each element is a Vector holding the INVITE_USER and INVITE_MSG fields of one invite made
     * while createconf was outstanding.
     */
    private Vector pendingInvites = new Vector();
    /**
     * Contacts sent an invite but not yet added; addParticipant removes a contact when it is
     * added, so getPendingCount counts invites still unanswered.
     */
    private HashSet pendingSet;
    /**
     * Set once a createconf request has gone out, so invite queues instead of sending a second
     * createconf while the id is still empty.
     */
    private boolean created;
    /**
     * Only written and read through setReady and isReady; no other method here consults it.
     */
    private boolean ready;

    /**
     * Shared by all instances; nextId pre-increments it, so the first key handed out is "1", the
     * next "2".
     */
    private static int idCounter;

    /**
     * Static synchronization makes this lock on the class, so two threads creating conversations
     * can never receive the same number.
     */
    private static synchronized int nextId() {
        return ++idCounter;
    }

    /**
     * Builds an idle conversation with a fresh numeric key and sends nothing; a later invite
     * creates the conference.
     */
    public GroupwiseConversation(GroupwiseImSession session) {
        this.session = session;
        pendingSet = new HashSet();
        key = new ConversationKey(Integer.toString(nextId()));
    }

    /**
     * Starts a multi-party conference: one createconf carries the placeholder object id, the flags
     * string, a DN for each participant the session can resolve and the new numeric key as
     * DEVICE_CONTEXT, and message is queued for when the conversation id is set. Participants
     * unknown to the session are left out without error, and the session user's own DN is not
     * added here.
     */
    public GroupwiseConversation(GroupwiseImSession session, String[] participants, String message, Vector v,
            String flags) {
        this.session = session;
        pendingSet = new HashSet();
        // Generate unique conv key
        String k = Integer.toString(nextId());
        this.key = new ConversationKey(k);
        Vector fields = new Vector();

        // Conversation ID
        Vector fa = new Vector();
        fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, NULL_OBJECT_ID));
        // The object id is wrapped in a TYPE_9 conversation field, the same nesting sendMessage
        // and invite use with a real id.
        fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

        // Flags
        fields.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_FLAGS, GroupwiseField.TYPE_10, flags));

        // DN's
        GroupwiseContact contact;
        for (String participant : participants) {
            // A participant id that getFirstContact cannot resolve is skipped, so the request may
            // list fewer DNs than were passed in.
            contact = this.session.getFirstContact(participant);
            if (contact != null) {
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, contact.getDn()));
            }
        }

        // Our device context
        fields.addElement(new GroupwiseField("DEVICE_CONTEXT", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, k));

        // Keep track of the message we need to send after
        pendingMessages.addElement(message);

        // Added to the caller's Vector before the request is sent, so findConversation over that
        // Vector can already match this key when a reply is handled.
        v.addElement(this);
        this.created = true;
        this.session.sendRequest(new PendingRequest("createconf", fields));
    }

    /**
     * Starts a one-to-one conference with contact, using ciid as both the client key and
     * DEVICE_CONTEXT; the request lists the contact's DN when the session knows the contact, then
     * the session user's own DN, and message is queued until the conversation id is set.
     */
    public GroupwiseConversation(GroupwiseImSession session, String contact, String ciid, String message, Vector v) {
        this.session = session;
        pendingSet = new HashSet();

        // Set conference ID = NULL
        Vector fields = new Vector();
        Vector fa = new Vector();
        fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, NULL_OBJECT_ID));
        fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

        // Add DN's
        GroupwiseContact recipient = this.session.getFirstContact(contact);
        if (recipient != null) {
            fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, recipient.getDn()));
            // The recipient is tagged with ciid through setNote; an unknown contact still yields a
            // createconf holding only the user's DN.
            recipient.setNote(ciid);
        }
        fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, this.session.getUserRecord().getDn()));

        // Set our unique client id
        this.key = new ConversationKey(ciid);
        // Set fake device context id
        fields.addElement(new GroupwiseField("DEVICE_CONTEXT", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, ciid));

        // Keep track of the message we need to send after
        pendingMessages.addElement(message);

        // Registered in the caller's Vector before sending, as in the multi-party constructor.
        v.addElement(this);
        this.created = true;
        this.session.sendRequest(new PendingRequest("createconf", fields));
    }

    /**
     * Finds a conversation in a vector.
     */
    public static GroupwiseConversation findConversation(Vector conversations, String ciid) {
        // The client key is checked before the conversation id; the first conversation in Vector
        // order to match either way wins, and null means no match.
        GroupwiseConversation conversation;
        for (Iterator i = conversations.iterator(); i.hasNext();) {
            conversation = (GroupwiseConversation) i.next();
            // match our translation key first
            if (conversation.getKey().getGuid().equals(ciid)) {
                return conversation;
            }
            // else match conf key
            String s = conversation.conversationId;
            // Only the first 27 characters of conversationId take part: a 40-character id is cut
            // to 27 and any ciid beginning with those 27 matches, while a 10-character id must be
            // a prefix of ciid as it stands.
            if (s.length() >= 27) {
                s = s.substring(0, 27);
            }
            // The length test stops an empty conversationId from matching every ciid, since every
            // string starts with the empty string.
            if (s.length() > 0 && ciid.startsWith(s)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Returns the first one-to-one conversation whose single participant matches contactId through
     * findParticipant, so conversations with two or more participants are skipped even if they
     * hold that contact.
     */
    public static GroupwiseConversation findByParticipant(Vector conversations, String contactId) {
        GroupwiseConversation conversation;
        GroupwiseContact contact;
        for (Iterator i = conversations.iterator(); i.hasNext();) {
            conversation = (GroupwiseConversation) i.next();
            if (conversation.getParticipantCount() == 1) {
                contact = conversation.findParticipant(contactId);
                if (contact != null) {
                    return conversation;
                }
            }
        }
        return null;
    }

    public synchronized String getConversationId() {
        return this.conversationId;
    }

    public synchronized void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public synchronized ConversationKey getKey() {
        return this.key;
    }

    /**
     * Replacing the key changes what findConversation matches and what hashCode returns.
     */
    public synchronized void setKey(String s) {
        this.key = new ConversationKey(s);
    }

    public synchronized int getFlags() {
        return this.flags;
    }

    public synchronized void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns true only when the contact is actually added, and at that moment takes it out of
     * pendingSet.
     */
    public synchronized boolean addParticipant(GroupwiseContact contact) {
        // check if this participants is already in our list
        for (int i = 0; i < participants.size(); i++) {
            GroupwiseContact c = (GroupwiseContact) participants.elementAt(i);
            // DNs are compared trimmed and case-insensitively, so " CN=a " and "cn=a" count as the
            // same participant even when the contact objects differ.
            if (contact.getDn().trim().equalsIgnoreCase(c.getDn().trim())) {
                return false;
            }
        }
        // Second guard using the contacts' own equals method.
        if (!participants.contains(contact)) {
            participants.addElement(contact);
            pendingSet.remove(contact);
            return true;
        }
        return false;
    }

    /**
     * Removes the first equal entry and returns how many remain, so the caller sees 0 when the
     * last participant leaves.
     */
    public synchronized int removeParticipant(GroupwiseContact contact) {
        participants.removeElement(contact);
        return participants.size();
    }

    public synchronized int getParticipantCount() {
        return participants.size();
    }

    public synchronized int getPendingCount() {
        return pendingSet.size();
    }

    /**
     * Compares each participant's getGroup() value with contactId and returns the first hit, or
     * null.
     */
    public synchronized GroupwiseContact findParticipant(String contactId) {
        for (Iterator i = participants.iterator(); i.hasNext();) {
            GroupwiseContact contact = (GroupwiseContact) i.next();
            if (contact.getGroup().equals(contactId)) {
                return contact;
            }
        }
        return null;
    }

    public synchronized boolean isPending(GroupwiseContact contact) {
        return pendingSet.contains(contact);
    }

    /**
     * Returns the pending count after removal; removing a contact that is not pending leaves it
     * unchanged.
     */
    public synchronized int removePending(GroupwiseContact contact) {
        pendingSet.remove(contact);
        return pendingSet.size();
    }

    /**
     * Acts by state: with no conversation id and no createconf sent, it creates the conference
     * carrying this invite and takes ciid as the key; with createconf outstanding it queues the
     * invite; with an id it sends sendinvite at once.
     */
    public synchronized void invite(String contactId, String ciid, String message) {
        if (conversationId.length() == 0 && !created) {
            // Create a new conversation
            Vector fields = new Vector();

            // Conversation ID
            Vector fa = new Vector();
            fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, NULL_OBJECT_ID));
            fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

            // Add current user
            fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, this.session.getUserRecord().getDn()));

            // Set our unique client id
            key = new ConversationKey(ciid);
            // Set fake device context id
            fields.addElement(new GroupwiseField("DEVICE_CONTEXT", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, ciid));

            // Keep track of the invite we need to send after
            fields.addElement(new GroupwiseField("INVITE_USER", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, contactId));
            // INVITE_USER, INVITE_MSG and DEVICE_CONTEXT use method value 1, equal to CMD_1, so
            // GroupwiseField.toString renders each as an empty string, while findByTag can still
            // find them in the field list.
            fields.addElement(new GroupwiseField("INVITE_MSG", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, message));

            // Marking created here sends later invites into the queue branch until the
            // conversation id is set.
            this.created = true;
            session.sendRequest(new PendingRequest("createconf", fields));
        } else if (conversationId.length() == 0 && created) {
            // Queue this invite until the conference is actually created
            Vector fields = new Vector();
            fields.addElement(new GroupwiseField("INVITE_USER", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, contactId));
            fields.addElement(new GroupwiseField("INVITE_MSG", GroupwiseField.TYPE_1, GroupwiseField.TYPE_10, message));
            // Held until flushPendingInvites, which sends it with the conversation id known by
            // then.
            pendingInvites.addElement(fields);
        } else {
            Vector fields = new Vector();
            // Conversation ID
            Vector fa = new Vector();
            fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, conversationId));
            fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

            // Add DN
            GroupwiseContact participant = session.getFirstContact(contactId);
            // An invite to a contact the session cannot resolve sends nothing and leaves
            // pendingSet unchanged.
            if (participant != null) {
                pendingSet.add(participant);
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, participant.getDn()));
                // The two-argument field constructor types the message as TYPE_10, turning a null
                // message into an empty string.
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_BODY, message));
                session.sendRequest(new PendingRequest("sendinvite", fields));
            }
        }
    }

    /**
     * Call after setConversationId, since each sendinvite built here carries whatever
     * conversationId holds. participantCache is searched for INVITE_USER and INVITE_MSG fields to
     * send the invite carried by createconf; then each queued invite is sent in order and the
     * queue is emptied.
     */
    public synchronized void flushPendingInvites(AbstractCollection participantCache) {
        // Account for the one invite that got us to create the conference
        sendPendingInvite(participantCache);
        // Send any pending invites in queue
        Vector invite;
        for (Iterator i = pendingInvites.iterator(); i.hasNext();) {
            invite = (Vector) i.next();
            sendPendingInvite(invite);
        }
        // The queue is cleared even for invites that were skipped because their contact could not
        // be resolved.
        pendingInvites.removeAllElements();
    }

    private synchronized void sendPendingInvite(AbstractCollection invite) {
        GroupwiseField f = GroupwiseField.findByTag("INVITE_USER", invite);
        GroupwiseField f2 = GroupwiseField.findByTag("INVITE_MSG", invite);
        // Nothing is sent unless both tags are present; an unresolved contact is also skipped
        // silently.
        if (f != null && f2 != null) {
            Vector fields = new Vector();
            // Conversation ID
            Vector fa = new Vector();
            fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, conversationId));
            fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

            // Add DN
            String contactId = (String) f.getValue();
            GroupwiseContact participant = session.getFirstContact(contactId);
            if (participant != null) {
                pendingSet.add(participant);
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, participant.getDn()));
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_BODY,
                        f2.getValue()));
                session.sendRequest(new PendingRequest("sendinvite", fields));
            }
        }
    }

    /**
     * Sends each queued message through sendMessage, one request per participant, then empties the
     * queue; meant for after the conversation id is set.
     */
    public synchronized void flushQueuedMessages() {
        String message;
        synchronized (pendingMessages) {
            // Dispatch pending message sends
            for (Iterator i = pendingMessages.iterator(); i.hasNext();) {
                message = (String) i.next();
                sendMessage(message);
            }
            pendingMessages.removeAllElements();
        }
    }

    public synchronized void sendMessage(String message) {
        String conferenceId = getConversationId();
        // With no conversation id yet the message is queued instead of sent.
        if (conferenceId.length() == 0) {
            // The conference is not yet ready to receive messages, so we will queue
            // and it will get sent once the conference is in scope.
            synchronized (pendingMessages) {
                pendingMessages.addElement(message);
            }
        } else {
            // Otherwise each participant gets its own sendmessage request carrying a single DN;
            // with no participants nothing is sent and the message is not kept.
            for (Iterator i = participants.iterator(); i.hasNext();) {
                GroupwiseContact participant = (GroupwiseContact) i.next();

                Vector fields = new Vector();
                Vector fa = new Vector();
                // Null entries are skipped without building a request.
                if (participant == null)
                    continue;

                // Conversation ID
                fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, conferenceId));
                fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

                // Message
                Vector ma = new Vector();
                // The body goes out as RTF from textToRTF, with the plain text in a separate field
                // and message type 0.
                String rtf = GroupwiseService.textToRTF(message);
                ma.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_BODY, GroupwiseField.TYPE_10, rtf));
                ma.addElement(new GroupwiseField(GroupwiseField.UD_MESSAGE_TYPE, GroupwiseField.TYPE_8, Integer.valueOf(0)));
                ma.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_TEXT, GroupwiseField.TYPE_10, message));
                fields.addElement(new GroupwiseField(GroupwiseField.FA_MESSAGE, GroupwiseField.TYPE_9, ma));
                fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, participant.getDn()));
                session.sendRequest(new PendingRequest("sendmessage", fields));
            }
        }
    }

    /**
     * Sends each queued message as one broadcast through sendMessageToAll and then empties the
     * queue, unlike flushQueuedMessages, which goes participant by participant.
     */
    public synchronized void sendQueuedMessages(AbstractCollection participantCache) {
        String message;
        synchronized (pendingMessages) {
            // Dispatch pending message sends
            for (Iterator i = pendingMessages.iterator(); i.hasNext();) {
                message = (String) i.next();
                sendMessageToAll(participantCache, message);
            }
            pendingMessages.removeAllElements();
        }
    }

    /**
     * Builds a single sendmessage request whose DN list is the session user's own DN followed by
     * each contact in participantCache; unlike sendMessage it never queues and does not check for
     * an empty conversation id.
     */
    public synchronized void sendMessageToAll(AbstractCollection participantCache, String message) {
        // Broadcast the message to server as an ordered conference message, not individual participants
        String conferenceId = getConversationId();

        Vector fields = new Vector();
        Vector fa = new Vector();

        // Conversation ID
        fa.addElement(new GroupwiseField(GroupwiseField.SZ_OBJECT_ID, GroupwiseField.TYPE_10, conferenceId));
        fields.addElement(new GroupwiseField(GroupwiseField.FA_CONVERSATION, GroupwiseField.TYPE_9, fa));

        // Message
        Vector ma = new Vector();
        String rtf = GroupwiseService.textToRTF(message);
        ma.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_BODY, GroupwiseField.TYPE_10, rtf));
        ma.addElement(new GroupwiseField(GroupwiseField.UD_MESSAGE_TYPE, GroupwiseField.TYPE_8, Integer.valueOf(0)));
        ma.addElement(new GroupwiseField(GroupwiseField.SZ_MESSAGE_TEXT, GroupwiseField.TYPE_10, message));
        fields.addElement(new GroupwiseField(GroupwiseField.FA_MESSAGE, GroupwiseField.TYPE_9, ma));

        // Add self to list
        fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, session.getUserRecord().getDn()));

        // Add rest of participants
        for (Iterator i = participantCache.iterator(); i.hasNext();) {
            // Each element of participantCache must be a GroupwiseContact, or the cast throws.
            GroupwiseContact participant = (GroupwiseContact) i.next();
            fields.addElement(new GroupwiseField(GroupwiseField.SZ_DN, GroupwiseField.TYPE_13, participant.getDn()));
        }

        session.sendRequest(new PendingRequest("sendmessage", fields));
    }

    @Override
    public synchronized boolean equals(Object x) {
        if (this == x) {
            return true;
        }
        if (!(x instanceof GroupwiseConversation)) {
            return false;
        }
        GroupwiseConversation c = (GroupwiseConversation) x;
        // Equal only when both the conversation id and the key string match, so two conversations
        // with the same key but different ids differ.
        return getConversationId().equals(c.getConversationId()) &&
                getKey().getGuid().equals(c.getKey().getGuid());
    }

    @Override
    public int hashCode() {
        // Equal conversations share a key string and so hash alike; because setKey and invite
        // replace the key, an instance's hash changes with it.
        return getKey().hashCode();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
