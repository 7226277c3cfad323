package net.rim.ippp.frame;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.ocsp.status.log.OcspLogger;

public class LdapLookup {
    
    public LdapLookup() {
    }

  
    public NamingEnumeration search2(String ldapServer,String[] attributes, String filter ) {
        Hashtable env;

        // The scheme is the text before "://". The authority runs up to the first "/" after that
        // marker.
        int schemeTerm = ldapServer.indexOf("://");
        int authTerm   = ldapServer.indexOf("/", schemeTerm + 3);

        String scheme = new String(ldapServer.substring(0, schemeTerm));
        // The scheme is compared case-insensitively. The rebuilt provider URL keeps the scheme's
        // original case.
        if (scheme.toLowerCase().equals("ldap")) {
            if (authTerm == -1) {
                return null;
            }
            String auth   = new String(ldapServer.substring(schemeTerm + 3, authTerm));
            // The path ends at the first "?" after the authority, or at the end of the string when
            // there is no query.
            int pathTerm  = ldapServer.indexOf("?", authTerm);
            if (pathTerm == -1) {
                pathTerm = ldapServer.length();
            }
            String path   = new String(ldapServer.substring(authTerm + 1, pathTerm));
            // The instructions keep their leading "?". The tokenizer below relies on it to move i
            // from -1 to 0 before the first field.
            String instructions = new String(ldapServer.substring(pathTerm));

            OcspLogger.log(LogHelper.getResource("EV_PARSING_QUERY") + ldapServer);

            String query[] = new String[2];
            // The delimiters are returned as tokens, so each "?" moves to the next field. For
            // "?cn,mail?one" the fields are query[0]="cn,mail" and query[1]="one". For "??sub",
            // query[0] stays null. A token after a third "?" is ignored.
            StringTokenizer st = new StringTokenizer(instructions, "?", true);
            int i = -1;
            String tok;
            while (st.hasMoreTokens()) {
                tok = st.nextToken();
                if (tok.equals("?")) {
                    i++;
                } else if (i < query.length) {
                    query[i] = new String(tok);
                }
            }

            logQuery(scheme, auth, path, instructions);

            // Build the table with the parameters we gleaned
            env = new Hashtable();
            // Names the JDK's LDAP context factory. The provider URL drops the query part, so the
            // empty search name at the search call means the URL path itself.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, scheme + "://" + auth + "/" + path);


            // Build the list of attributes that to return result for, if that optional
            // parameter exists.

            SearchControls cons = new SearchControls();


            // A comma-separated list such as "cn,mail" becomes the array {"cn", "mail"}. Without
            // one, the caller's attributes array is passed through as given.
            if (query[0] != null && query[0] != "") {
                StringTokenizer requestedAttributes = new StringTokenizer(query[0], ",");
                String attrs[] = new String[requestedAttributes.countTokens()];
                int j = 0;
                while (requestedAttributes.hasMoreTokens()) {
                    attrs[j++] = requestedAttributes.nextToken();
                }
                cons.setReturningAttributes(attrs);
            } else {
                OcspLogger.log( LogHelper.getResource("EV_USING_DEFAULT_ATTRIBUTES"));
                cons.setReturningAttributes(attributes);
            }



            // Scope names are case-insensitive. An unrecognized name returns null before any
            // connection is opened.
            if (query[1] != null && query[1] != "") {
                if (query[1].equalsIgnoreCase("sub")) {
                    cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
                } else if (query[1].equalsIgnoreCase("base")) {
                    cons.setSearchScope(SearchControls.OBJECT_SCOPE);
                } else if (query[1].equalsIgnoreCase("one")) {
                    cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                } else {
                    OcspLogger.log(LogHelper.getResource("EV_BAD_SCOPE_STATEMENT"));
                    return null;
                }
            } else {
                OcspLogger.log(LogHelper.getResource("EV_USING_DEFAULT_SCOPE"));
                cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
            }

            OcspLogger.log(LogHelper.getResource("EV_STARTING_LDAP_QUERY"));
            try {
                // A new context is created on each call. Connection and search errors both land in
                // the catch and end in null.
                DirContext ctx = new InitialDirContext(env);
                return ctx.search("", filter, cons);
            } catch (NamingException e) {
                OcspLogger.log( LogHelper.getResource("EV_PARSING_LDAP_NAMING_EXCEPTION") + e);
            }
        } else {
            OcspLogger.log(LogHelper.getResource("EV_SCHEME_ERROR") + " '" + scheme + "' " + LogHelper.getResource("EV_NOT_HANDLED"));
        }
        return null;
    }

    /**
     * Logs the four URL pieces, each quoted on its own line.
     */
    private void logQuery(String scheme, String auth, String path, String instructions) {
        StringBuffer dbg= new StringBuffer();
        dbg.append("LDAP Server - Scheme: '")
            .append(scheme)
            .append("'\n");
        dbg.append("              Auth: '")
            .append(auth)
            .append("'\n");
        dbg.append("              Path: '")
            .append(path)
            .append("'\n");
        dbg.append("              Query: '")
            .append(instructions)
            .append("'\n");
        OcspLogger.log(dbg.toString());
    }
    
}
