package net.rim.shared.service.authorization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Encapsulates searching Active Directory structures on an LDAP server.
 * 
 * The context for performing the search is set up upon the first search
 * invocation, and the context is held for all future search invocations.
 * If a search fails, the context is closed and the search is tried once
 * more with a new context. If that search also fails, null is returned.
 * 
 * When the context (for any reason) needs be closed, close() must be 
 * invoked by the client to close the context.
 * 
 *
 */
public class LDAPSearchEngine
{    
    /**
     * Static state shared through the singleton. configure changes the settings, but an open
     * context keeps its old URL until close(), because init only builds a context when none
     * exists.
     */
    private static String serverUrl;
    private static SearchControls searchControls;
    private static String searchBase;
    private static LdapContext context = null;
    private static String binaryAttributes = null;
    
    /**
     * Passed as a string, as the JNDI LDAP connect-timeout property expects.
     */
    private static final int CONNECT_TIMEOUT_MS = 2000; // default timeout for connect, in ms
    private static final String SASL_MECHANISM = "GSSAPI";
    private static final String SASL_QOP = "auth-int";
    private static final String REFERRAL_MODE = "follow";
    private static final String LDAP_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    private static LDAPSearchEngine INSTANCE = new LDAPSearchEngine();
    
    
    private LDAPSearchEngine()
    {
    }

    public static LDAPSearchEngine getInstance() 
    {
        return INSTANCE;
    }

    /**
     * flags goes straight to setSearchScope, so it must be a SearchControls scope constant. With
     * results null, all attributes are returned.
     */
    public synchronized void configure( String url, String[] results, String binaryAtts, String base, int flags )
    {
        serverUrl = url;
        searchBase = base;
        binaryAttributes=binaryAtts;
        
        searchControls = new SearchControls();
        searchControls.setSearchScope( flags );
        if( results != null )
        {
            searchControls.setReturningAttributes( results );
        }
    }
    
    /**
     * Does nothing while a context exists. AuthenticationException is rethrown; other
     * NamingExceptions are logged and leave context null, which search treats as a reason to
     * return null.
     */
    public synchronized void init() throws AuthenticationException
    {
        if( context == null )
        {
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put( Context.INITIAL_CONTEXT_FACTORY, LDAP_CTX_FACTORY );
            // GSSAPI takes credentials from the calling Subject, which is why no principal or
            // password is set in env.
            env.put( Context.SECURITY_AUTHENTICATION, SASL_MECHANISM );
            // auth-int asks SASL for integrity protection as well as authentication.
            env.put( "javax.security.sasl.qop", SASL_QOP );
            env.put( Context.PROVIDER_URL, serverUrl );
            
            // Adds the specified set of attributes to the list of attributes
            if (binaryAttributes!=null) 
            {
                // Names the attributes that JNDI should return as byte[] rather than String.
                env.put( "java.naming.ldap.attributes.binary", binaryAttributes );
            }
            
            // Referrals are followed automatically instead of raising ReferralException.
            env.put( Context.REFERRAL, REFERRAL_MODE );
            env.put( "com.sun.jndi.ldap.connect.timeout", Integer.toString( CONNECT_TIMEOUT_MS ) );    
            
            try
            {
                context = new InitialLdapContext( env, null );
                SharedLogger.log( LogService.LEVEL_TRACE, "LDAP context created" );
            }
            catch (AuthenticationException e)
            {
                SharedLogger.log( LogService.LEVEL_DEBUG, "Error when creating LDAP context, will re-establish login; Exception=" + e.toString() );
                throw e;
            }
            catch (NamingException e)
            {
                SharedLogger.log( LogService.LEVEL_WARN, "Error when creating LDAP context; Exception=" + e.toString() );
            }
        }
    }        

    public synchronized List<SearchResult> search(String filter) throws AuthenticationException
    {
        List<SearchResult> results = null;        
        // A failed search closes the context and retries once with a new one. A dropped connection
        // therefore costs one failed try and one reconnect.
        final int MAX_QUERY_TRIES = 2;

        for( int i = 1; i <= MAX_QUERY_TRIES; i++ )
        {
            // make sure the LDAP context has been setup
            if( context == null )
            {
                try 
                {
                    // AuthenticationException propagates without a retry.
                    init();
                }
                catch( AuthenticationException e )
                {
                    throw e;
                }
            }
            // init failed with a non-authentication error, so there is no retry.
            if( context == null )
            {
                return null;
            }
            
            try 
            {
                // A fresh list on each try keeps partial results from a failed try out of the
                // result.
                results = new ArrayList<SearchResult>();
                NamingEnumeration enumer = context.search( searchBase, filter, searchControls );
        
                while( (enumer != null) && enumer.hasMoreElements() ) 
                {
                    SearchResult s_result = (SearchResult)enumer.next();
                    results.add( s_result );
                }
                // An empty list means the search ran and matched nothing, which callers can tell
                // apart from null.
                break; // does not retry, if no exception was caught
            }
            catch ( NamingException e )
            {
                results = null;

                if( i == MAX_QUERY_TRIES ) // maximum number of query retries exceeded
                {
                    SharedLogger.log( LogService.LEVEL_DEBUG, "Error when searching LDAP database, will re-establish login; Exception=" + e.toString() );
                }
                else 
                {
                    SharedLogger.log( LogService.LEVEL_DEBUG, "Error when searching LDAP database, will get new context; Exception=" + e.toString() );
                }
                // Closing clears context so the next try calls init again. After the last try the
                // engine stays closed, and the next search reconnects.
                close();// closes LdapContext
            }
        }

        return results;
    }   
    
    /**
     * Check if LDAP context has been established or not. Note that just
     * because the context has been established does not necessarily mean
     * the context is healthy. A lazy check is performed here. Only if a
     * search call is unsuccessful will any more detailed check be performed.
     *
     * @return whether the context has been established or not
     */
    public boolean isInitialized() {
        return (context != null);
    }
    
    public synchronized void close()
    {
        try 
        {
            // close the LDAP context
            if( context != null )
            {
                context.close();
            }
        }
        catch( Exception e )
        {
            SharedLogger.log( LogService.LEVEL_DEBUG, "Error when closing LDAP context; Exception=" + e.toString() );
        }
        
        // Cleared even if close() threw, so the next init always builds a new context.
        context = null;
        SharedLogger.log( LogService.LEVEL_TRACE, "LDAP context closed" );
    }
}
