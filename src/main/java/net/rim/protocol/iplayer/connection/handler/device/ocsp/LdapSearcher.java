package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.rim.protocol.iplayer.logging.IPLayerLogger;

import torbeto.mirrim.database.OcspLogger;

public class LdapSearcher
{
   /**
    * okey must contain "://", or the substring call throws. A missing "?" gives an empty query.
    * Returns null for a non-ldap scheme, a missing "/" after the host, a bad scope or a
    * NamingException. The filter always comes from strFilter.
    */
   public NamingEnumeration search2(String okey, String[] attrIdList, String strFilter)
   {
      int firstColon = okey.indexOf("://");
      int firstSlash = okey.indexOf("/", firstColon + 3);
      String scheme = new String(okey.substring(0, firstColon));
      if (scheme.toLowerCase().equals("ldap"))
      {
         if (firstSlash == -1)
         {
            return null;
         }
         String auth = new String(okey.substring(firstColon + 3, firstSlash));
         int firstQuestion = okey.indexOf("?", firstSlash);
         if (firstQuestion == -1)
         {
            // With no "?", query is empty, the tokenizer yields nothing, and both the attribute
            // list and the scope fall back to their defaults below.
            firstQuestion = okey.length();
         }
         String path = new String(okey.substring(firstSlash + 1, firstQuestion));
         String query = new String(okey.substring(firstQuestion));

         OcspLogger.logInfo(IPLayerLogger.getResource("EV_PARSING_QUERY") + okey);
         String[] tokens = new String[2];
         // Delimiters come back as tokens, and each "?" advances counter. Text after the first "?"
         // fills tokens[0] (attributes), text after the second fills tokens[1] (scope), and an
         // empty field stays null. A token after a third "?" is ignored.
         StringTokenizer st = new StringTokenizer(query, "?", true);
         int counter = -1;
         while (st.hasMoreTokens())
         {
            String token = st.nextToken();
            if (token.equals("?"))
            {
               counter++;
               continue;
            }
            if (counter < tokens.length)
            {
               tokens[counter] = new String(token);
            }
         }

         logLdapParameters(scheme, auth, path, query);
         Hashtable env = new Hashtable();
         env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
         // The query is kept out of the provider URL and applied through SearchControls instead;
         // the search uses an empty name, so it runs at path itself.
         env.put("java.naming.provider.url", scheme + "://" + auth + "/" + path);

         SearchControls searchProcess = new SearchControls();
         if (tokens[0] == null || tokens[0] == "")
         {
            OcspLogger.logInfo(IPLayerLogger.getResource("EV_USING_DEFAULT_ATTRIBUTES"));
            searchProcess.setReturningAttributes(attrIdList);
         }
         else
         {
            // Comma-separated names become the returned attributes; StringTokenizer skips empty
            // items, so "cn,,mail" gives exactly two entries and countTokens sizes the array
            // exactly.
            StringTokenizer stAttr = new StringTokenizer(tokens[0], ",");
            String[] userAttrs = new String[stAttr.countTokens()];
            int i = 0;
            while (stAttr.hasMoreTokens())
            {
               userAttrs[i++] = stAttr.nextToken();
            }
            searchProcess.setReturningAttributes(userAttrs);
         }

         if (tokens[1] == null || tokens[1] == "")
         {
            OcspLogger.logInfo(IPLayerLogger.getResource("EV_USING_DEFAULT_SCOPE"));
            // 2, 0 and 1 are the SearchControls values SUBTREE_SCOPE, OBJECT_SCOPE and
            // ONELEVEL_SCOPE; a missing scope means subtree, the same as "sub".
            searchProcess.setSearchScope(2);
         }
         else if (tokens[1].equalsIgnoreCase("sub"))
         {
            searchProcess.setSearchScope(2);
         }
         else if (tokens[1].equalsIgnoreCase("base"))
         {
            searchProcess.setSearchScope(0);
         }
         else if (tokens[1].equalsIgnoreCase("one"))
         {
            searchProcess.setSearchScope(1);
         }
         else
         {
            // Any other scope word, such as "children", ends the call here before any connection
            // is made.
            OcspLogger.logInfo(IPLayerLogger.getResource("EV_BAD_SCOPE_STATEMENT"));
            return null;
         }

         OcspLogger.logInfo(IPLayerLogger.getResource("EV_STARTING_LDAP_QUERY"));
         NamingEnumeration answer = null;
         try
         {
            // Connecting and searching share the try, so a refused connection or a rejected filter
            // is logged and answer stays null.
            DirContext dc = new InitialDirContext(env);
            answer = dc.search("", strFilter, searchProcess);
         }
         catch (NamingException e)
         {
            OcspLogger.logInfo(IPLayerLogger.getResource("EV_PARSING_LDAP_NAMING_EXCEPTION") + e);
         }

         return answer;
      }
      else
      {
         OcspLogger.logInfo(IPLayerLogger.getResource("EV_SCHEME_ERROR") + " '" + scheme + "' "
                  + IPLayerLogger.getResource("EV_NOT_HANDLED"));
         return null;
      }
   }

   /**
    * Writes the four parsed parts as one multi-line entry, each in single quotes so an empty part
    * still shows.
    */
   private void logLdapParameters(String scheme, String auth, String path, String query)
   {
      StringBuffer sb = new StringBuffer();
      sb.append("LDAP Server - Scheme: '").append(scheme).append("'\n");
      sb.append("              Auth: '").append(auth).append("'\n");
      sb.append("              Path: '").append(path).append("'\n");
      sb.append("              Query: '").append(query).append("'\n");
      OcspLogger.logInfo(sb.toString());
   }
}
