/*
 * Implements the authorization service: it turns the ACL.Mask property into four check flags,
 * loads a datastore class by name, and answers push, URL and device access queries alongside
 * administrative reads and writes of principals, roles, URL patterns and service access. Push and
 * URL checks consult the in-memory MappingCache through findJoinResults, and device checks read
 * device storage, not the datastore. Each administrative method lazily fetches a JDBC service from
 * the application broker into a static field, takes a session, passes it to the datastore and
 * releases it in finally. Batch edits run in one transaction that is rolled back on the first
 * failure.
 */
package net.rim.shared.service.authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.internal.base.core.command.AuthorizationExecutor;
import net.rim.ippp.internal.base.core.command.PushCancelResult;
import net.rim.ippp.internal.base.core.command.PushException;
import net.rim.ippp.internal.base.core.command.PushHandler;
import net.rim.ippp.internal.base.core.broker.BrokerException;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.services.jdbc.DbSession;
import net.rim.ippp.services.jdbc.JdbcServiceInterface;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;

public class AuthorizationServiceImpl implements AuthorizationService, AuthorizationExecutor
{
  private ServiceBroker
    serviceBroker;
  
  private Properties 
    properties;

  /**
   * Created by initialize; any datastore-backed method called before then dereferences null, and
   * the resulting NullPointerException is wrapped in a ServiceException.
   */
  private AuthorizationDatastoreBase
    datastore;
  
  /**
   * Derived from the mask in setMask and also settable one by one; applyProperties resets all four
   * from the properties, discarding changes made through the individual setters.
   */
  private boolean 
    urlCheckEnabled = false,
    pushCheckEnabled = false,
    deviceCheckEnabled = false,
    strictMode = false;

  /**
   * Set by start and cleared by stop; isStarted reports it as is.
   */
  private boolean suspended = false;
  
  /**
   * Static, so the first successful acquisition from the broker is reused by every instance; it
   * stays null until some datastore-backed method runs.
   */
  private static JdbcServiceInterface jdbcService;  
  
  /**
   * matches() must cover the whole query string, so it has to begin with the host itself with no
   * scheme, then an optional numeric port such as :8080, then the go/mobile path; anything may
   * follow.
   */
  private static Pattern mobileUrlPattern =
  	Pattern.compile("www\\.blackberry\\.net(:\\d+)?/go/mobile(/)?.*");

  public String 
    getName()
  {
    return AuthorizationService.SERVICE_NAME;
  }

  public Properties 
    getProperties()
  {
    return properties;
  }

  public ServiceBroker 
    getServiceBroker()
  {
    return serviceBroker;
  }

  public void
    setServiceBroker(
      final ServiceBroker serviceBroker)
  {
    this.serviceBroker = serviceBroker;
  }

  public void 
    initialize(
      final Properties properties)
    throws BrokerException
  {
    this.properties = properties;
    // Parsed outside the try, so a non-numeric ACL.Mask escapes as a NumberFormatException rather
    // than a BrokerException; a missing one yields 0 and turns every check off.
    setMask(Long.parseLong(
        this.properties.getProperty("ACL.Mask", "0")));

    // Registered before the datastore is loaded, so the counters exist even when loading fails.
    StatisticsLogger.addVariable("AuthorizationExceptions");
    StatisticsLogger.addVariable("AuthorizationFailures");
    StatisticsLogger.addVariable("AuthorizationSuccesses");
    
    try
    {
      // The named class needs a public no-argument constructor and must implement
      // AuthorizationDatastoreBase; otherwise the reflection or cast failure is caught below.
      datastore =
        (AuthorizationDatastoreBase)
          Class.forName(this.properties.getProperty(
              "ACL.Authorization.Datastore",
              "net.rim.shared.service.authorization.JDBCAuthorizationDatastore"))
          .newInstance();
      datastore.initialize(this.properties);
    }      
    catch (
      final Throwable e)
    {
      // Catching Throwable turns class loading, cast and datastore initialization errors alike
      // into a BrokerException that keeps only the message.
      throw new BrokerException(e.getMessage());
    }
  }

