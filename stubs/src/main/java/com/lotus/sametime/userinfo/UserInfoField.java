package com.lotus.sametime.userinfo;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a named detail of a user.
 */
public class UserInfoField {

    private final String name;

    UserInfoField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
