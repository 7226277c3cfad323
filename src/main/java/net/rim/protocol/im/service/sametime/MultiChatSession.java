/*
 * Manages one multi-user Sametime meeting identified by a conversation id and a topic. Each login
 * that joins gets a MultiChatListener in sessions, keyed by login id, and these listeners share
 * the meeting's place and meetingInfo. onInvite creates or extends the meeting and, for
 * auto-invites, waits on joinLock and inviteLock, which are handed out through their getters for
 * notification. onMessage queues incoming invitations per session, and onStatusChange or
 * onParticipantUpdate accept them into sessions. leave2 removes a login and drops the conversation
 * from the service's chat cache once no sessions remain.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.ChatUI;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.Place;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.http.content.transcoder.utility.Semaphore;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.sametime.listeners.MultiChatListener;

/**
 * 
 * Multi chat session, the manager for a meeting room. Each participating login has its own chat
 * listener; they share the place of the meeting.
 *
 */
public class MultiChatSession implements MultiChat
{
    /**
     * Maps a login id to that login's MultiChatListener; hasParticipant, getGroups and leave2 read
     * it, and leave2 ends the conversation once it is empty.
     */
    ConcurrentHashMap sessions;

    Place place;
    /**
     * Waited on in onInvite, for up to SametimeService.waitTimeout, after a meeting is created
     * with auto-invite; getJoinLock hands it out.
     */
    Object joinLock;
    /**
     * Waited on after each auto-invite in onInvite, again for at most SametimeService.waitTimeout.
     */
    Object inviteLock;
    /**
     * Set from the chat model's conference info once a created meeting has a model, or through
     * setMeetingInfo; together with place it lets later invites use inviteToMeeting.
     */
    MeetingInfo meetingInfo;
    String conversationId;

    String topic;

    /**
     * Ids auto-invited by onInvite; an id is removed again when that login accepts or answers an
     * invitation. Created lazily and set to null by cleanup.
     */
    private Vector excludedIds;
    /**
     * Maps a ChatUiSession to a Vector of Invitation objects that have not been answered yet.
     */
    ConcurrentHashMap pendingInvitations;

    public MultiChatSession(String conversationId, String topic)
    {
        this.conversationId = conversationId;
        this.topic = topic;
        this.joinLock = new Object();
        this.inviteLock = new Object();
        this.sessions = new ConcurrentHashMap();
        this.pendingInvitations = new ConcurrentHashMap();
    }

    /**
     * @param loginId to retrieve
     * @return CS associated with this loginId.
     */
    public MultiChatListener getSession(String loginId)
    {
        if (this.sessions != null)
        {
            return (MultiChatListener) this.sessions.get(loginId);
        }
        return null;
    }

    @Override
    public String getUserId()
    {
        return this.conversationId;
    }

    @Override
    public String getUserName()
    {
        return topic;
    }

