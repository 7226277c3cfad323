package net.rim.shared.command;

/**
 * The Command interface of a command design pattern.
 *
 */
public interface Command {

    /**
     * Executes this command.
     *
     * @return                the command's result
     * @exception CommandException if the command fails
     */
    public CommandResult execute() throws CommandException;

}
