package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): users that entered a section,
 * or the one that left it.
 */
public class SectionEvent {

    private final UserInPlace[] users;

    private boolean consumed;

    SectionEvent(UserInPlace[] users) {
        this.users = users;
    }

    public UserInPlace[] getUsers() {
        return users;
    }

    public UserInPlace getUser() {
        return users.length == 0 ? null : users[0];
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
