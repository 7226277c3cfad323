/*
 * Executes a given command with a commit flag and returns its result.
 */
package net.rim.shared.command;

public interface CommandProxy
{
    
    CommandResult execute(Command cmd, boolean commit) throws CommandException;
   
}
