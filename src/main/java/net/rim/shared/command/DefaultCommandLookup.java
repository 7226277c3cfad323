/*
 * Turns a command name into a Command instance by reflection. lookupCommand picks a package from
 * the prefix table, and createCommand builds the class name and calls its no-argument constructor.
 * lookupCommandProperty instead reads a full class name from the properties given at construction.
 */
package net.rim.shared.command;

import java.util.Properties;

public class DefaultCommandLookup implements CommandLookup {
  private Properties properties = null;
  
  // pairs of command name prefix and the package its commands live in
  private final String[] prefixes = { "SQL", "net.rim.shared.service.jdbc", "PUSH",
      "net.rim.server.service.push.command", "HTTP", "net.rim.web.server.service.httpClient", };
  
  public DefaultCommandLookup(Properties p) {
    properties = p;
  }
  
  public DefaultCommandLookup() {
  
  }
  
  @Override
  public Command lookupCommand(String simpleName) throws CommandException {
    // Entries alternate prefix then package, so the loop steps by two and the first match wins.
    // Matching ignores case: for example, "sqlQuery" goes to net.rim.shared.service.jdbc and
    // becomes SQLQUERYCommand.
    for (int i = 0; i < prefixes.length; i += 2) {
      if (simpleName.toUpperCase().startsWith(prefixes[i]))
        return createCommand(prefixes[i + 1], simpleName);
    }
    
    return createCommand("net.rim.bmds.server.command", simpleName);
    
  }
  
  @Override
  public Command lookupCommandProperty(String key) throws CommandException {
    Object result = null;
    try {
      String value = properties.getProperty(key, "");
      // A missing or empty property becomes a CommandException, which the catch below wraps in a
      // second CommandException.
      if (value.equals("")) {
        throw new CommandException();
      } else {
        result = Class.forName(value).newInstance();
      }
    } catch (Exception e) {
      throw new CommandException(e.getMessage(), e);
    }
    return (Command) result;
  }
  
  @Override
  public Command createCommand(String pack, String simpleName) throws CommandException {
    Object result = null;
    try {
      // A loaded class that does not implement Command fails at the cast below with a
      // ClassCastException, not a CommandException.
      result = Class.forName(pack + "." + simpleName.toUpperCase() + "Command").newInstance();
    } catch (ClassNotFoundException e) {
      throw new CommandException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new CommandException(e.getMessage());
    } catch (InstantiationException e) {
      throw new CommandException(e.getMessage());
    }
    return (Command) result;
    
  }
  
}
