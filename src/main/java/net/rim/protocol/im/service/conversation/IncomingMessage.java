package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.utility.buffer2.Source2;

/**
 * An incoming message with an optional attachment.
 */
public  interface IncomingMessage extends SyncChange
{

   /**
    * Message sender.
    */
   String getFrom();
   
   /**
    * Unique message identifier.
    */
   String getId();
   
   /**
    * Encryption status.
    */
   boolean isEncrypted();
   
   /**
    * Control message.
    */
   boolean isSystem();
   
   /**
    * MIME type.
    */
   String getContentType();
   
   /**
    * Formatted message.
    */
   String getMessageBody();
   
   /**
    * Associated attachment.
    */
   Source2 getAttachment();
}
