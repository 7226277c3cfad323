package com.lotus.sametime.community;

import com.lotus.sametime.core.util.connection.Connection;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the login of a server
 * application, through which users are then logged in.
 */
public interface ServerAppService {

    void addLoginListener(LoginListener listener);

    void setConnectivity(Connection[] connections);

    void loginAsServerApp(String host, short loginType, String appName, int[] services);

    void logout();
}
