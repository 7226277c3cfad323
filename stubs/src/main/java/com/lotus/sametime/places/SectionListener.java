package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the users coming to and going
 * from a section of a place.
 */
public interface SectionListener {

    void usersEntered(SectionEvent event);

    void userLeft(SectionEvent event);

    void addAllowedUsersFailed(SectionEvent event);

    void removeAllowedUsersFailed(SectionEvent event);
}
