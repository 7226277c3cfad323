package com.lotus.sametime.announcement;

import java.util.ArrayList;
import java.util.List;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the announcement component.
 * ANNOUNCE (response allowed 1 or 0, text, recipient ids) goes to the community, which delivers
 * ANNOUNCEMENT (sender id, name, description, response allowed, text).
 */
public class AnnouncementComp implements AnnouncementService {

    private final STSession session;

    private final STBase base;

    private final List listeners = new ArrayList();

    public AnnouncementComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.announcement.AnnouncementComp", this);
        base.addHandler("ANNOUNCEMENT", f -> {
            final AnnouncementListener[] targets;
            synchronized (this) {
                targets = (AnnouncementListener[]) listeners.toArray(new AnnouncementListener[0]);
            }
            final AnnouncementEvent event = new AnnouncementEvent(new STUser(new STId(f[1]), f[2], f[3]), f[5], "1".equals(f[4]));
            session.dispatch(() -> {
                for (int i = 0; i < targets.length; i++)
                    targets[i].announcementReceived(event);
            });
        });
    }

    public synchronized void addAnnouncementListener(AnnouncementListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeAnnouncementListener(AnnouncementListener listener) {
        listeners.remove(listener);
    }

    public void sendAnnouncement(STObject[] recipients, boolean responseAllowed, String text) {
        List fields = new ArrayList();
        fields.add("ANNOUNCE");
        fields.add(responseAllowed ? "1" : "0");
        fields.add(text);
        for (int i = 0; i < recipients.length; i++) {
            if (recipients[i] != null)
                fields.add(recipients[i].getId().getId());
        }
        base.send((String[]) fields.toArray(new String[0]));
    }
}
