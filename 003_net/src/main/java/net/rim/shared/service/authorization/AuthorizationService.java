package net.rim.shared.service.authorization;

import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
 * Access to this interface gains a calling module access to the methods of the authorization service.
 */
public interface AuthorizationService extends Service {
  
  /** The name of the authorization service for reference in the serviceBroker */
  public static final String SERVICE_NAME = "AUTHORIZATION";
  
  /**
   * Check to see if the specified principal has access to the specified object
   * 
   * @param principal The name of the principal.
   * @param type The resource type for which to check-access.
   * @return Indicates whether or not the principal has access to the object.
   * @exception ServiceException if an error occurs while checking access.
   */
  public boolean checkAccess(String principal, String type) throws ServiceException;
  
  /**
   * Check to see if the specified principal has access to the specified object
   * 
   * @param principal The name of the principal.
   * @param type The resource type for which to check-access.
   * @param scope The scope to which the principal and type correlate.
   * @return Indicates whether or not the principal has access to the object.
   * @exception ServiceException if an error occurs while checking access.
   */
  public boolean checkScopedAccess(String principal, String type, String scope) throws ServiceException;
}
