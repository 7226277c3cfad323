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

//AdminCommand that edits a URL.
public class EditURLWebCommand extends WebCommand {
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "EditURL" );

        try {
            WebForm editURLForm = getForm( "editURL" );

            // The service list is cached per session under "MDSServices" with the first "push"
            // entry removed, just as AddURLWebCommand does.
            if( request.getSession().getAttribute( "MDSServices" ) == null ) {
                AuthorizationService authService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService( "AUTHORIZATION" );
                List services = authService.getServices();
                
                // Remove the push service from this list, since it shouldn't be
                // assigned in the URL list
                for( int i=0; i<services.size(); i++ ) {
                    MDSService service = (MDSService)services.get( i );
                    if( "push".equals( service.getName() ) ) {
                        services.remove( i );
                        break;
                    }
                }
                request.getSession().setAttribute( "MDSServices", services );
            }

            // Set the pull role name
            request.setAttribute( "pullRoleName", request.getParameter( "role" ) );

            // Get the index of the URL we are editing
            WebForm pullRoleForm = getForm( "editPullRole" );
            UrlDataList urlData = (UrlDataList)pullRoleForm.getData();
            // editUrlIndex is read on every request, including the first display, because it is
            // read before the submit check.
            int urlIndex = Integer.parseInt( request.getParameter( "editUrlIndex" ) );
            // The existing entry is looked up first so the form can be pre-filled with it when
            // nothing was submitted.
            UrlData data = urlData.getUrlData( urlIndex );
            request.setAttribute( "urlIndex", new Integer( urlIndex ) );

            if( "editURL".equals( getSubmittedFormName() ) ) {
                // Get next URL information
                String service = editURLForm.getAttributeValue( "service" );
                // With service "http", a url starting "http:/" is rejected as a syntax error, so
                // the url must not repeat the service prefix.
                String url = editURLForm.getAttributeValue( "url" );
                
                // Check to ensure addition of correct URLs
                if( url != null && url.startsWith( service + ":/" ) ) {
                    // URIs do not accept <service>:/, so force a URISyntaxException
                    throw new URISyntaxException( "", "" );
                }
                else {
                    // URI might throw an exception if the syntax is 
                    // invalid so force it to now and catch it below
                    new URI( url );                    
                }

                // If the syntax is valid, switch to an integer
                int policy = Integer.parseInt( editURLForm.getAttributeValue( "policy" ) );

                // Add the URL to the UrlDataList and remove the old URL information
                urlData.deleteUrlData( urlIndex );
                // The old entry is deleted first so an unchanged resubmit is not a duplicate of
                // itself; if the url matches another entry, the old one stays deleted and nothing
                // is added.
                try {
                    urlData.addUrlData( service, url, policy );
                }
                catch( DuplicateException e ) {
                    // A URL that already exists in this pull role is ignored
                }

                PullRoleWebCommand prwc = new PullRoleWebCommand();
                prwc.initialize( servletContext, request, response );
                // The pull role result replaces "EditURL" and returns before the allow and deny
                // values below are set.
                return prwc.execute();
            }
            else {
                editURLForm.reset();

                editURLForm.setAttributeValue( "service", data.getService() );
                editURLForm.setAttributeValue( "url", data.getUrl() );
                // The policy goes back into the form as text, so 1 becomes "1".
                editURLForm.setAttributeValue( "policy", "" + data.getPolicy() );
            }
        }
        catch( URISyntaxException e ) {
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_URL_ERROR" ) );
        }
        catch( ServiceException2 e ) {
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
