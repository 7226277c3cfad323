package com.lotus.sametime.buddylist;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the buddy list component. BLGET
 * asks the community for the stored list (answered BL, or BLFAILED); BLSET stores one (answered
 * BLSET or BLSETFAILED). A list travels as fields: per group G, private|public, id, name, desc,
 * then per user of a private group U, id, name, desc, nick name.
 */
public class BLComp implements BLService {

    private final STSession session;

    private final STBase base;

    private final List listeners = new ArrayList();

    public BLComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.buddylist.BLComp", this);
        base.addHandler("BL", fields -> fire(2, parse(fields)));
        base.addHandler("BLFAILED", fields -> fire(3, null));
        base.addHandler("BLSET", fields -> fire(4, null));
        base.addHandler("BLSETFAILED", fields -> fire(5, null));
    }

    public void addBLServiceListener(BLServiceListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        // the service is there once the user is logged in
        if (base.isLoggedIn())
            fire(0, null);
    }

    public synchronized void removeBLServiceListener(BLServiceListener listener) {
        listeners.remove(listener);
    }

    public void getBuddyList() {
        if (!base.send(new String[] {"BLGET"}))
            fire(3, null);
    }

    public void setBuddyList(BL list) {
        List fields = new ArrayList();
        fields.add("BLSET");
        synchronized (list) {
            Vector groups = list.getblGroups();
            for (int i = 0; i < groups.size(); i++) {
                BLGroup group = (BLGroup) groups.get(i);
                boolean priv = group instanceof PrivateGroup;
                fields.add("G");
                fields.add(priv ? "private" : "public");
                fields.add(group.getBLId());
                fields.add(group.getName());
                fields.add(group.getDesc());
                if (priv) {
                    Vector users = ((PrivateGroup) group).getUsersInGroup();
                    for (int j = 0; j < users.size(); j++) {
                        STBLUser user = (STBLUser) users.get(j);
                        fields.add("U");
                        fields.add(user.getId().getId());
                        fields.add(user.getName());
                        fields.add(user.getDesc());
                        fields.add(user.getNickName());
                    }
                }
            }
        }
        if (!base.send((String[]) fields.toArray(new String[0])))
            fire(5, null);
    }

    private static BL parse(String[] f) {
        BL list = new BL();
        PrivateGroup current = null;
        for (int i = 1; i + 4 < f.length; i += 5) {
            if ("G".equals(f[i])) {
                if ("private".equals(f[i + 1])) {
                    current = new PrivateGroup(f[i + 2], f[i + 3], f[i + 4], true, new Vector());
                    list.addGroup(current);
                } else {
                    current = null;
                    list.addGroup(new PublicGroup(new STId(f[i + 2]), f[i + 3], f[i + 4], false));
                }
            } else if (current != null) {
                current.addUser(new STBLUser(new STId(f[i + 1]), f[i + 2], f[i + 3], f[i + 4].length() == 0 ? null : f[i + 4]));
            }
        }
        return list;
    }

    private void fire(final int kind, final BL list) {
        final BLServiceListener[] targets;
        synchronized (this) {
            targets = (BLServiceListener[]) listeners.toArray(new BLServiceListener[0]);
        }
        session.dispatch(() -> {
            for (int i = 0; i < targets.length; i++) {
                BLEvent event = new BLEvent(list);
                switch (kind) {
                    case 0: targets[i].serviceAvailable(event); break;
                    case 2: targets[i].blRetrieveSucceeded(event); break;
                    case 3: targets[i].blRetrieveFailed(event); break;
                    case 4: targets[i].blSetSucceeded(event); break;
                    default: targets[i].blSetFailed(event); break;
                }
            }
        });
    }
}
