package net.rim.shared.service.authorization;

import java.net.URL;
import java.util.List;

import net.rim.shared.service.ManagedService;
import net.rim.shared.service.ServiceException2;

/**
 *  This interface is provided to allow for the authentication of users in
 * MDS.
 * 
 *  Authentication must be separated from a specific mechanism used for it.
 * The mechanism selected at run-time during initialization.
 * 
 */
public interface AuthorizationService extends ManagedService {    
    
    public static final String serviceName = "AUTHORIZATION";  
    /**
     * MDSRole.PUSH_INITIATOR is defined from this constant, so the two always hold the same value.
     */
    public static final String PUSH_INITIATOR_NAME = "push_initiator";
    
    // flags (permissions)   
    public static final int FLAG_NONE     = 0;
    /**
     * Each flag is a single bit, so flags combine with '|' and are tested with '&'. For example,
     * FLAG_READ | FLAG_WRITE | FLAG_EXECUTE is 7, and FLAG_ADMIN | FLAG_AUDIT is 48. Bit value 8
     * is not assigned here.
     */
    public static final int FLAG_READ     = 1;
    public static final int FLAG_WRITE    = 2;
    public static final int FLAG_EXECUTE  = 4;
    public static final int FLAG_ADMIN    = 16;
    public static final int FLAG_AUDIT    = 32;
    public static final int FLAG_SYNC     = 64;
    
    public boolean isLdapEnabled();
    public boolean isKerberosEnabled();
    /**
     * The cache has no boolean setter in this interface; setCacheTimeout is its only setting here.
     */
    public boolean isCacheEnabled();
    
    public void setLdapEnabled( boolean enable );
    public void setKerberosEnabled( boolean enable );
    /**
     * The timeout is given in minutes, as the parameter name states.
     */
    public void setCacheTimeout( long outInMinutes );
    
    /**
     * Returns true in case of successful authentication
     * 
     * @param userName name of user
     * @param password password of user, as entered
     * @return whether the given credentials are valid or not
     */
    public boolean authenticateUser( String userName, String password ) throws ServiceException2;

    /**
     * Authenticates with provided username and password and if this succeeds then
     * checks whether this user is allowed or denied access to specified url
     * 
     * @param userName name of user
     * @param password password of user, as entered
     * @param target url that is checked for user's permissions
     * @return true if authentication information is valid and user is allowed to access the url
     */
    public boolean loginWithPassword( String userName, String password, String target ) throws ServiceException2;

    /**
     * Checks whether specified user is allowed or denied access to specified url
     *
     * @param userName name of user
     * @param target url that is checked for user's permissions
     * @return true if user is allowed access to url
     */
    public boolean checkPermission( String userName, String target, String authType ) throws ServiceException2;
                                                               
    /**
     * Takes the same three arguments as checkPermission.
     */
    public boolean checkUrlAccess(String userName, String target, String authType) throws ServiceException2;
    
    /**
     * Checks whether specified user is in the given role or not
     * 
     * @param userName name of user
     * @param roleName the role to check
     * @return true if user is in the given role
     */
    public boolean isPrincipalInRole(String userName, String roleName);  


    public List listPrincipals( boolean getRoles ) throws ServiceException2;
    public void importPrincipals( List entries ) throws ServiceException2;
    
    public void addRole( MDSRole role ) throws ServiceException2;
    public MDSRole getRoleByName( String name ) throws ServiceException2;
    public void removeRole( MDSRole role ) throws ServiceException2;
    public MDSUrlPattern getUrlPatternById( int id ) throws ServiceException2;
    public List getServices() throws ServiceException2;
    public void assignRolePatterns( MDSRole role, List addPrincipals, List delPrincipals, List usrPatterns ) throws ServiceException2;
    public void assignRolePrincipals( MDSRole role, List addPatterns, List delPatterns ) throws ServiceException2;
    
    public void addPrincipal( MDSPrincipal principal ) throws ServiceException2;
    public List listRoles( boolean getPatterns, boolean getPrincipals ) throws ServiceException2;
    public MDSPrincipal getPrincipalByName( String name ) throws ServiceException2;
    public void removePrincipal( MDSPrincipal principal ) throws ServiceException2;
    public void deleteServices( List usrPatterns ) throws ServiceException2;
    public void syncPrincipals( List principals, List patterns, List exceptions, boolean fullSync ) throws ServiceException2;
    
    /**
     * Returns the contents for the given file name and URL
     *
     * @param filename The file name
     * @param url The URL
     * @return the contents
     */
    public byte[] fetchRemoteBytes( String filename, URL url );

    public Object lookupAttribute( String userName, String attributeName );
    
    public boolean isDebugMode();
    
    public int getRetryCount();

    public RSAAuthenticationParams getRsaParams();

}
