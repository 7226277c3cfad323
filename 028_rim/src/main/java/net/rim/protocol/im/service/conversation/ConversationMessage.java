package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncEvent;
import net.rim.utility.buffer2.Source2;

/**
 * Unified interface to common properties of Message and ConferenceMessage.
 */
public  interface ConversationMessage extends SyncEvent
{

   /**
    * Unique message identifier
    */
   String getId();
   
   /**
    * Time the message was sent
    */
   long getTimestamp();
   
   /**
    * Message sender
    */
   String getFrom();

   /**
    * Associated attachment     
    */
   Source2 getAttachment();
}
