/*
 * Storage contract that the authorization service delegates to for principals, roles, URL
 * patterns, services and principal-to-service access entries. Every data method takes an opaque
 * session object as its first argument. In AuthorizationServiceImpl that object is a DbSession
 * taken from the JDBC service, and grouping writes into transactions is the caller's job.
 * AuthorizationServiceImpl calls initialize right after constructing the class by reflection, and
 * calls refresh when it reloads. Any method may throw any Exception, which the service wraps.
 */
package net.rim.shared.service.authorization;

import java.util.List;
import java.util.Properties;

public interface AuthorizationDatastoreBase
{
  public void
    initialize(
      Properties properties)
    throws
      Exception;
 
  public void
    refresh()
    throws
      Exception;

  public MDSPrincipal 
    findPrincipal(
      Object session, final String principalName)
    throws Exception;
  
  public MDSRole
    findRole(
      Object session, final String roleName)
    throws Exception;

  /**
   * Patterns are addressed by a numeric id here and in deleteUrlPattern, while principals, roles
   * and services are addressed by name.
   */
  public MDSUrlPattern
    findUrlPattern(
      Object session, final int urlId)
    throws Exception;

  
  public MDSService 
    findService(
      Object session, final String serviceName)
    throws Exception;

  
  public List
    listPrincipals(
      Object session, boolean includeDisabled)
    throws Exception;
  
 
  public void
    deletePrincipal(
      Object session, final String name)
    throws Exception;

 
  public void
    insertRole(
      Object session, final MDSRole role)
    throws Exception;

  
  public void
    deleteRole(
      Object session, final MDSRole role)
    throws Exception;

  
  public List
    listRoles(Object session)
    throws Exception;

  
  public void
    saveUrlPatternRole(
      Object session,
      final MDSUrlPattern pattern,
      final MDSUrlPatternRole patternRole)
    throws Exception;

  
  public void
    deleteUrlPattern(
      Object session, final int id)
    throws Exception;

  public void
    deleteRoleUrlPatterns(
      Object session, final String roleName)
    throws Exception;
  
 
  public void
    savePrincipal(
      Object session, final MDSPrincipal principal)
    throws Exception;

 
  public List listPrincipalServices(
    Object session, 
    boolean includeEnabledOnly,
    boolean includePushInitiator)
    throws Exception;

  
  public void
    removePrincipalRecord(
      Object session, final MDSPrincipal principal)
    throws Exception;
  
  
  public void
    deleteService(
      Object session, final String service)
    throws Exception;

  
  /**
   * Records one principal-to-service access entry with an enabled flag; the service calls it with
   * PUSH_INITIATOR and false when it adds an enabled principal.
   */
  public void
    saveServiceAccess(
      Object session,
      String principal,
      String service,
      boolean enabled)
    throws Exception;

  
  public void
    deleteServiceAccess(
      Object session,
      String principal,
      String service)
    throws Exception;

  
  public void
    deleteServiceEntries(
      Object session, final String service)
    throws Exception;
    
  
  public List
    listServiceAccess(
      Object session,
      String principal,
      String service)
    throws Exception;
}
