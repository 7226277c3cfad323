package com.lotus.sametime.community;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told when a login to the
 * community succeeds and when it ends (with the reason, 0 for a logout asked for).
 */
public interface LoginListener {

    void loggedIn(LoginEvent event);

    void loggedOut(LoginEvent event);
}
