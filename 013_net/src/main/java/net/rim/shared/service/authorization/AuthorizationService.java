package net.rim.shared.service.authorization;

import java.util.List;

import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;

/**
 * This service is responsible for the MDS administration database information - both UI
 * changeable information (e.g. mappings of roles to URL patters) and non-UI such as get
 * operations used to retrieve roles. It also performs authorization and traffic enforcement
 * checks.
 * This service also defines a number of constants used by the MDS administration.
 */
public interface AuthorizationService extends Service
{
  /** The name of this service. */
  public static final String serviceName = "AUTHORIZATION";

  /** The default role assigned to new push initiators. */
  public static final String DefaultPIRole = "push_initiator";

  /**
   * Defines value indicating authorization is disabled.
   */
  public static final int aclDisabled = 0;

  /**
   * Defines flag indicates PULL authentication is enabled.
   */
  public static final int aclPullAuthentication = 1;

  /**
   * Defines flag indicates a client is authorized to download service from MDS via its proxy.
   */
  public static final int aclPullAuthorization = 2;

  /**
   * Defines flag indicates the data flows between client and the MDS has to be encrypted.
   */
  public static final int aclPullEncryption = 4;

  /**
   * Defines flag indicates the data flows between the PI script (user service) and the MDS has
   * to be authenticated.
   */
  public static final int aclPushAuthentication = 16;

  /**
   * Defines flag indicates a PI script (user service) is allowed to push data via the push
   * servlet.
   */
  public static final int aclPushAuthorization = 32;

  /**
   * Defines flag indicates the pushed data has to be encrypted.
   */
  public static final int aclPushEncryption = 64;


  /*
   * non-ui non-data base hits part
   */

  /** Get MDS server settings: is authorization required */
  public boolean getIsAuthorizationEnabled () ;
  /** Get MDS server settings: is pull authorization required. */
  public boolean getIsPullAuthorizationEnabled ();
  /** Get MDS server settings: is push authorization required. */
  public boolean getIsPushAuthorizationEnabled ();

  /** Set MDS server setting: is pull authorization required. */
  public void setIsPullAuthorizationEnabled (boolean isPullAuthorizationEnabled);
  /** Set MDS server setting: is push authorization required. */
  public void setIsPushAuthorizationEnabled (boolean isPushAuthorizationEnabled);

  /**
   * The acl* constants above are single-bit values (1, 2, 4, 16, 32, 64; 8 is not defined) and
   * aclDisabled is 0, meaning no bit is set. Bits combine with bitwise OR: pull authentication,
   * pull authorization and push authorization give 1 | 2 | 32 = 35. The constants are int while
   * this parameter is long, so a combined mask widens without loss.
   */
  public void setFlags (long flags);

  /**
   * The IP address of a PI is checked to determine if it is authorized to push.
   * @param clientAddress the client address
   * @param path the path to be pushed to - used for authorization pattern matching
   * @return true or false if is push is allowed
   * @exception ServiceException
   */
  public boolean authorizePush (String clientAddress, String path) throws ServiceException;

  /**
   * Authorize PULL request from client.
   * @param useragent
   *                user's authentication name or 'NULL' if anonymous pull
   * @param credentials
   *                "BASIC base64(username:password)"
   * @param host    the host name being accessed
   * @return true or false if is PULL is allowed
   */
  public boolean authorizePull (String useragent, String credentials, String host) throws ServiceException;


  /**
   * Used for MDS traffic enforcement.
   * Checks if this client is allowed to access this server.
   * @param src source
   * @param destination destination
   * @return 
   *       true if this client is allow to access, false if not
   */
  public boolean allowTraffic (String src, String destination) throws ServiceException;




  /*
   * data base hits part
   */

  /**
   *  getRoles gets all roles from the administration database.
   * @param includePatterns indicate if URL pattern maping should be included
   * @return list of roles
   * @exception (possible) whatever database exceptions are thrown
   */
  public java.util.List getRoles(boolean includePatterns) throws ServiceException;

