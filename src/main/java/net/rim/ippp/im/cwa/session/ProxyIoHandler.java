/*
 * MINA handler for the connection of one ImCwaSession. Each new I/O session gets its own HTTP
 * decoding codec. Decoded responses either go to the shared in-order executor as
 * MessageReceivedJobs or are handled inline, depending on improxy.ThreadPool.enable, which
 * defaults to true. A caught exception is logged with the account name and reported to the session
 * as error 302.
 */
package net.rim.ippp.im.cwa.session;

import net.rim.ippp.server.core.common.net.security.ssl.SslContextProvider;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.utility.threading.InOrderThreadPoolExecutor;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;

public class ProxyIoHandler extends IoHandlerAdapter {

    private ImCwaSession chatSession;

    /**
     * Read once, when the class loads; a later change to the property does not affect handlers in
     * this process.
     */
    private static boolean useThreadPool = ImProxyService.getInstance()
            .getBooleanProperty("improxy.ThreadPool.enable", true);

    private static InOrderThreadPoolExecutor jobExecutor;

    static {
        jobExecutor = ImProxyService.getInOrderExecutor();
    }

    public ProxyIoHandler(ImCwaSession session) {
        this.chatSession = session;
    }

    @Override
    public void sessionCreated(IoSession iosession) throws Exception {
        iosession.getFilterChain().addLast("codec", new ProtocolCodecFilter(new HttpCodecFactory()));
    }

    public void exceptionCaught(IoSession iosession, Throwable throwable) throws Exception {

        ProxyLog.logAtLevel(2, chatSession.getAccountName() + " " + throwable.getMessage());
        chatSession.reportError(302);
    }

    /**
     * Process a message received from the remote connection.
     */
    public void messageReceived(IoSession iosession, Object obj) throws Exception {
        try {
            if (useThreadPool) {
                // The response runs later as a MessageReceivedJob on the shared executor instead
                // of on the calling thread.
                jobExecutor.submitInOrder(new MessageReceivedJob(chatSession, obj));
            } else {
                chatSession.onHttpResponse(obj);
            }
        } catch (Exception ex) {
            ProxyLog.logException(2, ex);
        }
    }

    public static void enableSsl(IoSession session) {
        SSLFilter ssl = new SSLFilter(SslContextProvider.getSslContext());
        ssl.setUseClientMode(true);
        // addBefore needs the "codec" filter from sessionCreated to be present already; the SSL
        // filter then sits in front of the decoder, so the decoder gets decrypted bytes.
        session.getFilterChain().addBefore("codec", "sslFilter", ssl);
    }
}
