package com.lotus.sametime.buddylist;

import java.util.Vector;

import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a group the user keeps, with
 * its users.
 */
public class PrivateGroup extends BLGroup {

    private final Vector users;

    public PrivateGroup(String blId, String name, String desc, boolean open, Vector users) {
        super(blId, new STId(blId), name, desc, open);
        this.users = users == null ? new Vector() : users;
    }

    public Vector getUsersInGroup() {
        return users;
    }

    public void addUser(BLUser user) {
        for (int i = 0; i < users.size(); i++) {
            if (((BLUser) users.get(i)).getBLId().equals(user.getBLId())) {
                users.set(i, user);
                return;
            }
        }
        users.add(user);
    }

    public void removeUser(BLUser user) {
        users.remove(user);
    }
}
