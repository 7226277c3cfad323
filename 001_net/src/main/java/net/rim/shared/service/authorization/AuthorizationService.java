package net.rim.shared.service.authorization;

import java.util.List;

import net.rim.ippp.services.ManagedService;
import net.rim.ippp.services.ServiceException;

public interface AuthorizationService extends ManagedService 
{ 
  /**
   * This is what getName returns in the implementation.
   */
  public static final String SERVICE_NAME = "AUTHORIZATION";
  
  /**
   * Service name granted to each newly added enabled principal, saved with the enabled flag false.
   */
  public static final String PUSH_INITIATOR = "push_initiator";

  /**
   * Flag to disables all checks.
   */
  public static final int FLAG_NONE                         = 0;
   
  /**
   * Flag to enable the device check.
   */
  public static final int FLAG_DEVICE_CHECK                 = 1;
  
  /**
   * Flag to enable the url check.
   */
  public static final int FLAG_URL_CHECK                    = 2;
  
  public static final int FLAG_4                            = 4;
  
  /**
   * Turns on strict mode when present in the mask passed to setMask.
   */
  public static final int FLAG_STRICT                       = 16;

  /**
   * Flag to enable the push check.
   */
  public static final int FLAG_PUSH_CHECK                   = 32;
  
  public static final int FLAG_64                           = 64;
  
  /**
   * Determine whether any check of is being enabled. 
   * 
   * @return true if atleast one is enabled (push or url)
   */
  public boolean 
    isAnyCheckEnabled();

  /**
   * Determine when the url check is enabled.
   * 
   * @return true if enabled.
   */
  public boolean
    isUrlCheckEnabled();

  /**
   * Determine when push check is enabled.
   * 
   * @return true if enabled.
   */
  public boolean
    isPushCheckEnabled();
  
  /**
   * Enable or disable the url check
   * 
   * @param urlCheck true to enable, false to disable
   */
  public void
    setUrlCheckEnabled(
      final boolean urlCheck);
  
  /**
   * Enable or disable the push check
   * 
   * @param pushCheck true to enable, false to disable
   */
  public void
    setPushCheckEnabled(
      final boolean pushCheck);
  
  /**
   * Change the current mask for the service.
   * 
   * @param mask the new mask
   */
  public void 
    setMask(
      final long mask);
	
  /** 
   * Check access to push.
   * 
   * @param deviceId the pin 
   * @param queryString the url
   * @return true if query string matches one of the policy query string associated
   * with deviceId
   */
  public boolean checkPushAccess(
    final String deviceId, final String queryString)
    throws ServiceException;

  /** 
   * Check access to url.
   * 
   * @param deviceId
   * @param action
   * @param queryString
   * @return true if query string matches one of the policy query string associated
   * with deviceId
   */
  public boolean checkUrlAccess(
    final String deviceId, final String action, final String queryString)
    throws ServiceException;

  /**
   * Passes only when the device's stored properties contain the property name in lower case. It
   * always passes while the device check is off.
   */
  public boolean checkDeviceAccess(
    final String deviceId, final String property)
    throws ServiceException;

  public List listPrincipals(
    final boolean includeDisabled)
    throws ServiceException;
  
  /**
   * Deletes all names in one transaction; an empty list does nothing.
   */
  public void deletePrincipals(final List names)
    throws ServiceException;

  public void addRole(final MDSRole role)
    throws ServiceException;
  
  public MDSRole getRole(final String roleName)
    throws ServiceException;

  public void removeRole(final MDSRole role)
    throws ServiceException;

  public MDSUrlPattern getUrlPattern(final int id)
    throws ServiceException;
  
  public List listRoles()
    throws ServiceException;
  
  /**
   * Deletes deletedIDs first, then saves urlPatterns paired by index with patternRole, all in one
   * transaction.
   */
  public void setRoleUrlPatterns(
      final MDSRole role, 
      final List urlPatterns, 
      final List patternRole, 
      final List deletedIDs)
    throws ServiceException;

  /**
   * Removes every pattern of the role before saving the new pairs, in one transaction.
   */
  public void replaceRoleUrlPatterns(
      final MDSRole role, 
      final List urlPatterns, 
      final List patternRole)
    throws ServiceException;

  public void addPrincipal(final MDSPrincipal principal)
    throws ServiceException;
  
  public List listPrincipalServices(
    boolean includeEnabledOnly, final boolean includePushInitiator)
    throws ServiceException;
  
  public MDSPrincipal getPrincipal(
    final String principalName)
    throws ServiceException;
  
  public void removePrincipal(
    final MDSPrincipal principal)
    throws ServiceException;

  public void removeServices(
    final List serviceNames)
    throws ServiceException;
  
  /**
   * Each principal gets every added service with the given flag, then loses every removed one. A
   * name in both lists ends up removed.
   */
  public void updateServiceAccess(
    final List principals, 
    final List serviceNamesToAdd, 
    final List serviceNamesToRemove, 
    final boolean enabled)
    throws ServiceException;
}
