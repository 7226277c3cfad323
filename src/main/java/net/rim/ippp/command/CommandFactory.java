/*
 * Contract for building Command2 objects by short name, by package plus name, or through a
 * configured name-to-class mapping.
 */
package net.rim.ippp.command;

public interface CommandFactory {
    public Command2 createCommand(String commandName) throws CommandException;

    public Command2 createCommand(String packageName, String commandName) throws CommandException;

    public Command2 createConfiguredCommand( String className ) throws CommandException;



}
