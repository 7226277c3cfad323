/*
 * Intercepts data arriving on the transport session while a TcpChannel is still waiting for its
 * proxy's reply. Until the proxy answers 200, each received message is parsed as an HTTP response
 * and not passed on. A 200 disables the proxy path and tells the callback that the channel is
 * ready. Any other status or a parse failure is raised as an exception on the chain.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.transport.tcp.Channel;
import net.rim.utility.transport.tcp.ChannelCallback;
import net.rim.utility.transport.tcp.TcpChannel;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoFilter.NextFilter;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;
import net.rim.shared.service.log.LogService;

public class ProxyResponseFilter extends IoFilterAdapter {
    private ChannelCallback listener;
    
    private Channel connector;

    public ProxyResponseFilter(ChannelCallback listener, Channel connector)
    {
        this.listener = listener;
        this.connector = connector;
    }

    public void messageReceived(NextFilter nextFilter, IoSession session, Object message)
    {
        // Messages pass straight through when the connector is not a TcpChannel, uses no proxy, or
        // has its proxy marked disabled after a successful reply.
        if ((!(connector instanceof TcpChannel)) || (!((TcpChannel)connector).isUseProxy()) || (((TcpChannel)connector).isProxyDisabled()))
            nextFilter.messageReceived(session, message); 
        else {
            //read through the response...
            LogHelper.log(LogService.LEVEL_DEBUG, "Reading Proxy response...");
            try {
                ByteBuffer proxyMessage = (ByteBuffer)message;
                if (proxyMessage != null) {
                    HttpResponse resp = new HttpResponse(proxyMessage.asInputStream());
                    int responseCode = resp.getStatusAsInt();
                    if (resp.getStatusAsInt() == 200) {
                        LogHelper.log(LogService.LEVEL_DEBUG, "Proxy Message success, 200 OK");
                        ((TcpChannel)connector).setProxyDisabled(true);
                        listener.onChannelReady(connector);
                    } else {
                        LogHelper.log(LogService.LEVEL_DEBUG, "Proxy Message Failed");
                        nextFilter.exceptionCaught(session, new Exception("proxy Connection failed. Proxy Returned " + responseCode));
                    }
                }

            }catch (Throwable e) {
                // A message that is not a ByteBuffer or cannot be parsed as a response also ends
                // up here as an exception.
                nextFilter.exceptionCaught(session, e);
            }

        }

    }

}
