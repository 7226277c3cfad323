package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * Conference invitation
 */
public  interface ConferenceInvite extends SyncChange
{
   /**
    * Message sender
    */
   String getFrom();
   
   /**
    * Unique message identifier.
    */
   String getId();
   
   /**
    * Information about conversation.
    */
   Contact getContext();
}
