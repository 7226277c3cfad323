package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * The answer to a transfer the server sent.
 */
public interface TransferResponse extends SyncController
{
}