  public void
    applyProperties(
      final Properties properties)
  {
    this.properties = properties;
    // Only the mask is re-read; the datastore is neither recreated nor re-initialized with the new
    // properties.
    setMask(Long.parseLong(
        this.properties.getProperty("ACL.Mask", "0")));
  }
  
  public void setMask(
    final long mask)
  {
    // Each flag tests one bit: a mask of 35 (32+2+1) turns on the URL, device and push checks and
    // leaves strict mode off, while 16 turns on strict mode alone.
    urlCheckEnabled = (mask & FLAG_URL_CHECK) != 0;
    strictMode = (mask & FLAG_STRICT) != 0;
    deviceCheckEnabled = (mask & FLAG_DEVICE_CHECK) != 0;
    pushCheckEnabled = (mask & FLAG_PUSH_CHECK) != 0;
  }

  public boolean 
    isAnyCheckEnabled()
  {
    // Device checking and strict mode do not count here, so a mask of 1 makes this false.
    return urlCheckEnabled || pushCheckEnabled;
  }

  public boolean
    isUrlCheckEnabled()
  {
    return urlCheckEnabled;
  }

  public boolean
    isPushCheckEnabled()
  {
    return pushCheckEnabled;
  }
  
  public void
    setUrlCheckEnabled(
      final boolean urlCheck)
  {
    this.urlCheckEnabled = urlCheck;
  }
  
  public void
    setPushCheckEnabled(
      final boolean pushCheck)
  {
    this.pushCheckEnabled = pushCheck;
  }
  
  public boolean
    isDeviceCheckEnabled()
  {
    return deviceCheckEnabled;
  }

  public boolean
    isStrictMode()
  {
    return strictMode;
  }

  public void
    setDeviceCheckEnabled(
      final boolean deviceCheck)
  {
    this.deviceCheckEnabled = deviceCheck;
  }

  public void
    setStrictMode(
      final boolean strictMode)
  {
    this.strictMode = strictMode;
  }
  
  public void
    start()
    throws ServiceException
  {
    suspended = true;
  }

  public void
    stop()
    throws ServiceException
  {
    suspended = false;
  }

  public boolean
    isStarted()
  {
    return suspended;
  }

  public void
    reloadDatastore()
    throws BrokerException
  {
    try
    {
      // Any failure of the refresh surfaces as a BrokerException carrying only its message.
      datastore.refresh();
    }      
    catch (
      final Exception e)
    {
      throw new BrokerException(e.getMessage());
    }
  }

  public PushCancelResult
    executeCommand(
      final PushHandler handler,
      final boolean alwayRemove)
    throws PushException
  {
    // The command is bound to this service before it runs so that it can call back into it; any
    // other handler type is refused with a PushException.
    if (handler instanceof AuthorizationCommandBase)
    {  
      ((AuthorizationCommandBase) handler).bindService(this);
      return handler.execute();
    }
    else
    {
      throw new PushException(SharedLogger.getResource("NOT_SUPPORTED"));
    }
  }

  public boolean 
    checkPushAccess (
      final String deviceId, final String queryString)
    throws ServiceException
  {
    // With push checking off every push is allowed without consulting the mapping cache; otherwise
    // only cache entries whose service is "push" are considered.
    if (!pushCheckEnabled)
    {
      return true;
    }

    return checkUrlPatterns(deviceId, "push", queryString);
  }
  
