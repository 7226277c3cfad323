/*
 * Checked failure raised while creating or running commands, optionally carrying a message and a
 * wrapped cause.
 */
package net.rim.shared.command;

public class CommandException extends Exception
{
    public CommandException(String message)
    {
        super(message);
    }

    public CommandException()
    {
        super();
    }

    public CommandException(String message, Exception x)
    {
        super(message, x);
    }

    public CommandException(Exception x)
    {
        super(x);
    }

}
