/*
 * Runs one multi-user chat on a Sametime Place, held in the shared participants map keyed by login
 * id. Invitations go out as Posts whose details carry the place data, and this object listens to
 * each Post so responses come back to userResponded. An inviter calls onInvite, which enters or
 * creates the Place and sends the Post; an invitee's incoming Posts are stored by onMessage and
 * later accepted or declined through onStatusChange. Entering a Place blocks on enteredCondition
 * until entered, enterFailed or left signals it, or until SametimeService.waitTimeout expires.
 * Section events and leave2 add and remove members, tell the remaining sessions, and close the
 * Place once nobody is left.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostListener;
import com.lotus.sametime.post.PostService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.shared.service.log.LogService;

/**
 * Place, Section and Post callbacks all arrive on this one object, so they share placeName,
 * participants, inviteTracker and postEventHandler with the session-driven MultiChat methods. The
 * MultiChat methods that change state are synchronized on this object, while the Place callbacks
 * only take the separate lock.
 */
public class NWayChat extends PlaceAdapter implements SectionListener, PostListener, MultiChat
{
    // multi chat's chatId 
    protected String chatId;

    // the participant who creates the chat
    protected String ownerLoginId;

    // Place name
    protected String placeName;

    // Place title
    protected String placeTitle;

    // a hash table for participant information, use LoginId as the key
    protected ConcurrentHashMap participants;

    // encryption level for whatever Place objects will be used within this multi chat
    protected EncLevel encLevel;
    
    // Post response reason of an accepted invitation
    public static int joinReason = 1000; 
    
    // tracks the people who have been invted but have not responded yet.
    protected PlaceRegistry inviteTracker;
    
    // stores the invitation Post events per session
    protected EventStore postEventHandler;
    
    // the Stage sections of the Places, stored so that cleanup() can unregister
    // the SectionListeners that are registered for each stage Section  
    protected List	stageSections;
    
    // a lock and conditions embedded in it 
    private final Lock lock;
    /**
     * Signalled by entered, enterFailed and left. It is awaited after each Place.enter call, so a
     * waiter cannot tell success from failure and has to check isInPlace afterwards.
     */
    private Condition enteredCondition;
    /**
     * Awaited by onInvite between the first and the second invitation Post, and signalled by
     * userResponded when the responder is still a pending name in inviteTracker.
     */
    private Condition responseCondition;
    
    /**
     * placeName starts out null, and it stays null until enterOrCreatePlace, createPlaceFromPost
     * or setPlaceName sets it. A null placeName is what makes the next invitation create a
     * brand-new Place.
     */
    public NWayChat(String chatId, String ownerLoginId)
    {
        this.chatId = chatId;
        this.ownerLoginId = ownerLoginId;

        // The lock has to exist before the two conditions, because each Condition is bound to the
        // lock that created it and can only be awaited or signalled while that lock is held.
        lock = new ReentrantLock();
        enteredCondition = lock.newCondition();
        responseCondition = lock.newCondition();
        participants = new ConcurrentHashMap();
        stageSections = new ArrayList();
        // The level is read once, at construction, from SametimeService.multiChatEncryptionLevel.
        // It is used for Places created by enterOrCreatePlace and is written into every invitation
        // Post.
        encLevel = new EncLevel(SametimeService.multiChatEncryptionLevel);
    }
    
    /**
     * For the MultiChat interface the chat's id is its chatId. getUserName below returns the
     * owner's login id, not a display name.
     */
    @Override
    public String getUserId()
    {
        return chatId;
    }
    
    @Override
    public String getUserName()
    {
        return ownerLoginId;
    }

    /**
     * Only a SessionLoginPlace session is handled. The first group invitation seeds inviteTracker
     * with the invitees and sends two Posts: a first one marked firstInvite, then, after waiting
     * for a response or the timeout, a second one that carries inviteMsg. Any other call sends a
     * single Post with firstInvite false.
     */
    @Override
    public synchronized void onInvite(ImServiceSession session, 
                                String inviterId, 
                                String placeTitle, 
                                String inviteMsg,
                                String[] invitees, 
                                boolean asGroup)
    {
    	// session must be a SameTimeSession
    	if (!(session instanceof SessionLoginPlace))
    	{
    		// Any other session type gets no reply, because every later step needs the session's
    		// Places, Post and contact services.
    		return;
    	}

        SessionLoginPlace st = (SessionLoginPlace)session;
        // This is set only when this call seeds a new chat with a group of invitees, and it
        // selects the two-Post path below.
        boolean isInit = false;
        // instantiate the PlaceRegistry if it is the first participant
        if (inviteTracker == null)
        {
            // The tracker is created once and kept for later invitations, so every invitation for
            // this chat shares one registry of pending names, sessions and Posts.
            inviteTracker = new PlaceRegistry(this);
        }
        
        // Only while no Place name is known does this call fix the chat's title and seed the
        // group. A later invitation into an existing Place keeps the title from the first one.
        if (placeName == null)
        {
        	this.placeTitle = placeTitle;
        	
        	// use the first invokee as the new user, thus the first invitation
        	// will be sent to the impersonated user
            if (asGroup && invitees != null && invitees.length > 0)
            {
                inviteTracker.addNames(invitees);
                isInit = true;
            }
        }
        
        // Enter to a new or existing Place
        Place pc = enterOrCreatePlace(st);
        // enterOrCreatePlace returns the existing member's Place when this login is already in the
        // map, and that can be null for a member that holds no Place. In that case no Post is
        // sent.
        if (pc == null)
        {
        	return;
        }
        
        // isFirstInvinte records whether the first Post was actually sent. first is the
        // firstInvite flag passed to that Post and is set to false afterwards.
        boolean isFirstInvinte = false;
        boolean first = true;
        
        if (isInit)
        {
        	// The lock must be held to call await. await releases it while waiting and takes it
        	// back before returning.
        	lock.lock();
        	try
        	{
        		// With tracker names present and firstInvite true, sendInvitationPost addresses
        		// each invitee not yet in participants plus the session's own user, and it adds a
        		// placeholder member for each invitee it resolves.
        		isFirstInvinte = sendInvitationPost(st, pc, invitees, null, inviterId, first);
        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        		{
        			Logger2.log(LogService.LEVEL_ALL, "------------------sendInvitation 1 , chat =  " + chatId);
        		}
        		first = false;
               	// The wait is bounded by waitTimeout milliseconds, and a timeout returns without
               	// an exception. Once the first Post was sent, the second one goes out whether or
               	// not a response arrived.
               	responseCondition.await(SametimeService.waitTimeout, TimeUnit.MILLISECONDS);
        	}
        	catch(InterruptedException ex)
        	{
        		// An interrupt only ends the wait early. It is logged, and the second Post is
        		// still sent below if the first succeeded.
        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        		{
        			Logger2.log(LogService.LEVEL_ALL, "Problems in the first invitation, chatId = " + chatId);
        		}
        	} 
        	finally
        	{
				// Unlocking in finally releases the lock on the interrupt path as well, so
				// entered() and userResponded can take it later.
				lock.unlock();
			}
        	
        	// sendInvitationToRestOfParticipants
        	if (isFirstInvinte)
        	{
        		// The second Post differs from the first only by carrying the invitation text and
        		// having firstInvite false.
        		sendInvitationPost(st, pc, invitees, inviteMsg, inviterId, first);
        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        		{
        			Logger2.log(LogService.LEVEL_ALL, "----------------sendInvitation 2, chat =  " + chatId);
        		}
        	}
        }
        else // reply to SessionInviteEvent
        {
        	// This is a single Post for an invitation into an already known Place, or for a call
        	// without a group of invitees.
        	sendInvitationPost(st, pc, invitees, inviteMsg, inviterId, false);
			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
			{
				Logger2.log(LogService.LEVEL_ALL, "----------------sendInvitation directly, chat =  " + chatId);
			}
        }
    }

