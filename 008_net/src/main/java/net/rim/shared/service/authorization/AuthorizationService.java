package net.rim.shared.service.authorization;

import java.util.List;

import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.Service2;

/**
 * OPTION_* values are bit flags combined into the ACL mask. AuthorizationServiceImpl.setAclMask
 * reads only FIRST, SECOND, FOURTH and FIFTH. For example, mask 0x22 (34) enables authorization
 * and push authorization, and leaves device storage and the FOURTH option off.
 */
public interface AuthorizationService extends Service2
{
    /**
     * Returned by AuthorizationServiceImpl.getName.
     */
    public String SERVICE_NAME = "AUTHORIZATION"; 

    /**
     * AuthorizationServiceImpl.addPrincipal grants this role to every principal created as
     * enabled, with assigned-by-default false. Disabled principals do not get it.
     */
    public String PUSH_INITIATOR = "push_initiator";

    // Options that can enabled/disabled  in the ACL Mask (determines which
    // options are enabled or disabled)
    /** No Options Enabled */
    public final int OPTION_NONE = 0x00;
    /** Device Storage */
    public final int OPTION_FIRST = 0x01;
    /** Authorization */
    public final int OPTION_SECOND = 0x02;

    /**
     * AuthorizationServiceImpl.setAclMask does not read this bit, so a mask of only 0x04 leaves
     * every option off.
     */
    public final int OPTION_THIRD = 0x04;

    /**
     * Value 0x10; no constant uses 0x08. setAclMask maps this bit to optionEnabled; for example,
     * mask 0x12 (18) turns on authorization and this option.
     */
    public final int OPTION_FOURTH = 0x10;
    /** Push Authorization */
    public final int OPTION_FIFTH = 0x20;

    /**
     * setAclMask does not read this bit.
     */
    public final int OPTION_SIXTH = 0x40;
    
    /** 
     * Determine whether the Authentication service is active (ie. authorization 
     * or push authorization is enabled.
     * @return boolean indicating whether authorization is enabled or not.
     */
    public boolean isAuthorizationActive();
    
    /**
     * Determine whether whitelist authorization is enabled.
     * @return boolean indicating whether authorization is enabled or not.
     */
    public boolean isAuthorizationEnabled();

    /**
     * Determine whether push authorization is installed (push addresses are authorized
     * based on an acl).
     * @return boolean indicating whether it is installed or not.
     */
    public boolean isPushAuthorizationEnabled();
    
    /**
     * Set the state of whitelist authorization.
     * @param enabled boolean indicating authorization status.
     */
    public void setAuthorizationEnabled(boolean enabled);
    
    /**
     * Set the state of push authorization.
     * @param enabled boolean indicating push authorization status.
     */
    public void setPushAuthorizationEnabled(boolean enabled);
    
    /**
     * @param newMask the new ACL mask value
     */
    public void setAclMask(long newMask);
    
    /**
     * Check if a push address is authorized.
     * @param deviceId The device serviceBook owner
     * @param url The address to check
     * @return true if allowed
     */
    public boolean isPushAuthorized(String deviceId, String url)
        throws PushServiceException;
    
    /**
     * Check if a URL is authorized for a given user and service.
     * @param deviceId The device serviceBook owner
     * @param url The URL to check
     * @return true if allowed
     */
    public boolean isAuthorized(String deviceId, String service,
                                String url) throws PushServiceException;
    
    /**
     * Check if a device property is authorized for a given user and service.
     * @param deviceId The device serviceBook owner
     * @param property The device property to check
     * @return true if allowed
     */
    public boolean isDeviceAuthorized(String deviceId, String property) 
        throws PushServiceException;

    /**
     * Returns a List of Role objects
     * 
     * @param includePrincipalCounts determines whether or not the 
     *        user count for each role is included in the
     *        resultset.
     * @exception PushServiceException if the db query could not
     *            be processed.
     */
    public List listRoles(boolean includePrincipalCounts)
            throws PushServiceException;
    
    /**
     * Deletes roles from the authorization database.
     * @param roleNames The roleIDs (role names) of the roles to be deleted.
     */
    public void removeRoles(List roleNames) throws PushServiceException;

