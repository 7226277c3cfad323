/*
 * Wraps another ServerContext so that each getHandler call puts a new BasicAuthFilter, sharing one
 * authorizer, in front of the wrapped context's handler.
 */
package net.rim.auth;

import net.rim.proxy.http.RequestHandler;
import net.rim.http.ServerContext;

public class BasicAuthFilterFactory implements ServerContext {
    private ServerContext factory;
    private ConnectionListener authorizer;
    
    public BasicAuthFilterFactory(ServerContext factory, ConnectionListener authorizer) {
        this.factory = factory;
        this.authorizer = authorizer;
    }

    @Override
    public RequestHandler getHandler() {
        return new BasicAuthFilter(factory.getHandler(), authorizer);
    }

}
