/*
 * Carries one authenticated HTTP conversation with the server: its own HttpState with Basic
 * credentials, plus an in-order queue, turning each outbound message into a POST. send picks a
 * route by action name and wraps the work in a SendTask. The task calls sendAsync, which encodes
 * the body and, through SendFuture, calls sendRequest. sendRequest executes the POST and either
 * hands the response to the decoder, whose MessageFuture passes faults to the listener, or reports
 * errors through listener.onResult. Settings, pools, encoder and HTTP client all come from the
 * owning HttpConnector.
 */
package net.rim.protocol.im.service.http.outbound;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.a.b.transport.HttpTransport;
import net.rim.protocol.im.service.a.b.transport.UrlTarget;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.msp30.connection.ConnectionListener;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.utility.executor.QueuedExecutor;
import net.rim.utility.keyed.Lookup;
import net.rim.utility.transport.http.EnhancedHttpClient;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import net.rim.shared.service.log.LogService;

/** 
 * Holds the HTTP state and in-order queue necessary for sending request and 
 * receiving response envelopes between the client and server.
 */
final class HttpSession2 implements Connection2
{
    /**
     * Receives sent and received messages and every per-request error; InOrderExecutor also reads
     * it to report rejected jobs.
     */
    final ConnectionListener listener;

    /**
     * Per-session state holding this session's credentials, so sessions sharing the connector's
     * client do not share logins.
     */
    private final HttpState httpState;

    final HttpConnector connector;
    /**
     * An execution queue to hold messages that must be
     * preserved in order.
     */
    private final QueuedExecutor inOrderQueue;

    public HttpSession2( HttpConnector connector, ConnectionListener listener, Lookup parameters ) throws IOException, LoginException
    {
        this.connector = connector;
        this.listener = listener;

        this.httpState = new HttpState();

        HostConfiguration hostConfig = this.connector.configuration.getHostConfig();
        // Credentials are scoped to the configured host and port, any realm and the Basic scheme
        // only.
        AuthScheme authScheme = AuthPolicy.getAuthScheme( "Basic" );
        AuthScope authscope = new AuthScope( hostConfig.getHost(), hostConfig.getPort(), AuthScope.ANY_REALM, "Basic" );

        final String username = (String) parameters.find( HttpTransport.USERNAME_KEY );
        final String password = (String) parameters.find( HttpTransport.PASSWORD_KEY );
        // Authentication goes through a fresh Subject, from which the Basic credentials are built;
        // the constructor's IOException or LoginException is reported to the listener by
        // HttpConnector.connect.
        final Subject subject = new Subject();
        EnhancedHttpClient.authenticate(subject, authScheme, username, password, null);
        final Credentials creds = EnhancedHttpClient.createCredentials(authScheme, subject, hostConfig.getHost(), null);

        this.httpState.setCredentials( authscope, creds );

        // Preemptive unless the parameters say otherwise; in that mode HttpClient sends the Basic
        // header on the first request instead of waiting for a 401 challenge.
        boolean preemptive = ((Boolean) parameters.findOrDefault( HttpTransport.PREEMPTIVE_KEY, Boolean.valueOf( true ) )).booleanValue();
        this.httpState.setAuthenticationPreemptive( preemptive );

        // Bounded at connector.inOrderQueueLength, 50 by default; jobs run on the message pool's
        // executor, and overflow is reported by InOrderExecutor.reject as an "In-order queue is
        // full" error.
        this.inOrderQueue = new InOrderExecutor(this, 
              new LinkedBlockingQueue(connector.inOrderQueueLength),
              connector.messageExecutor.getExecutor(), connector);

    }

    @Override
    public boolean isConnected()
    {
        // Reads the connector's flag, so closing the connector disconnects every session at once.
        return this.connector.connected;
    }

    @Override
    public void send( Object messageInfo )
    {
        // Only UrlTarget is accepted; any other type fails with ClassCastException on the caller's
        // thread.
        UrlTarget uriTarget = (UrlTarget) messageInfo;
        BindingLayer message = uriTarget.getHandler();
        PostMethod method = new PostMethod( uriTarget.getUrl().getUrl().toExternalForm() );

        SendTask sendCallback = new SendTask( this, method, message );

        // The in-order set is checked first and wins over the blocking set. With the defaults, a
        // POLL request takes the blocking branch with a 300000 ms socket timeout, and a contacts
        // GET is queued in order with 120000 ms.
        if ( connector.inOrderActions.contains( message.getAction()))
        {
            // The timeout is set before handing off, since the task may start on another thread at
            // once.
            method.getParams().setSoTimeout( connector.socketTimeout );
            this.inOrderQueue.execute( sendCallback );
        }
        else if ( connector.blockingActions.contains( message.getAction() ) )
        {
            method.getParams().setSoTimeout( connector.blockingSocketTimeout );
            // tryExecute is used so that a full pool fails only this request, through onResult,
            // instead of blocking the caller.
            if (!connector.blockingExecutor.tryExecute( sendCallback ))
            {
                listener.onResult( message, new Exception("Blocking thread pool is full" ) );
            }
        }
        else
        {
            method.getParams().setSoTimeout( connector.socketTimeout );
            if(!connector.messageExecutor.tryExecute( sendCallback ))
            {
                listener.onResult( message, new Exception("Message thread pool is full" ) );
            }
        }
    }

