/*
 * Carries one boolean outcome in CommandData, boxed as a Boolean under the extra key "result".
 */
package net.rim.shared.service.authorization;

import net.rim.shared.command.CommandData;

/**
 * Data container class for IPC commands
 * 
 *
 */
public class AuthorizationCommandResult extends CommandData
{
    public boolean getResult()
    {
        // Unboxes the value that setResult stored under the same key.
        return ((Boolean)getExtra( "result" )).booleanValue();
    }
    
    public void setResult( boolean result )
    {
        putExtra( "result", new Boolean(result) );
    }
}