    /**
     * Adds a single role to the authorization db.
     * 
     * @param role the role to add
     * @throws PushServiceException if the role could not be added.
     */
    public void addRole( MDSRole role) throws PushServiceException;
    
    /**
     * Returns the MDSRole with the given roleName
     * @param roleName the role's name to fetch
     * @return the MDSRole found or null
     */
    public MDSRole getRole( String roleName ) throws PushServiceException;

    /**
     * Updates an individual role in the authorization db.
     * 
     * @param role the MDSRole to modify
     * @exception if there is a problem with the DB 
     */ 
    public void removeRole( MDSRole role) throws PushServiceException;

    /**
     * Returns a MDSUrlPattern for the given ID
     * 
     * @param patternId the pattern ID to fetch
     * @return the found MDSUrlPattern or null
     * @exception PushServiceException if there is a problem accessing the DB 
     */
    public MDSUrlPattern getUrlPattern(int patternId)
        throws PushServiceException;
    
    /**
     * List all MDSUrlPatterns available
     * 
     * @return a list of MDSUrlPatterns (including their role associations)
     * @exception PushServiceException if there is a problem accessing the DB
     */
    public List listUrlPatterns() throws PushServiceException;
    
    /**
     * Adds a URL Pattern to a role.
     * 
     * @param roleName the role to add this to
     * @param patterns the pattern (s) to add along with their bindings
     * @param patternRoles the roles to add the pattern to, ignored if an
     *        update (null works anyways)
     * @param removePatternIds the pattern IDs to remove from a role.
     * @exception PushServiceException if there is a problem with the db 
     */
    public void updateRolePatterns(MDSRole role, 
                                   List patterns, 
                                   List patternRoles,
                                   List removePatternIds)
        throws PushServiceException;
    
    /**
     * Replaces a mapping of a URL Pattern to a role.
     * 
     * @param role the role to add this to 
     * @param patterns the pattern(s) to add
     * @param patternRoles the pattern roles to add (1 to 1 with patterns)
     * @exception PushServiceException if there is a problem with the db 
     */
    public void replaceRolePatterns(MDSRole role, 
                                   List patterns, 
                                   List patternRoles)
        throws PushServiceException;

    /**
     * Adds a single User to the db.
     * 
     * @param principal the user to add
     * @throws PushServiceException if the user could not be added
     */
    public void addPrincipal( MDSPrincipal principal ) 
        throws PushServiceException;
    
    
    /**
     * Returns a list of Principal objects
     * 
     * @param onlyGetEnabledAccounts only those accounts who are enabled
     * @param includePrincipalCounts determines whether or not the role 
     *        default assignment is incuded in the resultset.
     * @exception PushServiceException if the db query could not
     *            be processed.
     */
    public List listPrincipals( boolean onlyGetEnabledAccounts, 
                                boolean includeRoleCounts )
        throws PushServiceException;
    
    /**
     * Fetches a single principal from the DB
     * @param userId the user to fetch from the database
     * @return the principal objct
     * @exception PushServiceException if there is a problem accessing the db
     */
    public MDSPrincipal getPrincipal( String userId )
        throws PushServiceException;

    /**
     * Deletes a single User from the authorization db.
     * 
     * @param principal the principal to modify
     */ 
    public void removePrincipal( MDSPrincipal principal) 
        throws PushServiceException;

    /**
     * Deletes Users from the authorization db.
     * 
     * @param userIds The userIDs (user names) of the users to be deleted.
     */
    public void removePrincipals(List userIds) 
        throws PushServiceException;
    
    /**
     * Enables the set of MDSPrincipals provided to the roles enumerated
     * and disables them from those provided.
     * 
     * @param users a List of MDSPrincipals to modify
     * @param roles a List of roleIDs to enable the user to
     * @param unassociateRoles a List of roleIDs to remove the user from
     * @param isAssignedByDefault indicates whether the 'assign by default'
     *        flag shoould be set.
     * @exception if there is a db problem 
     */
    public void setPrincipalAccess(List users, 
                                    List roles,
                                    List unassociateRoles,
                                    boolean isAssignedByDefault) 
        throws PushServiceException;
}
