/*
 * Single-method contract whose execute call runs one command and returns its result.
 */
package net.rim.ippp.command;

public interface Command2 {
    public CommandResult execute() throws CommandException;
}
