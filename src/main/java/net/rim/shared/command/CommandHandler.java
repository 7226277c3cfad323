package net.rim.shared.command;

/**
 * A service that runs the commands meant for it.
 */
public interface CommandHandler
{
    /**
     * @param connected whether the service's datastore is reachable
     */
    CommandData runCommand( Command command, boolean connected ) throws CommandException;
}
