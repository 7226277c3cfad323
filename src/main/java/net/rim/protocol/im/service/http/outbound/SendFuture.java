/*
 * Runs after a request body has been encoded. Success calls HttpSession2.sendRequest to post the
 * request, and failure reports the cause against the request through the listener's onResult.
 */
package net.rim.protocol.im.service.http.outbound;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.utility.executor.AbstractTimeoutListener;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Sends a request to the server once its body has been encoded.
 */
class SendFuture extends AbstractTimeoutListener
{
    final HttpSession2 session;

    final BindingLayer request;

    final PostMethod postMethod;

    SendFuture( HttpSession2 session, BindingLayer request, PostMethod postMethod )
    {
        this.session = session;
        this.request = request;
        this.postMethod = postMethod;
    }

    @Override
    public void setException( Throwable cause )
    {
        this.session.listener.onResult( request, cause );
    }

    public void onSent( Void result )
    {
        this.session.sendRequest( postMethod, request );
    }

    @Override
    public void setValue( Object value )
    {
        // The encoders complete with null, so the cast to Void accepts only null; any other value
        // throws ClassCastException.
        this.onSent( (Void) value );
    }
}
