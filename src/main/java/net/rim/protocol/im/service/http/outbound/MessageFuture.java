/*
 * Receives the decoded response of one request. A non-null value is cast to Fault and handed to
 * the session listener as a received message; null is dropped. A decode failure goes to onFailure,
 * since no request object is known here.
 */
package net.rim.protocol.im.service.http.outbound;

import net.rim.protocol.im.service.binding.Fault;
import net.rim.utility.executor.AbstractTimeoutListener;

/**
 * Handles a SOAP response from the server.
 */
class MessageFuture extends AbstractTimeoutListener
{
    final HttpSession2 session;

    MessageFuture( HttpSession2 session )
    {
        this.session = session;
    }

    @Override
    public void setException( Throwable cause )
    {
        session.listener.onFailure( cause );
    }

    public void deliverMessage( Fault fault )
    {
        if ( fault != null )
        {
            session.listener.messageReceived( fault );
        }
    }

    @Override
    public void setValue( Object value )
    {
        deliverMessage( (Fault) value );
    }
}
