/*
 * Creates Command instances from a short name, from a package plus name, or from a configured
 * property key.
 */
package net.rim.shared.command;

public interface CommandFactory
{
    Command createCommand(String name) throws CommandException;

    Command createCommand(String packageName, String name) throws CommandException;

    Command createCommandFromTable(String propertyName) throws CommandException;
}
