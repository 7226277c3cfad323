/*
 * Turns a command name into a Command2 instance by reflection. The one-argument createCommand
 * picks a package by matching the upper-cased name against prefixes, falling back to a default
 * package. The two-argument form then loads package + "." + upper-cased name + "Command" and calls
 * its no-argument constructor. createConfiguredCommand instead looks the name up in the Properties
 * given at construction to get a full class name.
 */
package net.rim.ippp.command;

import java.util.Properties;

public class DefaultCommandFactory implements CommandFactory {
    private Properties properties = null;
    /**
     * Flat array of prefix/package pairs: each even index holds a prefix and the next odd index
     * its package, which is why the loop steps by two.
     */
    private final String prefixMappings[] =
            { "SQL", "net.rim.shared.service.jdbc", "PUSH", "net.rim.server.service.push.command", "HTTP",
              "net.rim.web.server.service.httpClient" };

    public DefaultCommandFactory(Properties properties) {
        this.properties = properties;
    }

    public DefaultCommandFactory() {
    }

    /**
     * The first matching prefix wins; for example "sqlQuery" upper-cases to "SQLQUERY", matches
     * "SQL", and loads SQLQUERYCommand from the package paired with SQL.
     */
    public Command2 createCommand(String mappedCommandName) throws CommandException {
        for ( int i = 0; i < prefixMappings.length; i += 2 ) {
            if ( mappedCommandName.toUpperCase().startsWith( prefixMappings[i] ) ) {
                return createCommand( prefixMappings[i + 1], mappedCommandName );
            }
        }
        return createCommand( "net.rim.bmds.server.command", mappedCommandName );
    }

    public Command2 createConfiguredCommand(String commandName) throws CommandException {
        Command2 command = null;
        try {
            // Get class name from properties
            String className = this.properties.getProperty( commandName, "" );
            // An unmapped name yields a message-less CommandException, which the catch below wraps
            // again along with any reflection failure.
            if (className.equals( "" )) {
                // No mapped command for given command name exist
                throw new CommandException();
            }

            // Create object from class name found
            command = (Command2) Class.forName( className ).newInstance();
        } catch ( Exception e ) {
            throw new CommandException( e.getMessage(), e );
        }
        return command;
    }

    public Command2 createCommand(String packageName, String commandName) throws CommandException {
        Command2 command = null;
        try {
            // Only the three reflection exceptions are converted, and only their messages are
            // kept, not the cause.
            command = (Command2) Class.forName( packageName + "." + commandName.toUpperCase() + "Command" )
                              .newInstance();
        } catch ( ClassNotFoundException e ) {
            throw new CommandException( e.getMessage() );
        } catch ( IllegalAccessException e ) {
            throw new CommandException( e.getMessage() );
        } catch ( InstantiationException e ) {
            throw new CommandException( e.getMessage() );
        }
        return command;
    }

}
