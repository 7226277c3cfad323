package com.lotus.sametime.core.comparch;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a named session holding the
 * toolkit components, by class name. Session names are unique in the process. Events of one
 * session are delivered in order, on the dispatching pool or on a thread of their own.
 */
public class STSession {

    /** The components loadSemanticComponents loads, in order. */
    private static final String[] SEMANTIC = {
        "com.lotus.sametime.community.STBase", "com.lotus.sametime.im.ImComp",
        "com.lotus.sametime.awareness.AwarenessComp", "com.lotus.sametime.lookup.LookupComp",
        "com.lotus.sametime.buddylist.BLComp", "com.lotus.sametime.places.PlacesComp",
        "com.lotus.sametime.post.PostComp", "com.lotus.sametime.userinfo.UserInfoComp",
        "com.lotus.sametime.announcement.AnnouncementComp", "com.lotus.sametime.location.LocationComp",
        "com.lotus.sametime.filetransfer.FileTransferComp"
    };

    private static final Map sessions = new HashMap();

    private final String name;

    private final DispatchingThreadPool pool;

    private final Map components = new LinkedHashMap();

    private final LinkedList events = new LinkedList();

    private boolean dispatching;

    private boolean active;

    public STSession(String name) throws DuplicateObjectException {
        this(name, null);
    }

    public STSession(String name, DispatchingThreadPool pool) throws DuplicateObjectException {
        synchronized (sessions) {
            if (sessions.containsKey(name))
                throw new DuplicateObjectException("Session " + name + " exists");
            sessions.put(name, this);
        }
        this.name = name;
        this.pool = pool;
    }

    public String getName() {
        return name;
    }

    public void loadSemanticComponents() {
        loadComponents(SEMANTIC);
    }

    public void loadComponents(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (getCompApi(names[i]) == null) {
                try {
                    Class.forName(names[i]).getConstructor(STSession.class).newInstance(this);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot load " + names[i] + ": " + e);
                }
            }
        }
    }

    /** Called by each component as it is built. */
    public synchronized void registerComp(String compName, Object component) {
        components.put(compName, component);
    }

    public synchronized Object getCompApi(String compName) {
        return components.get(compName);
    }

    public synchronized void start() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /** Stops the session: its community connection is closed. */
    public void stop() {
        Object base;
        synchronized (this) {
            active = false;
            base = components.get("com.lotus.sametime.community.STBase");
        }
        if (base instanceof Stoppable)
            ((Stoppable) base).sessionStopped();
    }

    /** Frees the session name and drops the components. */
    public void unloadSession() {
        synchronized (sessions) {
            if (sessions.get(name) == this)
                sessions.remove(name);
        }
        synchronized (this) {
            components.clear();
        }
    }

    /** Delivers an event after the ones queued before it. */
    public void dispatch(Runnable event) {
        synchronized (events) {
            events.add(event);
            if (dispatching)
                return;
            dispatching = true;
        }
        Runnable drain = () -> {
            while (true) {
                Runnable next;
                synchronized (events) {
                    if (events.isEmpty()) {
                        dispatching = false;
                        return;
                    }
                    next = (Runnable) events.removeFirst();
                }
                try {
                    next.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        if (pool != null) {
            pool.execute(drain);
        } else {
            Thread t = new Thread(drain, "SametimeEvents " + name);
            t.setDaemon(true);
            t.start();
        }
    }

    /** A component that closes its connection when the session stops. */
    public interface Stoppable {
        void sessionStopped();
    }
}
