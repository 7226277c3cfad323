package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.Set;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.web.server.servlets.WebForm;

//AdminCommand that adds a port.
public class AddPortWebCommand extends WebCommand {
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AddPort" );

        // Every failure below becomes a page error instead of being rethrown, so the caller always
        // gets a result forwarding back to "AddPort".
        try {
            WebForm addPortForm = getForm( "addPort" );
            
            // Set the push role name
            request.setAttribute( "pushRoleName", request.getParameter( "role" ) );
            
            if( "addPort".equals( getSubmittedFormName() ) ) {
                // Get next port information
                String port = addPortForm.getAttributeValue( "port" );
                
                // If the port isn't a number, an exception is
                // thrown which is caught below
                Integer.parseInt( port );
                
                // Get the existing ports of the current push role and 
                // check for duplication
                WebForm pushRoleForm = getForm( "editPushRole" );
                // Index 1 of the push role form's data list holds the ports, while index 0 holds
                // the URIs used by AddURIWebCommand.
                Set ports = (Set)pushRoleForm.getDataList()[1];
                
                // If the list already contains this port, report a duplicate
                if( ports.contains( port ) ) {
                    // Thrown before the add, so a duplicate leaves the set unchanged.
                    throw new DuplicateException();
                }
                
                // Add the port to the list of ports for display
                ports.add( port );
                
                // Forward execution to the PushRole user command to 
                // display added information
                PushRoleWebCommand prwc = new PushRoleWebCommand();
                prwc.initialize( servletContext, request, response );
                // The push role result replaces "AddPort", so the role page shows the new port.
                return prwc.execute();
            }
            else {
                // Reset the form information
                addPortForm.reset();
            }
        }
        catch( DuplicateException e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_DUPLICATE_PORT_ERROR" ) );
        }
        catch( NumberFormatException e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_PORT_ERROR" ) );
        }
        catch( Exception e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );         
        }
        
        return result;
    }
}
