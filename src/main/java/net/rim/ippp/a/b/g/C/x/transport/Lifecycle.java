/*
 * Start and stop contract where either step may fail with IOException.
 */
package net.rim.ippp.a.b.g.C.x.transport;

import java.io.IOException;

public interface Lifecycle {
    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;
}
