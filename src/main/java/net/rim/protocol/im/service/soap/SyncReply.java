/*
 * Exposes the sync content carried by a request or notification from the server.
 */
package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.sync.SyncInfo;

/**
 * A request or notification the server sent to the client.
 */
public interface SyncReply extends MessageListener {
    SyncInfo getMessage();
}
