package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.sync.SyncResponse;

/**
 * A received message that carries a sync response, including any fault data.
 */
public interface SyncMessageReply extends MessageListener {

    /**
     * Returns the response associated with the reply.
     * 
     * @return the response associated with the reply.
     */
    public SyncResponse getResponse();

}
