/*
 * Holds the local user's membership in a Sametime place for a chat. The constructor or attachPlace
 * binds a place, registers a PlaceMessageListener on the user's MyselfInPlace, and, in the
 * constructor, records the chat's STUser and login id. sendText posts into the place while one is
 * bound. cleanup leaves and closes the place under the NWayChat listener's lock and then clears
 * it, after which sendText does nothing.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.PlaceMessageListener;
import net.rim.shared.service.log.LogService;

public class PlaceMember2
{
    protected SessionLoginPlace  chat;
    protected Place place;
    protected MyselfInPlace  myselfInPlace;
    protected PlaceMessageListener messageListener;
    protected String chatId;
    protected NWayChat listener;
    protected STUser user;
    protected STUser[] participants;
    

    public PlaceMember2( SessionLoginPlace chat, Place place, NWayChat listener )
    {
        this.chat = chat;
        this.listener = listener;

        // With a null chat nothing is bound, and cleanup later returns at once.
        if ( this.chat != null )
        {
            this.place = place;            
            myselfInPlace=place.getMyselfInPlace();                    
            messageListener = new PlaceMessageListener( this.chat, listener );
            myselfInPlace.addMyMsgListener( messageListener );
            user = this.chat.getSTUser();
            chatId = this.chat.getLoginId();
        }
    }

    public void cleanup()
    {
        if ( chat == null )
            return;
        if ( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
            Logger2.log( LogService.LEVEL_ALL, "-----------------------  NWayChatPlaceMember chat cleanup for " + chat.getLoginId() );

        // the place is closed under the listener's lock
        Lock lock = listener.getLock();
        // await needs this lock held. The lock is released during the wait for the entered
        // condition, which lasts at most SametimeService.waitTimeout milliseconds.
        lock.lock();
        try {
            if ( place != null ) {
                place.leave( 0 );           // leave the place
                listener.getEnteredCondition().await( SametimeService.waitTimeout, TimeUnit.MILLISECONDS );
                // Reached on signal or timeout alike, so the place is closed even if no signal
                // came.
                place.removePlaceListener( listener );
                place.close();
                place = null;
                if( myselfInPlace != null ) {
                    myselfInPlace.removeMyMsgListener( messageListener );
                }
            }
        }
        catch ( InterruptedException ex )
        {
            // An interruption skips the steps after the wait, so the place has been left but is
            // neither closed nor cleared.
            if ( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
                Logger2.log( LogService.LEVEL_ALL, "Problems in cleanup of a member, chatId = " + listener.getUserId() );
        } 
        finally {
            // The lock is released on every path, including interruption.
            lock.unlock();
        }
    }

    public void sendText( String text )
    {
        if ( place != null )
        		place.sendText(text);
    }

    public Place getPlace()
    {
        return place;
    }

    public SessionLoginPlace getChat()
    {
        return chat;
    }

    public void setId( String id )
    {
        this.chatId = id;
    }

    public String getId()
    {
        return chatId;
    }

    public void setUser( STUser user )
    {
        this.user = user;
    }

    public STUser getSTUser()
    {
        return user;
    }

    public void attachPlace( SessionLoginPlace chat, Place place )
    {
        this.chat = chat;
        // The chat is always replaced, but a place is bound only if none is held, so a second call
        // keeps the first place and listener.
        if ( this.place == null ) 
        {
            this.place = place;
            myselfInPlace=place.getMyselfInPlace();
            messageListener = new PlaceMessageListener( this.chat, listener );
            myselfInPlace.addMyMsgListener( messageListener );             
        }
    }
    
    public PlaceMessageListener getMessageListener(){
        return messageListener;
    }

}