  public boolean
    checkDeviceAccess(
      final String deviceId,
      final String property)
    throws ServiceException
  {
    if (!deviceCheckEnabled)
    {
      return true;
    }

    // Reached only with device checking on. Each link must exist in turn: storage for the device,
    // a DeviceProperties record, Properties data and the named key; the first missing link returns
    // false.
    final DeviceStorage deviceStorage =
      DeviceStorage.getDeviceStorageFor(deviceId);
    final DeviceStorageRecord record;
    // The property name is lower-cased before the lookup, so keys in the stored Properties must be
    // lower case to match; property must be non-null once a Properties record is found.
    if (deviceStorage == null ||
        (record = deviceStorage.get("DeviceProperties")) == null ||
        record.getData() == null ||
        !(record.getData() instanceof Properties) ||
        ((Properties) record.getData()).getProperty(property.toLowerCase()) == null)
    {
      return false;
    }
    
    // we found the propety in the record
    return true;
  }

  public boolean 
    checkUrlAccess (
      final String deviceId, final String action, final String queryString)
    throws ServiceException
  {
    // Conditions short-circuit in order: with URL checking off queryString is never read, but with
    // it on queryString must be non-null for the regex. Mobile-path URLs and the bsm action then
    // pass without any lookup.
    if (!urlCheckEnabled || 
    	mobileUrlPattern.matcher(queryString).matches() ||
    	"bsm".equals(action))
    {
      return true;
    }

    // The action doubles as the service name used to filter the device's mapping entries.
    return checkUrlPatterns(deviceId, action, queryString);
  }
  
  /**
   * Scans the device's entries for this service in cache order and lets the first entry whose
   * pattern matches decide: level 0 allows, level 1 denies, and a matching entry of any other
   * level is skipped. Example: entries [level 0 not matching, level 1 matching] log the first
   * mismatch, then break on the second and return false. No entries, or no deciding match, also
   * returns false. Each false outcome adds one to AuthorizationFailures and each true outcome adds
   * one to AuthorizationSuccesses.
   */
  private boolean 
    checkUrlPatterns(
      final String deviceId, final String action, final String queryString)
    throws ServiceException
  {
    final JoinSelectResult[] results =
      (JoinSelectResult[]) findJoinResults(deviceId, action).
        toArray(new JoinSelectResult[0]);
    
    for (int i = 0; i < results.length ; i++)
    {
      final JoinSelectResult jsr = results[i];
      // A fresh pattern object is built from each entry's action string on every call; nothing is
      // cached between checks.
      final MDSUrlPattern urlPattern = new MDSUrlPattern(action, jsr.getAction(), null);
      if (urlPattern.matchesUri(queryString))
      {
        final int level = jsr.getLevel();
        // check for hard deny
        if (level == 1)
        {
          // Breaking lets a matching deny entry end the scan even when a later entry would allow.
          break;
        }
        // check for allow
        else if (level == 0)
        {
          StatisticsLogger.increment("AuthorizationSuccesses");
          return true;
        }
      }
      else
      {
        // Each mismatch writes one log line, so a device with many entries logs once per entry
        // checked before a decision.
        final StringBuffer sb = new StringBuffer();
        sb.append("uri ");
        sb.append(queryString);
        sb.append(" not matches pattern ");
        sb.append(urlPattern.getPattern());
        ProxyLogger.log(sb.toString());
      }
    }
    
    StatisticsLogger.increment("AuthorizationFailures"); 
    return false;
  }
 
  /**
   * Looks up one service through the datastore and shows the shape every datastore-backed method
   * below repeats. If fetching the JDBC service fails, the local reference stays null, so finally
   * skips releaseSession. Datastore errors become a ServiceException carrying only the message. An
   * exception from releaseSession is rethrown from finally as a ServiceException and takes the
   * place of the method's result or earlier exception.
   */
  private MDSService
    getService(
      final String serviceName)
    throws Exception
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      // The first caller that finds the static field empty asks the application broker for the
      // service named JDBC; later calls reuse it.
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.findService(session, serviceName);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
  
