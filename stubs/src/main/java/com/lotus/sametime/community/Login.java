package com.lotus.sametime.community;

import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.types.STUserStatus;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): what the community told about
 * a login, and the logged-in user's own status.
 */
public class Login {

    private final STBase base;

    private final STUserInstance myUser;

    private final int serverVersion;

    private STUserStatus myStatus = new STUserStatus((short) 0x20, 0, "");

    Login(STBase base, STUserInstance myUser, int serverVersion) {
        this.base = base;
        this.myUser = myUser;
        this.serverVersion = serverVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public STUserInstance getMyUserInstance() {
        return myUser;
    }

    public synchronized STUserStatus getMyStatus() {
        return myStatus;
    }

    public void changeMyStatus(STUserStatus status) {
        synchronized (this) {
            myStatus = status;
        }
        base.send(new String[] {"STATUS", String.valueOf(status.getStatusType()),
                                status.getStatusDescription() == null ? "" : status.getStatusDescription()});
    }
}
