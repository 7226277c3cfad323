/*
 * Handles the admin page for editing one push role, choosing its work from the request's action
 * parameter. With no action it reads the role's URL pattern roles, parses each pattern back into
 * destination emails, groups, ports and URIs, and stores these with device mappings and group
 * names in the form's four-slot data list. The delete actions trim that list, update rewrites the
 * role's patterns from the checked emails and groups, and the two add actions hand off to other
 * commands. The slot order (uris, ports, mappings, groups) is shared by initializeForm, the delete
 * helpers, updateRole and execute.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DeviceMapping;
import net.rim.ippp.admin.MappingNotifier;
import net.rim.ippp.impl.base.common.web.PushCancelResult;
import net.rim.ippp.impl.base.common.web.PushException;
import net.rim.ippp.impl.base.common.web.WebCommand;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.text.LineFilter;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.shared.service.authorization.MDSUrlPattern;
import net.rim.shared.service.authorization.MDSUrlPatternRole;
import net.rim.web.server.servlets.WebForm;

public class PushRoleWebCommand extends WebCommand
{
    /**
     * The view defaults to the single-role page; only update switches to the roles list, and the
     * two add actions return the delegated command's result instead.
     */
    public PushCancelResult execute() throws PushException
    {
        PushCancelResult result = new PushCancelResult();
       
        result.setView(Views.pushRoleView);
        try
        {
            WebForm form = getForm("editPushRole");
            AuthorizationService as = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
            // The role named by the role parameter is published as pushRole before the action is
            // examined, so the view gets it in every branch.
            MDSRole role = as.getRole(request.getParameter("role"));
            request.setAttribute("pushRole", role);
            
            String action = request.getParameter("action");
            if("update".equals(action))
            {
                updateRole(form, role, as);
                // Passing true limits the listing to push principals, so after saving the view
                // shows the push roles list.
                List roles = as.listPrincipals(true); // Push roles only
                request.setAttribute("roles", roles);
                result.setView(Views.pushRolesView);
            }
            else if("addURIPage".equals(action))
            {
                // The delegated command is initialized with this command's context, request and
                // response, so it sees the same parameters and form state.
                WebCommand wc_uri = new AddURIWebCommand();
                wc_uri.initialize(context, request, response);
                return wc_uri.execute();
            }
            else if("addPortPage".equals(action))
            {
                WebCommand wc_port = new AddPortWebCommand();
                wc_port.initialize(context, request, response);
                return wc_port.execute();
            }
            else
            {
                // Deletes only edit the data lists that initializeForm stored on an earlier load;
                // nothing reaches the authorization service until update.
                if("deleteURI".equals(action))
                {
                    deleteURIs(form);
                }
                else if("deletePort".equals(action))
                {
                    deletePorts(form);
                }
                
                // A request with no action is the first load; a delete request skips this so the
                // trimmed sets are not rebuilt from the stored patterns.
                if(action == null) // First time around
                {
                    initializeForm(form, role, as);
                }
            
                // Indexes 0 to 3 must match the order initializeForm stored: uris, ports, device
                // mappings, group names.
                request.setAttribute("uris", form.getDataList()[0]);
                request.setAttribute("ports", form.getDataList()[1]);
                
                request.setAttribute("mappings", form.getDataList()[2]);
                request.setAttribute("groups", form.getDataList()[3]);
            }
        }
        catch (ServiceException e)
        {
            // A service failure keeps whatever view was already set and adds the localized access
            // control error followed by the exception message.
            result.addErrorAttribute("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + e.getMessage());
        }

        return result;
    }

    /**
     * Clears the form and refills it from the stored role: the description from the label, one
     * checkbox attribute set to "true" per destination found in the patterns, and the data list.
     */
    private void initializeForm(WebForm form, MDSRole role, AuthorizationService as) throws ServiceException
    {            
        form.reset();
        form.setAttributeValue("description", role.getLabel());
        
        Set<String> emails = new HashSet<String>();
        Set<String> groups = new HashSet<String>();
        HashSet uris = new HashSet();
        HashSet ports = new HashSet();
        
        parsePatterns(as, role, emails, groups, uris, ports);
        
        /* Populate check boxes */
        for (String name: emails)
        {
            form.setAttributeValue("email_" + name, "true");
        }
        
        for (String name: groups)
        {
            form.setAttributeValue("group_" + name, "true");
        }
        
        /* Populate ports and Uris*/
        
        // Load the mappings of the currently selected configuration and the group names.
        MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
        AdminService as2 = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
        DeviceMapping [] mapArray = as2.getDeviceMappings(config.getName());
        List mappings = new ArrayList();
        for(DeviceMapping map : mapArray)
        {
            mappings.add(map);
        }
        
        Collection groupNames = MappingNotifier.getInstance().getGroupNames();
        
        // This order fixes the indexes used by execute, updateRole, deleteURIs and deletePorts.
        form.setDataList(new Object[] {uris, ports, mappings, groupNames});
    }

    /**
     * Reverses setUrlPattern: each pattern looks like DESTINATION=dest&PORT=ports&REQUESTURI=uris,
     * where ports and uris may be in parentheses and separated by '|'. Results go into the
     * caller's sets, so duplicates across patterns collapse.
     */
    private void parsePatterns(AuthorizationService as, MDSRole role,  Set<String> emails, Set<String> groups, Set<String> uris, Set<String> ports) throws ServiceException
    {
        MDSUrlPatternRole [] activeRoles = role.getUrlPatternRoles();
        for(int i = 0; i < activeRoles.length; ++i)
        {
            // Each pattern is parsed inside its own try, so one that cannot be parsed, such as one
            // with no '&' where substring throws on index -1, is dropped without stopping the
            // loop.
            try
            {
                String fullPattern = as.getPrincipal(activeRoles[i].getRoleKey()).getPattern(); /* This is the URL Pattern Role Pattern */
                // Skips the 11 letters of DESTINATION plus '=', so startPos is 12; the destination
                // runs up to the next '&'.
                int startPos = "DESTINATION".length() + 1;
                int nextAmp = fullPattern.indexOf('&',  startPos);
                
                String externalEmail = fullPattern.substring(startPos,nextAmp);
        
                // An empty destination is the catch-all pattern that updateRole appends, and it
                // adds no checkbox.
                if(externalEmail.length() > 0)
                {
                    // The literal is the two characters backslash and dollar, the prefix
                    // updateRole puts on group names; substring(2) drops them, so \$Sales yields
                    // the group Sales.
                    if(externalEmail.startsWith("\\$"))  // External group name
                    {
                        groups.add(externalEmail.substring(2));
                    }
                    else
                    {
                        emails.add(externalEmail);
                    }
                }

                // parse the ports
                startPos = nextAmp + "PORT".length() + 2;
                if(fullPattern.charAt(startPos) == '(')
                    ++startPos;
                nextAmp = fullPattern.indexOf('&',  startPos);
        
                boolean parenPortEnd = false;
                // For "(80|443)&REQUESTURI=..." nextAmp is moved back onto the ')' so the ports
                // substring is "80|443", and parenPortEnd records the one-character shift.
                if(fullPattern.charAt(nextAmp-1) == ')')
                {
                    --nextAmp; /* move on to the '&', but don't copy the ')' to ports string */
                    parenPortEnd = true;
                }
                String picked_ports = fullPattern.substring(startPos, nextAmp);
                StringTokenizer portTokens = new StringTokenizer(picked_ports, "|", false);
                while(portTokens.hasMoreTokens())
                {
                    ports.add(portTokens.nextToken());
                }
                
                // parse the uris
                startPos = nextAmp + "REQUESTURI".length() + 2;
                if(parenPortEnd)
                {
                    ++startPos;
                }
                if(fullPattern.charAt(startPos) == '(')
                    ++startPos;
                String picked_uris;
                // A trailing ')' closes a parenthesised URI list and is left out; each
                // '|'-separated token then goes through getUri.
                if(fullPattern.charAt(fullPattern.length()-1) == ')')
                {
                    picked_uris = fullPattern.substring(startPos, fullPattern.length()-1);
                }
                else
                {
                    picked_uris = fullPattern.substring(startPos);
                }
                StringTokenizer uriTokens = new StringTokenizer(picked_uris, "|", false);
                while(uriTokens.hasMoreTokens())
                {
                    uris.add(getUri(uriTokens.nextToken()));
                }
            }
            catch (Exception e)
            {
                    // patterns that cannot be parsed are skipped
            }
        }
    }
    
    private String getUri(String u)
    { 
        return LineFilter.unescapeRegex(u.replaceAll("\\.\\*", "\\*"));
    }
    
    /**
     * Saves the form into the role: sets the label, calls removeRole, builds one push pattern per
     * email_ or group_ attribute plus one catch-all pattern, and replaces the role's patterns with
     * them. The form is reset afterwards so the next load starts fresh.
     */
    private void updateRole(WebForm form, MDSRole role, AuthorizationService as)  throws ServiceException
    {
        role.setLabel(form.getAttributeValue("description"));

        as.removeRole(role);
        
        Set<String> preselectedUris = (Set<String>)form.getDataList()[0];
        Set<String> preselectedPorts = (Set<String>)form.getDataList()[1];

        // Every attribute whose name has either prefix produces a pattern; attribute values are
        // not read.
        Iterator names = form.getAttributeNames().iterator();
        
        StringBuffer pattern = new StringBuffer("");
        List patternList = new ArrayList();
        List roleList = new ArrayList();
        
        while(names.hasNext())
        {
            String name = (String)names.next();
            if(!name.startsWith("email_") && !name.startsWith("group_"))
            {
                continue;
            }
            // Both prefixes are six characters, so one substring serves both; group names then get
            // the backslash-dollar prefix that parsePatterns recognises.
            String email = name.substring(6);
            if(name.startsWith("group_"))
            {
                email = "\\$" + email;
            }
            
            // Reset pattern
            setUrlPattern(pattern, email, preselectedPorts, preselectedUris);

            // The pattern list and role list grow together, so entry i of one pairs with entry i
            // of the other; each role entry carries the role's name and 0.
            patternList.add(new MDSUrlPattern("push", pattern.toString(), ""));
            roleList.add(new MDSUrlPatternRole(role.getName(), 0));
        }
        
        // Now add the rule for matching any device.
        setUrlPattern(pattern, "", preselectedPorts, preselectedUris);
        // The empty destination gives DESTINATION=&PORT=\d+&REQUESTURI=.+, appended after all
        // per-destination patterns.
        patternList.add(new MDSUrlPattern("push", pattern.toString(), ""));
        roleList.add(new MDSUrlPatternRole(role.getName(), 0));
        as.replaceRoleUrlPatterns(role, patternList, roleList);
        
        form.reset();
    }

    /**
     * For destination user@host this produces DESTINATION=user@host&PORT=\d+&REQUESTURI=.+,
     * matching any port of one or more digits and any non-empty request URI.
     */
    private void setUrlPattern(StringBuffer pattern, String email, Set<String> selectedPorts, Set<String> selectedUris)
    {
        // Clearing first lets updateRole reuse one buffer across loop passes without an earlier
        // pattern leaking in.
        pattern.setLength(0);
        pattern.append("DESTINATION");
        pattern.append("=");
        pattern.append(email);
        
        // Match any port
        pattern.append("&PORT=" + "\\d+");
        
        // Match any request URI
        pattern.append("&REQUESTURI=" + ".+");
    }
    
    /**
     * For each uri_ attribute, removes the text after the four-character prefix from the set in
     * data list slot 0 and clears that attribute; execute then publishes slot 0 as uris.
     */
    private void deleteURIs(WebForm form) throws ServiceException
    {
        Iterator names = form.getAttributeNames().iterator();
        List patternList = new ArrayList();
        
        Set<String> preselectedUris = (Set)form.getDataList()[0];
       
        while(names.hasNext())
        {
            String name = (String)names.next();
            if(!name.startsWith("uri_"))
            {
                continue;
            }
            
            String u = name.substring(4);
            preselectedUris.remove(u);
            
            form.setAttributeValue(name, null);
        }
    }
    
    /**
     * Works like deleteURIs for ports: attributes prefixed port_ (five characters) name entries
     * removed from data list slot 1.
     */
    private void deletePorts(WebForm form) throws ServiceException
    {
        Iterator names = form.getAttributeNames().iterator();
        List patternList = new ArrayList();
        
        Set<String> preselectedUris = (Set)form.getDataList()[1];
       
        while(names.hasNext())
        {
            String name = (String)names.next();
            if(!name.startsWith("port_"))
            {
                continue;
            }
            
            String u = name.substring(5);
            preselectedUris.remove(u);
            
            form.setAttributeValue(name, null);
        }
    }
}