  /**
   * Returns whatever the datastore's findPrincipal yields for the name, using a session that
   * finally releases.
   */
  public MDSPrincipal 
    getPrincipal (
      final String principalName)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.findPrincipal(session, principalName);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Role lookup by name, with the same session handling as getPrincipal.
   */
  public MDSRole 
    getRole (
      final String roleName)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.findRole(session, roleName);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Pattern lookup by numeric id, with the same session handling as getPrincipal.
   */
  public MDSUrlPattern 
    getUrlPattern (
      final int id)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.findUrlPattern(session, id);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
  
  /**
   * The includeDisabled flag is passed through unchanged to the datastore's listPrincipals.
   */
  public List
    listPrincipals (
      final boolean includeDisabled)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.listPrincipals(session, includeDisabled);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * An empty list returns before any session is taken, and a null list throws
   * NullPointerException. All names are deleted in one transaction: if the third of five deletions
   * fails, the first two are rolled back and the error is rethrown as a ServiceException.
   */
  public void
    deletePrincipals(
      final List principalNames)
    throws ServiceException
  {
    if (principalNames.size() > 0)
    {
      JdbcServiceInterface jdbcService = null;
      DbSession session = null;
      try
      {
        if (AuthorizationServiceImpl.jdbcService == null)
        {
          AuthorizationServiceImpl.jdbcService =
            (JdbcServiceInterface) IPProxyServiceApplication.
              getServiceBroker().acquireService("JDBC");
        }
        jdbcService = AuthorizationServiceImpl.jdbcService;
        session = jdbcService.acquireSession();
        session.beginTransaction();
        try
        {
          for (int i = 0; i < principalNames.size(); i++)
          {
            final String name = (String) principalNames.get(i);
            datastore.deletePrincipal(session, name);
          }
        }
        catch (
          final Exception e)
        {
          // Rolling back here undoes the deletions already made in this batch before the error
          // propagates; the commit below is reached only when every deletion succeeded.
          session.rollbackTransaction();
          throw e;
        }
        session.commitTransaction();        
      }
      catch (
        final Exception e)
      {
        throw new ServiceException(e.getMessage());
      }
      finally
      {
        if (jdbcService != null)
        {
          try
          {
            jdbcService.releaseSession(session);
          }
          catch (
            final BrokerException e)
          {
            throw new ServiceException(e.getMessage());
          }
        }
      }
    }
  }
  
