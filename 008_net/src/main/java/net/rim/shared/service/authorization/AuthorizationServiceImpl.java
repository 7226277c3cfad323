/*
 * Decides whether a device may reach a web URL, a push address or a device property, and manages
 * the roles, principals and URL patterns behind those decisions. setup parses a numeric ACL mask
 * into four feature flags and builds a datastore class named in the properties by reflection;
 * reconfigure re-reads only the mask. URL checks take the device's cached mappings, keep those for
 * the requested service, and let the first decisive matching pattern allow or deny. Each method
 * that touches the datastore lazily fetches a JDBC service shared through a static field, takes
 * one session, delegates, and returns the session in finally; the batch methods run their loops in
 * a transaction that is rolled back on any exception.
 */
package net.rim.shared.service.authorization;

import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.command.CommandProcessor;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.Command2;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.jdbc.JdbcService;
import net.rim.ippp.jdbc.DbConnection;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;

/**
 * The authorization service verifies whether or not a URL can be accessed
 * by the device/user based on a whitelist mechanism.
 * 
 */
public class AuthorizationServiceImpl implements AuthorizationService, CommandProcessor
{
    /**
     * Returned by getBroker; the JDBC lookups below ask the application-wide broker from
     * IPProxyServiceApplication instead of this one.
     */
    private ServiceBroker serviceBroker;

    /**
     * Holds the properties from setup or from the latest reconfigure; setup also passes them to
     * the datastore, while reconfigure does not.
     */
    private Properties properties;

    /**
     * Created by reflection in setup; every lookup and update method below and destroy dereference
     * it, so setup must have succeeded before they are called.
     */
    private AuthorizationDatastoreBase datastore;

    /**
     * Set from bit OPTION_SECOND (0x02) of the ACL mask or by setAuthorizationEnabled; gates the
     * whitelist check in isAuthorized.
     */
    private boolean authorizationEnabled = false;

    /**
     * Set from bit OPTION_FIFTH (0x20); when false, isPushAuthorized allows every address.
     */
    private boolean pushAuthorizationEnabled = false;

    /**
     * Set from bit OPTION_FIRST (0x01); when false, isDeviceAuthorized allows every property.
     */
    private boolean deviceStorageEnabled = false;

    /**
     * Set from bit OPTION_FOURTH (0x10); this class only stores and reports it.
     */
    private boolean optionEnabled = false;

    /**
     * initialize sets this to true and shutdown sets it to false; isRunning returns it unchanged.
     */
    private boolean suspended = false;

    /**
     * Static, so the first method that looks up the JDBC service caches it for all instances. The
     * service is acquired from the broker under the name JDBC and kept, while sessions are taken
     * and returned on each call.
     */
    private static JdbcService jdbcService;

    private static Pattern mobileGoPattern = Pattern.compile("www\\.mobile-gateway\\.example" + // host
            "(:\\d+)?" + // optional port
            "/go/mobile" + // path
            "(/)?" + // separator
            ".*"); // rest is query args

    /**
     * Default constructor.
     */
    public AuthorizationServiceImpl()
    {
    }

    /**
     * Returns the name of this service.
     */
    public String getName()
    {
        // Always the interface constant AUTHORIZATION, not a value taken from the properties.
        return SERVICE_NAME;
    }

    /**
     * Returns the properties this service was set up with.
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Returns the service broker this service is attached to.
     */
    public ServiceBroker getBroker()
    {
        return serviceBroker;
    }

