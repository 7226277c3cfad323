package net.rim.protocol.iplayer.packet.tcp;

import net.rim.web.retrieval.protocol.HttpRequest;

/** 
 * A TCP protocol that holds an HTTP request. Connecting only marks it as
 * connected.
 */
public class HttpChannel extends TcpProtocol
{
    private HttpRequest request;

    public void setRequest(HttpRequest hp)
    {
        request = hp;
    }

    public HttpRequest getRequest()
    {
        return request;
    }

    @Override
    public void connect()
    {
        // No socket is opened here; the flag alone makes isConnected() report true.
        setConnected(true);
    }
}
