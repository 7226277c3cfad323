/*
 * Base for Lifecycle implementations holding a Properties set and a running flag; subclasses
 * supply start and stop, and nothing here writes running.
 */
package net.rim.ippp.server.core.gateway.relay.connection.transport.base;

import java.io.IOException;
import java.util.Properties;

import net.rim.ippp.a.b.g.C.x.transport.Lifecycle;

public abstract class AbstractLifecycle implements Lifecycle {
    public Properties properties = null;
    public boolean running = false;

    public void setProperties(Properties p) {
        this.properties = p;
    }

    public boolean isRunning() {
        return this.running;
    }

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;
}
