package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a group of the community
 * directory.
 */
public class STGroup extends STObject {

    public STGroup(STId id, String name, String desc) {
        super(id, name, desc);
    }
}
