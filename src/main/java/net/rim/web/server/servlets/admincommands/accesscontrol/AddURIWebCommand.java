package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.web.server.servlets.WebForm;

//AdminCommand that adds a URI.
public class AddURIWebCommand extends WebCommand {
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AddURI" );

        // Any failure becomes a page error, and the result then forwards back to "AddURI".
        try {
            WebForm addUriForm = getForm( "addURI" );
            
            // Set the push role name
            request.setAttribute( "pushRoleName", request.getParameter( "role" ) );
            
            // The URI constructor only checks syntax, so a relative string such as "abc" passes,
            // and a null value ends in the generic error.
            if( "addURI".equals( getSubmittedFormName() ) ) {
                // Get next URI information
                String uri = addUriForm.getAttributeValue( "uri" );
                
                // If the URI is invalid, an exception is
                // thrown which is caught below
                new URI( uri );
                
                // Get the existing URIs of the current push role and 
                // check for duplication
                WebForm pushRoleForm = getForm( "editPushRole" );
                // Index 0 of the push role form's data list holds the URIs, while index 1 holds
                // the ports.
                Set uris = (Set)pushRoleForm.getDataList()[0];
                
                // If the list already contains this URI, report a duplicate
                if( uris.contains( uri ) ) {
                    // Thrown before the add, so a duplicate leaves the set unchanged.
                    throw new DuplicateException();
                }
                
                // Add the URI to the list of URIs for display
                uris.add( uri );
                
                // Forward execution to the PushRole user command to 
                // display added information
                PushRoleWebCommand prwc = new PushRoleWebCommand();
                prwc.initialize( servletContext, request, response );
                // The push role result replaces "AddURI", so the role page shows the new URI.
                return prwc.execute();
            }
            else {
                // Reset the form information
                addUriForm.reset();
            }
        }
        catch( DuplicateException e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_DUPLICATE_URI_ERROR" ) );
        }
        catch( URISyntaxException e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_URL_ERROR" ) );
        }
        catch( Exception e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );         
        }
        
        return result;
    }
}
