/*
 * Marks a Command that receives the AUTHORIZATION service through its setter before it executes.
 */
package net.rim.shared.service.authorization;

import net.rim.shared.command.Command;

/**
 * A command the AUTHORIZATION service runs: the service hands itself in before executing it.
 */
public interface AuthorizationCommandBase extends Command
{
    void setAuthorizationService( AuthorizationService service );
}
