/*
 * Wraps one LDAPSearchEngine search as a PrivilegedAction, so the search can be run through
 * Subject.doAs or AccessController.doPrivileged.
 */
package net.rim.shared.service.authorization;

import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import javax.naming.AuthenticationException;

public class LDAPSearch implements PrivilegedAction
{
    /**
     * Presence filter used when the constructor is given null.
     */
    private String filter = "ObjectClass=*";
    
    public LDAPSearch( String pFilter )
    {
        if( pFilter != null )
        {
            filter = pFilter;
        }
    }

    @Override
    public List run()
    {
        // The list is null when the engine cannot create a context or both search tries fail.
        List list = searchLdap();
        return list;
    }
    
    private List searchLdap()
    {
        List list = null;

        try 
        {
            list = LDAPSearchEngine.getInstance().search( filter );
        }
        catch ( AuthenticationException e ) 
        {
            // a single null entry signals an authentication failure
            list = new ArrayList();
            list.add( null );
        }
        
        return list;
    }
}
