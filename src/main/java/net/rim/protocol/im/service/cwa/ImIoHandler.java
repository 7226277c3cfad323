package net.rim.protocol.im.service.cwa;

import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SSLFilter20;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.transport.http.HttpCodecFactory;
import net.rim.shared.service.log.LogService;

/**
 * http(s) callback class.
 * 
 * This class handles 
 * - errors from the transport layer
 * - installing the protocol codec on a new connection
 * - passing each http(s) response to the client
 * - exceptions arising from processing responses.
 */

public class ImIoHandler extends IoHandlerAdapter
{
    private EventListener client;

    /**
     * @param associatedClient EventListener
     */
    public ImIoHandler(final EventListener associatedClient)
    {
        this.client = associatedClient;
    }

    /**
     * sessionCreated signifies the open connection is complete. This is where
     * we install the http codec.
     * 
     * @param session
     */
    public void sessionCreated(final IoSession session)
    {
        // The filter is named "codec" so startSslWithContext can insert the SSL filter ahead of
        // it. This must run before SSL is started.
        session.getFilterChain().addLast("codec", new ProtocolCodecFilter(new HttpCodecFactory()));
    }

    /**
     * Logs the exception and kicks the client out.
     * 
     * @param session IoSession
     * @param cause Throwable
     */
    public void exceptionCaught(final IoSession session, final Throwable cause)
    {
        // Any transport exception ends the client through kickout.
        Logger2.log(LogService.LEVEL_WARN, this.client.getDeviceIdentificationString() + " " + cause.getMessage());
        this.client.kickout(302);
    }

    /**
     * messageReceived is called with any GET/POST response.
     * @param session
     * @param message
     */
    public void messageReceived(final org.apache.mina.common.IoSession session, final Object message)
    {
        // Exceptions are logged and not rethrown, so one bad response never reaches
        // exceptionCaught and does not kick the client.
        try
        {
            this.client.processOpenGetResponse(message);

        }
        catch (CwaException protocolException)
        {
            final String detail = protocolException.getMessage();

            // without a message, the stack trace is logged instead
            if (detail == null)
            {
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, protocolException);
            }
            else
            {
                Logger2.log(LogService.LEVEL_WARN, detail);
            }
        }
        catch (Exception throwableCaught)
        {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, throwableCaught);
        }
    }

    /**
     * Secures the session using the default SSLContext.
     * 
     * @param session
     */
    public static void startSsl(IoSession session)
    {
        startSslWithContext(session, null);
    }

    /**
     * Attach the SSLFilter20 with a supplied SSLContext, or with the default
     * SSLContext if none is supplied.
     * 
     * @param session
     * @param aContext may be null
     */
    public static void startSslWithContext(IoSession session, SSLContext aContext)
    {
        SSLContext context;

        if (aContext == null)
        {
            try
            {
                context = SSLContext.getDefault();
            }
            catch (NoSuchAlgorithmException e)
            {
                // Turns the checked exception into an unchecked one, so callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
            // The hex hash code identifies which SSLContext instance secured the session.
            Logger2.logLines(LogService.LEVEL_ALL, new String[] { "SSL Mina IoSession secured using default SSLContext@", Integer.toHexString(context.hashCode()) });
        }
        else
        {
            context = aContext;
            Logger2.logLines(LogService.LEVEL_ALL, new String[] { "SSL Mina IoSession secured using user SSLContext@", Integer.toHexString(context.hashCode()) });
        }

        // Inserted before the filter named "codec", which sessionCreated must already have
        // installed.
        SSLFilter20 sslFilter = new SSLFilter20(context);
        // Client mode, because this side opens the connection.
        sslFilter.setUseClientMode(true);

        String proxyHost;
        int proxyPort;
        // Without configuration the SSL peer address defaults to localhost:443.
        proxyHost = CwaService.getInstance().getProperty("improxy.host", "localhost");
        proxyPort = CwaService.getInstance().getIntProperty("improxy.port", 443);

        /*
         * store the proxy address as the peer address of the SSL filter
         */
        session.setAttribute(SSLFilter20.PEER_ADDRESS.toString(), new InetSocketAddress(proxyHost, proxyPort));

        /*
         * connect -> sslFilter -> codec
         */
        session.getFilterChain().addBefore("codec", "sslFilter", sslFilter);
    }
}
