/*
 * Tracks one multi-party Sametime conversation shared by several proxy sessions. chatListeners
 * holds each session's MultiChatListener under its login id, invitations caches invitations
 * received per session, and pendingUsers holds users invited but not yet joined. onSessionUpdate
 * creates or extends the meeting, onSessionObject caches invitations, and onSessionData and
 * onSessionFlag accept or decline them. addEntry and setFlag send text or response state.
 * onSessionClosed drops a session and removes the room from the ChatRegistry once none remain;
 * waits on membersLock and inviteLock, exposed by getters, are bounded by
 * SametimeConnection2.timeoutMillis.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.ChatUI;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.Place;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.listeners.MultiChatListener;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.ippp.im.session.SessionListener;
import net.rim.protocol.http.content.transcoder.utility.Semaphore;
import net.rim.protocol.im.service.sametime.SessionLogin;
import net.rim.protocol.im.service.sametime.imlisteners.NWayChatListener;

public class ChatRoom implements SessionListener
{
    public String conversationId;
    public String conversationName;
    public Place place;
    public Object inviteLock;
    public Object membersLock;
    public MeetingInfo meetingInfo;

    /**
     * Login ids that onSessionUpdate auto-invited and that have not yet been seen. addPending
     * creates it lazily and closeAll sets it to null.
     */
    private Vector<String> pendingUsers;
    /**
     * One listener per participating session, keyed by that session's login id; when this becomes
     * empty in onSessionClosed, the room is removed from the registry.
     */
    public Hashtable<String, NWayChatListener> chatListeners;
    /**
     * Invitations received per session, cached by onSessionObject until onSessionFlag accepts or
     * declines them; closeAll sets it to null and onSessionObject recreates it.
     */
    public Hashtable<SessionLogin, Vector<Invitation>> invitations;
    /**
     * Static, so its single permit serializes meeting creation across every ChatRoom in the
     * process.
     */
    public static Semaphore sessionSemaphore;
    static
    {
        if(sessionSemaphore == null)
        {
            sessionSemaphore = new Semaphore(1);
        }
    }

    /**
     * pendingUsers, place and meetingInfo start as null; pendingUsers is created on the first
     * addPending.
     */
    public ChatRoom(String keyId, String chatName)
    {
        conversationId = keyId;
        conversationName = chatName;
        inviteLock = new Object();
        membersLock = new Object();
        chatListeners = new Hashtable<String, NWayChatListener>();
        invitations = new Hashtable<SessionLogin, Vector<Invitation>>();
    }

    /**
     * Returns null when no session with this login id has a listener here.
     */
    public MultiChatListener getChat(String key)
    {
        if( chatListeners != null )
            return (MultiChatListener)chatListeners.get(key);
        return null;
    }

    public String getServiceKey()
    {
        return conversationId;
    }
    public String getDisplayName()
    {
        return conversationName;
    }

    /**
     * Invites people into the conversation for sender, with userId as the inviter and customProps
     * as extra invitee ids. The method is synchronized on the room, so updates for one room run
     * one at a time. held records whether the static permit still has to be released in finally.
     */
    public synchronized void onSessionUpdate( SessionCallback sender, String message, String subElement, String userId, String[] customProps, boolean open )
    {
        boolean held = false;
        try {
            SametimeConnection subConnection = (SametimeConnection)sender;
            BuddyListManager bridge = (BuddyListManager)subConnection.getBridge();
            STObject inviter = bridge.resolveObject(userId);
            // An id that does not resolve to a user ends the call with nothing sent.
            if( !(inviter instanceof STUser) )
                return;

            STUser[] invitees = null;
            // When opening, or with no extra ids, only the inviter is in the list. With ids the
            // array gets one extra slot; two ids give [inviter, a, b]. An id that does not resolve
            // to a user leaves its slot null.
            if( open || customProps == null || customProps.length == 0 ) {
                invitees = new STUser[1];
                invitees[0] = (STUser)inviter;
            }
            else if( customProps != null && customProps.length > 0 ) {
                invitees = new STUser[customProps.length+1];
                invitees[0] = (STUser)inviter;
                for( int i=0; i<customProps.length; ++i ) {
                    STObject bud = bridge.resolveObject(customProps[i]);
                    if( bud instanceof STUser )
                        invitees[i+1] = (STUser)bud;
                }
            }
            MultiChatListener myCL = (MultiChatListener)chatListeners.get(subConnection.getLoginId());
            ChatModel chatm = null;
            if( myCL != null )
                chatm = ((MultiChatListener)chatListeners.get(subConnection.getLoginId())).getChatModel();

            // No place and no chat model for this session means no meeting exists for it yet, so
            // one is created or joined here.
            if( place == null && chatm == null ) {
                ChatUI cui = subConnection.getChatUi();
                // Registers a factory built from this room and session on the ChatUI before the
                // meeting is created or joined.
                cui.setChatFactory(new SametimeChatFactory(this,subConnection));
                // Meeting creation is serialized across all chat rooms
                sessionSemaphore.acquire();
                held = true;
                // Checked after acquiring the permit, because setPlace and setMeetingInfo are not
                // synchronized and may have set these while this thread waited.
                if( place != null && meetingInfo != null ) {
                    ProxyLog.logWithTag( subConnection.getLogTag(), "InviteToSTMeeting", subConnection.getLoginId() + ": ConversationId: " + getServiceKey() );
                    cui.inviteToMeeting(meetingInfo, place, message, invitees, false, false);
                }
                else {
                    ProxyLog.logWithTag( subConnection.getLogTag(), "CreateSTMeeting", subConnection.getLoginId() + ": ConversationId: " + getServiceKey() );
                    cui.createMeeting(MeetingTypes.ST_CHAT_MEETING, subElement, message, false, invitees);
                }

                // With open and extra ids, the meeting starts with the inviter only, and each
                // extra user is added one at a time once the chat model exists.
                if( open && customProps != null && customProps.length > 0 ) {
                    //wait for the meeting to start
                    synchronized( inviteLock ) {
                        try {
                            // Waits at most timeoutMillis (6000 ms by default) for a notify on
                            // inviteLock; a timeout or interrupt simply continues.
                            inviteLock.wait(SametimeConnection2.timeoutMillis);
                        } catch( InterruptedException ex ) {}
                    }

                    // The permit is released before the per-user invites, so the member waits
                    // below do not hold up meeting creation in other rooms.
                    held = false;
                    sessionSemaphore.release();
                    myCL = (MultiChatListener)chatListeners.get(subConnection.getLoginId());
                    if( myCL != null )
                        chatm = myCL.getChatModel();

                    if( chatm != null ) {
                        // The conference info is kept so a later session with no model can join
                        // through inviteToMeeting rather than creating a meeting.
                        meetingInfo = chatm.getConfInfo();

                        for( int i=0; i<customProps.length; ++i ) {
                            STObject bud = bridge.resolveObject(customProps[i]);
                            if( bud instanceof STUser ) {
                                // Marked pending before inviting, so isPending reports the user
                                // while the join is under way.
                                addPending(customProps[i]);
                                chatm.autoInviteToConference((STUser)bud);
                                synchronized( membersLock ) {
                                    try {
                                        // Each invitee costs up to timeoutMillis while waiting for
                                        // a notify on membersLock.
                                        membersLock.wait(SametimeConnection2.timeoutMillis);
                                    } catch( InterruptedException ex1 ) {}
                                }
                                // If the user is still not among the model's people after the
                                // wait, a plain conference invitation is sent.
                                STUser[] pp = chatm.getPeople();
                                boolean found = false;
                                for( int j=0; j<pp.length; ++j ) {
                                    if( pp[j].getId().equals(((STUser)bud).getId()) ) {
                                        found = true;
                                        break;
                                    }
                                }
                                if( !found ) {//One last try
                                    chatm.inviteToConference(new STUser[] {(STUser)bud},message);
                                }
                            }
                        }
                    } else {
                        if (chatm != null)
                            chatm.inviteToConference(invitees, message);
                    }
                } else {
                    // There is no per-user phase, so the permit is released right after the create
                    // or invite call.
                    held = false;
                    sessionSemaphore.release();
                }
            }
            else {
                // A chat model already exists for this session, so the invitees go straight into
                // it.
                if (chatm != null)
                    chatm.inviteToConference(invitees, message);
                else if( place != null && meetingInfo != null ) {
                    subConnection.getChatUi().inviteToMeeting(meetingInfo, place, message, invitees, false, false );
                    if( chatm != null ) {
                        for( int i=0; i<customProps.length; ++i ) {
                            STObject bud = bridge.resolveObject(customProps[i]);
                            if( bud instanceof STUser ) {
                                addPending(customProps[i]);
                                chatm.autoInviteToConference((STUser)bud);
                                synchronized( membersLock ) {
                                    try {
                                        membersLock.wait(SametimeConnection2.timeoutMillis);
                                    } catch( InterruptedException ex1 ) {}
                                }
                                STUser[] pp = chatm.getPeople();
                                boolean found = false;
                                for( int j=0; j<pp.length; ++j ) {
                                    if( pp[j].getId().equals(((STUser)bud).getId()) ) {
                                        found = true;
                                        break;
                                    }
                                }
                                if( !found ) {//One last try
                                    chatm.inviteToConference(new STUser[] {(STUser)bud},message);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally {
            // Releases the permit if an exception escaped between acquire and an explicit release,
            // so meeting creation in other rooms is not blocked for good.
            if( held )
                sessionSemaphore.release();
        }
    }
    /**
     * False when nothing is pending, including before the first addPending.
     */
    public boolean isPending( String id )
    {
        if( pendingUsers != null && !pendingUsers.isEmpty() )
            return pendingUsers.contains(id);
        return false;
    }
    /**
     * Duplicates are kept, so one remove in onSessionData or onSessionFlag clears only one entry
     * for an id.
     */
    public void addPending( String id )
    {
        if( pendingUsers == null )
            pendingUsers = new Vector<String>();
        pendingUsers.addElement(id);
    }
    /**
     * Leaves the session's own place when its chat model has one, otherwise the room's shared
     * place. It then drops the session's cached invitations and, if that was the last listener,
     * removes the room from the ChatRegistry by conversation id.
     */
    public void onSessionClosed(SessionCallback sender)
    {
        MultiChatListener mine=(MultiChatListener)chatListeners.remove(((SametimeConnection)sender).getLoginId());
        if (mine!=null && mine.getChatModel()!=null && mine.getChatModel().getPlace()!=null){
            mine.getChatModel().getPlace().leave(0);
            mine.detachListeners();
        }
        else if(place!=null)
            place.leave(0);
        removeInvitations((SametimeConnection)sender);
        if(chatListeners.isEmpty())
            ((SametimeConnection2)SametimeConnection2.getInstance()).getChatManager().removeChat(conversationId);
    }

    /**
     * A null chatKey sends to the shared place. Otherwise the session's chat model is used,
     * falling back to the place when that session has no listener. A non-null key with no listener
     * and no place sends nothing.
     */
    public void addEntry( String chatKey,  String fromName, String message )
    {
        ProxyLog.logInfo("SendMultiChat " + ProxyLog.lookupKey("IM_CHAT_ID") + conversationId);
        if (chatKey == null && place != null ) 
            place.sendText(message);
        else {
            MultiChatListener chat = (MultiChatListener)chatListeners.get(chatKey);
            if( chat != null )
                chat.getChatModel().sendMessage(message);
            else if( place != null ) 
                place.sendText(message);
        }
    }

    /**
     * A null key with a place sends an empty data packet of type 0. Otherwise start chooses
     * between sendResponseStarted and sendResponseCleared on the session's chat model.
     */
    public void setFlag( String chatKey, String flag, boolean start )
    {
        if (chatKey == null && place != null )
            place.sendData(0,new byte[0]);
        else {
            MultiChatListener chat = (MultiChatListener)chatListeners.get(chatKey);
            if( chat != null ) {
                if (chat.getChatModel() != null){
                    if( start )
                        chat.getChatModel().sendResponseStarted();
                    else
                        chat.getChatModel().sendResponseCleared();
                }
            }
        }
    }

    /**
     * Appends the invitation to the sender's list, creating the list on the first one.
     * Synchronizing on the table keeps concurrent adds for one session from losing entries.
     */
    public void onSessionObject(SessionCallback sender, Object invitationObj)
    {
        SametimeConnection ses = (SametimeConnection)sender;
        if (invitations == null)
            invitations = new Hashtable<SessionLogin, Vector<Invitation>>();
        synchronized(invitations) {
            Vector<Invitation> cached = (Vector<Invitation>)invitations.get(ses);
            if( cached == null ) {
                cached = new Vector<Invitation>();
                cached.addElement((Invitation)invitationObj);
                ((Hashtable)invitations).put(ses,cached);
            }
            else
                cached.addElement((Invitation)invitationObj);
        }
    }

    /**
     * Clears the sender from pending, then accepts through its existing listener. If it has none
     * yet, a new listener is built from this invitation and stored under the login id.
     */
    public void onSessionData(SessionCallback sender, Object invitationObj)
    {
        SametimeConnection ses = (SametimeConnection)sender;
        if (pendingUsers != null)
            pendingUsers.remove(ses.getLoginId());
        
        MultiChatListener chat = (MultiChatListener)chatListeners.get(ses.getLoginId());
        Invitation invitation = (Invitation)invitationObj;
        if( chat == null ) {
            chat = new MultiChatListener(this,ses, invitation);
            ((Hashtable)chatListeners).put(ses.getLoginId(), chat);
        }
        if( chat != null ) {
            chat.getChatModel().acceptInvitation();
        }
    }
    /**
     * Resolves the sender's cached invitations: a non-null flag is an inviter id and picks only
     * that inviter's invitation, while null acts on all. start accepts by creating and storing a
     * listener; otherwise the invitation is declined and the listener stored under the inviter's
     * id is told the session's user left.
     */
    public void onSessionFlag(SessionCallback sender, String flag, boolean start)
    {
        SametimeConnection ses = (SametimeConnection)sender;
        if (pendingUsers != null)
            pendingUsers.remove(ses.getLoginId());

        Vector cached = (Vector)invitations.get(ses);

        if( cached != null ) {
            for( int i=0; i<cached.size(); ++i ) {
                Invitation invit = (Invitation)cached.elementAt(i);
                String peer = invit.getInviter().getId().getId();
                if( (flag != null && flag.equals(peer)) || flag == null ) {
                    if( start ) {
                        MultiChatListener chat = new MultiChatListener(this,ses, invit);
                        if( chat != null ) {
                            ((Hashtable)chatListeners).put(ses.getLoginId(),chat);
                            chat.getChatModel().acceptInvitation();
                        }
                    }
                    else {
                        invit.decline(0);
                        MultiChatListener ac = (MultiChatListener)this.chatListeners.get(peer);
                        if( ac != null )
                            ac.userLeft(ses.getMyUser());
                    }
                    // Removing at i shifts later entries down, so i steps back to revisit the same
                    // index; with three matching entries, index 0 is processed three times.
                    cached.remove(i);
                    --i;
                    // The table entry is dropped when its list empties, so invitations holds only
                    // sessions with something cached.
                    if( cached.isEmpty() )
                        invitations.remove(ses);
                    // A specific inviter was given, so only one invitation is handled
                    if( flag != null )
                        break;
                }
            }
        }
    }
    
    /**
     * Detaches every listener but leaves them in chatListeners, then clears and drops the pending
     * and invitation collections.
     */
    public void closeAll()
    {
        Enumeration keys = chatListeners.keys();
        while( keys.hasMoreElements() ) {
            MultiChatListener chat = (MultiChatListener)chatListeners.get(keys.nextElement());
            if( chat != null ) 
                chat.detachListeners();
        }
        if( pendingUsers != null ) {
            pendingUsers.clear();
            pendingUsers = null;
        }
        if( invitations != null ) {
            invitations.clear();
            invitations = null;
        }
    }

    /**
     * Returns a new Vector of the login ids that have a listener, in the Hashtable's enumeration
     * order.
     */
    public Vector<String> getMemberList() {
        Vector<String> names = new Vector<String>();
        Enumeration eu = chatListeners.keys();
        while( eu.hasMoreElements() )
            names.addElement((String)eu.nextElement());
        return names;
    }

    public Object getMembersLock() {
        return membersLock;
    }
    public Object getInviteLock() {
        return inviteLock;
    }
    public com.lotus.sametime.places.Place getPlace2() {
        return place;
    }
    public void setPlace(com.lotus.sametime.places.Place place) {
        this.place = place;
    }
    public boolean isKnownSession(String keyId) {
        return chatListeners.containsKey(keyId);
    }
    public com.lotus.sametime.chatui.MeetingInfo getMeetingInfo() {
        return meetingInfo;
    }
    public void setMeetingInfo(com.lotus.sametime.chatui.MeetingInfo meeting) {
        this.meetingInfo = meeting;
    }
    /**
     * Does nothing once closeAll has set invitations to null.
     */
    public void removeInvitations(SametimeConnection ses) {
        if (invitations != null)
            invitations.remove(ses);
    }
}
