/*
 * Shows which roles can be added to or removed from the principals kept in the pushPrincipals
 * form, and applies an assignment. The role table and the principals are set as request attributes
 * on every call, ahead of submission handling. An assign request turns add_ and remove_ attribute
 * names into role name lists, passes them to syncPrincipals with false, and on success returns
 * PushPrincipalsWebCommand's result; other requests reset the form. A ServiceException2 becomes an
 * error, and the AssignPushRoles forward is kept.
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

// AdminCommand that assigns push roles.
public class AssignPushRolesWebCommand extends WebCommand
{
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AssignPushRoles" );

        try
        {
            WebForm assignPushRolesForm = getForm( "assignPushRoles" );
            AuthorizationService authService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService( "AUTHORIZATION" );

            // Get the principals we are modifying
            WebForm pushPrincipalsForm = getForm( "pushPrincipals" );
            List pushPrincipals = (List)pushPrincipalsForm.getData();
            request.setAttribute( "principalsToAssign", pushPrincipals );

            // Build the role data that will be used to modify the page
            List roleData = buildPushRoleData( authService, pushPrincipals );
            // These flags come from state before syncPrincipals runs, so a failed sync redisplays
            // the same choices.
            request.setAttribute( "roles", roleData );

            // Handle submitted data
            if( request.getParameter( "assign" ) != null )
            {
                Iterator i = assignPushRolesForm.getAttributeNames().iterator();

                List addRoles = new ArrayList();
                List deleteRoles = new ArrayList();
                while( i.hasNext() )
                {
                    String name = (String)i.next();
                    if( name.startsWith( "add_" ) )
                    {
                        // Removes the four-character add_ prefix, so add_Admin becomes Admin; the
                        // seven-character remove_ prefix is removed the same way below, and names
                        // without either prefix are skipped.
                        addRoles.add( name.substring( 4 ) );
                    }
                    else if( name.startsWith( "remove_" ) )
                    {
                        deleteRoles.add( name.substring( 7 ) );
                    }
                }

                try
                {
                    authService.syncPrincipals( pushPrincipals, addRoles, deleteRoles, false );
                    
                    PushPrincipalsWebCommand ppwc = new PushPrincipalsWebCommand();
                    ppwc.initialize( servletContext, request, response );
                    // The delegated command's result replaces this one, so the AssignPushRoles
                    // forward is not used after a successful sync.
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
                assignPushRolesForm.reset();
            }
        }
        catch( ServiceException2 e )
        {
            // If buildPushRoleData throws, control reaches here without the roles attribute having
            // been set.
            result.addError( "exception", ApplicationLogger.getResource( "ACCESS_CONTROL_ERROR" ) + ": " + e.getMessage() );            
        }

        return result;
    }

    // Build list of role data containing whether roles can be added and removed from the group of push principals
    private List buildPushRoleData( AuthorizationService service, List pushPrincipals ) throws ServiceException2
    {
        // Get the push roles
        List roles = service.listPrincipals( true );

        // Build a list of RoleData objects
        List roleData = new ArrayList();
        for( int i = 0; i < roles.size(); i++ )
        {
            boolean canAdd = false;
            boolean canDelete = false;
            MDSRole role = (MDSRole)roles.get( i );
            for( int j = 0; j < pushPrincipals.size(); j++ )
            {
                // Any principal holding the role enables removal and any principal lacking it
                // enables adding; principals A holding R and B lacking it make R both addable and
                // removable.
                if( ( (MDSPrincipal)pushPrincipals.get( j ) ).hasRole( role ) )
                {
                    canDelete = true;
                }
                else
                {
                    canAdd = true;
                }
                // Further principals cannot clear a flag, so the loop ends once both are true; an
                // empty principal list leaves both false.
                if( canDelete && canAdd ) break;
            }
            roleData.add( new RoleData( role, canAdd, canDelete ) );
        }
        return roleData;        
    }
}
