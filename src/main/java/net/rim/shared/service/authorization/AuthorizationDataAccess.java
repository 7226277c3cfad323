package net.rim.shared.service.authorization;

import java.util.List;
import java.util.Properties;

/**
 * Interface for accessing the authorization database tables (selects, inserts, updates and deletes).
 */
public interface AuthorizationDataAccess
{
  /** Initialisation method called to initialise the object. */
  public abstract void init (Properties props) throws Exception;

  /** Close all resources owned. */
  public abstract void close() throws Exception;


  /** Gets a principal. */
  public abstract MDSPrincipal getPrincipal (Object conn, String principalName) throws Exception;

  /** Gets a role without patterns. */
  public abstract MDSRole getRole (Object conn, String roleName) throws Exception;

  /** Gets a URL pattern by id. */
  public abstract MDSUrlPattern getUrlPattern (Object conn, int moid) throws Exception;

  /** Gets a service without patterns. */
  public abstract MDSService getService (Object conn, String serviceName) throws Exception;


  /** getRoles gets all roles. */
  public abstract List getRoles (Object conn, boolean includePatterns) throws Exception;

  /** Deletes a role specified by the given name. */
  public abstract void deleteRole (Object conn, String roleName) throws Exception;

  /** Adds a role. */
  public abstract void addRole (Object conn, MDSRole role) throws Exception;

  /** Updates a role. */
  public abstract void updateRole (Object conn, MDSRole role) throws Exception;



  /** getServices, all services. */
  public abstract List getServices (Object conn) throws Exception;


  /** Updates pattern, role relation. */
  public abstract void updateUrlPatternRole (Object conn, MDSUrlPattern pattern, MDSUrlPatternRole relation) throws Exception;

  /** Deletes a pattern specified by the given ID. */
  public abstract void deleteUrlPattern (Object conn, int p_id) throws Exception;

  /** Deletes a service specified by the given name. */
  public abstract void deleteService(Object conn, String serviceName) throws Exception;


  /** Adds a user. */
  public abstract void addPrincipal (Object conn, MDSPrincipal user) throws Exception;


  /** getPrincipals gets all principals. */
  public abstract List getPrincipals (Object conn, boolean includeRoles, boolean includePatterns) throws Exception;

  /** Updates a user whose principal, password or description has changed. */
  public abstract void updatePrincipal (Object conn, MDSPrincipal user) throws Exception;

  /** deletePrincipal deletes a user or app authentication name. */
  public abstract void deletePrincipal (Object conn, String principalName) throws Exception;


  /** Sets a user role relation. */
  public abstract void setPrincipalRole (Object conn, String principalName, String roleName, boolean isDefaultRole) throws Exception;

  /** Removes a user role relation. */
  public abstract void removePrincipalRole (Object conn, String principalName, String roleName) throws Exception;

  /** Remove the patterns associated with a role. */
  public abstract void clearRolePatterns (Object conn, String roleName) throws Exception;

  /** getPrincipalRoles gets the roles of a principal. */
  public abstract List getPrincipalRoles (Object conn, String principalName, String defaultOnly) throws Exception;

}
