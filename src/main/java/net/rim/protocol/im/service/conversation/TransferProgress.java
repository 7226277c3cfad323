package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;
import net.rim.utility.buffer2.Source2;

/**
 * Reports the state of an ongoing file transfer.
 */
public interface  TransferProgress extends SyncController
{
   void setLabel(final String label);

   /**
    * Length is a long, while reportProgress takes its preferred size as an int.
    */
   void setLength(final long length);
    
    /**
     * Sends the specified content.
     * @param content - the content.
     * @param preferredSize - the preferred size.
     */
   void reportProgress(final Source2 content, final int preferredSize);
}
