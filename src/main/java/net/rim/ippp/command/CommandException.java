/*
 * Checked exception for command creation and execution failures, optionally carrying the
 * underlying cause.
 */
package net.rim.ippp.command;

public class CommandException extends Exception {
    public CommandException(String s) {
        super(s);
    }

    public CommandException() {

    }

    public CommandException(String s, Exception e) {
        super(s, e);
    }

    public CommandException(Exception e) {
        super(e);
    }

}
