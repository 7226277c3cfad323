package com.lotus.sametime.community;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a user's login through a
 * logged-in server application.
 */
public interface LightLoginService {

    void addLoginListener(LoginListener listener);

    void removeLoginListener(LoginListener listener);

    void setLoginType(short loginType);

    void loginByPassword(String userName, String password, ServerAppService serverApp, String[] attributes);

    boolean isLoggedIn();

    Login getLogin();

    void logout();
}
