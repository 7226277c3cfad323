package com.lotus.sametime.community;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a login or logout, with the
 * community's reason code for a logout.
 */
public class LoginEvent {

    private final Login login;

    private final int reason;

    public LoginEvent(Login login, int reason) {
        this.login = login;
        this.reason = reason;
    }

    public Login getLogin() {
        return login;
    }

    public int getReason() {
        return reason;
    }
}