    /**
     * The body is empty, so the value is ignored.
     */
    @Override
    public void setWriterIdleTime( int timeout )
    {
    }

    @Override
    public void close()
    {
        // Cancels only this session's queue; the connector's pools serve other sessions and stay
        // running.
        this.inOrderQueue.cancel();
    }

    /**
     * Performs a non-blocking call to the encoder, to convert the
     * specified <code>BindingLayer</code> and <code>PostMethod</code> objects
     * into a properly encoded request.
     *
     * @param method the request to post
     * @param bindingLayer the BindingLayer object
     */
    final void sendAsync( final PostMethod method, final BindingLayer bindingLayer )
    {
        // SendFuture calls sendRequest once the body is ready, or reports the encoder's failure
        // through onResult; connector.encodeTimeout is passed as the timeout.
        connector.encoder.encodeRequest(bindingLayer, method).addListenerWithTimeout(
           new SendFuture(this, bindingLayer, method), connector.encodeTimeout);
    }

    /**
     * Place the message on the network. 
     * @param postMethod - The request
     * @param request - the BindingLayer object
     */
    final void sendRequest( final PostMethod postMethod, final BindingLayer request )
    {
        try
        {
            // When matchesMethod returns false, the request fails without being sent.
            if ( !connector.configuration.matchesMethod(postMethod) )
            {
                this.listener.onResult( request, new Exception("Missing configuration for: " +
                        postMethod.getURI().getHost() ) );
                return;
            }

            // Reported before execution, so the listener sees the send even if the network call
            // then fails; that failure still arrives later through onResult.
            listener.messageSent(request);

            postMethod.setRequestHeader("Connection", "Keep-Alive");

            // Runs on the current thread with this session's state, so this session's credentials
            // are the ones sent.
            this.connector.httpClient.executeMethod( connector.configuration.getHostConfig(), postMethod, this.httpState );

            final int status = postMethod.getStatusCode();
            switch ( status )
            {
                // A 500 is decoded like a 200 because a SOAP fault comes back in the body of a 500
                // response; MessageFuture passes the decoded fault on.
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                case HttpStatus.SC_OK:
                    Header contentTypeHeader = postMethod.getResponseHeader( "Content-Type" );
                    // A missing Content-Type header is passed on as null.
                    String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
                    this.connector.encoder.decodeByContentType( contentType, postMethod).
                      addListenerWithTimeout( new MessageFuture(this), connector.decodeTimeout );
                    break;

                // 202 means the request was accepted with no reply body, so the listener gets no
                // callback.
                case HttpStatus.SC_ACCEPTED:
                    // Nothing to do.
                    break;

                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    // For a SyncCursor request, a 503 becomes a ReceiverFault carrying the
                    // cursor's revision, delivered as a received message rather than as an error.
                    if ( request instanceof SyncCursor )
                    {
                        final ReceiverFault responseMessage = new ReceiverFault( ( (SyncCursor) request ).getRevision() );
                        listener.messageReceived( responseMessage );
                    }
                    else
                    {
                        if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
                        {
                            MspLogger.log( LogService.LEVEL_DEBUG, "MSP3.0 HTTP connector"
                                                                + " - Unexpected status code: " + postMethod.getStatusCode() + " - " + postMethod.getStatusText() );
                            if ( MspLogger.isEnabled( LogService.LEVEL_ALL ) )
                            {
                                try
                                {
                                    // The full body is logged only at LEVEL_ALL; a failure to read
                                    // it is ignored so that the error below is still reported.
                                    MspLogger.log( LogService.LEVEL_ALL, postMethod.getResponseBodyAsString() );
                                }
                                catch ( IOException e )
                                {
                                }
                            }
                        }
                        final IOException newError = new IOException( "Unexpected status code: " + postMethod.getStatusCode()
                                                                      + " - " + postMethod.getStatusText() );
                        listener.onResult( request, newError );
                    }

                    break;

                // Any other status becomes an IOException with the code and reason text, reported
                // through onResult.
                default:
                    if ( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
                    {
                        MspLogger.log( LogService.LEVEL_DEBUG, "MSP3.0 HTTP connector"
                                                            + " - Unexpected status code: " + postMethod.getStatusCode() + " - " + postMethod.getStatusText() );

                        if ( MspLogger.isEnabled( LogService.LEVEL_ALL ) )
                        {
                            try
                            {
                                MspLogger.log( LogService.LEVEL_ALL, postMethod.getResponseBodyAsString() );
                            }
                            catch ( IOException e )
                            {
                            }
                        }
                    }
                    final IOException newError = new IOException( "Unexpected status code: " + postMethod.getStatusCode() 
                                                                  + " - " +  postMethod.getStatusText() );
                    listener.onResult( request, newError );

                    break;
            }
        }
        catch ( final Exception cause)
        {
            // Any failure in the network call, status handling or URI building is reported against
            // this request.
            listener.onResult(request, cause);
        }
        finally
        {
           // Runs on every path, including the early return for a missing configuration, so the
           // connection is always released.
           postMethod.releaseConnection();
        }
    }
}
