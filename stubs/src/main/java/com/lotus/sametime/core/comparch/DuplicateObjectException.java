package com.lotus.sametime.core.comparch;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): thrown when a session name is
 * already in use in this process.
 */
public class DuplicateObjectException extends Exception {

    public DuplicateObjectException(String message) {
        super(message);
    }
}
