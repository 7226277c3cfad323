/*
 * Runs an LDAP directory search described by an LDAP URL and returns the JNDI result enumeration,
 * or null when the URL can't be used or the search fails. ldapSearch splits the URL into
 * authority, base path and a query of up to three ?-separated fields for attributes, scope and
 * filter. It builds a JNDI environment from the authority and path, fills SearchControls from
 * those fields or the caller's defaults, and searches relative to the base. Each step is logged
 * through CertStatusLogger under the caller's event code.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

public class LdapLookup {
  public NamingEnumeration ldapSearch(
    String eventCode,
    String url,
    String[] attributes,
    String filter) {
    int nOffset = url.indexOf("://");
    int nBase = url.indexOf("/", nOffset + 3);
    String scheme = new String(url.substring(0, nOffset));

    if (scheme.toLowerCase().equals("ldap")) {
      String auth;
      String path;
      String query;
      // A URL with no slash after the authority returns null without logging.
      if (nBase == -1) {
        return null;
      }
      auth = new String(url.substring(nOffset + 3, nBase));
      nOffset = nBase;
      nBase = url.indexOf("?", nOffset);
      if (nBase == -1) {
        nBase = url.length();
      }
      path = new String(url.substring(nOffset + 1, nBase));
      query = new String(url.substring(nBase));

      // Parse the query.
      CertStatusLogger.log(
        eventCode,
        LogHelper.getResource("EV_PARSING_QUERY") + url);

      String searchParam[] = new String[3];
      // Delimiters come back as tokens so each "?" advances fCounter even around empty fields: the
      // trace fills searchParam with "cn,mail", "one" and "(cn=a)", "??base" leaves index 0 null,
      // and text after a fourth "?" is dropped.
      StringTokenizer st = new StringTokenizer(query, "?", true);
      int fCounter = -1;

      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if (token.equals("?"))
          fCounter++;
        else if (fCounter < searchParam.length) {
          searchParam[fCounter] = new String(token);
        }
      }

      logLdapRequest(eventCode, scheme, auth, path, query);

      // Set up the environment for creating the initial context.
      Hashtable env = new Hashtable();

      env.put(
        Context.INITIAL_CONTEXT_FACTORY,
        "com.sun.jndi.ldap.LdapCtxFactory");
      // The query is left out of the provider URL, so the path acts as the search base for the
      // empty name passed to search.
      env.put(Context.PROVIDER_URL, scheme + "://" + auth + "/" + path);

      // Set up the ldap search parms.
      SearchControls searchControls = new SearchControls();
      if (searchParam[0] != null && !searchParam[0].isEmpty()) {
        // Attribute names are comma-separated; "cn,mail" requests two attributes.
        StringTokenizer stAttr = new StringTokenizer(searchParam[0], ",");
        int nNumAttr = stAttr.countTokens();
        String attrNames[] = new String[nNumAttr];
        int ict = 0;
        while (stAttr.hasMoreTokens()) {
          attrNames[ict++] = stAttr.nextToken();
        }
        searchControls.setReturningAttributes(attrNames);
      } else {
        CertStatusLogger.log(
          eventCode,
          LogHelper.getResource("EV_USING_DEFAULT_ATTRIBUTES"));

        searchControls.setReturningAttributes(attributes);
      }
      // An unknown scope word returns null, while a missing one defaults to subtree.
      if (searchParam[1] != null && !searchParam[1].isEmpty()) {
        if (searchParam[1].equalsIgnoreCase("sub")) {
          searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        } else if (searchParam[1].equalsIgnoreCase("base")) {
          searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
        } else if (searchParam[1].equalsIgnoreCase("one")) {
          searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        } else {
          CertStatusLogger.log(
            eventCode,
            LogHelper.getResource("EV_BAD_SCOPE_STATEMENT"));

          return null;
        }
      } else {
        CertStatusLogger.log(
          eventCode,
          LogHelper.getResource("EV_USING_DEFAULT_SCOPE"));

        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      }

      CertStatusLogger.log(
        eventCode,
        LogHelper.getResource("EV_STARTING_LDAP_QUERY"));

      // Create the initial context
      DirContext ctx = null;

      try {
        ctx = new InitialDirContext(env);

        String ldapFilter;
        // A filter given in the URL overrides the caller's filter.
        if (searchParam[2] != null && !searchParam[2].isEmpty()) {
          ldapFilter = searchParam[2];
        } else {
          ldapFilter = filter;
        }

        NamingEnumeration enm = ctx.search("", ldapFilter, searchControls);

        return enm;
      } catch (NamingException e) {
        CertStatusLogger.log(
          eventCode,
          LogHelper.getResource("EV_PARSING_LDAP_NAMING_EXCEPTION") + e);

        return null;
      } finally {
        // Errors while closing the context are swallowed so they can't replace the result or the
        // null already chosen.
        try {
          if (ctx != null) {
            ctx.close();
          }
        } catch (NamingException e) {
        }
      }
    } else {
      CertStatusLogger.log(
        eventCode,
        LogHelper.getResource("EV_SCHEME_ERROR")
          + " '"
          + scheme
          + "' "
          + LogHelper.getResource("EV_NOT_HANDLED"));
    }
    return null; // No protocol other than ldap is supported.

  }

  private void logLdapRequest(
    String eventCode,
    String scheme,
    String auth,
    String path,
    String query) {

    StringBuilder logString = new StringBuilder();
    logString.append("LDAP Server - Scheme: '").append(scheme);
    logString.append("', ");
    logString.append("Auth: '").append(auth).append("', ");
    logString.append("Path: '").append(path).append("', ");
    logString.append("Query: '").append(query).append("'\n");
    CertStatusLogger.log(eventCode, logString.toString());
  }
}
