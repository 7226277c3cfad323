package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.sql.SQLException;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

// AdminCommand that adds a push initiator.
public class AddPushInitiatorWebCommand extends WebCommand
{
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AddPushInitiator" );

        try
        {
            // A request without the "add" parameter, such as a first visit or a cancel, only
            // clears the form.
            WebForm addPushInitiatorForm = getForm( "addPushInitiator" );

            // Check if the add or the cancel button was pressed
            if( request.getParameter( "add" ) != null )
            {
                // Get service reference
                AuthorizationService authService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService( "AUTHORIZATION" );

                // Get the information from the form
                String name = addPushInitiatorForm.getAttributeValue( "name" );

                // Check if name is valid
                if( validatePushInitiatorName( name, result ) ) 
                {
                    // Description and password are read only after the name passes, and they are
                    // passed on without checks.
                    String description = addPushInitiatorForm.getAttributeValue( "description" );
                    String password = addPushInitiatorForm.getAttributeValue( "password" );
                    
                    // Add a new push initiator to the list
                    authService.addPrincipal( new MDSPrincipal( name, password, description, true ) );
                    
                    // Prepare page to show push initiator list
                    result.setForwardExecution( "PushInitiators" );
                    // After a successful add, the initiator list is reloaded so the
                    // "PushInitiators" page shows the new entry.
                    List pushInitiators = authService.listRoles( true, false );
                    request.setAttribute( "pushInitiators", pushInitiators );
                }
            }
            else
            {
                // Reset the form information
                addPushInitiatorForm.reset();
            }
        }
        catch( ServiceException2 e )
        {
            boolean sqlException = false;
            if( e.getCause() instanceof SQLException )
            {
                SQLException ex = (SQLException)e.getCause();
                // SQL state 23000 is an integrity constraint violation, so a clash with an
                // existing initiator is shown as a duplicate rather than as the generic error.
                if( "23000".equals( ex.getSQLState() ) )
                {
                    sqlException = true;
                    result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR" ) ); 
                }
            }
            
            // Any other service failure falls back to the generic error with the exception
            // message.
            if( !sqlException )
            {
                result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );            
            }
        }

        return result;
    }

    // Check if user entered names not accepted by server
    private boolean validatePushInitiatorName( String principal, CommandResult result )
    {
        // Check if the push initiator name is null or empty and add error message if true
        if( principal == null || principal.length() == 0 )
        {
            // The rules are that a name must be non-empty, must contain no '@', and must not be
            // exactly 8 hex digits.
            result.addError( "error", ApplicationLogger.getResource( "ACCESS_CONTROL_NAME_ERROR" ) );
            return false;
        }
        
        // Check if push initiator name contains '@' symbol and add error message if true
        if( principal.indexOf( '@' ) != -1 )
        {
            result.addError( "error", ApplicationLogger.getResource( "ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR" ) );
            return false;
        }
        
        // Check if push initiator name is 8 hex digits and add error if true
        if( principal.length() == 8 )
        {
            // "00ff12ab" parses in base 16 and is rejected, while "00ff12ag" fails to parse and
            // passes; a leading sign is also accepted, so "-1234567" is rejected too.
            try
            {
                // Detect hex digits by attempting to parse the string into a long with base 16
                Long.parseLong( principal, 16 );
                // This uses the same message key as the '@' check.
                result.addError( "error", ApplicationLogger.getResource( "ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR" ) );
                return false;
            }
            catch( NumberFormatException e )
            {
                // 8 character name is not all hex digits, so passed validation
            }
        }

        // Passed all checks, so return true
        return true;
    }
}
