package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncEvent;

/**
 * Conference invitation
 */
public  interface ConferenceInvite extends SyncEvent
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
