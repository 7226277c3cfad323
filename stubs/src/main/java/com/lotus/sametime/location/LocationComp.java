package com.lotus.sametime.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the location component.
 * LOCSET publishes this user's location (its seven fields, none for a removal) and is answered
 * LOCSET; LOCWATCH and LOCUNWATCH name the users whose LOCATION (user id and the fields, none
 * when removed) the community reports.
 */
public class LocationComp implements LocationService {

    private final STSession session;

    private final STBase base;

    private final List listeners = new ArrayList();

    private final Map watched = new HashMap();

    private Location pending;

    public LocationComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.location.LocationComp", this);
        base.addHandler("LOCATION", f -> {
            final STUser user;
            synchronized (this) {
                user = (STUser) watched.get(f[1]);
            }
            if (user != null) {
                Location location = f.length < 9 ? null : new Location(true, f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
                fire(location == null ? 1 : 0, new LocationEvent(user, location));
            }
        });
        base.addHandler("LOCSET", f -> {
            Location location;
            synchronized (this) {
                location = pending;
            }
            fire(location != null && location.isValid() ? 2 : 3, new LocationEvent(null, location));
        });
    }

    public synchronized void addLocationServiceListener(LocationServiceListener listener) {
        listeners.add(listener);
    }

    public void addWatchedUser(STUser user) {
        synchronized (this) {
            watched.put(user.getId().getId(), user);
        }
        base.send(new String[] {"LOCWATCH", user.getId().getId()});
    }

    public void removeWatchedUser(STUser user) {
        synchronized (this) {
            watched.remove(user.getId().getId());
        }
        base.send(new String[] {"LOCUNWATCH", user.getId().getId()});
    }

    public void setMyLocation(Location location) {
        synchronized (this) {
            pending = location;
        }
        boolean sent = location.isValid()
            ? base.send(new String[] {"LOCSET", location.getCity(), location.getCountryName(), location.getState(),
                                      location.getPhoneNumber(), location.getUserDefinedLocationName(),
                                      location.getZipCode(), location.getTimeZoneId()})
            : base.send(new String[] {"LOCSET"});
        if (!sent)
            fire(location.isValid() ? 4 : 5, new LocationEvent(null, location));
    }

    private void fire(final int kind, final LocationEvent event) {
        final LocationServiceListener[] targets;
        synchronized (this) {
            targets = (LocationServiceListener[]) listeners.toArray(new LocationServiceListener[0]);
        }
        session.dispatch(() -> {
            for (int i = 0; i < targets.length; i++) {
                switch (kind) {
                    case 0: targets[i].locationChanged(event); break;
                    case 1: targets[i].locationRemoved(event); break;
                    case 2: targets[i].myLocationChanged(event); break;
                    case 3: targets[i].myLocationRemoved(event); break;
                    case 4: targets[i].myLocationChangeFailed(event); break;
                    default: targets[i].myLocationRemovedFailed(event); break;
                }
            }
        });
    }
}
