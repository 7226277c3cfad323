package net.rim.shared.service.authorization;

import java.util.List;

import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
 * This interface defines methods used for interacting with an Authorization service.
 */

public interface AuthorizationService extends Service {

  // Service name.
  //
  public static final String serviceName = "AUTHORIZATION";

  // Default role for push initiators.
  //
  public static final String DefaultPIRole = "push_initiator";

  // ************ Access Control flags ******************************//

  // Disabled access control
  //
  public static final int aclDisabled = 0x00;

  // Authentication required for pull traffic
  //
  public static final int aclPullAuthentication = 0x01;

  // Authorization/URL control for pull traffic
  //
  public static final int aclPullAuthorization = 0x02;

  // Encryption required for pull traffic
  //
  public static final int aclPullEncryption = 0x04;

  // Authentication required for push traffic
  //
  public static final int aclPushAuthentication = 0x10;

  // Authorization/URL control for push traffic
  //
  public static final int aclPushAuthorization = 0x20;

  // Encryption required for push traffic
  //
  public static final int aclPushEncryption = 0x40;

  /**
   * State query for Authorization support.
   *
   * @return true if Authorization   services are in use
   */
  public boolean getIsAuthorizationEnabled( );
  /**
   * State query for pull Authorization support. See setIsPullAuthorizationEnabled for further information.
   *
   * @return true if pull Authorization   services are in use
   */
  public boolean getIsPullAuthorizationEnabled( );
  /**
   * State query for push Authorization support. See setIsPushAuthorizationEnabled for further information.
   *
   * @return true if push Authorization   services are in use
   */
  public boolean getIsPushAuthorizationEnabled( );
  /**
   * State modifier for pull Authorization support.
   *
   * @param isPullAuthorizationEnabled true to enable Authorization for pull traffic
   */
  public void setIsPullAuthorizationEnabled( boolean isPullAuthorizationEnabled );

  /**
   * State modifier for push Authorization support.
   *
   * @param   isPushAuthorizationEnabled true to enable Authorization for push traffic
   */
  public void setIsPushAuthorizationEnabled( boolean isPushAuthorizationEnabled );

  /**
   * Method which checks if the session associated with principalName is authorized
   * to access (push/send-to) url.
   *
   * @param   principalName the principal name associated with the connection
   * @param   url           url or destination IP address/port specifier to check
   * @return  true if principalName is authorized to send data to the url
   * @throws  ServiceException
   */
  public boolean authorizePush( String principalName, String url ) throws ServiceException;

  /**
   * Method which checks if the session associated with principalName is authorized
   * to access (pull/retrieve-from) url.
   *
   * @param   principalName  the principal name associated with the connection
   * @param   captureAddress url or source IP address/port specifier to check
   * @param   type Pull connection type
   * @return  true if principalName is authorized to access the url
   */
  public boolean authorizePull( String principalName, String captureAddress, String type ) throws ServiceException;

  /**
   * Method which checks if the destination address is allowed for
   * the credentialId.
   *
   * @param   credentialId         session/Credential ID of the pull data
   * @param   parsedURL            the destination to check
   * @return  true if access for  data is authorized
   */
  public boolean allowTraffic( final String credentialId, final String parsedURL ) throws ServiceException;

  /**
   * Gets all roles from the database.
   *
   * @param   includeDisabled if true, disabled roles along with enabled roles are returned.
   * @return  a list of all roles in the database
   */
  public List getRoles( boolean includeDisabled ) throws ServiceException;

  /**
   * Deletes a list of roles from the database.
   *
   * @param   roleNames a list of names of roles to delete from the database.
   */
  public void deleteRoles( List roleNames ) throws ServiceException;

  /**
   * Adds a new Role to the database.
   *
   * @param   role contains information to add to the database about the new role.
   */
  public void addRole( MDSRole role ) throws ServiceException;

  /**
   * Gets a Role from the database.
   *
   * @param    roleName to retrieve from the database
   * @return   a role object
   */
  public MDSRole getRole( String roleName ) throws ServiceException;

  /**
   * Updates an existing Role in the database.
   *
   * @param   role contains information to update in the database about the role.
   */
  public void updateRole( MDSRole role ) throws ServiceException;

  /**
   * Gets a url pattern from the database.
   *
   * @param   id to retrieve from the database
   * @return  a pattern specifier.
   */
  public MDSUrlPattern getUrlPattern( int id ) throws ServiceException;

  /**
   * Gets all services from the database.
   *
   * @return   a list of services.
   */
  public List getServices( ) throws ServiceException;

  /**
   * Updates a set of patterns for a particular Role.
   *
   * @param   mdsrole the role whose patterns are updated.
   * @param   patternsToAdd the patterns to associate with the role
   * @param   patternsToRemove the patterns to remove from relation to the role.
   * @param   patternsToUpdate the patterns to update in relation to the role.
   */
  public void updateRolePatterns( MDSRole mdsrole, List patternsToAdd, List patternsToRemove, List patternsToUpdate ) throws ServiceException;

  /**
   * Replaces a set of patterns for a particular role.
   *
   * @param   role the role whose patterns are replaced.
   * @param   patterns the patterns to associate with the role
   * @param   policies the policies to associate with patterns to the role
   */
  public void replaceRolePatterns( MDSRole role, List patterns, List policies ) throws ServiceException;

  /**
   * Adds a new Principal to the database.
   *
   * @param   principal contains information to add to the database about the new principal.
   */
  public void addPrincipal( MDSPrincipal principal ) throws ServiceException;

  /**
   * Gets all principals in the database.
   *
   * @param   withRoles if true, roles of the principals are included.
   * @param   includeDisabled if true, disabled principals along with enabled ones
   *          are returned.
   * @return  a list of all principals in the database
   */
  public List getPrincipals( boolean withRoles, boolean includeDisabled ) throws ServiceException;

  /**
   * Gets a principal from the database.
   *
   * @param   principalName of the principal to fetch from the database
   * @return  a principal object
   */
  public MDSPrincipal getPrincipal( String principalName ) throws ServiceException;

  /**
   * Updates an existing Principal in the database.
   *
   * @param   principal contains the updated information to update in the database.
   */
  public void updatePrincipal( MDSPrincipal principal ) throws ServiceException;

  /**
   * Deletes a list of principals from the database.
   *
   * @param   principalNames a list of names of principals to delete from the database.
   */
  public void deletePrincipals( List principalNames ) throws ServiceException;

  /**
   * Updates the set of roles of principals.
   *
   * @param   principalName principal names to associate roles with.
   * @param   rolesToAdd the roles to associate with the principal.
   * @param   rolesToRemove the roles to de-associate from the principal.
   * @param   enabled the enabled state of the principal-role relation.
   */
  public void updatePrincipalRoles( List principalName, List rolesToAdd, List rolesToRemove, boolean enabled ) throws ServiceException;
}
