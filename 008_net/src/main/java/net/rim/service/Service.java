/*
 * Connects named services into a graph of PipeEnd pairs. Linking service A above service B creates
 * one end in each service and joins the two, keyed by the peer's name in upstreamLinks or
 * downstreamLinks. linkUpstream and linkDownstream call each other once under a lock shared by all
 * services, and the existence checks stop the recursion. Readers block in waitForLink until the
 * key they want appears, and every add and link method calls notifyAll on the service to wake
 * them. Separate by-name tables hold the ends registered with addUpstream or addDownstream, and
 * only the keyed getters read them.
 */
package net.rim.service;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.PipeEnd;

public abstract class Service {
    private String name;
    private Hashtable upstreamLinks;
    private Hashtable downstreamLinks;
    private Hashtable upstreamByName;
    private Hashtable downstreamByName;
    private Properties properties;

    /**
     * Lock shared by all services while they are linked to each other.
     */
    private static final Object LINK_LOCK = new Object();

    public Service() {
        upstreamLinks = new Hashtable();
        downstreamLinks = new Hashtable();
        setUpstreamByName(new Hashtable());
        setDownstreamByName(new Hashtable());
    }

    /**
     * The name is stored as given, so getUpstreamLinkKeyed finds it only if it equals name + ':' +
     * key, for example "svc:7".
     */
    public synchronized void addUpstream(String name, PipeEnd upstream) {
        getUpstreamByName().put(name, upstream);
        notifyAll();
    }

    public synchronized void addDownstream(String name, PipeEnd downstream) {
        getDownstreamByName().put(name, downstream);
        notifyAll();
    }

    public Hashtable getUpstreamLinks() {
        return upstreamLinks;
    }

    private Hashtable getUpstreamByName() {
        return upstreamByName;
    }

    public abstract Vector getUpstreamServices();

    public Hashtable getDownstreamLinks() {
        return downstreamLinks;
    }

    private Hashtable getDownstreamByName() {
        return downstreamByName;
    }

    public abstract Vector getDownstreamServices();

    /**
     * Blocks until a link with this name exists; wait releases the lock, and the add and link
     * methods wake waiters with notifyAll. An interrupt ends the wait with an exception.
     */
    public synchronized PipeEnd getUpstreamLink(Object name) {
        return waitForLink(name, upstreamLinks);
    }

    /**
     * Blocks like getUpstreamLink, but reads the downstream table.
     */
    public synchronized PipeEnd getDownstreamLink(Object name) {
        return waitForLink(name, downstreamLinks);
    }

    public Properties getProperties() {
        return properties;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: name "svc" and key 7 build "svc:7", and the call waits until addUpstream has stored
     * an end under exactly that string.
     */
    public synchronized PipeEnd getUpstreamLinkKeyed(Object name, Object key) {
        String namekey = name.toString() + ':' + key;
        return waitForLink(namekey, getUpstreamByName());
    }

    public synchronized PipeEnd getDownstreamLinkKeyed(Object name,
            Object key) {
        String namekey = name.toString() + ':' + key;
        return waitForLink(namekey, getDownstreamByName());
    }

    /**
     * Compares by the peer's name only, so two services with the same name count as the same link.
     */
    public synchronized boolean hasUpstream(Service svc) {
        return containsUpstream(svc.getName());
    }

    public synchronized boolean hasDownstream(Service svc) {
        return containsDownstream(svc.getName());
    }

    public synchronized boolean containsUpstream(Object name) {
        return upstreamLinks.containsKey(name);
    }

    public synchronized boolean containsDownstream(Object name) {
        return downstreamLinks.containsKey(name);
    }

    public abstract void initialize() throws Throwable;

    public void linkUpstream(Service svcUpstream)
            throws Throwable {
        // LINK_LOCK is static, so only one link operation runs at a time across all services. It
        // is reentrant, which lets the nested linkDownstream call enter it again.
        synchronized (LINK_LOCK) {
        if (svcUpstream != null) {
            if (!hasUpstream(svcUpstream)) {
                PipeEnd ileWeHaveUp = new PipeEnd("[L:" + getName() + " H:"
                        + svcUpstream.getName() + "]");
                // Storing our end before calling the peer does two things: the nested linkUpstream
                // sees hasUpstream as true and returns, and the peer's getUpstreamLink returns
                // without waiting.
                upstreamLinks.put(svcUpstream.getName(), ileWeHaveUp);
                svcUpstream.linkDownstream(this);
                PipeEnd ileTheyHaveDown = svcUpstream
                        .getDownstreamLink(getName());
                // Skips joining when the peer's end already reports a connection, which the nested
                // call may have made.
                if (!ileTheyHaveDown.isConnected()) {
                    ileWeHaveUp.link(ileTheyHaveDown);
                }
            }
        }
        } // end synchronized
        
        // Runs after LINK_LOCK is released, so threads blocked in waitForLink on this service
        // recheck their keys.
        synchronized (this) {
            notifyAll();
        }
    }

    public void linkDownstream(Service svcDownstream)
            throws Throwable {
        synchronized (LINK_LOCK) {
        try {
            if (svcDownstream != null) {
                if (!hasDownstream(svcDownstream)) {
                    PipeEnd ileWeHaveDown = new PipeEnd("[H:" + getName()
                            + " L:" + svcDownstream.getName() + "]");

                    downstreamLinks.put(svcDownstream.getName(), ileWeHaveDown);
                    // The peer's linkUpstream calls back into this method, finds hasDownstream
                    // true and returns, so the recursion stops after one round.
                    svcDownstream.linkUpstream(this);
                    PipeEnd ileTheyHaveUp = svcDownstream
                            .getUpstreamLink(getName());
                    if (!ileTheyHaveUp.isConnected()) {
                        ileWeHaveDown.link(ileTheyHaveUp);
                    }
                }
            }
        } catch (Throwable caught) {
            caught.fillInStackTrace();
            throw caught;
        }
        } // end synchronized
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Waits until the table holds a link under this key and returns it. notifyAll also fires for
     * other keys, so the test repeats; an interrupt ends the wait with an exception.
     */
    private synchronized PipeEnd waitForLink(Object key, Hashtable links) {
        while(!links.containsKey(key)) {
            try {
                wait();
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for link " + key, e);
            } catch(Throwable t) {
            }
        }
        // Hashtable rejects null values, so a key that is present always yields a non-null end
        // here.
        return (PipeEnd)links.get(key);
    }

    public abstract void start2() throws Throwable;

    private void setUpstreamByName(Hashtable upstreamByName) {
        this.upstreamByName = upstreamByName;
    }

    private void setDownstreamByName(Hashtable downstreamByName) {
        this.downstreamByName = downstreamByName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract void stop() throws Throwable;

    public abstract void destroy() throws Throwable;

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
