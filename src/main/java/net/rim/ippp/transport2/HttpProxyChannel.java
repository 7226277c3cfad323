/*
 * A TcpProxyChannel that carries an HttpRequest. Unlike its parent, connecting here opens no
 * socket and builds no streams, so getDataInput and getDataOutput stay null unless they are set
 * elsewhere.
 */
package net.rim.ippp.transport2;

import java.io.IOException;

import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * A TCP protocol element that carries an HTTP request.
 */
public class HttpProxyChannel extends TcpProxyChannel
{

    private HttpRequest request;

    /**
     * Constructs a new <code>HttpProxyChannel</code>.
     */
    public HttpProxyChannel()
    {
        super();
    }

    /**
     * Associate a request with this channel.
     */
    public void setRequest( HttpRequest request )
    {
        this.request = request;
    }

    /**
     * Retrieve the request object for this channel.
     */
    public HttpRequest getRequest()
    {
        return request;
    }

    /**
     * Just set the connected flag <code>true</code>.
     */
    public void connect() throws IOException
    {
        // Only the flag changes and no already-connected check is made, so repeated calls succeed.
        setConnected( true );
    }

} // HttpProxyChannel.java
