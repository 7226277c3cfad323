package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.List;

import com.lotus.sametime.core.types.STId;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): this session's user in a
 * place; its listeners hear what the other members send.
 */
public class MyselfInPlace extends UserInPlace {

    private final List listeners = new ArrayList();

    MyselfInPlace(Place place, STId id, String name, String desc) {
        super(place, id, name, desc);
    }

    public synchronized void addMyMsgListener(MyMsgListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMyMsgListener(MyMsgListener listener) {
        listeners.remove(listener);
    }

    synchronized MyMsgListener[] getListeners() {
        return (MyMsgListener[]) listeners.toArray(new MyMsgListener[0]);
    }
}
