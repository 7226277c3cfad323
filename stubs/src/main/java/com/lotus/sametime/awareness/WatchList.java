package com.lotus.sametime.awareness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): users whose status is watched;
 * its listeners hear of every change of any of them.
 */
public class WatchList {

    private final AwarenessComp comp;

    private final Map users = new HashMap();

    private final List listeners = new ArrayList();

    WatchList(AwarenessComp comp) {
        this.comp = comp;
    }

    public void addItem(STUser user) {
        synchronized (this) {
            users.put(user.getId().getId(), user);
        }
        comp.watch(user, true);
    }

    public void removeItem(STUser user) {
        synchronized (this) {
            users.remove(user.getId().getId());
        }
        comp.watch(user, false);
    }

    public synchronized void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public void reset() {
        STUser[] all;
        synchronized (this) {
            all = (STUser[]) users.values().toArray(new STUser[0]);
            users.clear();
        }
        for (int i = 0; i < all.length; i++)
            comp.watch(all[i], false);
    }

    synchronized STUser find(String userId) {
        return (STUser) users.get(userId);
    }

    synchronized StatusListener[] getListeners() {
        return (StatusListener[]) listeners.toArray(new StatusListener[0]);
    }
}
