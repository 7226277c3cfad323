package com.lotus.sametime.lookup;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): resolves names to users and
 * groups of the directory. One match is resolved; several are a conflict unless only unique
 * matches are asked for, which then fails.
 */
public class Resolver {

    private final LookupComp comp;

    private final boolean onlyUnique;

    private final boolean users;

    private final boolean groups;

    private final List listeners = new ArrayList();

    Resolver(LookupComp comp, boolean onlyUnique, boolean users, boolean groups) {
        this.comp = comp;
        this.onlyUnique = onlyUnique;
        this.users = users;
        this.groups = groups;
    }

    public synchronized void addResolveListener(ResolveListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeResolveListener(ResolveListener listener) {
        listeners.remove(listener);
    }

    public void resolve(String name) {
        comp.request(new String[] {"RESOLVE", null, name, users ? "1" : "0", groups ? "1" : "0"}, fields -> {
            ResolveListener[] targets;
            synchronized (this) {
                targets = (ResolveListener[]) listeners.toArray(new ResolveListener[0]);
            }
            if (!"RESOLVED".equals(fields[0])) {
                ResolveEvent event = new ResolveEvent(null, Integer.parseInt(fields[2]));
                for (int i = 0; i < targets.length; i++)
                    targets[i].resolveFailed(event);
                return;
            }
            ResolveEvent event = new ResolveEvent(LookupComp.parse(fields, 2), 0);
            int count = event.getResolvedList().length;
            for (int i = 0; i < targets.length; i++) {
                if (count == 1)
                    targets[i].resolved(event);
                else if (count > 1 && !onlyUnique)
                    targets[i].resolveConflict(event);
                else
                    targets[i].resolveFailed(new ResolveEvent(null, LookupComp.NOT_UNIQUE));
            }
        });
    }
}
