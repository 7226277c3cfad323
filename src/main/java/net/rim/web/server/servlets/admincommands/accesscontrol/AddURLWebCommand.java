package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSService;
import net.rim.web.server.servlets.WebForm;

// AdminCommand that adds a URL.
public class AddURLWebCommand extends WebCommand
{
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AddURL" );

        try
        {
            WebForm addURLForm = getForm( "addURL" );
            
            // The service list is built once per session and cached under "MDSServices", and later
            // requests reuse it without asking the authorization service again.
            if( request.getSession().getAttribute( "MDSServices" ) == null )
            {
                AuthorizationService authService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService( "AUTHORIZATION" );
                List services = authService.getServices();
                
                // Remove the push service from this list, since it shouldn't be
                // assigned in the URL list
                for( int i=0; i<services.size(); i++ )
                {
                    MDSService service = (MDSService)services.get( i );
                    // Only the first service named "push" is removed, and the break keeps the
                    // index loop from running on after the removal.
                    if( "push".equals( service.getName() ) )
                    {
                        services.remove( i );
                        break;
                    }
                }
                request.getSession().setAttribute( "MDSServices", services );
            }
            
            // Set the pull role name
            request.setAttribute( "pullRoleName", request.getParameter( "role" ) );
             
            // Without the "addURL" form submitted, the form is reset for a fresh entry.
            if( "addURL".equals( getSubmittedFormName() ) )
            {
                // Get next URL information
                String service = addURLForm.getAttributeValue( "service" );
                String url = addURLForm.getAttributeValue( "url" );
                
                // Check to ensure addition of correct URLs
                if( url != null && url.startsWith( service + ":/" ) )
                {
                    // URIs do not accept <service>:/, so force a URISyntaxException
                    throw new URISyntaxException( "", "" );
                }
                else
                {
                    // URI might throw an exception if the syntax is 
                    // invalid so force it to now and catch it below
                    new URI( url );                    
                }
                
                // If the syntax is valid, switch to an integer
                int policy = Integer.parseInt( addURLForm.getAttributeValue( "policy" ) );
                
                // Get the existing URLs of the current pull role
                WebForm pullRoleForm = getForm( "editPullRole" );
                UrlDataList urlData = (UrlDataList)pullRoleForm.getData();
                
                // Add the URL; a duplicate is caught below
                urlData.addUrlData( service, url, policy );                
                
                // Forward execution to the PullRole user command to 
                // display added information
                PullRoleWebCommand prwc = new PullRoleWebCommand();
                prwc.initialize( servletContext, request, response );
                // The pull role result replaces "AddURL" and returns before the allow and deny
                // values below are set.
                return prwc.execute();
            }
            else
            {
                // Reset the form information
                addURLForm.reset();
            }
        }
        catch( DuplicateException e )
        {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_DUPLICATE_URL_ERROR" ) );
        }
        catch( URISyntaxException e )
        {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_URL_ERROR" ) );
        }
        catch( ServiceException2 e )
        {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );         
        }
        
        // Set the values expected on the page that aren't already there
        request.setAttribute( "allowValue", new Integer( 0 ) );
        // The page treats policy 0 as allow and 1 as deny, and these values are set on every path
        // that returns from here, including errors.
        request.setAttribute( "denyValue", new Integer( 1 ) );
        
        return result;
    }
}