  public void
    addRole(
      final MDSRole role)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      datastore.insertRole(session, role);
    }
    catch (
      final Exception e)
    {
      // Unlike most methods here, this wrapper keeps the original exception as its cause.
      throw new ServiceException(e.getMessage(), e);
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
  
  public void
    removeRole(
      final MDSRole role)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      datastore.deleteRole(session, role);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
  
  public List
    listRoles()
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.listRoles(session);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
  
  /**
   * Applies an edit of a role's URL patterns in one transaction: first each id in deletedIDs is
   * removed, then each pattern is saved with the permission at the same index of patternRole. The
   * lists are paired by position, so patternRole needs at least as many entries as urlPatterns; a
   * shorter one throws IndexOutOfBoundsException and rolls everything back. Example: deletedIDs
   * [7] with two patterns and two permissions gives one delete and two saves.
   */
  public void
    setRoleUrlPatterns(
      final MDSRole role, 
      final List urlPatterns, 
      final List patternRole, 
      final List deletedIDs)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      session.beginTransaction();
      try
      {
        for (int i = 0; i < deletedIDs.size(); i++)
        {
          final Integer id = (Integer) deletedIDs.get(i);
          // Each Integer is unboxed to the datastore's int id, so a null element throws and rolls
          // the batch back.
          datastore.deleteUrlPattern(session, id);
        }
        for (int i = 0; i < urlPatterns.size(); i++)
        {
          final MDSUrlPattern urlPattern = (MDSUrlPattern) urlPatterns.get(i);
          final MDSUrlPatternRole rolePermission =
            (MDSUrlPatternRole) patternRole.get(i);
          datastore.saveUrlPatternRole(
            session, urlPattern, rolePermission);
        }
      }
      catch (
        final Exception e)
      {
        session.rollbackTransaction();
        throw e;
      }
      session.commitTransaction();        
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Removes every pattern link of the role by its name, then saves the given pattern and
   * permission pairs, all in one transaction. A failed save therefore rolls back the removal too.
   * The role must be non-null, since its name is read.
   */
  public void
    replaceRoleUrlPatterns(
      final MDSRole role, 
      final List urlPatterns, 
      final List patternRole)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      session.beginTransaction();
      try
      {
        datastore.deleteRoleUrlPatterns(session, role.getName());
        for (int i = 0; i < urlPatterns.size(); i++)
        {
          final MDSUrlPattern urlPattern = (MDSUrlPattern) urlPatterns.get(i);
          final MDSUrlPatternRole rolePermission =
            (MDSUrlPatternRole) patternRole.get(i);
          datastore.saveUrlPatternRole(
            session, urlPattern, rolePermission);
        }
      }
      catch (
        final Exception e)
      {
        session.rollbackTransaction();
        throw e;
      }
      session.commitTransaction();        
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  
  
  /**
   * Saves the principal and, only when it is enabled, also records a PUSH_INITIATOR service access
   * entry whose enabled flag is false; the wrapper keeps the original exception as cause.
   */
  public void 
    addPrincipal (
      final MDSPrincipal principal)
    throws ServiceException    
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      datastore.savePrincipal(session, principal);
      // add the magic flag if enabled
      if (principal.isEnabled())
      {
        datastore.saveServiceAccess(session, principal.getName(), PUSH_INITIATOR, false);
      }
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage(), e);
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Both flags are passed through unchanged to the datastore's listPrincipalServices.
   */
  public List
    listPrincipalServices(
      final boolean includeEnabledOnly,
      final boolean includePushInitiator)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.listPrincipalServices(session, 
          includeEnabledOnly, includePushInitiator);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Passes the whole principal object, not just its name, to the datastore's
   * removePrincipalRecord.
   */
  public void removePrincipal(
    final MDSPrincipal principal) 
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession(); 
      datastore.removePrincipalRecord(session, principal);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }

  /**
   * Same batch shape as deletePrincipals: an empty list does nothing, otherwise each name is
   * deleted inside one transaction that is rolled back on the first failure.
   */
  public void
    removeServices(
      final List serviceNames)
    throws ServiceException
  {
    if (serviceNames.size() > 0)
    {
      JdbcServiceInterface jdbcService = null;
      DbSession session = null;
      try
      {
        if (AuthorizationServiceImpl.jdbcService == null)
        {
          AuthorizationServiceImpl.jdbcService =
            (JdbcServiceInterface) IPProxyServiceApplication.
              getServiceBroker().acquireService("JDBC");
        }
        jdbcService = AuthorizationServiceImpl.jdbcService;
        session = jdbcService.acquireSession();
        session.beginTransaction();
        try
        {
          for (int i = 0; i < serviceNames.size(); i++)
          {
            final String name = (String) serviceNames.get(i);
            datastore.deleteService(session, name);
          }
        }
        catch (
          final Exception e)
        {
          session.rollbackTransaction();
          throw e;
        }
        session.commitTransaction();        
      }
      catch (
        final Exception e)
      {
        throw new ServiceException(e.getMessage());
      }
      finally
      {
        if (jdbcService != null)
        {
          try
          {
            jdbcService.releaseSession(session);
          }
          catch (
            final BrokerException e)
          {
            throw new ServiceException(e.getMessage());
          }
        }
      }
    }
  }
  
  /**
   * For each principal, grants every service in serviceNamesToAdd with the given enabled flag,
   * then deletes every service in serviceNamesToRemove, all in one transaction. Example: two
   * principals, three adds and one removal give six saves and two deletes. A name in both lists is
   * saved and then deleted for each principal, so it ends up removed. Only the principal list is
   * checked for emptiness, and both service lists must be non-null.
   */
  public void
    updateServiceAccess(
      final List principals, 
      final List serviceNamesToAdd, 
      final List serviceNamesToRemove, 
      final boolean enabledUpdate)
    throws ServiceException
  {
    if (principals.size() > 0)
    {
      JdbcServiceInterface jdbcService = null;
      DbSession session = null;
      try
      {
        if (AuthorizationServiceImpl.jdbcService == null)
        {
          AuthorizationServiceImpl.jdbcService =
            (JdbcServiceInterface) IPProxyServiceApplication.
              getServiceBroker().acquireService("JDBC");
        }
        jdbcService = AuthorizationServiceImpl.jdbcService;
        session = jdbcService.acquireSession();
        session.beginTransaction();
        try
        {
          for (int i = 0; i < principals.size(); i++)
          {
            // Elements must be MDSPrincipal objects, whereas deletePrincipals takes plain name
            // strings.
            final String name = 
              ((MDSPrincipal) principals.get(i)).getName();
            for (int k = 0; k < serviceNamesToAdd.size(); k++)
            {
              final String service = (String) serviceNamesToAdd.get(k);
              datastore.saveServiceAccess(session, name, service, enabledUpdate);
            }
            for (int k = 0; k < serviceNamesToRemove.size(); k++)
            {
              final String service = (String) serviceNamesToRemove.get(k);
              datastore.deleteServiceAccess(session, name, service);
            }
          }
        }
        catch (
          final Exception e)
        {
          session.rollbackTransaction();
          throw e;
        }
        session.commitTransaction();        
      }
      catch (
        final Exception e)
      {
        throw new ServiceException(e.getMessage());
      }
      finally
      {
        if (jdbcService != null)
        {
          try
          {
            jdbcService.releaseSession(session);
          }
          catch (
            final BrokerException e)
          {
            throw new ServiceException(e.getMessage());
          }
        }
      }
    }
  }

  /**
   * Returns the datastore's listServiceAccess result for the given principal and service.
   */
  public List
    listServices(
      final String principalName,
      final String serviceName)
    throws ServiceException
  {
    JdbcServiceInterface jdbcService = null;
    DbSession session = null;
    try
    {
      if (AuthorizationServiceImpl.jdbcService == null)
      {
        AuthorizationServiceImpl.jdbcService =
          (JdbcServiceInterface) IPProxyServiceApplication.
            getServiceBroker().acquireService("JDBC");
      }
      jdbcService = AuthorizationServiceImpl.jdbcService;
      session = jdbcService.acquireSession();
      return datastore.listServiceAccess(session, principalName, serviceName);
    }
    catch (
      final Exception e)
    {
      throw new ServiceException(e.getMessage());
    }
    finally
    {
      if (jdbcService != null)
      {
        try
        {
          jdbcService.releaseSession(session);
        }
        catch (
          final BrokerException e)
        {
          throw new ServiceException(e.getMessage());
        }
      }
    }
  }
 
  /**
   * Collect the cached mapping entries for the pin that belong to the given service.
   * 
   * @param pin the device pin
   * @param serviceString the service to filter by
   * @return A list of JoinSelectResults for this pin and service.
   */
  public List findJoinResults(String pin, String serviceString)
  {
    // Reads the cached entries for the pin and keeps those whose object equals serviceString, in
    // cache order. That order matters because checkUrlPatterns lets the first matching entry
    // decide. No database session is used here.
    List descriptors = MappingCache.getInstance().getListForKey(pin);
    ListIterator it = descriptors.listIterator();
    JoinSelectResult jsr;
    List results = new ArrayList();
    while (it.hasNext())
    {
      jsr = (JoinSelectResult) it.next();
      // Example: cached entries for services a, b and a, filtered by a, return the first and third
      // in that order.
      if (jsr.getObject().equals(serviceString))
      {
        results.add(jsr);
      }
    }
    return results;
  }
}
