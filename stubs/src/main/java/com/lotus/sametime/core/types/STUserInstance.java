package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a user as logged in to the
 * community.
 */
public class STUserInstance extends STUser {

    public STUserInstance(STId id, String name, String desc) {
        super(id, name, desc);
    }
}
