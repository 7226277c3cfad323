/*
 * Shows which roles can be added to or removed from the group of principals held in the
 * pullPrincipals form, and applies the chosen changes. The role flags are built and put on the
 * request before any submission is handled. On an assign request, role names taken from add_ and
 * remove_ form attribute names go to syncPrincipals, and on success PullPrincipalsWebCommand's
 * result is returned instead; otherwise the form is reset. Service errors stay on the
 * AssignPullRoles page as messages.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.web.server.servlets.WebForm;

// AdminCommand that assigns pull roles.
public class AssignPullRolesWebCommand extends WebCommand
{
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AssignPullRoles" );

        try
        {
            WebForm assignPullRolesForm = getForm( "assignPullRoles" );
            AuthorizationService authService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService( "AUTHORIZATION" );

            // Get the principals we are modifying
            WebForm pullPrincipalsForm = getForm( "pullPrincipals" );
            List pullPrincipals = (List)pullPrincipalsForm.getData();
            request.setAttribute( "principalsToAssign", pullPrincipals );

            // Build the role data that will be used to modify the page
            List roleData = buildPullRoleData( authService, pullPrincipals );
            // Role data is computed before the sync, so if the sync fails the page shows the flags
            // as they were before the attempt.
            request.setAttribute( "roles", roleData );

            // Handle submitted data
            if( request.getParameter( "assign" ) != null )
            {
                Iterator i = assignPullRolesForm.getAttributeNames().iterator();

                List addRoles = new ArrayList();
                List deleteRoles = new ArrayList();
                while( i.hasNext() )
                {
                    String name = (String)i.next();
                    if( name.startsWith( "add_" ) )
                    {
                        // Strips the add_ prefix (four characters) or, below, remove_ (seven), so
                        // add_Sales and remove_Sales both yield Sales; other attribute names are
                        // ignored.
                        addRoles.add( name.substring( 4 ) );
                    }
                    else if( name.startsWith( "remove_" ) )
                    {
                        deleteRoles.add( name.substring( 7 ) );
                    }
                }

                try
                {
                    authService.syncPrincipals( pullPrincipals, addRoles, deleteRoles, true );
                    
                    PullPrincipalsWebCommand ppwc = new PullPrincipalsWebCommand();
                    ppwc.initialize( servletContext, request, response );
                    // On success the principals listing command's result is returned, replacing
                    // this result and its AssignPullRoles forward.
                    return ppwc.execute();
                }
                catch( ServiceException2 e )
                {
                    // Add a generic server error to the page
                    result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );
                }
            }
            else
            {
                assignPullRolesForm.reset();
            }
        }
        catch( ServiceException2 e )
        {
            // A failure in buildPullRoleData ends here, and then the roles attribute is never set
            // on the request.
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );            
        }

        return result;
    }

    // Build list of role data containing whether roles can be added and removed from the group of pull principals
    private List buildPullRoleData( AuthorizationService service, List pullPrincipals ) throws ServiceException2
    {
        // Get the pull roles
        List roles = service.listPrincipals( false );

        // Build a list of RoleData objects
        List roleData = new ArrayList();
        for( int i = 0; i < roles.size(); i++ )
        {
            boolean canAdd = false;
            boolean canDelete = false;
            MDSRole role = (MDSRole)roles.get( i );
            for( int j = 0; j < pullPrincipals.size(); j++ )
            {
                // canDelete becomes true if any principal already has the role, canAdd if any
                // lacks it; for example, principal A with role R and principal B without it give
                // both flags true.
                if( ( (MDSPrincipal)pullPrincipals.get( j ) ).hasRole( role ) )
                {
                    canDelete = true;
                }
                else
                {
                    canAdd = true;
                }
                // Once both flags are set, no later principal can change them, so the scan stops
                // early; with no principals both stay false.
                if( canDelete && canAdd ) break;
            }
            roleData.add( new RoleData( role, canAdd, canDelete ) );
        }
        return roleData;        
    }
}