    /**
     * Nothing happens unless p1 is a ChatUiSession and p4 resolves to an STUser.
     */
    @Override
    public synchronized void onInvite(final ImServiceSession p1, final String p2, final String p3, final String p4, final String[] p5, final boolean p6)
    {
        // Records whether this call holds meetingSemaphore. Each explicit release clears it first,
        // so the finally block releases only a permit that is still held.
        boolean held = false;
        try
        {
            if (!(p1 instanceof ChatUiSession))
            {
                return;
            }
            final ChatUiSession cUI = (ChatUiSession) p1;
            final BuddyListController mgr = cUI.getContactManager();
            STObject inviterObj = mgr.lookupUser(p4);
            //if the inviter is unknown, ignore the invitation.
            if (!(inviterObj instanceof STUser))
            {
                return;
            }
            STUser[] users = null;
            // When p6 is set, or p5 is null or empty, only the inviter goes into users; with p6,
            // the ids in p5 are auto-invited one at a time further down.
            if (p6 || p5 == null || p5.length == 0)
            {
                //only the inviter is in the array of users.
                users = new STUser[1];
                users[0] = (STUser) inviterObj;
            }
            else
            { // the inviter comes first, followed by the invited users.
                if (p5 != null && p5.length > 0)
                {
                    // Example: a p5 with 2 ids gives a 3-slot array, with the inviter at 0 and the
                    // ids at 1 and 2; an id that does not resolve to an STUser leaves its slot
                    // null.
                    users = new STUser[p5.length + 1]; // include inviter
                    users[0] = (STUser) inviterObj;
                    for (int i = 0; i < p5.length; i++)
                    {
                        STObject cCs = mgr.lookupUser(p5[i]);
                        if (cCs instanceof STUser)
                        {
                            users[i + 1] = (STUser) cCs;
                        }
                    }
                }
                else
                {
                    //only the inviter is in the array of users.
                    users = new STUser[1];
                    users[0] = (STUser) inviterObj;
                }
            }
            // get the chat listener for this session
            final MultiChatListener mCS = (MultiChatListener) sessions.get(cUI.getLoginId());
            ChatModel model = null;

            if (mCS != null)
            {
                model = ((MultiChatListener) sessions.get(cUI.getLoginId())).getChatModel();
            }
            // Neither a shared place nor a chat model for this login exists yet, so this login
            // creates or joins the meeting itself, with a ChatViewFactory installed first.
            if (place == null && model == null)
            {
                //first user.
                ChatUI chatUI = cUI.getChatUi();
                chatUI.setChatFactory(new ChatViewFactory(this, cUI));
                // One static semaphore is shared by every instance; it is held while the meeting
                // is created or joined.
                meetingSemaphore.acquire();
                held = true;
                // Checked again after acquiring, since place and meetingInfo may have been set
                // meanwhile; if so, this login is invited into the existing meeting instead of
                // creating a new one.
                if (place != null && meetingInfo != null)
                {
                    Logger2.logDevice(cUI.getDeviceIdentificationString(), "InviteToSTMeeting", cUI.getLoginId() + ": ConversationId: "
                        + this.getUserId());
                    chatUI.inviteToMeeting(meetingInfo, place, p2, users, false, false);
                }
                else
                {
                    Logger2.logDevice(cUI.getDeviceIdentificationString(), "CreateSTMeeting", cUI.getLoginId() + ": ConversationId: "
                        + this.getUserId());
                    chatUI.createMeeting(MeetingTypes.ST_CHAT_MEETING, p3, p2, false, users);
                }

                // With auto-invite, the method blocks until joinLock is notified or the timeout
                // passes, then releases the semaphore before inviting the ids in p5 one by one.
                if (p6 && p5 != null && p5.length > 0)
                {
                    synchronized (joinLock)
                    {
                        try
                        {
                            joinLock.wait(SametimeService.waitTimeout);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    held = false;
                    meetingSemaphore.release();
                    final MultiChatListener mCS2 = (MultiChatListener) sessions.get(cUI.getLoginId());
                    if (mCS2 != null)
                    {
                        model = mCS2.getChatModel();
                    }
                    // If the wait ended before this login had a listener with a model, no
                    // auto-invites are sent.
                    if (model != null)
                    {
                        // the meeting exists now; invite the remaining users into it one by one.
                        meetingInfo = model.getConfInfo();

                        for (int i = 0; i < p5.length; i++)
                        {
                            final STObject cCs = mgr.lookupUser(p5[i]);
                            if (cCs instanceof STUser)
                            {
                                // The id is marked excluded before it is invited;
                                // onParticipantUpdate or onStatusChange clears the mark for that
                                // login.
                                addExcluded(p5[i]);
                                model.autoInviteToConference((STUser) cCs);
                                synchronized (inviteLock)
                                {
                                    try
                                    {
                                        // Waits for the invited user to join. After a timeout, the
                                        // participant check below decides whether a plain
                                        // invitation is sent.
                                        inviteLock.wait(SametimeService.waitTimeout);
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                                }
                                final STUser[] participants = model.getPeople();
                                boolean contains = false;
                                int j = 0;
                                for (; j < participants.length; j++)
                                {
                                    if (participants[j].getId().equals(((STUser) cCs).getId()))
                                    {
                                        contains = true;
                                        break;
                                    }
                                }

                                // Example: if the auto-invited user is still missing from
                                // model.getPeople() after the wait, a one-user inviteToConference
                                // with the text p2 follows.
                                if (!contains)
                                {
                                    final STUser[] usersArray = new STUser[1];
                                    usersArray[0] = (STUser) cCs;
                                    model.inviteToConference(usersArray, p2);
                                }

                            }
                        }
                    }
                }
                else
                {
                    // Without auto-invite, the permit is released right after the meeting is
                    // created or joined.
                    held = false;
                    meetingSemaphore.release();
                }
            }
            else
            {
                // to invite to a conference we are already a member of, use the chat model
                if (model != null)
                {
                    // This login already has a chat model, so the whole users array is invited
                    // through it.
                    model.inviteToConference(users, p2);
                }
                else if (place != null && meetingInfo != null)
                {
                    // This login has no model but the meeting is known, so users are invited into
                    // the existing place through the chat UI.
                    cUI.getChatUi().inviteToMeeting(meetingInfo, place, p2, users, false, false);
                    if (model != null && p5 != null)
                    {
                        for (int i = 0; i < p5.length; i++)
                        {
                            final STObject cCs = mgr.lookupUser(p5[i]);
                            if (cCs instanceof STUser)
                            {
                                addExcluded(p5[i]);
                                model.autoInviteToConference((STUser) cCs);
                                synchronized (inviteLock)
                                {
                                    try
                                    {
                                        inviteLock.wait(SametimeService.waitTimeout);
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                                }
                                final STUser[] participants = model.getPeople();
                                boolean contains = false;
                                int j = 0;
                                for (; j < participants.length; j++)
                                {
                                    if (participants[j].getId().equals(((STUser) cCs).getId()))
                                    {
                                        contains = true;
                                        break;
                                    }
                                }

                                if (!contains)
                                {
                                    final STUser[] usersArray = new STUser[1];
                                    usersArray[0] = (STUser) cCs;
                                    model.inviteToConference(usersArray, p2);
                                }

                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Releases the permit on returns and exceptions that occur between the acquire and the
            // explicit releases.
            if (held)
            {
                meetingSemaphore.release();
            }
        }
    }

    /**
     * True only for ids added by addExcluded and not removed since; false when the list is null or
     * empty.
     */
    public boolean isExcluded(String id)
    {
        if (excludedIds == null || excludedIds.isEmpty())
            return false;
        return excludedIds.contains(id);
    }

    /**
     * Creates the list lazily. Duplicates are kept, and each Vector.remove call in onStatusChange
     * or onParticipantUpdate drops only the first occurrence.
     */
    public void addExcluded(String toExclude)
    {

        if (excludedIds == null)
        {
            excludedIds = new Vector();
        }
        excludedIds.addElement(toExclude);
    }

    @Override
    public void leave2(ImServiceSession p1)
    {
        // p1 must be a SametimeImSession here and a ChatUiSession for removeInvitations below;
        // another session type throws ClassCastException.
        String loginId = ((SametimeImSession) p1).getLoginId();
        final MultiChatListener listener = (MultiChatListener) sessions.remove(loginId);
        // Leaves through the listener's own place when its model has one and cleans the listener
        // up; otherwise leaves the shared place if it is set.
        if (listener != null && listener.getChatModel() != null && listener.getChatModel().getPlace() != null)
        {
            listener.getChatModel().getPlace().leave(0);
            listener.cleanup();
        }
        else if (place != null)
        {
            place.leave(0);
        }

        removeInvitations((ChatUiSession) p1);
        // Once the last login has left, the conversation is removed from the service's chat cache.
        if (sessions.isEmpty())
        {
            //no more sessions
            SametimeService.getInstance().getChatCache().removeChat(conversationId);
        }
    }

    /**
     * send a message to the user
     */
    @Override
    public int addGroup(String loginId, String subject, String body)
    {
        Logger2.log("SendMultiChat chatId=" + conversationId);
        // A null loginId sends straight to the shared place; otherwise the login's chat model is
        // used, with the place as fallback. The result is 0 in every case.
        if (loginId == null && place != null)
        {
            place.sendText(body);
        }

        else
        {
            final MultiChatListener listener = (MultiChatListener) sessions.get(loginId);
            if (listener != null)
            {
                listener.getChatModel().sendMessage(body);
            }
            else if (place != null)
            {
                place.sendText(body);
            }
        }
        return 0;
    }

    /**
     *  send a new typing status
     */
    @Override
    public void setContactStatus(String loginId, String state, boolean isTyping)
    {
        if (loginId == null && place != null)
        {
            // A null loginId sends data 0 with an empty byte array to the place, whatever isTyping
            // is.
            place.sendData(0, new byte [0]);
        }
        else
        {
            final MultiChatListener listener = (MultiChatListener) sessions.get(loginId);
            if (listener != null && listener.getChatModel() != null)
            {
                // Typing maps to sendResponseStarted and not typing to sendResponseCleared; a
                // login without a listener or model is ignored.
                if (isTyping)
                {
                    listener.getChatModel().sendResponseStarted();
                }
                else
                {
                    listener.getChatModel().sendResponseCleared();
                }
            }
        }

    }

    /* Incoming invitation from ST; kept as pending until it is accepted or declined. */
    @Override
    public void onMessage(ImServiceSession p1, Object p2)
    {
        // p1 must be a ChatUiSession, and p2 an Invitation.
        final ChatUiSession mgr = (ChatUiSession) p1;
        // cleanup sets the map to null, so it is created again here.
        if (pendingInvitations == null)
        {
            pendingInvitations = new ConcurrentHashMap();
        }
        // Synchronizing on the map makes the get-then-put of a new Vector atomic against other
        // onMessage calls.
        synchronized (pendingInvitations)
        {
            Vector list = (Vector) pendingInvitations.get(mgr);
            if (list == null)
            {
                list = new Vector();
                list.addElement((Invitation) p2);
                pendingInvitations.put(mgr, list);
            }
            else
            {
                list.addElement((Invitation) p2);
            }
        }
    }

    /* Incoming stuff from ST : accept the invitation */
    @Override
    public void onParticipantUpdate(ImServiceSession p1, Object p2)
    {
        final ChatUiSession mgr = (ChatUiSession) p1;
        // Clears the auto-invite mark for this login before it accepts.
        if (excludedIds != null)
        {
            excludedIds.remove(mgr.getLoginId());
        }
        MultiChatListener listener = (MultiChatListener) sessions.get(mgr.getLoginId());
        final Invitation invite = (Invitation) p2;
        // Reuses an existing listener for the login; otherwise one is built from this Invitation
        // and stored before the invitation is accepted.
        if (listener == null)
        {
            //create new mcs and put it in.
            listener = new MultiChatListener(this, mgr, invite);
            sessions.put(mgr.getLoginId(), listener);
        }
        if (listener != null) //accept the invite
        {
            listener.getChatModel().acceptInvitation();
        }

    }

    /* Incoming stuff from ST : accept, reject */
    @Override
    public void onStatusChange(ImServiceSession p1, String p2, boolean p3)
    {

        final ChatUiSession mgr = (ChatUiSession) p1;
        if (excludedIds != null)
        {
            excludedIds.remove(mgr.getLoginId());
        }
        //check if there is any invitation for this, add the source
        final Vector invitations = (Vector) pendingInvitations.get(mgr);
        // If this session has no pending list, the call does nothing.
        if (invitations != null)
        {

            for (int i = 0; i < invitations.size(); i++)
            {
                final Invitation nInvite = (Invitation) invitations.elementAt(i);
                String inviterId = nInvite.getInviter().getId().getId();
                // p2 picks the inviter to answer, and null answers every pending invitation of
                // this session. Example: with invites from A and B and p2 = B, only B's invite is
                // handled, and then the method returns.
                if ((p2 != null && p2.equals(inviterId)) || p2 == null)
                {
                    // When p3 is true, a new listener replaces any existing one for this login and
                    // accepts the invitation; when it is false, the invitation is declined.
                    if (p3)
                    {
                        //accept: create a new session and join the meeting.
                        final MultiChatListener nSession = new MultiChatListener(this, mgr, nInvite);
                        if (nSession != null)
                        {
                            sessions.put(mgr.getLoginId(), nSession);
                            nSession.getChatModel().acceptInvitation();
                        }
                    }
                    else
                    {
                        //reject.
                        nInvite.decline(0);
                        // Looks sessions up by the inviter's id, so userLeft is reported only if
                        // the inviter is itself a login in this meeting.
                        final MultiChatListener listener = (MultiChatListener) sessions.get(inviterId);
                        if (listener != null)
                        {
                            if (mgr.getSTUser() != null)
                            {
                                listener.userLeft(mgr.getSTUser());
                            }
                        }
                    }
                    // Removing at i shifts later entries down, so i is decremented to visit the
                    // next entry; the session's key is dropped once its list is empty.
                    invitations.remove(i);
                    i--;
                    if (invitations.isEmpty())
                        pendingInvitations.remove(mgr);
                    if (p2 != null)
                    {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void cleanup()
    {
        // Calls cleanup on each listener but leaves the listeners in sessions. excludedIds and
        // pendingInvitations are cleared and set to null, and addExcluded and onMessage create
        // them again.
        Enumeration keys = sessions.keys();
        while (keys.hasMoreElements())
        {
            MultiChatListener obj = (MultiChatListener) sessions.get(keys.nextElement());
            if (obj != null)
                obj.cleanup();
        }
        if (excludedIds != null)
        {
            excludedIds.clear();
            excludedIds = null;
        }

        if (pendingInvitations != null)
        {
            pendingInvitations.clear();
            pendingInvitations = null;
        }
    }

    @Override
    public Vector getGroups()
    {
        // Returns the login ids now in sessions as a new Vector, in the map's iteration order.
        Vector groups = new Vector();
        Enumeration keys = this.sessions.keys();
        while (keys.hasMoreElements())
        {
            groups.addElement((keys.nextElement()));
        }
        return groups;
    }

    /**
     * @return the lock notified when an invited user joins
     */
    public Object getInviteLock()
    {
        return inviteLock;
    }

    /**
     * @return the lock notified when the meeting is joined
     */
    public Object getJoinLock()
    {
        return joinLock;
    }

    public Place getPlace2()
    {
        return place;
    }

    public void setPlace(Place place)
    {
        this.place = place;
    }

    @Override
    public boolean hasParticipant(String loginid)
    {
        return this.sessions.containsKey(loginid);
    }

    /**
     * One semaphore for every MultiChatSession, created once with a count of 1 when the class
     * loads.
     */
    static Semaphore meetingSemaphore;

    static
    {
        if (meetingSemaphore == null)
        {
            meetingSemaphore = new Semaphore(1);
        }
    }

    public MeetingInfo getMeetingInfo()
    {
        return meetingInfo;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo)
    {
        this.meetingInfo = meetingInfo;
    }

    /**
     * Drops every queued invitation for this session; leave2 calls it.
     */
    void removeInvitations(ChatUiSession mgr)
    {
        if (pendingInvitations != null)
        {
            pendingInvitations.remove(mgr);
        }
    }

    @Override
    public int getStatus()
    {
        return 2;
    }

    @Override
    public boolean isEmpty()
    {
        // Returns false no matter what sessions holds; leave2 checks sessions.isEmpty() itself.
        return false;
    }
}
