package net.rim.shared.command;

/**
 * Looks up and instantiates commands by name.
 */

public interface CommandLookup {
  public Command lookupCommand(String simpleName) throws CommandException;
  
  /**
   * Instantiates a command from a package name and a simple command name.
   */
  public Command createCommand(String pack, String simpleName) throws CommandException;
  
  public Command lookupCommandProperty(String key) throws CommandException;
}
