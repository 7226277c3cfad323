package com.lotus.sametime.announcement;

import com.lotus.sametime.core.types.STObject;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): one-way messages to users and
 * groups.
 */
public interface AnnouncementService {

    void addAnnouncementListener(AnnouncementListener listener);

    void removeAnnouncementListener(AnnouncementListener listener);

    void sendAnnouncement(STObject[] recipients, boolean responseAllowed, String text);
}
