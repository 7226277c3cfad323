package com.lotus.sametime.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the instant messaging
 * component. Channels are named by this side (those the partner opens by the community) and
 * carried by the community stand-in: IMOPEN / IMOPENED / IMFAILED, IMIN for a channel a partner
 * opened, IMTEXT, IMDATA, IMCLOSE / IMCLOSED.
 */
public class ImComp implements InstantMessagingService {

    static final int OPENED = 0;

    static final int FAILED = 1;

    static final int CLOSED = 2;

    static final int TEXT = 3;

    static final int DATA = 4;

    private static int nextId;

    private final STSession session;

    private final STBase base;

    private final Map channels = new HashMap();

    private final Set types = new HashSet();

    private final List listeners = new ArrayList();

    public ImComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.im.ImComp", this);
        base.addHandler("IMOPENED", fields -> {
            Im im = find(fields[1]);
            if (im != null) {
                im.setOpen(true);
                fire(im, OPENED, new ImEvent(im, null, 0, 0));
            }
        });
        base.addHandler("IMFAILED", fields -> {
            Im im = find(fields[1]);
            if (im != null) {
                forget(im);
                fire(im, FAILED, new ImEvent(im, null, 0, 0));
            }
        });
        base.addHandler("IMCLOSED", fields -> {
            Im im = find(fields[1]);
            if (im != null) {
                im.setOpen(false);
                forget(im);
                fire(im, CLOSED, new ImEvent(im, null, 0, 0));
            }
        });
        base.addHandler("IMTEXT", fields -> {
            Im im = find(fields[1]);
            if (im != null)
                fire(im, TEXT, new ImEvent(im, fields[2], 0, 0));
        });
        base.addHandler("IMDATA", fields -> {
            Im im = find(fields[1]);
            if (im != null)
                fire(im, DATA, new ImEvent(im, null, Integer.parseInt(fields[2]), Integer.parseInt(fields[3])));
        });
        base.addHandler("IMIN", fields -> {
            int type = Integer.parseInt(fields[5]);
            final Im im = new Im(this, fields[1], new STUser(new STId(fields[2]), fields[3], fields[4]), type, true);
            final ImServiceListener[] targets;
            synchronized (this) {
                if (!types.contains(Integer.valueOf(type)))
                    return;
                channels.put(im.getChannelId(), im);
                targets = (ImServiceListener[]) listeners.toArray(new ImServiceListener[0]);
            }
            session.dispatch(() -> {
                for (int i = 0; i < targets.length; i++)
                    targets[i].imReceived(new ImEvent(im, null, 0, 0));
            });
        });
    }

    public synchronized void registerImType(int type) {
        types.add(Integer.valueOf(type));
    }

    public synchronized void addImServiceListener(ImServiceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeImServiceListener(ImServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The encryption level is ignored in this stub, whereas the Sametime toolkit opens the channel
     * at the level requested.
     */
    public Im createIm(STUser partner, EncLevel encLevel, int type) {
        Im im;
        synchronized (ImComp.class) {
            im = new Im(this, session.getName() + "#" + (++nextId), partner, type, false);
        }
        synchronized (this) {
            channels.put(im.getChannelId(), im);
        }
        return im;
    }

    boolean send(String[] fields) {
        return base.send(fields);
    }

    synchronized Im find(String id) {
        return (Im) channels.get(id);
    }

    synchronized void forget(Im im) {
        channels.remove(im.getChannelId());
    }

    /** Delivers an event of the channel to the listeners it has when the event is due. */
    void fire(final Im im, final int kind, final ImEvent event) {
        session.dispatch(() -> {
            ImListener[] targets = im.getListeners();
            for (int i = 0; i < targets.length; i++) {
                switch (kind) {
                    case OPENED: targets[i].imOpened(event); break;
                    case FAILED: targets[i].openImFailed(event); break;
                    case CLOSED: targets[i].imClosed(event); break;
                    case TEXT: targets[i].textReceived(event); break;
                    default: targets[i].dataReceived(event); break;
                }
            }
        });
    }
}
