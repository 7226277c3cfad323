package com.lotus.sametime.awareness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the awareness component. WATCH
 * and UNWATCH tell the community which users to report; STATUS messages carry their status. The
 * community stand-in keeps no extended attributes.
 */
public class AwarenessComp implements AwarenessService {

    private final STSession session;

    private final STBase base;

    private final Map statuses = new HashMap();

    private final Map watchCounts = new HashMap();

    private final List lists = new ArrayList();

    public AwarenessComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.awareness.AwarenessComp", this);
        base.addHandler("STATUS", fields -> {
            synchronized (this) {
                statuses.put(fields[1], new STUserStatus(Short.parseShort(fields[2]), 0, fields[3]));
            }
            session.dispatch(() -> changed(fields[1]));
        });
    }

    public synchronized WatchList createWatchList() {
        WatchList list = new WatchList(this);
        lists.add(list);
        return list;
    }

    public synchronized STUserStatus findUserStatus(STUser user) {
        return (STUserStatus) statuses.get(user.getId().getId());
    }

    public void setAttrFilter(int[] attributeKeys) {
        // the community stand-in reports no attributes
    }

    public void changeMyAttr(STExtendedAttribute attribute) {
        // the community stand-in keeps no attributes
    }

    /** Counts the lists watching a user; the community is told of the first and the last. */
    void watch(STUser user, boolean on) {
        String id = user.getId().getId();
        synchronized (this) {
            Integer count = (Integer) watchCounts.get(id);
            int n = (count == null ? 0 : count.intValue()) + (on ? 1 : -1);
            if (n > 0)
                watchCounts.put(id, Integer.valueOf(n));
            else
                watchCounts.remove(id);
            if (on ? n != 1 : n != 0)
                return;
            if (!on)
                statuses.remove(id);
        }
        base.send(new String[] {on ? "WATCH" : "UNWATCH", id});
    }

    private void changed(String userId) {
        WatchList[] all;
        synchronized (this) {
            all = (WatchList[]) lists.toArray(new WatchList[0]);
        }
        for (int i = 0; i < all.length; i++) {
            STUser user = all[i].find(userId);
            if (user == null)
                continue;
            StatusListener[] listeners = all[i].getListeners();
            for (int j = 0; j < listeners.length; j++)
                listeners[j].userStatusChanged(new StatusEvent(user));
        }
    }
}
