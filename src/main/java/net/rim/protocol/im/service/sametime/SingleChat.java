/*
 * A one-to-one chat that ChatMap indexes with status 1. Its user id is chatId and its user name is
 * placeId, and its groups vector holds the contact id followed by the place id, which ChatMap
 * turns into two pair keys. SingleChatListener objects, keyed by contact id, supply the Im used
 * for sending. addGroup sends text and setContactStatus sends a data notice through that Im.
 * cleanup cleans every listener and empties both collections.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.im.Im;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.SingleChatListener;
import net.rim.shared.service.log.LogService;

public class SingleChat implements BuddyListAccess
{
    String chatId;
    String placeId;
    ConcurrentHashMap contacts;
    Vector participants;

    public SingleChat( String chatId, String placeId, String contactId )
    {
        this.chatId = chatId;
        this.placeId = placeId;
        contacts = new ConcurrentHashMap();
        participants = new Vector();
        // ChatMap.addChat registers this chat only when the vector holds exactly two entries.
        participants.add( contactId );
        participants.add( placeId );
        if ( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
            Logger2.log( LogService.LEVEL_ALL, "SingleChat is created:  chatId = " + this.chatId + " , id = " + contactId );
    }
    
    public String getUserId()
    {
        return chatId;
    }

    public String getUserName()
    {
        return placeId;
    }

    public Vector getGroups()
    {
        return participants;
    }

    /**
     * Returns 0 on success. It returns 100 when no listener is registered for toId and 354 when
     * the listener has no Im, logging in both cases.
     */
    public int addGroup( String toId, String toName, String message )
    {
        SingleChatListener schatListener = ( SingleChatListener )contacts.get( toId );
        if ( schatListener == null )
        {
            Logger2.log( LogService.LEVEL_ERROR, "Unable to send message to contact " + toName + " chatId = " + chatId );
            return 100;
        }
        Im im = schatListener.getIm();
        if ( im == null )
        {
            Logger2.log( LogService.LEVEL_ERROR, "Unable to create an IM from user " + toId + " to user " + toName + " chatId = " + chatId );
            return 354;
        }
        // A data call with arguments 1 and 1 precedes the text; setContactStatus makes the same
        // call with 1 and 0.
        im.sendData( true, 1, 1, null );
        im.sendText( true, message );
        if ( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
            Logger2.log( LogService.LEVEL_ALL, "***************sendMessage OK  chatId =  " + chatId );
        return 0;
    }
    
    public void setContactStatus( String toId, String toName, boolean status )
    {
        SingleChatListener schatListener = ( SingleChatListener )contacts.get( toId );
        if ( schatListener == null )
        {
            Logger2.log( LogService.LEVEL_ERROR, "Unable to send typing to contact " + toName );
            return;
        }
        Im im = schatListener.getIm();
        if ( im == null )
        {
            Logger2.log( LogService.LEVEL_ERROR, "Unable to create an IM from user " + toId + " to user " + toName );
            return;
        }
        im.sendData( true, 1, 0, null );
    }
    
    public int getStatus()
    {
        // ChatMap uses this value to choose pair-key indexing.
        return 1;
    }

    public SingleChatListener getContact( String id )
    {
        return ( SingleChatListener )contacts.get( id );
    }

    public SingleChatListener removeContact( String id )
    {
        // The listener is cleaned up before it is returned, so the caller gets either an already
        // cleaned listener or null.
        SingleChatListener schatListener = ( SingleChatListener )contacts.remove( id );
        if ( schatListener != null )
            schatListener.cleanup();
        return schatListener;
    }

    public void addContact( String id, SingleChatListener schatListener )
    {
        contacts.put( id, schatListener );
    }

    public void cleanup()
    {
        // cleanup list
        if ( contacts != null )
        {
            Vector usersToCleanup = new Vector();
            // Listeners are copied out under the map's monitor and cleaned up after it is
            // released.
            synchronized ( contacts ) {
                for ( Iterator it = contacts.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    SingleChatListener contact = (SingleChatListener)entry.getValue();
                    if ( contact != null )
                        usersToCleanup.add( contact );
                }
            }
            if ( usersToCleanup != null )
            {
                for ( int i=0; i < usersToCleanup.size(); i++ )
                    ((SingleChatListener)usersToCleanup.get(i)).cleanup();
                usersToCleanup.clear();
                usersToCleanup = null;
            }
            contacts.clear();
            // contacts is null from here on, so the contact methods must not be used after
            // cleanup.
            contacts = null;
            if ( Logger2.isLoggingEnabled( LogService.LEVEL_ALL ) )
   	            Logger2.log( LogService.LEVEL_ALL, "cleanup SingleChat, chatId = " + chatId );
        }
        // participants is cleared but kept, so getGroups then returns an empty vector.
        if ( participants != null )
        	participants.clear();
    }

}
