/*
 * Contract for one unit of work that returns a CommandResult or fails with a CommandException.
 */
package net.rim.shared.command;

public interface Command
{
    CommandResult execute() throws CommandException;      
}