  /**
   * Deletes the given list of roles (identified by name) from the administration database.
   * @param roleNames
   * @exception (possible) whatever database exceptions are thrown
   */
  public void deleteRoles (java.util.List roleNames) throws ServiceException;
  
  /**
   * AddRole is used to insert a new role into the administration database.
   * @param role - the role name passed in must be unique.
   * @exception (possible) whatever database exceptions are thrown (e.g. duplicate role name)
   */
  public void addRole (MDSRole role) throws ServiceException;

  /**
   * GetRole is used to retrieve an entire role.
   * @param role name
   * @return Role
   * @exception (possible) whatever database exceptions are thrown
   */
  public MDSRole getRole (String role) throws ServiceException;

  /**
   * Update a role's name and/or description. When patterns are added or removed use
   * UpdateRolePatterns.
   * @param role
   * @exception (possible) whatever database exceptions are thrown
   */
  public void updateRole (MDSRole role) throws ServiceException;



  /**
   * GetServices get all services in the administration database.
   * @return ServiceList
   * @exception (possible) whatever database exceptions are thrown
   */
  public java.util.List getServices() throws ServiceException;



 /**
  * getUrlPattern retrieves a given URL pattern by its id.
  * @param id
  * @return MDSUrlPattern
  * @exception whatever database exceptions
  */
 public MDSUrlPattern getUrlPattern (int id) throws ServiceException;


 /**
  * UpdateRolePatterns performs updates of a Role, the list of URL patterns, the services, and the policies.
  * @param role
  * @param patternsToAdd
  * @param patternsToRemove
  * @param policiesToServices can be values 0 (allow) or 1 (deny)
  * @exception whatever database exceptions
  */
 public void updateRolePatterns (MDSRole role, List patternsToAdd, List patternsToRemove, List policiesToServices) throws ServiceException;



 /**
  * ReplaceRolePatterns replace the old rolepattern relation with a new one.
  * @param role
  * @param patterns
  * @param policies
  */
 public void replaceRolePatterns (MDSRole role, List patterns, List policies) throws ServiceException;


  /*
   * roles and principals part
   */

 /**
  * AddPrincipal is used to insert a new principal into the administration database.
  * @param principal - the principal name passed in must be unique.
  * @exception (possible) whatever database exceptions are thrown (e.g. duplicate principle name)
  */
 public void addPrincipal(MDSPrincipal principal) throws ServiceException;

 /**
  * getPrincipals get all the principals in the administration database
  *
  * @param includeRoles wther include user role relation
  * @param includePatterns wther include user role pattern relation
  * @return list of MDSPrincipal
  * @exception (possible) whatever database exceptions are thrown
  */
 public java.util.List getPrincipals (boolean includeRoles, boolean includePatterns) throws ServiceException;

 /**
  * GetPrincipal is used to retrieve a principal from the administration database.
  * @param name the principal name
  * @exception (possible) whatever database exceptions are thrown
  */
 public MDSPrincipal getPrincipal (String name) throws ServiceException;

 /**
  * UpdatePrincipal is used to update both the principal and the description.
  * @param principal
  * @exception (possible) whatever database exceptions are thrown
  */
 public void updatePrincipal (MDSPrincipal principal) throws ServiceException;
 
 /**
  * DeletePrincipals is used to delete a list of principals from the administration database.
  * @param principals
  * @exception (possible) whatever database exceptions are thrown
  */
 public void deletePrincipals (java.util.List principals) throws ServiceException;




 /**
  * UpdatePrincipalRoles adds or removes roles from principals.
  * @param principalNames
  * @param rolesToAdd
  * @param rolesToRemove
  * @param mapping
  * @exception (possible) whatever database exceptions are thrown
  */
 public void updatePrincipalRoles (List principalNames, 
                                   List rolesToAdd,
                                   List rolesToRemove,
                                   boolean mapping) throws ServiceException;



}