    /**
     * The steps run in this order: drop the session's stored Posts, prune session-less members
     * that have left the Place, remove and clean up the leaving member, then either close the
     * Place and drop the chat from the cache when nobody is left, or tell every remaining session
     * member through sendPair. Any Throwable is caught and only logged, so this method never
     * throws.
     */
    @Override
    public synchronized void leave2(ImServiceSession session)
    {
    	Place disconnectedPlace = null;
    	try
    	{
    		// A session of another type throws ClassCastException here, and the outer catch only
    		// logs it.
    		SessionLoginPlace st = (SessionLoginPlace)session;
			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
			{
				Logger2.log(LogService.LEVEL_ALL, " ---------------  user " + st.getLoginId() + " attempts to leave " + chatId);	
			}
			
			// The event store exists only after onMessage has run at least once for this chat.
			if (postEventHandler != null)
	    	{
	    		postEventHandler.removeEvents(st);
	    	}
	    	
	    	// cleanup() sets participants to null, so leaving after a cleanup ends here without
	    	// touching anything else.
	    	if (participants == null)
	    	{
	    		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	    		{
	    			Logger2.log(LogService.LEVEL_ALL, " all participants deleted   "+  chatId);	
	    		}
	    		return;
	    	}
	
	    	// clean the participants of the other participants who have left the chat
	    	removeStaleParticipants(st.getLoginId());
	    	// remove the leaving user
	    	PlaceMember2 member = (PlaceMember2) participants.remove(st.getLoginId());
	    	// If the leaving login was not a member, disconnectedPlace stays null and no Place is
	    	// closed further down.
	    	if (member != null)
	    	{
	    		disconnectedPlace = member.getPlace();
	    		try
	    		{
	    			// A failing member cleanup is only logged, so the membership and notification
	    			// steps below still run.
	    			member.cleanup();
	    		}
	    		catch(Exception ex)
	    		{
					if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
					{
						Logger2.log(LogService.LEVEL_ALL, "Problems in Member cleanup at leaving  Place, chatId = " + chatId + "  " + ex.getMessage());
					}
	    		}
	    	}
	    	
	    	
	    	// check if all participants have left the chat
	    	if (isEmpty())
	    	{
	    		
	        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	        	{
	        		Logger2.log(LogService.LEVEL_ALL, " ---------------  user " + st.getLoginId () + " left, needRemoveChat() called for " + chatId);
	        	}
	    		// isEmpty() is true when members remain but none of them has a session. For
	    		// example, after A leaves {A, D1, D2}, where D1 and D2 have no session, the map is
	    		// cleared so the next check closes the chat.
	    		participants.clear();
	    	}
	    	
	    	// The map is empty either because the leaver was the last entry or because only
	    	// session-less members were left and got cleared above.
	    	if (participants.isEmpty())
	    	{
				// if there are no more participants, remove the chat from the chat cache
	    		if (disconnectedPlace != null)
	    		{
	    			// Resetting the name makes a later onInvite create a new Place rather than
	    			// join the closed one.
	    			placeName = null;
					// unregister the place listener
					disconnectedPlace.removePlaceListener(this);
					
					// The listener is removed before the close, so this object gets no further
					// Place events for it.
					disconnectedPlace.close();
					disconnectedPlace = null;
	        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	        		{
	        			Logger2.log(LogService.LEVEL_ALL, " ------participants.isEmpty(), place closed,  user " + st.getLoginId () +  " before removeChat()   " + chatId);	
	        		}
	    		}
	    		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
				{
					Logger2.log(LogService.LEVEL_ALL, " ------  participants.isEmpty(),  user " + st.getLoginId () +  " before removeChat()   " + chatId);
				}
				// The chat is dropped from the service's chat cache by chatId. Returning here
				// skips the notification loop, since there is nobody left to tell.
				SametimeService.getInstance().getChatCache().removeChat(chatId);
				return;
	    	}
	    	
	    	// A snapshot of the remaining members. Members without a session, such as desktop
	    	// users and invited placeholders, are skipped because there is no session to send to.
	    	Vector oldParticipants = getParticipants();
	    	for (int i = 0; i < oldParticipants.size(); i++)
	    	{
	    		PlaceMember2 source = (PlaceMember2)oldParticipants.elementAt(i);
	
	    		// if there are other participants notify them that this user has left the chat
	    		SessionLoginPlace stSession = source.getChat();
	    		if (stSession != null)
				{
	    			// Each remaining session receives the pair (chatId, leaver's login id).
	    			stSession.getServerListener().sendPair(chatId, st.getLoginId());
				}
	    	}
    	}
    	catch(Throwable t)
    	{
     		// A stack trace and a message are logged only at LEVEL_ALL. At other levels the
     		// failure leaves no trace.
     		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
     			Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, t);
            	Logger2.log(LogService.LEVEL_ALL, "  !!!!!!!     NPE  at leaving   " + chatId);
        	}
    	}
    }
    
    /**
     * The Place's current UserInPlace members are compared with the participant keys, and keys
     * that no longer appear in the Place and have no session are removed. For example, keys {A,
     * D1, D2} with Place members A and D1 leave D2 as the only candidate, and D2 is removed if its
     * chat is null. It expects leavingParticipant to have an entry in participants, since that
     * entry's Place is read directly.
     */
    private void removeStaleParticipants(String leavingParticipant)
    {
    	if (participants == null)
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
            	Logger2.log(LogService.LEVEL_ALL, "participants = null in checkRealParticipants for id =  "  + leavingParticipant + " chatId = " + chatId);
        	}
        }

        PlaceMember2 member = (PlaceMember2) participants.get(leavingParticipant);
        // The leaving user's own member supplies the Place whose membership is checked.
        Place place = member.getPlace();
        // Without a Place there is no membership list to compare against, so nothing is pruned.
        if (place == null)
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
            	Logger2.log(LogService.LEVEL_ALL, "place = null in checkRealParticipants for id =  "  + leavingParticipant + " chatId = " + chatId);
        	}
        	return;
        }
        String id;
        
        // check the users who are registered as the stage Section listener 
        Enumeration users = place.getMembers();
        // A fresh Vector of all current keys; it starts as the candidate list and is shrunk by the
        // loop.
        Vector desktopUsers = getGroups();
        while (users.hasMoreElements())
        {
            Object user = users.nextElement();
            // Only UserInPlace entries count as present. Other objects in the enumeration leave
            // the candidate list unchanged.
            if (user instanceof UserInPlace)
            {
            	id = ((STUser)user).getId().getId();
            	// Keys and ids are compared by String equality, and remove(Object) drops the one
            	// matching entry.
            	if (desktopUsers.contains(id))
            	{
            		desktopUsers.remove(id);
            	}
            }
        }
        

        // the remaining users without a chat object are desktop participants
        // that are no longer members of the place
        if (desktopUsers.size() != 0)
        {
        	// Only the participants map is changed here, not desktopUsers, so the index walk over
        	// the candidates stays valid.
        	for (int i = 0; i < desktopUsers.size(); i++)
        	{
                String userId = (String)desktopUsers.elementAt(i);
                PlaceMember2 desktopMember = (PlaceMember2)participants.get(userId);
                // Candidates that still have a session are kept even though they are missing from
                // the Place. Their departure goes through leave2 instead.
                if (desktopMember.chat == null)
                {
                	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                	{
                		Logger2.log(LogService.LEVEL_ALL, "-----------removing the Desktop user" + userId + "from participants");
                	}
                	participants.remove(userId);
                }
        	}
        }
    }

    /**
     * The cookie argument is sent as text through the member stored under userId. An unknown
     * userId sends nothing, and the method returns 0 either way.
     */
    @Override
    public int addGroup(String userId, String participantId, String cookie)
    {
    	Logger2.log("SendMultiChat chatId=" + chatId);
    	
        PlaceMember2 source = (PlaceMember2)participants.get(userId);
        if (source != null)
        {
            source.sendText(cookie);
        }
        return 0;
    }
    
    /**
     * Contact status has no effect on this chat.
     */
    @Override
    public void setContactStatus(String groupId, String contactId, boolean flag)
    {
    }
    
    /**
     * The incoming PostEvent is stored under its session for a later onStatusChange, and the store
     * is created on the first call. A non-SessionLoginPlace session or a message that is not a
     * PostEvent throws ClassCastException.
     */
    @Override
    public void onMessage(ImServiceSession session, Object message)
    {
        if (postEventHandler == null)
        {
            postEventHandler = new EventStore(this);
        }
        postEventHandler.addEvent((SessionLoginPlace)session, (PostEvent)message);
    }

    /**
     * Participant updates have no effect on this chat.
     */
    @Override
    public void onParticipantUpdate(ImServiceSession session, Object update)
    {
    }
    
    /**
     * The stored invitation Posts of this session are walked. With action true each one is
     * accepted by entering its Place; with action false it is declined. A non-null contactId
     * limits handling to the first Post from that sender. It needs postEventHandler, which exists
     * only after a prior onMessage.
     */
    @Override
    public synchronized void onStatusChange(ImServiceSession session, 
                                            String contactId, 
                                            boolean action)
    {
        SessionLoginPlace st = (SessionLoginPlace)session;

        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "replyToInvitationFromUser, inviterId = " + contactId + " inviteeLoginId = " + st.getLoginId());
    	}
        List msgs = postEventHandler.getEvents(st);
        // A session with no stored Posts has nothing to answer.
        if (msgs == null)
        {
            return;
        }

        for (int i = 0; i < msgs.size(); i++)
        {
            PostEvent je = (PostEvent)msgs.get(i);
            STUser userObj = je.getPostedUser();
            String senderId = null;
            // actualSender is filled only when the event has no posted user and the sender has to
            // be resolved from the Post's sender details.
            STUser actualSender = null;
        	
            // without a posted user the sender is looked up from the Post's sender details
            if (userObj == null)
            {
                Post postReceived = je.getPost();
                STUserInstance postedByUser = postReceived.getSenderDetails();
                // The id in the sender details is resolved through this session's contact manager.
                actualSender = (STUser)st.getContactManager().lookupUser(postedByUser.getId().getId());
                if (actualSender == null)
                {
                    // A sender unknown to the contact manager is skipped, and its event stays
                    // stored.
                    continue;
                }
                senderId = actualSender.getId().getId();
            }
            else
            {
                senderId = userObj.getId().getId();
            }
            
            // Meeting a Post sent by the session's own user ends the whole walk, so later Posts in
            // the list are left stored.
            if (senderId.equals(st.getLoginId()))
            {
                return;
            }
            
        	// if contactId is given, only the Post of that sender is handled,
            // otherwise every Post is handled
            if (contactId != null && !contactId.equals(senderId))
            {
                // With a contactId given, Posts from any other sender are skipped and stay stored.
                continue;
            }

            if (action)
            {
            	try
            	{
            		// If the Place could not be built or entered, the event stays in the list for
            		// another attempt. An exception, on the other hand, is printed and the event
            		// is still removed below.
            		if (!enterPlaceAndInform(st, je, contactId))
            		{
                		continue;
            		}
            	}
            	catch(Exception ex)
            	{
            		System.out.println(ex.getMessage());
            	}
            }
            else
            {
            	try
            	{
                    // The tracker is null until this chat sends its first invitation.
                    if (inviteTracker != null)
                    {
                        // If a session is tracked under the decliner's login, it is dropped from
                        // the tracker and sent a record with code 100 for the decliner. Then the
                        // Post is answered with the decline code shown.
                        SessionLoginPlace invitee = inviteTracker.removePlace(st.getLoginId());
                        if (invitee != null)
                        {
			                Logger2.logDevice(
			                    invitee.getDeviceIdentificationString(),
			                    Logger2.getResource("ST_LEFT_MULTICHAT"),
			                    Logger2.getResource("IM_CHAT_ID") + chatId 
			                        + Logger2.getResource("ST_USER") 
			                        + st.getLoginId());
                          invitee.getServerListener().sendRecord(
                                100, null, st.resolveConvId(chatId), st.getLoginId(), "");
                        }
                    }
            		// decline the invitation Post
            		je.getPost().respond(-2147475455, "");
            	}
            	catch (Exception ex)
            	{
            		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            		{
            			Logger2.log(LogService.LEVEL_ALL, ex.getMessage());
            		}
            	}
            	// The event is consumed even if responding to the Post threw.
            	je.setConsumed(true);
            }

            // the event is consumed
            msgs.remove(i);
            // Stepping back after remove(i) keeps the next element, which shifted into slot i. For
            // example, in [e0, e1, e2] handling e0 gives [e1, e2] with i = -1, and the loop's i++
            // makes i = 0, which is e1.
            i--;
            if (msgs.isEmpty())
            {
                // Once the session's list is empty, its entry is dropped from the store.
                postEventHandler.removeEvents(st);
            }
            if (contactId != null)
            {
                // A named contact means a single Post is handled, so the walk stops after the
                // first one processed.
                return;
            }
        }
    }

    /**
     * Each member is cleaned up, the shared Place is closed once, and then the event store, the
     * invite tracker, the participant map and the stage section listeners are all released. After
     * this, participants and stageSections are null, so getGroups and getParticipants return null
     * and leave2 returns early. Any Throwable is only logged.
     */
    @Override
    public void cleanup()
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "-------------------- NWay chat cleanup, chat id = " + chatId);
    	}
        try
        {
        	// All members share one Place, so only the first member that returns a non-null Place
        	// causes a close. Members without a Place are skipped for this purpose.
        	boolean	firstMemberClean = false;
         	PlaceMember2 member;
         	Place disconnectedPlace;
        	// remove each participant
        	synchronized (participants)
			{
	         	Iterator iter = participants.entrySet().iterator();
	         	while (iter.hasNext())
	         	{
	         		Map.Entry mEntry = (Map.Entry)iter.next();
	         		// The value is read again through get with the entry's key, and the loop
	         		// relies on it being non-null.
	         		member = (PlaceMember2) participants.get(mEntry.getKey());
	         		disconnectedPlace = member.getPlace();
	         		
	    			try
	    			{
	    				// A failing member cleanup is logged, and the loop moves on to the next
	    				// member.
	    				member.cleanup();
	    			}
	    			catch(Exception ex)
	    			{
	    				if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	    				{
	    					Logger2.log(LogService.LEVEL_ALL, " Problems in cleanup at chat cleanup, chatId = " + chatId);
	    				}
	    			}
	    			
	    			// the shared place is closed only once
	    			if (!firstMemberClean && disconnectedPlace != null)
	    			{
	    				firstMemberClean = true;
	    				disconnectedPlace.removePlaceListener(this);
	    				disconnectedPlace.close();
	    				disconnectedPlace = null;
	    				// Clearing the name means a later invitation on this object would create a
	    				// new Place.
	    				placeName = null; 
	    			}
	         	}
			}
         	
        	// The store is released before participants is nulled. Handlers that reach it
        	// afterwards find it null; onMessage will create a new one.
        	if (postEventHandler != null)
        	{
        		postEventHandler.cleanup();
        		postEventHandler = null;
        	}
        	
        	if (inviteTracker != null)
        	{
        		inviteTracker.cleanup();
        		inviteTracker = null;
        	}
        	
            // Nulling the map is the marker that leave2, getGroups and getParticipants check for a
            // chat that has been cleaned up.
            if (participants != null)
            {
            	participants.clear();
            	participants = null;
            }
                
        	// Listeners registered in sectionAdded are removed so that section events no longer
        	// reach this object.
        	if (stageSections != null)
        	{
				for (int i = 0; i < stageSections.size(); i++)
				{
					Section stageSection = (Section) stageSections.get(i);
					stageSection.removeSectionListener(this);
				}
	            stageSections.clear();
	            stageSections = null;
        	}
        	
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
            	Logger2.log(LogService.LEVEL_ALL, "  !!!!!!!    OK  at cleaning   " + chatId);
        	}
        }
        catch(Throwable t)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
        		Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, t);
        		Logger2.log(LogService.LEVEL_ALL, "  !!!!!!!     NPE  at cleaning   " + chatId);
        	}
        }
    }

    /**
     * Returns a snapshot Vector of all login ids, including members without a session, or null
     * after cleanup.
     */
    @Override
    public Vector getGroups()
    {
        if (participants == null)
        {
            return null;
        }

        Vector groupMembers = new Vector();
        Set members = participants.keySet();
        
		// iterate over all participants and create a vctor
		// of their names, synchronize while iterating
		synchronized (participants)
		{
			for (Iterator iter = members.iterator(); iter.hasNext(); )
			{
                groupMembers.addElement((String)iter.next());
			}
		}

        return groupMembers;
    }
    
    /**
     * Returns a snapshot Vector of the member objects, or null after cleanup. The map's iterator
     * tolerates concurrent changes, so callers iterate the copy without locking.
     */
    public Vector getParticipants()
    {
        if (participants == null)
        {
            return null;
        }

        Vector groupMembers = new Vector();
        
        Iterator iter = participants.values().iterator();
		while (iter.hasNext())
		{
            PlaceMember2 member = (PlaceMember2)iter.next();
            groupMembers.addElement(member);
		}

        return groupMembers;
    }

    /**
     * True for every key, including desktop members and invited placeholders that have no session.
     */
    @Override
    public boolean hasParticipant(String loginId)
    {
        return participants.containsKey(loginId);
    }

    // Handles an invitee's response to the invitation Post.
    public synchronized void userResponded(PostEvent postEvent)
    {
    	// Three cases are handled. A join response with no tracked session and a response other
    	// than D_autojoin lets the session that holds a stored Post from the sender named in the
    	// response enter the Place. A join with D_autojoin builds the Place from the Post and
    	// re-invites the pending names. Anything else clears the tracker entries and logs a
    	// decline or an accept for the tracked session.
    	STUser s = postEvent.getPostedUser();
    	if (s == null)
    	{
    		// A response without a posted user cannot be matched to an invitee and is ignored.
    		return;
    	}
    	String inviteeId = s.getId().getId();
    	
        // This is null when no session is tracked under the invitee's login, and that null selects
        // the first branch below.
        SessionLoginPlace st = inviteTracker.findPlace(inviteeId);
        
        String response = postEvent.getResponseMessage();
        // wake up onInvite(), which waits for the response of the first invitee
        if (inviteTracker.containsName(inviteeId))
        {
    		lock.lock();
    		try
    		{
    			responseCondition.signalAll();
    		}
    		finally
    		{
    			lock.unlock();
    		}
        }        

        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
        	if (st == null)
            {
        		Logger2.log(LogService.LEVEL_ALL, "-----------login = null userResponded event from " + inviteeId + " res = " + postEvent.getReason()
                        + " message = " + postEvent.getResponseMessage()
                        + "  chatId = " + chatId);
            }
        	else
            {
            	Logger2.log(LogService.LEVEL_ALL, "----------- userResponded event from " + inviteeId + " res = " + postEvent.getReason()
                     + " message = " + postEvent.getResponseMessage()
                     + "  chatId = " + chatId);
            }
        }
        
        // Here the response text is used as the sender's login id to find the session whose stored
        // Post came from that sender.
        if (st == null && postEvent.getReason() == joinReason && !response.equalsIgnoreCase("D_autojoin"))
        {
            // look up the session that holds the Post of this sender
            SessionLoginPlace inviter = postEventHandler.findKeyBySender(response);
            if (inviter == null)
            {
            	return;
            }
            
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "userResponded: EnterPlaceAndInformParticipants, login = null, chatId = " + chatId + " , " + response);
            }
            enterPlaceAndInform(inviter, postEvent, response);
            // The invitee's name and session are cleared from the tracker after the entry, and the
            // event is consumed.
            inviteTracker.removeName(inviteeId);
            inviteTracker.removePlace(inviteeId);
            postEvent.setConsumed(true);
            return;
        }
        
        if (postEvent.getReason() == joinReason && response.equalsIgnoreCase("D_autojoin"))
        {
            // createPlaceFromPost returns null on any failure, including when no session was
            // tracked for this invitee.
            Place pc = createPlaceFromPost(st, postEvent);
            if (pc == null)
            {
        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                	Logger2.log(LogService.LEVEL_ALL, "userResponded: cannot create a Place, chatIs = " + chatId);
                }
            	return;
            }
        	
        	// The pending names are invited again with no message and an empty inviter id.
        	sendInvitationPost(st, pc, inviteTracker.getNames(), null, "", false);
        	
            inviteTracker.removeName(inviteeId);
            inviteTracker.removePlace(inviteeId);
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "-----------D_autojoin, userResponded event from " + inviteeId 
         	            + "  chatId = " + chatId);
            }
            return;
        }
        
        // declined, accepted or any other response
        int reason = postEvent.getReason();
        // Tracker entries are removed before the session check, so even an untracked response
        // clears the name.
        inviteTracker.removeName(inviteeId);
        inviteTracker.removePlace(inviteeId);
        if (st == null)
        {
        	return;
        }
    	
        // Reason 0 or joinReason counts as acceptance, and anything else as a decline. For
        // example, 1000 goes to the accepted branch and 5 goes to the declined branch.
        if (reason != 0 && reason != joinReason)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
        		Logger2.log(LogService.LEVEL_ALL, "---------------- declined, userResponded event from " + inviteeId + "  chatId = " + chatId + " res = " + reason);
            }
        	
            // The tracked session's own conversation id for this chat addresses the decline
            // record.
            String inviteId = st.resolveConvId(chatId);
            
            Logger2.logDevice(
                st.getDeviceIdentificationString(), 
                Logger2.getResource("ST_DECLINE_MULTICHAT"), 
                Logger2.getResource("IM_CHAT_ID") + chatId
                	+ Logger2.getResource("ST_USER")
                    + postEvent.getPostedUser().getName());

            try
            {
                // The record carries code 100, the decliner's id, and the nickname when set,
                // otherwise the name.
                st.getServerListener().sendRecord(
                    100
                    , null, 
                    inviteId, 
                    postEvent.getPostedUser().getId().getId(), 
                    postEvent.getPostedUser().getNickName() == null ? 
                        postEvent.getPostedUser().getName() : postEvent.getPostedUser().getNickName());
            }
            catch(Exception e)
            {
            	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                	Logger2.log(LogService.LEVEL_ALL, e.getMessage());
                }
            }
        }
        else // accepted
        {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL, "---------------- joined, userResponded event from " + inviteeId + "  chatId = " + chatId);
            }
           
            Logger2.logDevice(
                st.getDeviceIdentificationString(), 
                Logger2.getResource("ST_JOIN_MULTICHAT"), 
                Logger2.getResource("IM_CHAT_ID") + chatId 
                	+ Logger2.getResource("ST_USER") 
                    + postEvent.getPostedUser().getName());
            // A response from the session's own user returns without consuming the event.
            if (st.getLoginId().equals(inviteeId))
            {
            	return;
            }
        }
        // Reached after a decline, or after an accept from a different user, and marks the event
        // as handled.
        postEvent.setConsumed(true);
    }

    /**
     * Only logs; a failed delivery changes no chat state.
     */
    public void sendToUserFailed(PostEvent sendEvent)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
    		Logger2.log(LogService.LEVEL_ALL, "sendToUserFailed");
        }
    }

    /**
     * null until a Place is created or read from a Post, and again after the chat closes.
     */
    public String getPlaceName()
    {
        return placeName;
    }

    /**
     * True only when there is at least one member and none has a session. For example, {} gives
     * false, {D1 without session} gives true, and {A with session, D1} gives false. A null map
     * also gives false.
     */
    @Override
    public boolean isEmpty()
    {
        Vector all = getParticipants();
        boolean networkParticipant = false;

        if (all == null || all.isEmpty())
        {
            return false;
        }
        else
        {
            for (int i = 0; i < all.size(); i++)
            {
                PlaceMember2 member = (PlaceMember2)all.elementAt(i);
                if (member.getChat() != null)
                {
                    networkParticipant = true;
                    break;
                }
            }
            if (networkParticipant)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    // reads the Place details from the invitation Post and creates the Place object
    public synchronized Place createPlaceFromPost(SessionLoginPlace st, PostEvent oe)
    {
        // The Post details are read in the same order sendInvitationPost writes them: a long, a
        // boolean, a short encryption level, the place name, two strings, two booleans, three
        // strings and a long. Only the level and the name are kept. Any failure is logged and null
        // is returned, though placeName may already have been replaced by then.
        Place pc = null;
        try
        {
            NdrInputStream ndri = new NdrInputStream(oe.getPost().getDetails());
            ndri.readLong();
            ndri.readBoolean();
            short encryptionLevel = ndri.readShort();
            // This overwrites the chat's shared placeName, so later invitations and joins use the
            // name taken from the Post.
            placeName = ndri.readUTF();
            ndri.readUTF();
            ndri.readUTF();
            ndri.readBoolean();
            ndri.readBoolean();
            ndri.readUTF();
            ndri.readUTF();
            ndri.readUTF();
            ndri.readLong();
            ndri.close();
            
            // use the same title as the Post's title
            String placeTitleAsAppId = oe.getPost().getTitle();
            // The Place is created with the Post's title and the encryption level read from the
            // Post, not the chat's own encLevel.
            pc = st.getPlacesService().createPlace(placeName, 
            									   placeTitleAsAppId, 
                                                   new EncLevel(encryptionLevel), 
                                                   0,
                                                   (short) 2
                                                  );
        }
        catch (Exception e)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
        		Logger2.log(LogService.LEVEL_ALL, "Cannot create Place from PostEvent");
            }
        }
        return pc;
    }

    /**
     * Tells the newcomer's session about every existing member other than itself with a record of
     * code 0 that uses the member's id as both id and display text, and starts watching each
     * member not already in its contact list. A failure for one member is logged and the loop
     * continues.
     */
    private void informParticipantsOfNewUser(SessionLoginPlace st)
    {
        String inviteId;
        String lifeLine;
        PlaceMember2 oldParticipant;
        STUser thisUser;

        Vector oldParticipants = getParticipants();
        for (int i = 0; i < oldParticipants.size(); i++)
        {
            oldParticipant = (PlaceMember2)oldParticipants.elementAt(i);
            lifeLine = oldParticipant.getId();
            thisUser = oldParticipant.getSTUser();
            // The newcomer's own entry is skipped.
            if (!st.getLoginId().equals(lifeLine))
            {
                try
                {
                        inviteId = st.resolveConvId(chatId);
                        st.getServerListener().sendRecord(
                            0, 
                            null, 
                            inviteId, 
                            lifeLine, 
                            lifeLine);
		                BuddyListController buddyListController = st.getContactManager();
        		        // watchContact is called only for ids not yet in the contact list, so
        		        // repeated joins do not add the same contact twice.
        		        if (buddyListController.findContact(lifeLine) == null)
                	    {
                    		buddyListController.watchContact(thisUser, null);
                    	}
                }
                catch(Exception e)
                {
                	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                                {
                            	Logger2.log(LogService.LEVEL_ALL, e.getMessage());
			        }
                }
            }
        }
    }

    /**
     * With no placeName, the caller becomes the creator: it builds a unique name, creates the
     * Place and enters it with mode 2. With a known name, an existing member reuses its own Place,
     * and anyone else creates a Place object for that name and enters with mode 1. Both enter
     * paths block until a Place callback signals or the timeout passes, and the Place is returned
     * whether or not entering succeeded.
     */
    private Place enterOrCreatePlace(SessionLoginPlace st)
    {
    	Place place = null;
    	
    	// place is empty, the user becomes a place creator and generates
    	// an auto unique PlaceName
    	if (placeName == null)
    	{
    		// The name is title, app id and current milliseconds joined by underscores. For
    		// example, title "Team", app id "app" and time 12345 give "Team_app_12345". A null
    		// title is appended as "null".
    		long time = System.currentTimeMillis();

    		StringBuilder builder = new StringBuilder();
    		builder.append(placeTitle);
    		builder.append("_");
    		builder.append(st.getAppId());
    		builder.append("_");
    		builder.append(time);
    		
            // Storing the name before entering lets concurrent invitations see that a Place
            // exists. It also lets enterPlaceAndInform find the creator's app id inside it.
            placeName = builder.toString();
            place = st.getPlacesService().createPlace(placeName, 
            										  placeTitle,
                                                      encLevel, 
                                                      0,
                                                      (short) 2
                                                     );
            // register a place listener
            place.addPlaceListener(this);
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "user  " + st.getLoginId() + " is entering Place, mode = PLACE_CREATION_DONT_CARE, chatId =  " + chatId);
            }
            
            // The lock is taken before enter so that an entered or enterFailed signal cannot be
            // missed between the enter call and the await.
            lock.lock();
            try
            {
                place.enter("", (short) 2, true /*join1stUser*/);
                // if the enter fails the lock is signalled from entered() or enterFailed()
                enteredCondition.await(SametimeService.waitTimeout, TimeUnit.MILLISECONDS);
            }
            catch(InterruptedException ex)
            {
            	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                	Logger2.log(LogService.LEVEL_ALL, "Problems while entering the Place, " + ex.getMessage());
                }
            } 
            finally
            {
				lock.unlock();
			}
    	}
    	else // place is not empty
    	{
    		// the member was already in the chat
    		if (participants.containsKey(st.getLoginId()))
    		{
    			// A known member's Place is reused without entering again. That Place is null for
    			// placeholder members that hold none.
    			place = ((PlaceMember2)participants.get(st.getLoginId())).getPlace();
    		}
    		else
    		{
                // create a new Place object for the existing place name
                place = st.getPlacesService().createPlace(placeName, 
                										  placeTitle,
                                                          encLevel, 
                                                          0,
                                                          (short) 2
                                                         );
                // register a place listener
                place.addPlaceListener(this);
                if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                	Logger2.log(LogService.LEVEL_ALL, "user  " + st.getLoginId() + " is entering Place, mode = PLACE_CREATION_JOIN, chatId =  " + chatId);
                }
                
                // Same bounded wait as the creator path, but the enter uses mode 1.
                lock.lock();
                try
                {
                	place.enter("", (short) 1, true /*join1stUser*/);
                	// if the enter fails the lock is signalled from entered() or enterFailed()
                	enteredCondition.await(SametimeService.waitTimeout, TimeUnit.MILLISECONDS);
                }
                catch(InterruptedException ex)
                {
                	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                    {
                    	Logger2.log(LogService.LEVEL_ALL, "Problems while entering the Place, " + ex.getMessage());
                    }
                }
                finally
                {
    				lock.unlock();
    			}
    		}
    	}
    	return place;
    }
    
    // Sends the invitation Post with the Place details. cancelParticipantId is the single
    // receiver of a repeated invitation, pendingParticipants are the invited users.
    private boolean sendInvitationPost(SessionLoginPlace st, Place place, String[] pendingParticipants, 
                                       String cancelParticipantId, String inviterId, boolean firstInvite)
    {
    	// The Place details are encoded, the receivers are chosen, the session is added as a
    	// member if it is in the Place, and a Post is created with this object as its listener,
    	// registered with the tracker and sent. Returns false without sending when the session has
    	// no Post service, when cancelParticipantId does not resolve, or when the session's own
    	// user is unknown to its contact manager.
    	PostService postService = st.getPostService();
    	if (postService == null)
        {
            return false;
        }

    	STUser[] postReceivers = null;
    	STUser posterUser = null;

        NdrOutputStream ndro = new NdrOutputStream();
        try
        {
            // The write order here must match the reads in createPlaceFromPost, which skips fields
            // by position.
            ndro.writeLong(0);
            ndro.writeBoolean(false);
            ndro.writeShort(encLevel.getValue());
            ndro.writeUTF(placeName);
            ndro.writeUTF("");
            // The server name comes from the Place, so it must be a Place object built for this
            // chat.
            ndro.writeUTF(place.getServer().getName());
            // write place mode here: Place creation_Join or .._Dont_Care
            if (firstInvite)
            {
            	// This boolean field is the only one that differs between the first and later
            	// invitations.
            	ndro.writeBoolean(true);
            }
            else
            {
            	ndro.writeBoolean(false);
            }

            // flag of audio chat: NOT_AUDIO_ONLY
            ndro.writeBoolean(false);
            ndro.writeUTF("");
            ndro.writeUTF("");
	        // The owner's login id is written in every Post, whoever the inviter is.
	        ndro.writeUTF(ownerLoginId);
	        ndro.writeLong(1);
        }
        catch(Exception e)
        {
        	// A failed write is printed and the Post is still sent with whatever bytes were
        	// written.
        	e.printStackTrace();
        }
        
        BuddyListController contactManager = st.getContactManager();
        // find the posted user in user table
        if (cancelParticipantId != null)
        {
            // The single receiver is resolved only when cancelParticipantId is given. An unknown
            // id aborts before anything is sent.
            posterUser = (STUser)contactManager.lookupUser(cancelParticipantId);
        	if (posterUser == null)
            {
                return false;
            }
        }

        // first check that the session's own user is known
        if ((STUser)contactManager.lookupUser(st.getLoginId()) == null)
        {
        	// The stream is closed before this early return, just as it is at the end of a
        	// successful send.
        	try
            {
                ndro.close();
        	}
            catch(IOException e)
            {
        		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                {
            		Logger2.log(LogService.LEVEL_ALL, "Cannot close ndrOutputStream in invite(), " + e.getMessage());
                }
            }
            return false;
        }

        STObject user;
        // convert String[]participants into STUser[] participants
        List posterList = new ArrayList();
        // Pending tracker names mean a group invitation; otherwise the Post goes to an open
        // conference list.
        if (inviteTracker.hasNames())
        {
        	if (firstInvite)
        	{
        		if (pendingParticipants != null)
                {
                    // For example, pending [A, B, C] where A is already a member and C does not
                    // resolve gives the receivers B and the session's own user, and adds a
                    // placeholder member for B only.
                    for (int i = 0; i < pendingParticipants.length; ++i)
                    {
                    	// users that are already participants are skipped
                        if (!participants.containsKey(pendingParticipants[i]))
                        {
		                    user = contactManager.lookupUser(pendingParticipants[i]);
		                    if (user instanceof STUser)
		                    {
		                    	posterList.add((STUser)user);
		                    	// create a PlaceMember in order to have an internal list
		                    	PlaceMember2 pm = new PlaceMember2(null, null, this); // sinking chat = null, source place = null
		                    	pm.setId(pendingParticipants[i]);
		                    	pm.setUser((STUser)user);
		                    	// Placeholders make later hasParticipant calls and later Posts
		                    	// treat the invitee as already in the chat.
		                    	participants.put(pendingParticipants[i], pm);
		                    }
                    	}
                    }
                }
        		// the session's own user receives the Post too
		        posterList.add(st.getSTUser());
        	}
        	// otherwise send the Post to the given participant only
        	else
        	{
        		// A group invitation after the first one goes only to the cancelParticipantId
        		// user.
        		posterList.add(posterUser);
        	}
        }
        else // open conference
        {
        	// The open-conference list starts with the cancelParticipantId user and adds each
        	// pending id that is not yet a member and that resolves.
        	posterList.add(posterUser);
            
            for (int i = 0; i < pendingParticipants.length; ++i)
            {
            	// users that are already participants are skipped
                if (!participants.containsKey(pendingParticipants[i]))
                {
                    user = contactManager.lookupUser(pendingParticipants[i]);
                    if (user instanceof STUser)
                    {
                    	posterList.add((STUser)user);
                    }
            	}
            }
        }
        
        // The inviting session becomes a member only once it is actually in the Place and not
        // already in the map.
        if (place.isInPlace() && !participants.containsKey(st.getLoginId()))
        {
        	// the session is in the Place, add it to the participants
            PlaceMember2 invitor = new PlaceMember2(st, place, this);
     		participants.put(st.getLoginId(), invitor);
        }
        
        postReceivers = (STUser[])posterList.toArray(new STUser[0]);
        // this NWayChat object listens to the Post
        Post post = 
        postService.createPost(25, 
        					   placeTitle,
                               inviterId, 
                               0,
                               ndro.toByteArray(),
                               postReceivers,
                               true);
        // Registering as listener makes this Post's responses and delivery failures arrive at
        // userResponded and sendToUserFailed.
        post.addPostListener(this);

        // The Post is recorded with the tracker before send(), so it is known by the time any
        // response arrives.
        inviteTracker.addPendingPost(st, cancelParticipantId, post);
        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
        	Logger2.log(LogService.LEVEL_ALL, "setInvitation, from =  " + st.getLoginId() + " to " + cancelParticipantId + " chatId = " + chatId);
        }
        post.send();
        
        try
        {
            // The bytes were already copied into the Post by toByteArray, so closing here does not
            // affect what is sent.
            ndro.close();
        }
        catch(IOException e)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "Cannot close ndrOutputStream in invite(), " + e.getMessage());
            }
        }
        
        return true;
    }

    /**
     * False when no invitation was ever sent for this chat.
     */
    public boolean hasPendingInvite(String userId)
    {
    	if (inviteTracker != null)
    	{
        	return inviteTracker.containsName(userId);
    	}
    	return false;
    }

    // enters the Place of the invitation Post and informs the other participants
    public boolean enterPlaceAndInform(SessionLoginPlace st, PostEvent postEvent, String inviteeId)
    {
        // Builds the Place from the invitation Post, enters it with mode 1 and waits, and returns
        // false if the session did not get in. It then tells the newcomer about the existing
        // members, adds or rebinds its member entry, and, when the Place name contains the
        // session's app id, clears its pending state and tells the other session members. Returns
        // true whenever the session got into the Place.
        boolean newEntryAllowed = false;
        Place pc = createPlaceFromPost(st, postEvent);

        if (pc == null)
        {
            return newEntryAllowed;
        }

        // The listener is added before enter, so entered or enterFailed can reach this object and
        // end the wait.
        pc.addPlaceListener(this);
        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        {
        	Logger2.log(LogService.LEVEL_ALL, "user  " + st.getLoginId() + " is entering Place,mode = PLACE_CREATION_JOIN, chatId =  " + chatId);
        }
        lock.lock();
        try
        {
        	pc.enter("", (short) 1, true);
        	// if the enter fails the lock is signalled from entered() or enterFailed()
        	enteredCondition.await(SametimeService.waitTimeout, TimeUnit.MILLISECONDS);
        }
        catch(InterruptedException ex)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "Problems while entering the Place, " + ex.getMessage());
            }
        }
        finally
        {
			lock.unlock();
		}

        // A timeout and a failed enter both end here, since the wait itself cannot tell them
        // apart.
        if (!pc.isInPlace())
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, " user " + st.getLoginId() + " cannot enter the Place, chatId =  " + chatId);
            }
        	return false;
        }
        
        // Existing members are announced to the newcomer before the newcomer is added, so it is
        // not listed to itself.
        if (!participants.isEmpty())
        {
			// notify the participants that someone is joining the chat
            informParticipantsOfNewUser(st);
        }

        boolean justThisnewcommer = false;
        // A login that was not in the map becomes a new member with its session and Place.
        if (!participants.containsKey(st.getLoginId()))
        {
            PlaceMember2 invitor = new PlaceMember2(st, pc, this);
     		participants.put(st.getLoginId(), invitor);
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "EnterPlaceAndInformParticipants, added user has LoginId: " + st.getLoginId());
            }
        }
        else if (((PlaceMember2)participants.get(st.getLoginId())).getChat() == null)
        {
        	// we enter a previously left conversation with the chat == null 
            PlaceMember2 member = (PlaceMember2)participants.remove(st.getLoginId());
        	// A placeholder member without a session is removed, given the session and Place, and
        	// put back under the same key, so its earlier membership is kept.
        	member.attachPlace(st, pc);
        	member.getMessageListener().setSession(st);
            participants.put(st.getLoginId(), member);
            // A rebound placeholder is already known to the others, so the announcement loop below
            // is skipped for it.
            justThisnewcommer = true;
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "EnterPlaceAndInformParticipants, set previously null user that has LoginId: " + st.getLoginId() + " chatId = " + chatId);
            }
        }

        // Names built by enterOrCreatePlace embed the creator's app id. For example,
        // "Team_app_12345" contains "app", so a session with app id "app" takes this branch.
        if (placeName.indexOf(st.getAppId()) != -1)
        {
            String inviteId = st.resolveConvId(chatId);

            Logger2.logDevice(
                st.getDeviceIdentificationString(), 
                Logger2.getResource("ST_JOIN_MULTICHAT"),
                Logger2.getResource("IM_CHAT_ID") + chatId 
                	+ Logger2.getResource("ST_USER") 
                	+ inviteeId);

            // The session's pending invitation and all of its stored Posts are cleared once it has
            // joined.
            inviteTracker.removePlace(st.getLoginId());
            postEventHandler.removeEvents(st);
            if (justThisnewcommer)
            {
            	return true;
            }

            Vector oldParticipants = getParticipants();
            for (int i = 0; i < oldParticipants.size(); i++)
            {
                PlaceMember2 source = (PlaceMember2)oldParticipants.elementAt(i);
                SessionLoginPlace stSession = source.getChat();
                if (stSession == null)
                {
            		continue;
                }
            	if (stSession.getLoginId().equals(st.getLoginId()))
                {
                	continue;
                }
                // for the new participant
                try
                {
                    // Every other session member gets a record of code 0 with the newcomer's login
                    // id and display name.
                    stSession.getServerListener().sendRecord(0,
                                                        null, 
                                                        inviteId, 
                                                        st.getLoginId(), 
                                                        st.getDisplayName());
			        BuddyListController buddyListController = stSession.getContactManager();
	                if (buddyListController.findContact(inviteeId) == null)
                    {
                        // The posted user is watched only if inviteeId is not already a contact in
                        // that member's list.
                        buddyListController.watchContact(postEvent.getPostedUser(), null);
                    }
                    
                }
                catch(Exception e)
                {
                	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
                    {
                    	Logger2.log(LogService.LEVEL_ALL, e.getMessage());
                    }
                }
            }
        }
        // Reached whether or not the app id check matched, so true means only that the Place was
        // entered.
        newEntryAllowed = true;
        return newEntryAllowed;
    }
    
    @Override
    public int getStatus()
    {
    	// The status is the constant 2 whatever the chat's state.
    	return 2;
    }
    
    /**
     * Wakes any thread waiting after a Place.enter call. The method is not synchronized, so it can
     * run while the waiting thread holds this object's monitor.
     */
    public void entered(PlaceEvent event)
    {
    	lock.lock();
    	try
    	{
    		enteredCondition.signalAll();
    		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    		{
    			Logger2.log(LogService.LEVEL_ALL, "PlaceListener.entered , chatId = " + chatId);
    		}
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

	/**
	 * Sends the same signal as entered(), so waiters must call isInPlace to learn the outcome.
	 */
	public void enterFailed(PlaceEvent event)
    {
    	lock.lock();
    	try
    	{
    		enteredCondition.signalAll();
    		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    		{
    			Logger2.log(LogService.LEVEL_ALL, "PlaceListener.enterFailed, chatId = " + chatId);
    		}
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

    /**
     * Leaving a Place also wakes any thread waiting to enter.
     */
    public void left(PlaceEvent event)
    {
    	lock.lock();
    	try
    	{
    		enteredCondition.signalAll();
    		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
        		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.left , chatId = " + chatId);
        	}
    	}
    	finally
    	{
    		lock.unlock();
    	}
    }

    /**
     * Activity events are only logged.
     */
    public void activityAdded(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.activityAdded ");
    	}
    }

	public void activityRemoved(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.activityRemoved ");
    	}
    }

	public void addActivityFailed(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.addActivityFailed ");
    	}
    }
    
    // only the Stage section is used
    public void sectionAdded(PlaceEvent event)
    {
        // Only the stage section matters; other sections return without being consumed.
        Section section = event.getSection();
        if (!section.isStage())
        {
        	return;
        }
        
        // register the SectionListener on the first Stage section
        if (stageSections.isEmpty())
        {
            // Only the first stage section gets this listener. Later stage sections are consumed
            // without being registered.
            section.addSectionListener(this);
            stageSections.add(section);
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
        		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.sectionAdded");
        	}
        }
        event.setConsumed(true);
    }

    public void sectionRemoved(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.sectionRemoved ");
    	}
        // Sections are matched by hashCode against the stored stage sections, and the first match
        // is unregistered and removed. Unmatched sections leave the list unchanged.
        int sectionCode = event.getSection().hashCode();
		for(int i = 0; i < stageSections.size(); i++)
		{
			Section ocNative = (Section)stageSections.get(i);
			if (ocNative.hashCode() == sectionCode)
			{
				ocNative.removeSectionListener(this);
				stageSections.remove(i);
				break;
			}
		}
    }

	/**
	 * Place failures of this kind are only logged.
	 */
	public void invite15UserFailed(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.invite15UserFailed ");
    	}
    }

    public void addAllowedUsersFailed(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.addAllowedUsersFailed, reason =  " +  event.getReason());
    	}
    }
    
	public void removeAllowedUsersFailed(PlaceEvent event)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "PlaceListener.removeAllowedUsersFailed, reason =  " +  event.getReason());
    	}
    }

    public void usersEntered(SectionEvent event)
    {
    	// For each user other than the local one, a placeholder member is added if the login is
    	// unknown, and every other session member is told with a record of code 0 and starts
    	// watching that user.
    	UserInPlace[] users = event.getUsers();
        for (int i = 0; i < users.length; i++)
        {
        	UserInPlace me = users[i];
        	String participantName = me.getId().getId();
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                Logger2.log(LogService.LEVEL_ALL, "-------------------   SectionListener.usersEntered event from " + participantName + " , chatId = " + chatId);
            }
        	// The session's own presence in the Place is skipped, so it is never added as a
        	// placeholder or announced.
        	if((Object) me instanceof MyselfInPlace)
        	{
        		continue;
        	}
        	
        	// This is the same monitor that cleanup and getGroups hold, so adding and announcing a
        	// user does not interleave with those.
        	synchronized (participants)
			{
	        	if (!participants.containsKey(participantName))
	        	{
	        		// a desktop participant without chat and place
		            PlaceMember2 member = new PlaceMember2(null, null, this);
		            // A desktop member holds no session and no Place. It is kept only so the chat
		            // knows the user is present.
		            member.setId(participantName);
		            member.setUser(me);
		            participants.put(participantName, member);
	        	}
	            
	            // notify the other participants
		        Vector oldParticipants = getParticipants();
		        for (int j = 0; j < oldParticipants.size(); j++)
		        {
			        PlaceMember2 source = (PlaceMember2)oldParticipants.elementAt(j);
		            SessionLoginPlace stSession = source.getChat();
		            // skip members without a session
		            if (stSession == null)
		            {
		            	continue;
		            }
		            // for the new participant
		            if (participantName.equals(stSession.getLoginId()))
		            {
			            continue;
		            }
		            // for the existing participant
		            try
		            {
	                    // The raw chatId is used here, without resolveConvId, unlike the records
	                    // sent in enterPlaceAndInform.
	                    String inviteId = chatId;
		                stSession.getServerListener().sendRecord(
		                    0, 
		                    null, 
		                    inviteId, 
		                    participantName, 
		                    participantName);
				        BuddyListController buddyListController = stSession.getContactManager();
		                if (buddyListController.findContact(participantName) == null)
                    	{
                        	// The UserInPlace object itself is watched when the user is not yet a
                        	// contact of that session.
                        	buddyListController.watchContact(me, null); 
                    	}
                   	
		            }
		            catch(Exception e)
		            {
		            	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
		                {
		                	Logger2.log(LogService.LEVEL_ALL, e.getMessage());
		                }
		            }
		        }
			}
        }

        event.setConsumed(true);
    }

    public void userLeft(SectionEvent searchEvent)
    {
        try
        {
            // The departing user's login id comes from the section event.
            String loginId = searchEvent.getUser().getId().getId();
            if (loginId == null)
            {
            	return;
            }
            
            PlaceMember2 pMember = null;
            
			// a member with a chat is a BB client and is not removed here
            pMember = (PlaceMember2)participants.get(loginId);
            if (pMember != null)
            {
	            // A member with a session leaves through leave2, so its section departure is
	            // ignored here.
	            if (pMember.getChat() != null)
	            {
	            	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	                {
	                	Logger2.log(LogService.LEVEL_ALL, "-------------------  SectionListener.userLeft " + loginId + ", this is a BB client " + chatId);
	                }
	            	return;
	            }
            }
            
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
            {
            	Logger2.log(LogService.LEVEL_ALL, "--------------------  SectionListener.userLeft " + loginId + ",  " + chatId);
            }
            	
            // Only a member without a session, or an unknown login, reaches this removal.
            pMember = (PlaceMember2)participants.remove(loginId);
            // if the member is already removed from the participants list, our job here is done
            if (pMember == null)
            {
                return;
            }
            
            // the last participant has left
            if (participants.isEmpty())
			{
                // Clearing the name before cleanup makes a later invitation start a new Place.
                placeName = null;
                
                // cleanup() nulls participants, so the immediate return stops anything from using
                // the map again.
                cleanup();
                
	        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
	        	{
	        		Logger2.log(LogService.LEVEL_ALL, "cleanup() called, from userLeft user " + loginId + " has left NwayChat  " + chatId);
	        	}
            	return;
			}

            PlaceMember2 member;
            Vector oldParticipants = getParticipants();
            for (int i = 0; i < oldParticipants.size(); i++)
            {
                member = (PlaceMember2)oldParticipants.elementAt(i);
                if (member != null)
                {
                    SessionLoginPlace target = member.getChat();
                    if (target != null)
                    {
                        // Each remaining session member gets the same (chatId, login id) pair that
                        // leave2 sends.
                        target.getServerListener().sendPair(chatId, loginId);
                    }
                }
            }
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
            	Logger2.log(LogService.LEVEL_ALL, "user " + loginId + " has left NwayChat  " + chatId);
        	}
        }
        catch (Exception e)
        {
        	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
        	{
        		Logger2.log(LogService.LEVEL_ALL, "Userleft event, problems in leaving NwayChat, " + chatId + e.getMessage());
        	}
        }
    }

    
    /**
     * Section failures of this kind are only logged.
     */
    public void addAllowedUsersFailed(SectionEvent searchEvent)
    {
    	if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "SectionListener.addAllowedUsersFailed");
    	}
    }

	public  void removeAllowedUsersFailed(SectionEvent searchEvent)
    {
		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))
    	{
    		Logger2.log(LogService.LEVEL_ALL, "SectionListener.removeAllowedUsersFailed");
    	}
    }

	/**
	 * Lets other code await or signal the same enteredCondition. Either step requires holding this
	 * lock.
	 */
	public Lock getLock()
	{
		return lock;
	}

	public Condition getEnteredCondition()
	{
		return enteredCondition;
	}

	/**
	 * Setting null makes the next enterOrCreatePlace create a new Place under a fresh name.
	 */
	public void setPlaceName(String placeName)
	{
		this.placeName = placeName;
	}

	/**
	 * The new level applies to Places created afterwards and to later invitation Posts. Existing
	 * Places keep the level they were created with.
	 */
	public void setEncLevel(short encLevelValue)
	{
		this.encLevel = new EncLevel(encLevelValue);
	}
}
