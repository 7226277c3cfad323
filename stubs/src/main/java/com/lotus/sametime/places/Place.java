package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a place, by name. Entering
 * tells the listeners entered (or enterFailed), then sectionAdded for the stage, then
 * usersEntered with the members; text goes to the other members.
 */
public class Place {

    private final PlacesComp comp;

    private final String name;

    private final String title;

    private final List listeners = new ArrayList();

    private final Section stage = new Section();

    private final Map members = new LinkedHashMap();

    private MyselfInPlace myself;

    private STObject server;

    private boolean inPlace;

    Place(PlacesComp comp, String name, String title) {
        this.comp = comp;
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public synchronized void addPlaceListener(PlaceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePlaceListener(PlaceListener listener) {
        listeners.remove(listener);
    }

    /** Mode 1 joins a place that exists; any other mode creates it when it does not. */
    public void enter(String password, short creationMode, boolean join) {
        if (!comp.send(new String[] {"PENTER", name, title, String.valueOf(creationMode)}))
            fire(1, new PlaceEvent(null, PlacesComp.NO_CONNECTION));
    }

    public void leave(int reason) {
        if (!comp.send(new String[] {"PLEAVE", name}))
            left();
    }

    public void close() {
        comp.forget(this);
    }

    public synchronized boolean isInPlace() {
        return inPlace;
    }

    public synchronized MyselfInPlace getMyselfInPlace() {
        return myself;
    }

    public synchronized STObject getServer() {
        return server;
    }

    /** The members in the place, this session's user included. */
    public synchronized Enumeration getMembers() {
        List all = new ArrayList(members.values());
        if (myself != null)
            all.add(myself);
        return java.util.Collections.enumeration(all);
    }

    public void sendText(String text) {
        comp.send(new String[] {"PTEXT", name, text});
    }

    /**
     * The data bytes are dropped in this stub and only the data type goes out, so members get a
     * data event with no content; the Sametime toolkit delivers the bytes themselves to the other
     * members.
     */
    public void sendData(int dataType, byte[] data) {
        comp.send(new String[] {"PDATA", name, String.valueOf(dataType)});
    }

    void entered(String serverName, String[] f, int from) {
        UserInPlace[] others = new UserInPlace[(f.length - from) / 3];
        MyselfInPlace me;
        synchronized (this) {
            inPlace = true;
            server = new STObject(new STId(serverName), serverName, serverName);
            me = myself = new MyselfInPlace(this, comp.getMyId(), comp.getMyName(), comp.getMyName());
            for (int i = 0; i < others.length; i++) {
                others[i] = new UserInPlace(this, new STId(f[from + 3 * i]), f[from + 3 * i + 1], f[from + 3 * i + 2]);
                members.put(others[i].getId().getId(), others[i]);
            }
        }
        fire(0, new PlaceEvent(stage, 0));
        fire(3, new PlaceEvent(stage, 0));
        UserInPlace[] all = new UserInPlace[others.length + 1];
        System.arraycopy(others, 0, all, 0, others.length);
        all[others.length] = me;
        section(true, new SectionEvent(all));
    }

    void enterFailed(int reason) {
        fire(1, new PlaceEvent(null, reason));
    }

    void left() {
        synchronized (this) {
            inPlace = false;
            members.clear();
        }
        fire(2, new PlaceEvent(stage, 0));
    }

    void userEntered(String id, String userName, String desc) {
        UserInPlace user = new UserInPlace(this, new STId(id), userName, desc);
        synchronized (this) {
            members.put(id, user);
        }
        section(true, new SectionEvent(new UserInPlace[] {user}));
    }

    void userLeft(String id) {
        UserInPlace user;
        synchronized (this) {
            user = (UserInPlace) members.remove(id);
        }
        if (user != null)
            section(false, new SectionEvent(new UserInPlace[] {user}));
    }

    void text(String id, String text, int dataType, boolean isText) {
        final PlaceMember sender;
        final MyselfInPlace me;
        synchronized (this) {
            sender = (PlaceMember) members.get(id);
            me = myself;
        }
        if (me == null)
            return;
        comp.getSession().dispatch(() -> {
            MyMsgListener[] targets = me.getListeners();
            for (int i = 0; i < targets.length; i++) {
                if (isText)
                    targets[i].textReceived(new MyselfEvent(sender, text, 0));
                else
                    targets[i].dataReceived(new MyselfEvent(sender, null, dataType));
            }
        });
    }

    private void fire(final int kind, final PlaceEvent event) {
        comp.getSession().dispatch(() -> {
            PlaceListener[] targets;
            synchronized (this) {
                targets = (PlaceListener[]) listeners.toArray(new PlaceListener[0]);
            }
            for (int i = 0; i < targets.length; i++) {
                switch (kind) {
                    case 0: targets[i].entered(event); break;
                    case 1: targets[i].enterFailed(event); break;
                    case 2: targets[i].left(event); break;
                    default: targets[i].sectionAdded(event); break;
                }
            }
        });
    }

    private void section(final boolean entered, final SectionEvent event) {
        comp.getSession().dispatch(() -> {
            SectionListener[] targets = stage.getListeners();
            for (int i = 0; i < targets.length; i++) {
                if (entered)
                    targets[i].usersEntered(event);
                else
                    targets[i].userLeft(event);
            }
        });
    }
}
