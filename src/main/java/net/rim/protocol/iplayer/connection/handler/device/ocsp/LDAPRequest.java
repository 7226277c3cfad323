package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * This class is responsible for taking an LDAP URL string and returning the search results.
 */
public class LDAPRequest
{
  /**
   * Public no-arg constructor.
   */
  public LDAPRequest()
  {
    // Nothing to do here.
  }

  /**
   * This method takes an LDAP URL and performs a query against it, returning the 
   * enumeration of results.
   * @param url The url.
   * @param defaultAttributes The default attributes to be returned from the queries.
   * @param filter The search filter.
   * @return The enumeration of results to be parsed by an LDAP status provider.
   */
  public NamingEnumeration doRequest(String url, String[] defaultAttributes, String filter)
  {
    // Parse the specified URL, and print out some information for the sake
    // of debugging.
    // First, we need the scheme, since if it is not LDAP, then it won't be handled.
    int schemeStopIndex = url.indexOf("://");
    int authStopIndex   = url.indexOf("/",schemeStopIndex+3);

    String scheme       = new String(url.substring(0,schemeStopIndex) );

    if (!scheme.toLowerCase().equals("ldap") )
    {
	  OcspHandlerLogger.log(LogHelper.getResource("EV_SCHEME_ERROR") +
	                           " '" + scheme + "' " + LogHelper.getResource("EV_NOT_HANDLED"));
      return null;
    }
    if (authStopIndex < 0)
    {
      return null;
    }
    String auth         = new String(url.substring(schemeStopIndex+3,authStopIndex));
    int pathStopIndex   = authStopIndex;

    // A "?" must follow the path. In the example above, path is "o=x" and query is "?cn?sub",
    // which keeps its leading "?".
    int queryStopIndex  = url.indexOf("?",pathStopIndex);
    if (queryStopIndex == -1)
    {
      queryStopIndex = url.length();
    }
    String path = new String(url.substring(pathStopIndex+1,queryStopIndex));
    String query = new String(url.substring(queryStopIndex));

    // Print out this information.
    OcspHandlerLogger.log(LogHelper.getResource("EV_PARSING_QUERY") + url);

	// oid[0] holds the attribute list and oid[1] the scope.
	String oid[] = new String[2];
	// Delimiters come back as tokens so empty fields still advance count. With "?cn?sub", "cn"
	// lands in oid[0] and "sub" in oid[1]; with "??sub", oid[0] stays null.
	StringTokenizer st = new StringTokenizer(query,"?",true);
	int count = -1;
	while (st.hasMoreTokens())
	{
	  String token = st.nextToken();
	  if (token.equals("?"))
      {
		count++;
		continue;
	  }
	  if (count < oid.length) oid[count] = new String(token);
	}

	printInformation(scheme,auth,path,query);

	// Set up the environment for creating the initial context.
	Hashtable env = new Hashtable();
	env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	// The URL is rebuilt without its query, so the path is the search base and the search below
	// uses an empty name relative to it.
	env.put(Context.PROVIDER_URL, scheme + "://" + auth + "/" + path);

    // Create the search controls.
	SearchControls searchCtrl = new SearchControls();	  

	if ( ( oid[0] != null ) && (oid[0] != ""))
	{
	  // Attribute names are comma-separated. For example, "cn,mail" requests two attributes.
	  st = new StringTokenizer(oid[0],",");
	  String[] out = new String[st.countTokens()];
	  count = 0;
	  while(st.hasMoreTokens())
	  {
	    out[count++]=st.nextToken();
	  }
	  searchCtrl.setReturningAttributes(out);
	}
	else
	{
	  OcspHandlerLogger.log(LogHelper.getResource("EV_USING_DEFAULT_ATTRIBUTES"));
	  searchCtrl.setReturningAttributes(defaultAttributes);
	}

	// Scope words sub, base and one match ignoring case. A missing scope defaults to subtree, and
	// any other word gives null.
	if (( oid[1] != null ) && (oid[1] != ""))
	{
	  if( oid[1].equalsIgnoreCase("sub") )
	  {
	    searchCtrl.setSearchScope(SearchControls.SUBTREE_SCOPE);	    
	  }
	  else if (oid[1].equalsIgnoreCase("base"))
	  {
	    searchCtrl.setSearchScope(SearchControls.OBJECT_SCOPE);	    
	  }
	  else if (oid[1].equalsIgnoreCase("one"))
	  {
	    searchCtrl.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	  }
	  else
	  {
		OcspHandlerLogger.log(LogHelper.getResource("EV_BAD_SCOPE_STATEMENT"));
		return null;
	  }
	}
	else
	{	  
	  OcspHandlerLogger.log(LogHelper.getResource("EV_USING_DEFAULT_SCOPE"));
	  searchCtrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
	}

	// Get the a context and perform a directory search using the underlying service provider.
	DirContext initCtx = null;
	NamingEnumeration namingEnum = null;
	OcspHandlerLogger.log(LogHelper.getResource("EV_STARTING_LDAP_QUERY") );
	try
	{
	  initCtx = new InitialDirContext(env);
	  namingEnum = initCtx.search("",filter,searchCtrl);
	}
	catch (NamingException e)
    {
	  // Failures while connecting or searching give null, the same result as a bad scheme or
	  // scope.
	  OcspHandlerLogger.log(LogHelper.getResource("EV_PARSING_LDAP_NAMING_EXCEPTION") + e);
	  return null;
	}

	return namingEnum;
  }

  private void printInformation(String scheme, String auth, String path, String query)
  {
	StringBuffer sb = new StringBuffer();
    sb.append("LDAP Server - Scheme: '");
    sb.append(scheme);
    sb.append("'\n");
    sb.append("              Auth: '");
    sb.append(auth);
    sb.append("'\n");
    sb.append("              Path: '");
    sb.append(path);
    sb.append("'\n");
    sb.append("              Query: '");
    sb.append(query);
    sb.append("'\n");
	OcspHandlerLogger.log(sb.toString());
  }
}
