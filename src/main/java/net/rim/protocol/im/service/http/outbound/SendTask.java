/*
 * Unit of queued work for one request: running it starts the session's asynchronous encoding,
 * which later posts the request.
 */
package net.rim.protocol.im.service.http.outbound;

import net.rim.protocol.im.service.binding.BindingLayer;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Encodes a request and sends it to the server.
 */
final class SendTask implements Runnable
{
    /**
     * Package-visible so that InOrderExecutor.reject can report a rejected task against its
     * message.
     */
    final BindingLayer message;

    private final PostMethod postMethod;

    final HttpSession2 session;

    SendTask( HttpSession2 session, PostMethod postMethod, BindingLayer message )
    {
        this.session = session;
        this.postMethod = postMethod;
        this.message = message;
    }

    @Override
    public void run()
    {
        session.sendAsync( postMethod, message );
    }
}
