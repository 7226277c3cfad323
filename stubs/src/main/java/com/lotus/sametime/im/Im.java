package com.lotus.sametime.im;

import java.util.ArrayList;
import java.util.List;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an instant message channel with
 * one partner. Opening it asks the community; text and data go out as messages of the channel.
 */
public class Im {

    private final ImComp comp;

    private final String id;

    private final STUser partner;

    private final int type;

    private final List listeners = new ArrayList();

    private boolean open;

    Im(ImComp comp, String id, STUser partner, int type, boolean open) {
        this.comp = comp;
        this.id = id;
        this.partner = partner;
        this.type = type;
        this.open = open;
    }

    String getChannelId() {
        return id;
    }

    public STUser getPartner() {
        return partner;
    }

    public int getType() {
        return type;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void addImListener(ImListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeImListener(ImListener listener) {
        listeners.remove(listener);
    }

    synchronized ImListener[] getListeners() {
        return (ImListener[]) listeners.toArray(new ImListener[0]);
    }

    public void open() {
        if (isOpen())
            comp.fire(this, ImComp.OPENED, new ImEvent(this, null, 0, 0));
        else if (!comp.send(new String[] {"IMOPEN", id, partner.getId().getId(), String.valueOf(type)}))
            comp.fire(this, ImComp.FAILED, new ImEvent(this, null, 0, 0));
    }

    synchronized void setOpen(boolean open) {
        this.open = open;
    }

    public void close(int reason) {
        boolean wasOpen;
        synchronized (this) {
            wasOpen = open;
            open = false;
        }
        if (wasOpen)
            comp.send(new String[] {"IMCLOSE", id, String.valueOf(reason)});
        comp.forget(this);
    }

    public void sendText(boolean encrypted, String text) {
        comp.send(new String[] {"IMTEXT", id, text});
    }

    /**
     * The data bytes and the encrypted flag are dropped in this stub, so the partner learns only
     * the type and subtype; the Sametime toolkit sends the data itself over the channel.
     */
    public void sendData(boolean encrypted, int dataType, int dataSubType, byte[] data) {
        comp.send(new String[] {"IMDATA", id, String.valueOf(dataType), String.valueOf(dataSubType)});
    }
}
