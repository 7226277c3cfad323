/*
 * Contract for running a Command2 and returning its result, with a boolean saying whether the run
 * may be suspended.
 */
package net.rim.ippp.command;

public interface CommandProcessor {
    public CommandResult process( Command2 command, boolean suspendable ) throws CommandException;

}
