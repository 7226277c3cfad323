/*
 * Tracks live chats in two concurrent maps. chatsById maps a chat id to its BuddyListAccess.
 * chatIndex maps secondary keys back to that id. A status-1 chat is indexed under both orderings
 * of its two group entries joined by a colon. A status-2 chat is indexed under its user name.
 * Lookups try the id first and fall back to the index, and removal undoes the entries in both maps
 * and calls cleanup on the chat. After cleanup both maps are null.
 */
package net.rim.protocol.im.service.sametime;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.protocol.im.logging.Logger2;

public class ChatMap
{
    /**
     * Primary store, keyed by the chat's user id.
     */
    ConcurrentHashMap chatsById;
    // for multiChats by placeId for localChats by pairs
    ConcurrentHashMap chatIndex;
    
    public ChatMap()
    {
        chatsById = new ConcurrentHashMap();
        chatIndex = new ConcurrentHashMap();
    }
    
    public void addChat( BuddyListAccess chat )
    {
        // Holds the chat's monitor while its status and groups are read and both maps are written.
        synchronized( chat )
        {
            if ( ! isValidChat( chat ) )
                return;

            int status = chat.getStatus();
            // With groups A and B, keys A:B and B:A both point at the chat id, so a pair lookup
            // works in either order. If the chat does not have exactly two entries, it is not
            // registered.
            if (status == 1) {
                Vector v = chat.getGroups();
                // to find the correct chat later on in case contacts ignore or block

                if ( v == null || v.size() != 2)
                    return; // not initialized chat ?
                chatsById.put( chat.getUserId(), chat );
                chatIndex.put( (String) v.elementAt(0) + ":" + (String) v.elementAt(1), chat.getUserId() );
                chatIndex.put( (String) v.elementAt(1) + ":" + (String) v.elementAt(0), chat.getUserId() );
                Logger2.log( "AddSingleChat " + chat.getUserId() + "; size: " + chatsById.size() );
            } else if (status == 2) {
                // A status-2 chat is indexed by its user name, so getChat can find it by that
                // name.
                chatIndex.put( chat.getUserName(), chat.getUserId() );
                chatsById.put( chat.getUserId(), chat );
                Logger2.log( "AddMultiChat " + chat.getUserId() + "; size: " + chatsById.size() );
            } else {
                // Any other status is logged and nothing is stored.
                Logger2.log( "AddSingleChatFailed " + chat.getUserId() + " invalid participants");
            }
        }
    }

    public void updateChat( BuddyListAccess chat )
    {
        if ( ! isValidChat( chat ) )
            return;
        // Only status-2 chats change. The stored chat is replaced, and the entries keyed by its id
        // and its current user name are dropped before that name is mapped to the id again.
        if ( chat.getStatus() == 2 )
        {
            // update the mapping with latest
            // everything should still work with changed place name
            chatsById.put( chat.getUserId(), chat );
            // but we have to remove the old place name entry
            chatIndex.remove( chat.getUserId() );
            chatIndex.remove( chat.getUserName() );
            chatIndex.put( chat.getUserName(), chat.getUserId() );
        }
    }
    
    private boolean isValidChat( BuddyListAccess chat )
    {
        if ( chat == null )
            return false;
        else if ( chat.getUserId() == null || chat.getUserName() == null )
            return false;
        else
            return true;
    }
    
    /**
     * Accepts a chat id or any index key. On a miss in chatsById, chatIndex turns a pair key such
     * as A:B, or a place name, into the chat id.
     */
    public BuddyListAccess getChat( String id )
    {
        if ( id == null )
            return null;

        BuddyListAccess chat = (BuddyListAccess)chatsById.get(id);
        if ( chat == null )
        {
            String s = ( String )chatIndex.get(id);
            if ( s != null )
                chat = (BuddyListAccess)chatsById.get(s);
        }
        return chat;
    }

