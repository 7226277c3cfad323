package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.utility.buffer2.Source2;

/**
 * Unified interface to common properties of Message and ConferenceMessage.
 */
public  interface ConversationMessage extends SyncChange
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
