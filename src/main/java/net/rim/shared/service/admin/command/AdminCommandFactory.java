/*
 * Declares one factory method that turns a command name into a Command, signalling failure with
 * CommandException.
 */
package net.rim.shared.service.admin.command;

import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;

/**
 * CommandFactory creates admin commands.
 */
public interface AdminCommandFactory {
  public Command createCommand(String name) throws CommandException;
}
