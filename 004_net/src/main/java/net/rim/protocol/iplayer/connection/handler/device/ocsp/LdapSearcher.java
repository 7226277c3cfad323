package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

import torbeto.mirrim.gateway.OcspLogger;

/**
 * This class runs a LDAP query and processes the LDAP response.
 */
public class LdapSearcher 
{

    /**
     * Executes a LDAP query.
     * @param ldapURL The LDAP URL for the server.
     * @param returnAttributes String array of attribute names to return.
     * @param filter The filter to use for the LDAP query.
     * @return NamingEnumeration A naming enumeration of matching objects.
     *
     */
  public NamingEnumeration searchLdap(String ldapURL, 
                                      String[] returnAttributes, 
                                      String filter) 
  {
      StringTokenizer tokenizer;
      NamingEnumeration results;

      // Parse the URL
      int sep1 = ldapURL.indexOf("://");
      int sep2 = ldapURL.indexOf("/", (sep1+3));
      String  scheme = new String(ldapURL.substring(0, sep1));

      // Check the scheme
      if (!scheme.toLowerCase().equals("ldap")) 
      {
          OcspLogger.logMessage(new StringBuffer().
              append(IPLayerLogger.getResource("EV_SCHEME_ERROR")).
              append(" '").append(scheme).append("' ").
              append(IPLayerLogger.getResource("EV_NOT_HANDLED")).toString());
          return null;
      }

      // Pull the rest of the URL into the correct attribute
      String  authority = new String(ldapURL.substring((sep1 + 3), sep2));

      int sep3 = ldapURL.indexOf("?", sep2);
      if (sep3 == -1) sep3 = ldapURL.length();

      String  path = new String( ldapURL.substring((sep2+1), sep3));

      String  query = new String(ldapURL.substring(sep3));

      OcspLogger.logMessage(IPLayerLogger.getResource("EV_PARSING_QUERY") + 
                            ldapURL);

      // Parse the scope, attrs and filter from the query portion of the URL
      String[] queryBlocks = new String[3];  // up to 3 blocks in query stmt
      // Returning "?" as tokens lets the counter advance on every delimiter, so empty blocks keep
      // their position. "?mail?sub" gives [0]="mail" and [1]="sub", while "??one" leaves [0] null
      // and sets [1]="one".
      tokenizer = new StringTokenizer(query, "?", true);

      // Starts at -1 because the query begins with "?", which moves it to 0 before the first
      // block.
      int blockCount = -1;                // zero-based block counter
                                 
      while (tokenizer.hasMoreTokens()) 
      {
        String token = tokenizer.nextToken();
        if (token.equals("?")) 
        {
            blockCount++;
            continue;
        } 
        else 
        {
            // Add the block to the query block array
            queryBlocks[blockCount] = new String(token);
        }
      }

      logLdapQuery(scheme, authority, path, query);
    
      // Establish the connection
      Hashtable envVars = new Hashtable();

      envVars.put(Context.INITIAL_CONTEXT_FACTORY, 
                  "com.sun.jndi.ldap.LdapCtxFactory");

      // The query part is left out, so the search base comes from the path alone.
      envVars.put(Context.PROVIDER_URL, (scheme + "://" + 
                                         authority + "/" + path));

      SearchControls searchControl = new SearchControls();
      
      // If an attribute was specified in the query, search on it.
      // Otherwise attempt to use the defaults passed into the method
      if ((queryBlocks[0] != null) && 
          (queryBlocks[0] != "")) 
      {
          // Parse the query string and convert it to an array
          tokenizer = new StringTokenizer(queryBlocks[0], ",");
          // For example, "cn,mail" becomes {"cn", "mail"}.
          int numAttrs = tokenizer.countTokens();
          String[] attrsList = new String[numAttrs];
          int attrCounter = 0;
          while (tokenizer.hasMoreTokens()) 
          {
              attrsList[attrCounter++] = tokenizer.nextToken();
          }
          // Update the return attributes
          searchControl.setReturningAttributes(attrsList);

      } 
      else 
      {
          // Use the return attribute names passed into this method 
          OcspLogger.logMessage(IPLayerLogger.getResource(
                                    "EV_USING_DEFAULT_ATTRIBUTES"));
            
          // Used when the URL names no attributes.
          searchControl.setReturningAttributes(returnAttributes);
      }
      
      // Parse the scope value
      int scopeValue;
      // Scope names are matched ignoring case. A missing scope defaults to subtree, while an
      // unrecognized one returns null without searching.
      if (queryBlocks[1] != null && queryBlocks[1] != "") 
      {

          if ((queryBlocks[1].equalsIgnoreCase("sub"))) 
          {
              scopeValue = SearchControls.SUBTREE_SCOPE;
              searchControl.setSearchScope(scopeValue);
    
          } 
          else if ((queryBlocks[1].equalsIgnoreCase("base"))) 
          {
              scopeValue = SearchControls.OBJECT_SCOPE;
              searchControl.setSearchScope(scopeValue);

          } 
          else if ((queryBlocks[1].equalsIgnoreCase("one"))) 
          {
              scopeValue = SearchControls.ONELEVEL_SCOPE;
              searchControl.setSearchScope(scopeValue);
           
          } 
          else 
          {
              OcspLogger.logMessage(IPLayerLogger.getResource(
                                        "EV_BAD_SCOPE_STATEMENT"));
              return null;
          }

      } 
      else // Set a default value for the scope
      {   
          OcspLogger.logMessage(IPLayerLogger.getResource("EV_USING_DEFAULT_SCOPE"));
          scopeValue = SearchControls.SUBTREE_SCOPE;
          searchControl.setSearchScope(scopeValue);
      }

      // Execute the query
      OcspLogger.logMessage(IPLayerLogger.getResource("EV_STARTING_LDAP_QUERY"));
     
      // Naming failures also give null, so callers cannot tell a bad URL or scope from a failed
      // search.
      try 
      {
          DirContext dirContext = new InitialDirContext(envVars);
          // The empty name searches from the base set in PROVIDER_URL.
          results = dirContext.search("", filter, searchControl);
          return results;

      } 
      catch (NamingException e) 
      {
          OcspLogger.logMessage(new StringBuffer().
                                append(IPLayerLogger.getResource("EV_PARSING_LDAP_NAMING_EXCEPTION")).
                                append(e).toString());
          return null;
      }
  }
    
    /**
     * Logs the parts of the LDAP query.
     * 
     * @param scheme String The LDAP scheme used.
     * @param authority String The authority used in the LDAP query.
     * @param path String The LDAP path.
     * @param query String The LDAP query.
     * 
     */
    private void logLdapQuery(String scheme, 
                              String authority, 
                              String path, 
                              String query)
    {
        // The continuation lines are padded so their labels line up under "Scheme:".
        StringBuffer qStr = new StringBuffer(); 
        qStr.append("LDAP Server - ");
        qStr.append("Scheme: '").append(scheme).append("'\n");
        qStr.append("              Auth: '").append(authority).append("'\n");
        qStr.append("              Path: '").append(path).append("'\n");
        qStr.append("              Query: '").append(query).append("'\n");
        OcspLogger.logMessage(qStr.toString());
    }
}
