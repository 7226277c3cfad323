/*
 * Checks an add or delete request for proxy mappings. When the request passes, it stores the
 * pending change in the session's "changeList" attribute and forwards to a confirmation page that
 * names the command which will apply it. The action parameter picks the branch, and any error
 * switches the forward back to the proxy mappings page. For an add, the URL pattern is built from
 * template parts, taken as a raw regex, or translated from simple syntax. It is then compiled and
 * wrapped in a ProxyMapping before being queued. A delete resolves the ticked indices against the
 * cached mapping list.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.admin.GeneralURLRegExpr;
import net.rim.shared.service.admin.GeneralURLRegExprException;
import net.rim.shared.service.admin.ProxyMapping;
import net.rim.shared.service.admin.SimplifiedRE;

public class ValidateProxyMappingWebCommand extends WebCommand {
    /**
     *  Validate user input.
     */
    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();

        String action = request.getParameter("action");
        // With no action there is nothing to dispatch on, so the method returns with an error and
        // sets no forward.
        if (action == null) {
            results.addError("error", ApplicationLogger.getResource("INVALID_ACTION") + " " + action);
            return results;
        }

        if (action.equalsIgnoreCase(DeleteProxyMappingsWebCommand.DELETE_ACTION)) {
            handleDeleteMappings(results);
        } else if (action.equalsIgnoreCase(AddProxyMappingWebCommand.ADD_ACTION)) {
            handleAddMapping(results);
        } else {
            // Unknown actions go back to the list page rather than to the confirmation page.
            results.setForwardExecution("ProxyMappings");
            results.addError("error", ApplicationLogger.getResource("INVALID_ACTION") + " " + action);
        }

        return results;
    }

    // Collects the selected mappings for deletion and asks the user to confirm.
    private void handleDeleteMappings(CommandResult results) {
        // The confirmation forward is set first and is overwritten with the list page on each
        // error path below.
        results.setForwardExecution("ConfirmAction");
        request.setAttribute("actionWebCommand", DeleteProxyMappingsWebCommand.DELETE_WEBCOMMAND);

        String[] selectedMappingsIndices = request.getParameterValues("deleteMapping");
        if (selectedMappingsIndices == null) {
            results.addError("1", ApplicationLogger.getResource("NO_PROXY_MAPPING_SELECTED"));
            results.setForwardExecution("ProxyMappings");
            return;
        }
        // The indices refer to positions in the session list loaded by ProxyMappingsWebCommand.
        // The resolved objects, not the indices, go into the change list, so the delete step can
        // remove them by value.
        @SuppressWarnings("unchecked") List<ProxyMapping> upList = (List<ProxyMapping>)request.getSession().getAttribute("proxyMappings");
        List<ProxyMapping> upListToDelete = new ArrayList<>();
        for (int i = 0; i < selectedMappingsIndices.length; ++i) {
            try {
                int itemToRemove = Integer.parseInt(selectedMappingsIndices[i]);
                upListToDelete.add(upList.get(itemToRemove));
            } catch (java.lang.NumberFormatException e) {
                results.addError("exception", ApplicationLogger.getResource("PROXY_MAPPING_DELETE_EXCEPTION") + " " + e.getLocalizedMessage());
                results.setForwardExecution("ProxyMappings");
                return;
            }
        }

        // The list is stored only when every index has parsed, so a partial selection never
        // reaches the confirmation step.
        request.getSession().setAttribute("changeList", upListToDelete);
    }

    private void handleAddMapping(CommandResult results) {
        results.setForwardExecution("ConfirmAction");
        request.setAttribute("actionWebCommand", AddProxyMappingWebCommand.ADD_WEBCOMMAND);

        String urlPattern = request.getParameter("customurlregex");
        String urlRegexType = request.getParameter("urlregextype");
        //either "simple" or "regex" - we ignore "regex" because the regular expression needs
        //no translation in that case
        boolean simpleType = request.getParameter("regextype").equals("simple");

        // Template mode assembles the pattern from separate URL parts. Each part is null unless
        // its "use" checkbox was sent; for example, with only useHostname ticked, only urlHostname
        // is non-null.
        if (urlRegexType.equalsIgnoreCase("template")) {
            String urlScheme = getURLRegExTemplatePart("scheme", "useScheme", simpleType);
            String urlHostname = getURLRegExTemplatePart("hostname", "useHostname", simpleType);
            String urlPort = getURLRegExTemplatePart("port", "usePort", simpleType);
            String urlPathseg = getURLRegExTemplatePart("pathseg", "usePathseg", simpleType);
            String urlQuery = getURLRegExTemplatePart("query", "useQuery", simpleType);
            
            try {
                // urlPattern always comes in as regex
                urlPattern = GeneralURLRegExpr.buildURLRegExpr(urlScheme, urlHostname, urlPort, urlPathseg, urlQuery, true);
            } catch (GeneralURLRegExprException re) {
                // The error is recorded, but urlPattern still holds the customurlregex value; the
                // hasErrors check below stops that value from being used.
                results.addError("", ApplicationLogger.getResource("INVALID_REGEX") + re);
            }            
        } else {
            // Raw and simple modes take the pattern straight from customurlregex, which must be
            // non-empty.
            if (urlPattern == null || urlPattern.length() == 0) {
                results.addError("", ApplicationLogger.getResource("URL_REGEX_REQUIRED"));
            } else {
                if (simpleType) {
                    urlPattern = SimplifiedRE.toRegex(urlPattern);
                }
            }
        }

        String proxyType = request.getParameter("proxyType");
        String proxyString = null;
        // Only a custom proxy type reads proxyString; any other type leaves it null.
        if (proxyType.equalsIgnoreCase("custom")) {
            proxyString = request.getParameter("proxyString");
            if (proxyString.equals("")) {
                results.addError("", ApplicationLogger.getResource("PROXY_STRING_REQUIRED"));
            }
        }

        // Returning here keeps a missing or failed pattern away from Pattern.compile and a blank
        // custom proxy string away from ProxyMapping.
        if (results.hasErrors()) {
            results.setForwardExecution("ProxyMappings");
            return;
        }
        
        // Make sure the url regular expression is valid.
        try {
            // The pattern is compiled only to check its syntax. The compiled Pattern is discarded,
            // and the string itself is what gets stored.
            Pattern.compile(urlPattern);
        } catch (PatternSyntaxException ex) {
            results.addError("", ApplicationLogger.getResource("INVALID_REGEX") + urlPattern + "\n" + ex.getLocalizedMessage());
        }

        // Make sure that the proxy string is valid.
        ProxyMapping mapping = null;
        try {
            // proxyString is null unless proxyType is custom, and that null (DIRECT) is passed to
            // ProxyMapping as is. Building the mapping resolves its proxy hosts.
            mapping = new ProxyMapping(urlPattern, proxyString, null, null);
        } catch (RuntimeException ce) {
            // Any runtime failure while building the mapping becomes a user-facing error that
            // carries the exception's message.
            results.addError("", ce.getMessage());
        }

        // This second error gate covers a regex that failed to compile and a mapping that failed
        // to build, so mapping is never null past this point.
        if (results.hasErrors()) {
            results.setForwardExecution("ProxyMappings");
            return;
        }

        // For an add, the change list holds exactly one mapping, in the same list form the delete
        // path stores.
        List<ProxyMapping> upList = new ArrayList<>();
        upList.add(mapping);
        request.getSession().setAttribute("changeList", upList);                
    }
    
    /**
     * Returns the request value named by value only when the checkbox parameter named by use is
     * present, translated from simple syntax when simpleType is set. Otherwise it returns null,
     * and buildURLRegExpr receives that null for the part.
     */
    private String getURLRegExTemplatePart(String value, String use, boolean simpleType) {
        String part = null;
        if (request.getParameter(use) != null) {
            part = request.getParameter(value);
            if (simpleType) {
                part = SimplifiedRE.toRegex(part);
            }
        }        
        return part;
    }
}
