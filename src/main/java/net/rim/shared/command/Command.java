/*
 * Runs through a single call, execute, which returns data or throws CommandException.
 */
package net.rim.shared.command;

/**
 * A command the admin and web tiers run; its result is a {@link CommandData}.
 */
public interface Command
{
    CommandData execute() throws CommandException;
}