    public BuddyListAccess findChatByParticipants( String participant1, String participant2 )
    {
        // addChat stores both orderings, so either probe finds a registered pair.
        String s = ( String )chatIndex.get( participant1 + ":" + participant2 );
        if ( s != null )
            return (BuddyListAccess)chatsById.get( s );
        
        s = ( String )chatIndex.get( participant2 + ":" + participant1 );
        if ( s != null )
            return (BuddyListAccess)chatsById.get( s );
        return null;
    }

    // takes different arguments, depending on wether single or multi user chat
    public BuddyListAccess removeChat( String id )
    {
        if ( id == null )
            return null;
        
        BuddyListAccess chat = null;
        String s;
        // Both maps are probed with the raw argument. An id hits chatsById directly. A secondary
        // key hits chatIndex, and the id it yields is then removed from both maps.
        chat = (BuddyListAccess)chatsById.remove( id );
        s = (String)chatIndex.remove( id );
        if ( chat == null )
        {
            if ( s != null )
            {
                chat = (BuddyListAccess)chatsById.remove( s );
                chatIndex.remove( s );
            }
            if ( chat == null )
                return null;
        }
        // Status-1 chats drop their two pair keys, while other chats drop their id and name keys.
        // Either way cleanup runs on the chat, so the chat that is returned has already been
        // cleaned up.
        if ( chat.getStatus() == 1 ) {
            Vector v = chat.getGroups();
            if ( v != null && v.size() == 2)
            {
                chatIndex.remove( (String) v.elementAt(0) + ":" + (String) v.elementAt(1) );
                chatIndex.remove( (String) v.elementAt(1) + ":" + (String) v.elementAt(0) );
            }
            chat.cleanup();
            Logger2.log( "RemoveSingleChat " + chat.getUserId() + "; size: " + chatsById.size() );
        } else {
            chatIndex.remove( chat.getUserId() );
            chatIndex.remove( chat.getUserName() );
            chat.cleanup();
            Logger2.log( "RemoveMultiChat " + chat.getUserId() + "; size: " + chatsById.size() );
        }
        // Once no chats remain, any leftover index entries are discarded.
        if ( chatsById.isEmpty() )
        {
            chatIndex.clear();
        }
        Logger2.log( "RemoveChatMapping" + "; ChatMapping size: " + (chatIndex.size())  + "  chat Id=  "+ (id) );
        return chat;
    }

    // removes the given user from the first chat he takes part in
    public void removeChatsOf( SametimeImSession contact )
    {
        if ( contact == null )
            return;

        // Stops at the first chat whose groups hold the contact's login id. A status-1 chat is
        // removed outright. Any other chat is cast to MultiChat, told the contact left, and
        // removed only if it is then empty.
        synchronized ( chatsById ) {
            for ( Iterator it = chatsById.entrySet().iterator(); it.hasNext(); )
            {
                BuddyListAccess val = (BuddyListAccess)((Map.Entry)it.next()).getValue();
                Vector v = val.getGroups();
        		if ( v != null && v.contains( contact.getLoginId() ) ) 
                {
            	    if ( val.getStatus() == 1) {
            		    removeChat( val.getUserId() );
            	    } else {
            	        ((MultiChat)val).leave2( contact );
            	        if  ( ((MultiChat)val).isEmpty() )
            	            removeChat( val.getUserId() );
            	    }
                    return;
                }
            }
        }
    }

    /**
     * Clears and nulls both maps, but unlike removeChat it does not call cleanup on the chats
     * themselves.
     */
    public void cleanup()
    {
        if ( chatIndex != null )
        {
            chatIndex.clear();
            chatIndex = null;
        }
        if ( chatsById != null )
        {
            chatsById.clear();
            chatsById = null;
        }
    }

    public Vector getMultiChats( )
    {
        // Stays null when no status-2 chat exists, so callers get null rather than an empty
        // Vector.
        Vector chatGroups = null;
        for ( Iterator it = chatsById.values().iterator(); it.hasNext(); )
        {
            BuddyListAccess chat = (BuddyListAccess)it.next();
            if ( chat.getStatus() == 2 )
            {
                if ( chatGroups == null )
                    chatGroups = new Vector();
                chatGroups.addElement( chat );
            }
        }
        return chatGroups;
    }

}
