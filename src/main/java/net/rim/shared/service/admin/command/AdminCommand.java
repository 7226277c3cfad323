/*
 * Empty abstract base for admin commands; the subclasses shown each supply their own execute().
 */
package net.rim.shared.service.admin.command;

import net.rim.shared.command.Command;

public abstract class AdminCommand implements Command {
}
