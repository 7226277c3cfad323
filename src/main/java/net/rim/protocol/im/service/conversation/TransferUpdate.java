/*
 * A sync controller request that updates a transfer's label and length.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * Updates file transfer information.
 */
public  interface  TransferUpdate extends SyncController
{

   void setLabel(final String label);

   void setLength(final long length);
}
