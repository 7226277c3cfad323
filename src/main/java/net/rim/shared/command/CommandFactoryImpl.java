/*
 * Builds commands by reflection, which needs an accessible no-argument constructor. createCommand
 * turns a name into the class package + "." + upper-cased name + "Command", choosing the package
 * from a prefix table. createCommandFromTable takes a full class name from the Properties given to
 * the constructor. Any lookup or instantiation failure is rethrown as a CommandException.
 */
package net.rim.shared.command;

import java.util.Properties;

public class CommandFactoryImpl implements CommandFactory
{
    private Properties commandTable_ =  null;
    /**
     * Pairs of name prefix and package, read two entries at a time; the first prefix that matches
     * wins.
     */
    private final String[] packageMap = {"SQL","net.rim.shared.service.jdbc",
                                         "PUSH","net.rim.server.service.push.command","HTTP","net.rim.web.server.service.httpClient"};

    public CommandFactoryImpl(Properties p)
    {
        commandTable_ = p;
    }

    public CommandFactoryImpl()
    {      
    }

    public Command createCommand(String name) throws CommandException
    {
        for (int x = 0; x < packageMap.length; x+=2)
        {
         // Example: "sqlQuery" upper-cases to SQLQUERY, matches SQL, and loads
         // net.rim.shared.service.jdbc.SQLQUERYCommand.
         if (name.toUpperCase().startsWith(packageMap[x])) return createCommand(packageMap[x+1],name);
        }

        // Names that match no prefix fall back to this package.
        return createCommand("net.rim.bmds.server.command", name);
    }

    public Command createCommandFromTable(String propertyName) throws CommandException
    {
        Command cmd = null;

        try
        {
            // Only usable on an instance built with a Properties table; the no-argument
            // constructor leaves commandTable_ null.
            String className = commandTable_.getProperty(propertyName, "");
            
            // A missing or empty entry throws a messageless exception, which the catch below
            // wraps, so the resulting message is null.
            if (className.equals(""))
                throw new CommandException();

            cmd = (Command) (Class.forName(className).newInstance());
        }
        catch (Exception ex)
        {
            throw new CommandException(ex.getMessage(), ex);
        }

        return cmd;
    }


    public Command createCommand(String packageName, String name) throws CommandException
    {
        Command cmd = null;

        try
        {
           cmd = (Command)
            (Class.forName(packageName + "." + name.toUpperCase() + "Command").
             newInstance());

            return cmd;
        }
        catch (ClassNotFoundException ex)
        {
            throw new CommandException(ex.getMessage());
        }
        catch (IllegalAccessException ex)
        {
            throw new CommandException(ex.getMessage());
        }
        catch (InstantiationException ex)
        {
            throw new CommandException(ex.getMessage());
        }
    }
}
