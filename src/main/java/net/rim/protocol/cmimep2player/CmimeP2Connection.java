/*
 * Runs one cMIME push as a persistent connection. Both run and close go through finish, which acts
 * only the first time. That first call reports every destination pin as failed, drops the
 * connection from CmimeP2Registry and ConnectionManager, and releases one connection per pin with
 * the count listener. close also sends a "closed" event, even when the connection had already
 * finished.
 */
package net.rim.protocol.cmimep2player;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.server.service.push.listener.PushCountListener;
import net.rim.server.service.push.model.PushMessage2;

/**
 * One cMIME push to the pins of a push message. Each pin is reported to the listener once, and
 * the connection count of the push is released when the connection ends.
 */
public class CmimeP2Connection implements Runnable, PersistentConnection {

    /**
     * Counter shared by all connections, giving each one a distinct id within the process,
     * starting at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int connectionId = nextId.getAndIncrement();
    private final PushMessage2 push;
    private final CmimeP2Listener listener;
    private final PushCountListener countListener;
    private boolean finished = false;

    public CmimeP2Connection(PushMessage2 push, CmimeP2Listener listener, PushCountListener countListener) {
        this.push = push;
        this.listener = listener;
        this.countListener = countListener;
    }

    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Delivery of cMIME content needs the CMIME (cmimep2p) layer, which this build does not
     * load; every pin is therefore reported as failed.
     */
    @Override
    public void run() {
        finish();
    }

    @Override
    public void close() {
        finish();
        listener.onEvent("closed");
    }

    private void finish() {
        // The flag is checked and set under the lock, so only one caller of run or close does the
        // reporting and releasing. The rest runs outside the lock, so listener calls do not hold
        // it.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        Set pins = push.getDestinationIds();
        for (Iterator it = pins.iterator(); it.hasNext();) {
            listener.pushFailedPin(push.getId(), (String) it.next());
        }
        CmimeP2Registry.forget(connectionId);
        ConnectionManager.remove(this);
        // Releases as many connections as there were pins; for example, 3 pins release 3. "multi"
        // is passed along with the push id.
        countListener.releaseConnections(pins.size(), push.getId(), "multi");
    }
}
