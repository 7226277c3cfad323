package com.lotus.sametime.userinfo;

import java.util.ArrayList;
import java.util.List;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the user information
 * component. GETUSERINFO (user id, field names) is answered USERINFO (user id, then field name
 * and value pairs) or USERINFOFAILED (user id, reason).
 */
public class UserInfoComp implements UserInfoService {

    private final STSession session;

    private final STBase base;

    private final List listeners = new ArrayList();

    private final List pending = new ArrayList();

    public UserInfoComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.userinfo.UserInfoComp", this);
        base.addHandler("USERINFO", f -> {
            UserInfoField[] fields = new UserInfoField[(f.length - 2) / 2];
            for (int i = 0; i < fields.length; i++)
                fields[i] = new UserInfoStringField(f[2 + 2 * i], f[3 + 2 * i]);
            fire(true, new UserInfoEvent(take(f[1]), fields));
        });
        base.addHandler("USERINFOFAILED", f -> fire(false, new UserInfoEvent(take(f[1]), null)));
    }

    public synchronized void addUserInfoListener(UserInfoListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeUserInfoListener(UserInfoListener listener) {
        listeners.remove(listener);
    }

    public void queryUser(STUser user, String[] fieldNames) {
        String[] fields = new String[fieldNames.length + 2];
        fields[0] = "GETUSERINFO";
        fields[1] = user.getId().getId();
        System.arraycopy(fieldNames, 0, fields, 2, fieldNames.length);
        synchronized (this) {
            pending.add(user);
        }
        if (!base.send(fields))
            fire(false, new UserInfoEvent(take(user.getId().getId()), null));
    }

    /** The queried user with this id, the first query first. */
    private synchronized STUser take(String id) {
        for (int i = 0; i < pending.size(); i++) {
            if (((STUser) pending.get(i)).getId().getId().equals(id))
                return (STUser) pending.remove(i);
        }
        return null;
    }

    private void fire(final boolean queried, final UserInfoEvent event) {
        final UserInfoListener[] targets;
        synchronized (this) {
            targets = (UserInfoListener[]) listeners.toArray(new UserInfoListener[0]);
        }
        session.dispatch(() -> {
            for (int i = 0; i < targets.length; i++) {
                if (queried)
                    targets[i].userInfoQueried(event);
                else
                    targets[i].userInfoQueryFailed(event);
            }
        });
    }
}
