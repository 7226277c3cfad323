/*
 * Holds a post event, session, chat and conversation id so that NWayChat.enterPlaceAndInform can
 * run on whatever thread executes this Runnable instead of the caller's thread.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.post.PostEvent;

import net.rim.protocol.im.service.sametime.NWayChat;
import net.rim.protocol.im.service.sametime.SessionLoginPlace;

/**
 * Hands a post event over to the chat on a separate thread
 *
 */
class ServerNotifyTask implements Runnable
{

    PostEvent postEvent;
    SessionLoginPlace session;
    NWayChat listener;
    String conversationId;
    final InvitationPostListener owner;
    
    /**
     * Constructor
     * @param event
     */
    public ServerNotifyTask( InvitationPostListener owner,PostEvent event, SessionLoginPlace sess, NWayChat aListener, String convId )
    {
    	this.owner = owner;
        postEvent = event;
        session = sess;
        listener = aListener;
        conversationId = convId;
    }

    @Override
    public void run()
    {
        // One call with the values captured at construction.
        listener.enterPlaceAndInform( session, postEvent, conversationId );
    }

}
