package net.rim.protocol.im.service.session;

/**
 * Base class for response callbacks that keeps the request id.
 */
public abstract class AbstractResponseCallback implements ResponseCallback
{
    /**
     * Fixed at construction; ServiceSession tracks and later removes this callback under this id.
     */
    private final int requestId;

    /**
     * @param requestId The id of the request this callback processes the response for. 
     * @see ResponseCallback#getRequestId()
     */ 
    public AbstractResponseCallback(final int requestId)
    {
        this.requestId = requestId;
    }

    public int getRequestId()
    {
        return requestId;
    }
}
