package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an attribute a user publishes
 * to its watchers, by key.
 */
public class STExtendedAttribute {

    private final int key;

    public STExtendedAttribute(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
