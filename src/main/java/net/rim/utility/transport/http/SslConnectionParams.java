/*
 * Connection manager parameters that also carry an SSL context, set once at construction and read
 * back through getSSLContext; null is stored as given.
 */
package net.rim.utility.transport.http;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class SslConnectionParams extends HttpConnectionManagerParams
{
    private SSLContext sslContext;


    public SslConnectionParams(SSLContext sslContext)
    {
        super();
        this.sslContext = sslContext;
    }


    public SSLContext getSSLContext()
    {
        return this.sslContext;
    }
}