    /**
     * Attaches this service to a service broker.
     */
    public void attach(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    /**
     * Setup the service with the given Properties.
     *
     */
    public void setup(Properties properties) throws ManagementException
    {
        // Stored before anything else, so getProperties returns these properties even if datastore
        // creation later fails.
        this.properties = properties;

        // ACL.Mask is parsed as a decimal long and defaults to 0, which clears all four flags; for
        // example, 34 (0x22) turns on whitelist and push checks. A non-numeric value throws
        // NumberFormatException, which is not wrapped in ManagementException because it occurs
        // before the try.
        this.setAclMask(Long.parseLong(properties.getProperty(
            "ACL.Mask",
            "0")));

        // Registers the counters; checkUrlAccess increments the success and failure ones.
        StatisticsLogger.addVariable("AuthorizationExceptions");
        StatisticsLogger.addVariable("AuthorizationFailures");
        StatisticsLogger.addVariable("AuthorizationSuccesses");

        // Construct the datastore and configure it.
        try
        {
            // ACL.Authorization.Datastore names the implementation class and defaults to
            // JDBCAuthorizationDatastore. The class needs a public no-argument constructor and
            // must implement AuthorizationDatastoreBase, or the cast fails.
            datastore =
                (AuthorizationDatastoreBase)Class.forName(
                    this.properties.getProperty(
                        "ACL.Authorization.Datastore",
                        "net.rim.shared.service.authorization.JDBCAuthorizationDatastore"))
                    .newInstance();
            // configure receives the same Properties object that this service keeps.
            datastore.configure(this.properties);
        }
        catch (Throwable t)
        {
            // Any Throwable, including class-loading errors and cast failures, becomes a
            // ManagementException that carries only the message, so the cause and its stack trace
            // are dropped.
            throw new ManagementException(t.getMessage());
        }
    }

    /**
     * Replaces the properties and reapplies the ACL mask.
     */
    public void reconfigure(Properties props)
    {
        // Only the properties and the flags derived from them change; the datastore keeps the
        // configuration it received in setup. A non-numeric ACL.Mask throws after the properties
        // have already been replaced.
        this.properties = props;

        this.setAclMask(Long.parseLong(properties.getProperty(
            "ACL.Mask",
            "0")));
    }

    /**
     * @param newMask the new ACL mask value
     */
    public void setAclMask(long newMask)
    {
        // Each flag is one bit of the mask. For example, 35 (0x23) sets bits 0x01, 0x02 and 0x20,
        // which enables device storage, whitelist and push checks and leaves the 0x10 option off.
        // Bits 0x04, 0x40 and any higher bits are ignored.
        authorizationEnabled = ((newMask & OPTION_SECOND) != 0);
        pushAuthorizationEnabled = ((newMask & OPTION_FIFTH) != 0);
        deviceStorageEnabled = ((newMask & OPTION_FIRST) != 0);
        optionEnabled = ((newMask & OPTION_FOURTH) != 0);
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isAuthorizationActive()
     */
    public boolean isAuthorizationActive()
    {
        // True when either the whitelist check or the push check can deny a request; the device
        // storage flag does not count.
        return (authorizationEnabled || pushAuthorizationEnabled);
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isAuthorizationEnabled()
     */
    public boolean isAuthorizationEnabled()
    {
        return authorizationEnabled;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isPushAuthorizationEnabled()
     */
    public boolean isPushAuthorizationEnabled()
    {
        return pushAuthorizationEnabled;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#setAuthorizationEnabled(boolean)
     */
    public void setAuthorizationEnabled(boolean flag)
    {
        // Overrides the mask bit until the next setAclMask, setup or reconfigure call.
        authorizationEnabled = flag;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#setPushAuthorizationEnabled(boolean)
     */
    public void setPushAuthorizationEnabled(boolean flag)
    {
        // Like setAuthorizationEnabled, this holds only until the mask is applied again.
        pushAuthorizationEnabled = flag;
    }

    /**
     * @return Returns the deviceStorageEnabled.
     */
    public boolean isDeviceStorageEnabled()
    {
        return deviceStorageEnabled;
    }

    /**
     * @return Returns the optionEnabled.
     */
    public boolean isOptionEnabled()
    {
        return optionEnabled;
    }

    /**
     * @param deviceStorageEnabled The deviceStorageEnabled to set.
     */
    public void setDeviceStorageEnabled(boolean deviceStorageEnabled)
    {
        this.deviceStorageEnabled = deviceStorageEnabled;
    }

    /**
     * @param optionEnabled The optionEnabled to set.
     */
    public void setOptionEnabled(boolean optionEnabled)
    {
        this.optionEnabled = optionEnabled;
    }

    /**
     * Marks the service as running.
     */
    public void initialize() throws PushServiceException
    {
        // Sets the suspended field to true; since isRunning returns that field, it reports true
        // after initialize.
        suspended = true;
    }

    /**
     * Marks the service as no longer running.
     */
    public void shutdown() throws PushServiceException
    {
        // Clears the same field, so isRunning returns false afterwards.
        suspended = false;
    }

    /** 
     * Returns whether the service is running.
     */
    public boolean isRunning()
    {
        return suspended;
    }

    /**
     * Resets the datastore.
     */
    public void destroy() throws ManagementException
    {
        try
        {
            // Delegates to the datastore's initialize. If setup never succeeded, the datastore is
            // null and the resulting NullPointerException is rewrapped below like any other
            // exception.
            datastore.initialize();
        }
        catch (Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }


    /**
     * @see CommandProcessor#process(Command2, boolean)
     */
    public CommandResult process(Command2 command, boolean timeout)
    throws CommandException
    {
        // Only AuthorizationCommandBase commands are accepted; the service is injected before
        // execute so the command can call back into this instance. Any other command type gets a
        // CommandException with the localized NOT_SUPPORTED text.
        if (command instanceof AuthorizationCommandBase)
        {
            ((AuthorizationCommandBase)command).setService(this);
            return command.execute();
        }
        else
            throw new CommandException(
                SharedLogger.getResource("NOT_SUPPORTED"));
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isPushAuthorized(String, String)
     */
    public boolean isPushAuthorized(String deviceId, String inurl)
        throws PushServiceException
    {
        // With push checks off, every address is allowed without reading the device mappings.
        if (!pushAuthorizationEnabled)
        {
            return true;
        }
        // Push addresses are checked against the device's mappings for the service named push,
        // with isWeb false passed to the pattern matcher.
        return checkUrlAccess(deviceId, "push", inurl, false);
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isDeviceAuthorized(String, String)
     */
    public boolean isDeviceAuthorized(String deviceId, String property)
        throws PushServiceException
    {
        // Unless the 0x01 mask bit is set, device property checks return true without looking at
        // storage.
        if (!deviceStorageEnabled)
        {
            return true;
        }

        // A device with no storage falls through to the final false.
        DeviceStorage ds = DeviceStorage.getDeviceStorageFor(deviceId);
        Object o = null;
        if (ds != null)
        {
            // Without a DeviceProperties record, the property is denied.
            DeviceStorageRecord dsr = ds.get("DeviceProperties");

            if (dsr == null)
                return false;
            else
            {
                // The property is authorized only if the record's data is a Properties object that
                // holds the lowercased name; for example, Camera is looked up as camera. Any other
                // data type is denied, and a null property name throws NullPointerException.
                o = dsr.getData();

                // Property names are looked up in lower case.
                if (o instanceof Properties && o != null)
                    if (((Properties)o).getProperty(property.toLowerCase()) != null)
                        return true;
                    else
                        return false;

                return false;
            }
        }
        return false;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#isAuthorized(String, String, String)
     */
    public boolean isAuthorized(String deviceId, String service, String inurl)
            throws PushServiceException
    {
        // quick hack to allow mobile go if whitelisting is enabled
        if (authorizationEnabled
                && !mobileGoPattern.matcher(inurl).matches()
                && !"bsm".equals(service))
        {
            // The whitelist applies only when it is enabled, and never to URLs matching the
            // gateway pattern or to the service named bsm; every other request must match an
            // allowing pattern for its service. With whitelisting off, the URL is never examined,
            // so a null URL passes; with it on, a null URL throws from the matcher.
            return checkUrlAccess(deviceId, service, inurl, true);
        }

        // If authorization is not enabled for this server, web-service access
        // is granted.
        return true;
    }

    /**
     * Decides by the first pattern, in mapping order, that matches the URL and has policy 0 or 1:
     * 0 allows and counts a success, while 1 stops the scan and denies. Matching patterns with any
     * other policy are skipped. If no pattern decides, including when the mapping list is empty,
     * the URL is denied and counted as a failure. So a matching policy-1 mapping listed before a
     * matching policy-0 one denies the URL.
     */
    private boolean checkUrlAccess(String deviceId,
                                   String service,
                                   String inurl,
                                   boolean isWeb) throws PushServiceException
    {
        // Only this device's mappings for the requested service are scanned.
        List patterns = getResultsForService(deviceId, service);

        JoinSelectResult[] resultArray =
            (JoinSelectResult[])patterns.toArray(new JoinSelectResult[0]);
        for (int i = 0; i < resultArray.length; ++i)
        {
            JoinSelectResult result = (JoinSelectResult)resultArray[i];

            // A temporary pattern object is built from each mapping's pattern string so that its
            // matches logic can be used; the third argument is null.
            MDSUrlPattern pattern =
                new MDSUrlPattern(service, result.getPattern(), null);
            // isWeb is true for checks from isAuthorized and false for push checks; how that
            // changes matching is up to MDSUrlPattern.
            if (pattern.matches(inurl, isWeb))
            {
                int policy = result.getPolicy();
                // 1 blocks the URL, 0 allows it
                if (policy == 1)
                {
                    break;
                }
                else if (policy == 0)
                {
                    StatisticsLogger.increment(
                        "AuthorizationSuccesses");
                    return true;
                }

            }
        }
        // Counts a failure both when a blocking pattern matched and when nothing decided.
        StatisticsLogger.increment("AuthorizationFailures");
        return false;
    }

    private MDSService getMDSService(String serviceName) throws Exception
    {
        MDSService service = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }

            conn = AuthorizationServiceImpl.jdbcService.acquireSession();

            // Select the MDSService to populate.
            service = datastore.getService(conn, serviceName);

        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }

        return service;
    }

    /**
     * @see AuthorizationService#getPrincipal(String)
     */
    public MDSPrincipal getPrincipal(String userId) throws PushServiceException
    {
        MDSPrincipal u = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                // This lazy lookup is repeated in every database method: the broker is asked for
                // the JDBC service once, and the result is cast and cached in the static field.
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            // One session per call; the finally block hands it back whether or not the datastore
            // call succeeds.
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Returns whatever the datastore yields for this user id; no null check is made here.
            u = datastore.getPrincipal(conn, userId);

        }
        catch (Exception e)
        {
            // Any failure, including a failed broker lookup, surfaces as a PushServiceException
            // that carries only the original message.
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                // An exception thrown while returning the session replaces any exception already
                // propagating from the try block.
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }

        return u;
    }

    public MDSRole getRole(String roleName) throws PushServiceException
    {
        MDSRole r = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Looks up the role by name, with the same session handling as getPrincipal.
            r = datastore.getRole(conn, roleName);

        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }

        return r;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#getUrlPattern(int)
     */
    public MDSUrlPattern getUrlPattern(int patternId)
            throws PushServiceException
    {
        MDSUrlPattern pattern = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            // Fetches the pattern by its numeric id inside one session.
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();

            // Select the MDSUrlPattern to populate.
            pattern = datastore.getUrlPattern(conn, patternId);

        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }

        return pattern;
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#listRoles(boolean)
     */
    public List listRoles(boolean includeAssociatedPrincipalCounts)
        throws PushServiceException
    {
        List listOfRoles = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // The flag is passed straight through, so the datastore decides whether each role
            // carries a principal count.
            listOfRoles =
                datastore.listRoles(conn, includeAssociatedPrincipalCounts);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
        return listOfRoles;
    }

    /**
     * @see AuthorizationService#removeRoles(List)
     */
    public void removeRoles(List roleIDs)
           throws PushServiceException
    {
        // An empty list returns at once, without acquiring the JDBC service or a session; a null
        // list throws NullPointerException.
        if (roleIDs.size() > 0)
        {
            DbConnection conn = null;
            try
            {
                // Acquire the JDBC Service if necessary.
                if (AuthorizationServiceImpl.jdbcService == null)
                {
                    AuthorizationServiceImpl.jdbcService =
                        (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                            "JDBC");
                }
                conn = AuthorizationServiceImpl.jdbcService.acquireSession();
                // All deletions share one transaction, so a failure partway through leaves no role
                // deleted.
                conn.beginTransaction();
                try
                {
                    for( int i = 0; i < roleIDs.size(); ++i )
                    {
                        String roleID = (String)roleIDs.get(i);
                        datastore.deleteRole(conn, roleID);
                    }
                }
                catch( Exception e )
                {
                    // The exception is rolled back and rethrown so the outer handler can wrap it;
                    // the commit below runs only when every deletion succeeded.
                    conn.rollback();
                    throw e;
                }
                conn.commit();
            }
            catch (Exception e)
            {
                throw new PushServiceException(e.getMessage());
            }
            finally
            {
                // Release the JDBC Service if needed.
                if (AuthorizationServiceImpl.jdbcService != null)
                {
                    try
                    {
                        AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                    }
                    catch (ManagementException e)
                    {
                        throw new PushServiceException(e.getMessage());
                    }
                }
            }
        }

    }

    public void addRole( MDSRole roleInfo) throws PushServiceException
    {
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // A single insert with no explicit transaction.
            datastore.addRole(conn, roleInfo);
        }
        catch (Exception e)
        {
            // Unlike most methods here, this wrap keeps the cause as well as its message.
            throw new PushServiceException(e.getMessage(), e);
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#removeRole(MDSRole)
     */
    public void removeRole( MDSRole roleInfo  ) 
        throws PushServiceException
    {
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Passes the role to the datastore's updateRole inside one session.
            datastore.updateRole(conn, roleInfo);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * @see AuthorizationService#listUrlPatterns()
     */
    public List listUrlPatterns() throws PushServiceException
    {
        List listOfServices = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // The list comes from the datastore's listServices query.
            listOfServices = datastore.listServices(conn);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
        return listOfServices;
    }

    /**
     * @see AuthorizationService#updateRolePatterns(MDSRole, List, List, List)
     */
    public void updateRolePatterns(MDSRole role, 
                                    List patterns,
                                    List roles, 
                                    List removePatterns) 
            throws PushServiceException
    {
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Removals run before additions, and both share one transaction that is rolled back at
            // the first failure.
            conn.beginTransaction();
            try
            {
                for( int i = 0; i < removePatterns.size(); ++i )
                {
                    // removePatterns must hold Integer ids; an element of any other type throws
                    // ClassCastException and rolls back the transaction.
                    Integer patternId = (Integer)removePatterns.get( i );
                    datastore.deleteUrlPattern(conn, patternId);
                }
                for( int i = 0; i < patterns.size(); ++i )
                {
                    MDSUrlPattern pattern = (MDSUrlPattern)patterns.get(i);
                    // patterns and roles are parallel lists, so the binding at index i goes with
                    // pattern i. roles must be at least as long as patterns, or an
                    // IndexOutOfBoundsException rolls everything back.
                    MDSUrlPatternRole roleInfo = 
                        (MDSUrlPatternRole)roles.get( i );
                    datastore.addUrlPattern(conn, pattern, roleInfo);
                }
            }
            catch (Exception e) 
            {
                conn.rollback();
                throw e;
            }
            conn.commit();
        }
        catch( Exception e )
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * @see AuthorizationService#replaceRolePatterns(MDSRole, List, List)
     */
    public void replaceRolePatterns(MDSRole role, 
                                    List patterns,
                                    List roles)
        throws PushServiceException
    {
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            conn.beginTransaction();
            try
            {
                // Removes every pattern binding of this role by name before adding the new ones,
                // so the given lists become the role's full set. A null role throws here, before
                // anything is committed.
                datastore.deleteUrlPatternRolesByRole( conn, role.getName() );
                for( int i = 0; i < patterns.size(); ++i )
                {
                    MDSUrlPattern pattern = (MDSUrlPattern)patterns.get(i);
                    MDSUrlPatternRole roleInfo =
                        (MDSUrlPatternRole)roles.get( i );
                    // Pairs patterns and roles by index, as in updateRolePatterns.
                    datastore.addUrlPattern(conn, pattern, roleInfo);
                }
            }
            catch (Exception e) 
            {
                conn.rollback();
                throw e;
            }
            conn.commit();
        }
        catch( Exception e )
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * @see net.rim.shared.service.authorization.AuthorizationService#addPrincipal(MDSPrincipal)
     */
    public void addPrincipal( MDSPrincipal principals ) 
        throws PushServiceException
    {
                DbConnection conn = null;
                try
                {
                    // Acquire the JDBC Service if necessary.
                    if (AuthorizationServiceImpl.jdbcService == null)
                    {
                        AuthorizationServiceImpl.jdbcService =
                            (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                                "JDBC");
                    }
                    conn = AuthorizationServiceImpl.jdbcService.acquireSession();
                    // Inserted first because the role link below refers to the new user id.
                    datastore.addPrincipal(conn, principals);
                    // Save the initiator default when needed, after the
                    // user has been created.
                    if( principals.isEnabled() )
                    {
                        // Enabled principals also get the push_initiator role, with the
                        // assigned-by-default flag false. The two inserts run without a
                        // transaction, so if this one fails, the principal stays added while the
                        // call still throws.
                        datastore.addPrincipalRole(
                            conn, 
                            principals.getUserId(), PUSH_INITIATOR,
                            false );
                    }
                }
                catch (Exception e)
                {
                    // Keeps the cause, as in addRole.
                    throw new PushServiceException(e.getMessage(), e);
                }
                finally
                {
                    // Release the JDBC Service if needed.
                    if (AuthorizationServiceImpl.jdbcService != null)
                    {
                        try
                        {
                            AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                        }
                        catch (ManagementException e)
                        {
                            throw new PushServiceException(e.getMessage());
                        }
                    }
                }            
    }

    /**
     * @see AuthorizationService#listPrincipals(boolean, boolean)
     */
    public List listPrincipals( boolean enabledOnly, boolean withRole )
        throws PushServiceException
    {
        List listOfPrincipals = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // enabledOnly limits the list to enabled accounts and withRole asks for role counts;
            // both go straight to the datastore.
            listOfPrincipals = datastore.listPrincipals(conn, enabledOnly, withRole);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
        return listOfPrincipals;
    }

    public void removePrincipal( MDSPrincipal principal) 
        throws PushServiceException
    {
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Passes the principal to the datastore's updatePrincipal inside one session.
            datastore.updatePrincipal(conn, principal);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
    }

    /**
     * @see AuthorizationService#removePrincipals(List)
     */
    public void removePrincipals(List userIDs) 
        throws PushServiceException
    {
        
        // An empty list returns without any database work.
        if (userIDs.size() > 0)
        {
            DbConnection conn = null;
            try
            {
                // Acquire the JDBC Service if necessary.
                if (AuthorizationServiceImpl.jdbcService == null)
                {
                    AuthorizationServiceImpl.jdbcService =
                        (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                            "JDBC");
                }
                conn = AuthorizationServiceImpl.jdbcService.acquireSession();
                conn.beginTransaction();
                try
                {
                    for( int i = 0; i < userIDs.size(); ++i )
                    {
                        String userID = (String)userIDs.get(i);
                        // Deletes by user id string; an element of another type throws
                        // ClassCastException and rolls back the whole batch.
                        datastore.deletePrincipal(conn, userID);
                    }
                }
                catch (Exception e) 
                {
                    conn.rollback();
                    throw e;
                }
                conn.commit();
            }
            catch( Exception e )
            {
                throw new PushServiceException(e.getMessage());
            }
            finally
            {
                // Release the JDBC Service if needed.
                if (AuthorizationServiceImpl.jdbcService != null)
                {
                    try
                    {
                        AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                    }
                    catch (ManagementException e)
                    {
                        throw new PushServiceException(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * @see AuthorizationService#setPrincipalAccess(List, List, List, boolean)
     */
    public void setPrincipalAccess(
    		List users,
            List roles,
            List noLongerRoles, 
            boolean isAssignedByDefault) throws PushServiceException
    {
        // Returns without database work when no users are given, even if the role lists are not
        // empty.
        if (users.size() > 0)
        {
            DbConnection conn = null;
            try
            {
                // Acquire the JDBC Service if necessary.
                if (AuthorizationServiceImpl.jdbcService == null)
                {
                    AuthorizationServiceImpl.jdbcService =
                        (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                            "JDBC");
                }
                conn = AuthorizationServiceImpl.jdbcService.acquireSession();
                conn.beginTransaction();
                try
                {
                    // For each user in turn, every role in roles is added and then every role in
                    // noLongerRoles is removed, so a role named in both lists ends up removed. For
                    // example, 2 users, 3 added roles and 1 removed role make 6 addPrincipalRole
                    // calls and 2 removePrincipalRole calls, all in one transaction.
                    for( int i = 0; i < users.size(); ++i )
                    {
                        MDSPrincipal userInfo = (MDSPrincipal)users.get(i);
                        String userId = userInfo.getUserId();
                        for(int j = 0; j < roles.size(); ++j)
                        {
                            String roleName = (String)roles.get(j);
                            // isAssignedByDefault applies to every link added here.
                            datastore.addPrincipalRole(
                            	conn, 
                            	userId, roleName, 
                            	isAssignedByDefault);
                        }
                        for( int k = 0; k < noLongerRoles.size(); ++k )
                        {
                            String roleName = (String)noLongerRoles.get(k);
                            datastore.removePrincipalRole(
                            	conn, 
                            	userId, roleName);
                        }
                    }
                }
                catch (Exception e)
                {
                    conn.rollback();
                    throw e;
                }
                conn.commit();
            }
            catch( Exception e )
            {
                throw new PushServiceException( e.getMessage() );
            }
            finally
            {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
            }
        }
        
    }

    /**
     * Lists the pattern policies from the datastore.
     */
    public List getPatternPolicies(String userId, String patternStr) 
        throws PushServiceException
    {
        List listPolicies = null;
        DbConnection conn = null;
        try
        {
            // Acquire the JDBC Service if necessary.
            if (AuthorizationServiceImpl.jdbcService == null)
            {
                AuthorizationServiceImpl.jdbcService =
                    (JdbcService)IPProxyServiceApplication.getServiceBroker().acquireService(
                        "JDBC");
            }
            conn = AuthorizationServiceImpl.jdbcService.acquireSession();
            // Returns the policies the datastore lists for one user id and one pattern string.
            listPolicies = 
                datastore.listPatternPolicies(conn, userId, patternStr);
        }
        catch (Exception e)
        {
            throw new PushServiceException(e.getMessage());
        }
        finally
        {
            // Release the JDBC Service if needed.
            if (AuthorizationServiceImpl.jdbcService != null)
            {
                try
                {
                    AuthorizationServiceImpl.jdbcService.releaseSession(conn);
                }
                catch (ManagementException e)
                {
                    throw new PushServiceException(e.getMessage());
                }
            }
        }
        return listPolicies;
    }

    /**
     * Get MDS database mappings for a single device and a single service.
     *
     * @param deviceId          the id identifying the device.
     * @return                  a list of mappings for that service and device.
     */
    public List getResultsForService(String deviceId, String service)
        throws PushServiceException
    {
        // The device's mappings come from the device mapping cache, not from a database session.
        List returnList = DeviceMappingCache.getInstance().getList(deviceId);

        // Remove any premade Services that aren't directly applicable to
        // our service.
        for (ListIterator iter = returnList.listIterator(); iter.hasNext();)
        {
            JoinSelectResult jsResult = (JoinSelectResult)iter.next();
            // Keeps only exact, case-sensitive service name matches. For example, with service
            // push, entries named push stay while entries named Push or browser are dropped. An
            // entry with a null service name throws NullPointerException.
            if (!jsResult.getServiceName().equals(service))
            {
                iter.remove();
                continue;
            }
        }
        return returnList;
    }
}
