/*
 * Declares the storage operations behind authorization: init with properties, shutdown, and get,
 * add, update and delete calls for principals, roles, URL patterns, services and the links between
 * them. Every data call takes an untyped handle object as its first argument. Each method may
 * throw any Exception.
 */
package net.rim.shared.service.authorization;

import java.util.List;
import java.util.Properties;

public interface AuthorizationRemoteService {

  // SERVICE METHODS.

  /**
   * Initializes this service.
   *
   * @param   props contain properties for use by the service.
   */
  public void init( Properties props ) throws Exception;

  /**
   * Shuts down this service.
   */
  public void shutdown( ) throws Exception;

  /**
   * Single lookups go by name, except URL patterns, which are keyed by an integer id.
   */
  public MDSPrincipal getPrincipal( Object handle, String name ) throws Exception;
  public MDSRole getRole( Object handle, String name ) throws Exception;
  public MDSUrlPattern getUrlPattern( Object handle, int id ) throws Exception;
  public MDSService getService( Object handle, String name ) throws Exception;

  public List getRoles( Object handle, boolean includeDisabled ) throws Exception;

  public void deleteRole( Object handle, String role ) throws Exception;
  public void addRole( Object handle, MDSRole role ) throws Exception;
  public void updateRole( Object handle, MDSRole role ) throws Exception;

  public List getServices( Object handle ) throws Exception;

  /**
   * The MDSUrlPatternRole argument carries the role name and an access policy, such as
   * POLICY_ALLOW or POLICY_DENY, for this pattern.
   */
  public void addUrlPatternRole( Object handle, MDSUrlPattern pattern, MDSUrlPatternRole prole ) throws Exception;

  public void deleteUrlPattern( Object handle, int id ) throws Exception;
  public void deleteRolePatterns( Object handle, String role ) throws Exception;

  public void addPrincipal( Object handle, MDSPrincipal principal ) throws Exception;

  public List getPrincipals( Object handle, boolean withRoles, boolean includeDisabled ) throws Exception;

  public void updatePrincipal( Object handle, MDSPrincipal principal ) throws Exception;
  public void deletePrincipal( Object handle, String principal ) throws Exception;

  /**
   * Unlike addPrincipalRole, this form carries an enabled flag for the principal-role relation.
   */
  public void setPrincipalRole( Object handle, String principalName, String roleName, boolean enabled ) throws Exception;
  public void addPrincipalRole( Object handle, String principal, String role ) throws Exception;
  public void deletePrincipalRoles( Object handle, String principal ) throws Exception;

  public List getPrincipalRoles( Object handle, String principal, String role) throws Exception;
}
