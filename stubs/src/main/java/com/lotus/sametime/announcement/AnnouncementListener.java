package com.lotus.sametime.announcement;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told of announcements other
 * users send to this one.
 */
public interface AnnouncementListener {

    void announcementReceived(AnnouncementEvent event);
}
