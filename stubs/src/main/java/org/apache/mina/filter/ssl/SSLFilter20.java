/*
 * Stand-in for the patched MINA SSL filter the IM services name (improxy.mina.ssl.filter.class):
 * the served org.apache.mina.filter.SSLFilter (mina-filter-ssl) does the work; this adds the
 * session attribute name under which callers store the SSL peer address.
 */
package org.apache.mina.filter.ssl;

import javax.net.ssl.SSLContext;

import org.apache.mina.filter.SSLFilter;

public class SSLFilter20 extends SSLFilter {

    /** Session attribute holding the InetSocketAddress of the SSL peer. */
    public static final String PEER_ADDRESS = SSLFilter20.class.getName() + ".peerAddress";

    public SSLFilter20(SSLContext context) {
        super(context);
    }
}
