package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUserInstance;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the places component. PENTER
 * (answered PENTERED with the server name and the members as id, name, description, or
 * PENTERFAILED with a reason), PLEAVE (PLEFT), PTEXT and PDATA; the community tells of other
 * members with PUSERIN and PUSEROUT and relays their PTEXT and PDATA.
 */
public class PlacesComp implements PlacesService {

    static final int NO_CONNECTION = 0x80000001;

    private final STSession session;

    private final STBase base;

    private final Map places = new HashMap();

    /**
     * These listeners are stored but never called in this stub, so serviceAvailable never comes;
     * the Sametime toolkit tells them when the places service becomes available or unavailable.
     */
    private final List listeners = new ArrayList();

    public PlacesComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.places.PlacesComp", this);
        base.addHandler("PENTERED", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.entered(f[2], f, 3);
        });
        base.addHandler("PENTERFAILED", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.enterFailed(Integer.parseInt(f[2]));
        });
        base.addHandler("PLEFT", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.left();
        });
        base.addHandler("PUSERIN", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.userEntered(f[2], f[3], f[4]);
        });
        base.addHandler("PUSEROUT", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.userLeft(f[2]);
        });
        base.addHandler("PTEXT", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.text(f[2], f[3], 0, true);
        });
        base.addHandler("PDATA", f -> {
            Place p = find(f[1]);
            if (p != null)
                p.text(f[2], null, Integer.parseInt(f[3]), false);
        });
    }

    public synchronized void addPlacesServiceListener(PlacesServiceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePlacesServiceListener(PlacesServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The encryption level, place type and publish arguments are ignored in this stub, which keys
     * the place by name only; the Sametime toolkit applies the encryption level to the place.
     */
    public synchronized Place createPlace(String name, String title, EncLevel encLevel, int placeType, short publish) {
        Place place = new Place(this, name, title);
        places.put(name, place);
        return place;
    }

    STSession getSession() {
        return session;
    }

    boolean send(String[] fields) {
        return base.send(fields);
    }

    STId getMyId() {
        STUserInstance me = base.getLogin() == null ? null : base.getLogin().getMyUserInstance();
        return me == null ? new STId("") : me.getId();
    }

    String getMyName() {
        STUserInstance me = base.getLogin() == null ? null : base.getLogin().getMyUserInstance();
        return me == null ? "" : me.getName();
    }

    synchronized Place find(String name) {
        return (Place) places.get(name);
    }

    synchronized void forget(Place place) {
        if (places.get(place.getName()) == place)
            places.remove(place.getName());
    }
}
