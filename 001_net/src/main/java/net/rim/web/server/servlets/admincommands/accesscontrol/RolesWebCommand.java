/*
 * Shows the list of push or pull roles and deletes the selected ones. The ispush parameter,
 * present with any value, picks push over pull and so decides the view. A warning is attached when
 * the ACL.Mask property lacks the matching authorization bit. A delete request removes every role
 * named by a role_ form attribute, then the roles of the chosen kind are listed for the view and
 * the form is reset.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.impl.base.common.web.PushCancelResult;
import net.rim.ippp.impl.base.common.web.PushException;
import net.rim.ippp.impl.base.common.web.WebCommand;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.web.server.servlets.WebForm;

public class RolesWebCommand extends WebCommand
{
    public PushCancelResult execute() throws PushException
    {
        boolean isPush = request.getParameter("ispush") != null;
        PushCancelResult result = new PushCancelResult();
        // ACL.Mask is parsed as a decimal long and defaults to 0, so both warnings show when it is
        // unset; parsing sits outside the try, so a non-numeric value does not become an error
        // attribute.
        long accessControlList = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0"));
       
        if(isPush)
        {
            result.setView(Views.pushRolesView);
            // Bit 0x20 governs push and bit 2 governs pull; a mask of 34 (0x22) sets both and
            // shows no warning, while a mask of 2 warns only on the push page.
            if( ( accessControlList & 0x20L ) == 0 )
            {
                result.addAttribute("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING"));
            }
        }
        else
        {
            result.setView(Views.pullRolesView);
            if( ( accessControlList & 2L ) == 0 )
            {
                result.addAttribute("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING"));
            }
        }
        
        try
        {
            WebForm form = getForm("roles");
            AuthorizationService as = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
            if(request.getParameter("delete") != null)
            {
                Iterator names = form.getAttributeNames().iterator();
                List rolesToRemove = new ArrayList();
                while(names.hasNext())
                {
                    String name = (String)names.next();
                    if(name.startsWith("role_"))
                    {
                        // Role names are the attribute names after the five-character role_
                        // prefix, and all of them are removed in one deletePrincipals call.
                        String role = name.substring(5);
                        rolesToRemove.add(role);
                    }
                }
                as.deletePrincipals(rolesToRemove);
            }
            // Listing after the deletion means the view shows only the remaining roles, filtered
            // by the same isPush flag.
            List roles = as.listPrincipals(isPush);
            request.setAttribute("roles", roles);
            form.reset();
        } 
        catch (ServiceException e) 
        {
            result.addErrorAttribute("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + e.getMessage());
        }
        
        return result;
    }
}
