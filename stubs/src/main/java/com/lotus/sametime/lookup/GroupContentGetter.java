package com.lotus.sametime.lookup;

import java.util.ArrayList;
import java.util.List;

import com.lotus.sametime.core.types.STGroup;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): reads the members of a
 * directory group.
 */
public class GroupContentGetter {

    private final LookupComp comp;

    private final List listeners = new ArrayList();

    GroupContentGetter(LookupComp comp) {
        this.comp = comp;
    }

    public synchronized void addGroupContentListener(GroupContentListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeGroupContentListener(GroupContentListener listener) {
        listeners.remove(listener);
    }

    public void queryGroupContent(final STGroup group) {
        comp.request(new String[] {"GETGROUPCONTENT", null, group.getId().getId()}, fields -> {
            GroupContentListener[] targets;
            synchronized (this) {
                targets = (GroupContentListener[]) listeners.toArray(new GroupContentListener[0]);
            }
            for (int i = 0; i < targets.length; i++) {
                if ("GROUPCONTENT".equals(fields[0]))
                    targets[i].groupContentQueried(new GroupContentEvent(group, LookupComp.parse(fields, 2), 0));
                else
                    targets[i].queryGroupContentFailed(new GroupContentEvent(group, null, Integer.parseInt(fields[2])));
            }
        });
    }
}
