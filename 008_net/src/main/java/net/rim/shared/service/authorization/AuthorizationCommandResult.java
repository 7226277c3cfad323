package net.rim.shared.service.authorization;

import net.rim.ippp.command.CommandResult;

/**
 * The result from executing an authorization command.
 * 
 */

public class AuthorizationCommandResult extends CommandResult
{
    public AuthorizationCommandResult()
    {
    }
    
    /**
     * Get the result of executing the command.
     * @return the result
     */
    public boolean getResult()
    {
        // setResult must have run first. The value is stored as a Boolean under the option key
        // "result".
        return ((Boolean)getOption("result")).booleanValue();
    }
    
    /**
     * Set the result of executing the command
     * @param result the result
     */
    public void setResult(boolean result)
    {
        setOption("result", new Boolean(result));
    }
}
