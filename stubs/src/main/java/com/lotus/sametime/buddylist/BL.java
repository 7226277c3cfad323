package com.lotus.sametime.buddylist;

import java.util.Vector;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a buddy list, its groups in
 * order; a group added again replaces the one with its buddy list id.
 */
public class BL {

    private final Vector groups = new Vector();

    public Vector getblGroups() {
        return groups;
    }

    public synchronized void addGroup(BLGroup group) {
        for (int i = 0; i < groups.size(); i++) {
            if (((BLGroup) groups.get(i)).getBLId().equals(group.getBLId())) {
                groups.set(i, group);
                return;
            }
        }
        groups.add(group);
    }

    public synchronized void removeGroup(BLGroup group) {
        for (int i = 0; i < groups.size(); i++) {
            if (((BLGroup) groups.get(i)).getBLId().equals(group.getBLId())) {
                groups.remove(i);
                return;
            }
        }
    }
}
