/*
 * Declares the storage operations an authorization datastore offers for principals, roles,
 * services and URL patterns. An implementation is set up with configure and released with close.
 * Every data method takes an opaque connection object whose type the implementation decides. The
 * find methods return single objects and declare no checked exception, while the list, add and
 * delete methods may throw SQLException.
 */
package net.rim.shared.service.authorization;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Base interface for all implementations of AuthorizationDatastore.
 * 
 * 
 *
 */
public interface AuthorizationDatastoreBase
{
    // lifecycle
    public void configure       (Properties props);
    /**
     * Ends the lifecycle that configure begins.
     */
    public void close           ();
    
    // auth and cache related methods        
    public MDSPrincipal findPrincipal           (Object connection, String name);    
    public MDSRole findRole                     (Object connection, String name);   
    /**
     * URL patterns are looked up by numeric id, while roles, services and principals are looked up
     * by name.
     */
    public MDSUrlPattern findUrlPattern         (Object connection, int patternId);    
    public MDSService findService               (Object connection, String name);    
    public List listPrincipals                  (Object connection, boolean enabled) throws SQLException;    
    public void deletePrincipal                 (Object connection, String name) throws SQLException;
    
    // other methods    
    public void addRole                         (Object connection, MDSRole role) throws SQLException;
    /**
     * Role removal comes in two forms: by object here, and by name in deleteRoleNamed.
     */
    public void deleteRole                      (Object connection, MDSRole role) throws SQLException;    
    public List listRoles                       (Object connection) throws SQLException;
    public void addUrlPatternRole               (Object connection, MDSUrlPattern pattern, MDSUrlPatternRole role) throws SQLException;
    public void deleteUrlPattern                (Object connection, int patternId) throws SQLException;     
    public void deleteService                   (Object connection, String name) throws SQLException;
    public void addPrincipal                    (Object connection, MDSPrincipal principal) throws SQLException;
    public List listServices                    (Object connection, boolean patterns, boolean enabled) throws SQLException;
    /**
     * Overload of the name-based deletePrincipal above that takes the principal object itself.
     */
    public void deletePrincipal                 (Object connection, MDSPrincipal principal) throws SQLException;
    public void deleteRoleNamed                 (Object connection, String name) throws SQLException;             
    public void addUrlPattern                   (Object connection, String service, String name, boolean enabled) throws SQLException;          
    public void addService                      (Object connection, String name, String desc) throws SQLException;        
    public void clearRolePatterns               (Object connection, String name) throws SQLException;    
    public List listPrincipalRoles              (Object connection, String pr_name, String role_name) throws SQLException;
}
