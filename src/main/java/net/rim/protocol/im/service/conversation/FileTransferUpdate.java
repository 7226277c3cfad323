package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * Updates the state of a pending file transfer.
 */
public  interface FileTransferUpdate extends SyncController
{

   void setLabel(final String label);

   /**
    * Takes a whole ObjectMeta, whose size is set with setSize, instead of a separate length.
    */
   void setFile(final ObjectMeta file);
}
