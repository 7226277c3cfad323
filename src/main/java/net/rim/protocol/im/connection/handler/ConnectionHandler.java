package net.rim.protocol.im.connection.handler;

import java.io.IOException;

/**
 * Lifecycle of one relayed connection: start opens it, stop ends it.
 */
public interface ConnectionHandler 
{
	public void start() throws IOException;

        //called when connection must be closed
        public void stop() throws IOException;
}
