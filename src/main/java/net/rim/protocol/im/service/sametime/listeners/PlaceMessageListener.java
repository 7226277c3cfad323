/*
 * Relays private text sent to the user inside a place to the server listener, tagged with the
 * NWayChat's conversation id. Events that come from the user themself, or that lack a sender, text
 * or sender id, are consumed and dropped. Data messages are only logged. The session can be
 * replaced so that later messages use the new one.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.UserInPlace;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.NWayChat;
import net.rim.protocol.im.service.sametime.SessionLoginPlace;
import net.rim.shared.service.log.LogService;

/**
 * This class handles messages sent to the user within a place.
 */

public class PlaceMessageListener implements MyMsgListener
{

    /**
     * Handle to the SessionLogin
     */
    SessionLoginPlace session;

    /**
     * Handle to the NWayChat, with whom we are chatting.
     */
    NWayChat chat;

    /**
     * Constructor
     */
    public PlaceMessageListener( SessionLoginPlace sess, NWayChat c )
    {
        session = sess;
        chat = c;
    }

    /**
     * Listener for Messages sent just to you
     * @param event
     */
    public void textReceived( MyselfEvent event )
    {
        // The sender is checked before any cast, because the user's own place member
        // (MyselfInPlace) would otherwise be relayed back.
        PlaceMember member = event.getSender();

        // Make sure we didn't generate the event
        if( ( member == null ) || ( member instanceof MyselfInPlace ) || ( event.getText() == null ) )
        {
            // Dropped events are still consumed, so they are not handled any further.
            event.setConsumed( true );
            return;
        }

        // Any sender that is not MyselfInPlace is handled as a UserInPlace.
        UserInPlace userMember = (UserInPlace)member;

        STId id = userMember.getId();

        if( id == null )
        {
            event.setConsumed( true );
            return;
        }
        try
        {
            //Log
            Logger2.logDevice( session.getDeviceIdentificationString(), Logger2.getResource( "ST_RECEIVE_MULTI_CHAT" ), Logger2
                    .getResource( "IM_CHAT_ID" )
                    + chat.getUserId() + Logger2.getResource( "ST_USER" ) );

            // The display name falls back to the raw id when the member has no name, and the
            // conversation id comes from resolveConvId on the chat's user id.
            session.getServerListener().sendMessage( id.getId(), userMember.getName() == null ? id.getId() : userMember.getName(), null,
                    session.resolveConvId( chat.getUserId() ), event.getText() );
            // The event is consumed only after a successful send; on an exception the message is
            // logged at the finest level only, and the event stays unconsumed.
            event.setConsumed( true );
        }
        catch( Exception ex )
        {
            if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
            {
                Logger2.log( LogService.LEVEL_ALL, ex.getMessage() );
            }
        }
    }

    /**
     * Data messages are neither relayed nor consumed.
     */
    public void dataReceived( MyselfEvent event )
    {
        if( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
        {
            Logger2.log( LogService.LEVEL_ALL, "NWayChatListenerPlace.dataReceived " );
        }
    }

    //Updates the session used by this listener
    public void setSession( SessionLoginPlace s )
    {
        // Swaps the session used by later textReceived calls; the chat stays the same.
        session = s;
    }
}
