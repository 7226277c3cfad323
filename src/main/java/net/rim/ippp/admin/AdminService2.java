/*
 * Provides the admin service that validates, loads and commits the MDS configuration held in
 * RimPublicProperties, and that drives periodic housekeeping through a storage-backed task runner.
 * Reads start from the live public properties, and the runner, when present, layers stored values
 * over them. Commits pack the individual logging flags, copy the configuration into the live
 * properties when its BESName matches, then refresh the running services, the Tomcat listeners and
 * the SRP session. A null task runner turns storage operations into no-ops or empty results. After
 * initialize, an AdminTimerThread calls the housekeeping methods once per cycle, and shutdown
 * stops it.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.MDSProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.push.PushService2;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.srp.session.SrpSession;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.admin.MDSConfiguration;

public class AdminService2 implements AdminService {

    /**
     * Comes from StorageFactory and may be null; the methods below then skip all storage work.
     */
    private AdminTaskRunner taskRunner = null;

    // Listener port properties that must not share a value
    private String[] portPropertyNames =
        {
            "application.handler.ldap.DEFAULT_PORT",
            "SRP.Port", "WebServer.listen.port",
            "WebServer.listen.sslport", "WebServerProxy.listen.sslport", "IPPP.push.listen.tcp.port" };

    // Properties that require a restart to take effect
    private String[] restartPropertyNames = { "" };

    private ServiceBroker serviceBroker;

    private String configKey = "config";

    private Properties properties = null; // config passed in at setup

    /**
     * Static, so every instance and caller shares the value read by the most recent setup.
     */
    public static String besName; // BES name
    /**
     * Same as besName with '/' turned into '-' and '=' into '_', for example "a/b=c" becomes
     * "a-b_c".
     */
    public static String sanitizedBesName;
    private AdminTimerThread timerThread;
    /**
     * Cycle length in minutes, kept as text; setup and reconfigure default it to "5".
     */
    private String dbCycleTimer = null;
    private boolean running = false;
    public static boolean relayMode = false;

    public AdminService2() {
        // Relay mode is enabled only when the MDSMode system property is exactly "RELAY";
        // otherwise the static flag keeps its prior value.
        if (System.getProperty("MDSMode") != null && System.getProperty("MDSMode").equals("RELAY")) {
            relayMode = true;
        }
        taskRunner = StorageFactory.getInstance().createStorage();
    }

    /**
     * Load one MDSConfiguration containing the configuration
     * corresponding to the mdsName
     */
    public MDSConfiguration findConfiguration(String mdsName) {
        // Builds a fresh configuration from the live public properties, so callers get a copy
        // rather than the live object; an invalid BESName is ignored and the copied value stays.
        MDSConfiguration current = new MDSConfiguration(mdsName, true);
        RimPublicProperties rimProperties = RimPublicProperties.getInstance();
        rimProperties.getMDSConfiguration().copyTo(current);
        try {
            current.setPropertyValue("BESName", mdsName);
        } catch (InvalidValueException e) {}
        return current;
    }

    /**
     * Falls back to a single name, BESName or "MDS", when there is no task runner; properties must
     * already be set by setup, or this line throws.
     */
    public String[] listConfigurationNames() throws PushServiceException {
        String[] list =
            { properties.getProperty("BESName", "MDS") };
        if (taskRunner == null) {
            return list;
        }
        return taskRunner.listConfigurationNames(properties);
    }

    /**
     * Only validates and does not store anything; a result without "errors" data means the
     * configuration passed.
     */
    public CommandResult addConfiguration(MDSConfiguration config) throws PushServiceException {
        CommandResult result = new CommandResult();

        ArrayList errors = new ArrayList();
        boolean duplicatePortsFound = false;

        // Unset or missing port properties become -1, so they never count as duplicates of each
        // other.
        int[] ports = new int[portPropertyNames.length];
        for (int i = 0; i < portPropertyNames.length; i++) {
            MDSProperty portProperty = config.getMDSProperty(portPropertyNames[i]);
            if (portProperty != null && portProperty.isSet()) {
                ports[i] = ((IntegerProperty) portProperty).getIntValue();
            } else {
                ports[i] = -1;
            }
        }

        // Check for duplicate ports here.
        // It's OK if there are duplicate ports which are undefined (ie) -1
        for (int i = 0; i < portPropertyNames.length && !duplicatePortsFound; i++) {
            if (ports[i] != -1) {
                for (int j = i + 1; j < portPropertyNames.length; j++) {
                    if (ports[i] == ports[j]) {
                        duplicatePortsFound = true;
                        String portValue = String.valueOf(ports[i]);
                        // Both clashing properties are rewritten with the shared value, presumably
                        // so the offending fields hold it when the form is shown again.
                        config.getMDSProperty(portPropertyNames[i]).setValue(portValue);
                        config.getMDSProperty(portPropertyNames[j]).setValue(portValue);
                        errors.add(ApplicationLogger.getResource("ERROR_DUPLICATE_PORT") + ": "
                            + portPropertyNames[i] + ", " + portPropertyNames[j]);
                        break;
                    }
                }
            }
        }

        // Check for any required fields if we've got them. First check if the proxy is enabled
        BooleanProperty bp = (BooleanProperty) config.getMDSProperty("application.handler.http.proxyEnabled");
        if (bp != null && bp.isEnabled()) {
            // If the proxy is enabled, make sure the proxy password has a user defined
            MDSProperty propUser = config.getMDSProperty("application.handler.http.proxyUser");
            MDSProperty propPass = config.getMDSProperty("application.handler.http.proxyPass");
            // A proxy password without a user is an error; the user property is cleared so it
            // reads as unset.
            if (propPass != null && propPass.isSet() && propPass.getValue() != null
                && propPass.getValue().length() != 0) {
                // Proxy Password entered.
                if (propUser == null || !propUser.isSet() || propUser.getValue() == null
                    || propUser.getValue().length() == 0) {
                    if (propUser != null) {
                        propUser.setValue(null);
                    }
                    errors.add(ApplicationLogger.getResource("PROXY_USER_REQUIRED"));
                }
            }

            // If the proxy is enabled and the auto configuration is enabled, make sure
            // the auto configuration URL is set.
            BooleanProperty propAutoConfig = (BooleanProperty) config.getMDSProperty("application.handler.http.proxyAutoConfig");
            // The auto-config URL is required only when both the proxy and auto configuration are
            // enabled.
            if (propAutoConfig != null && propAutoConfig.isEnabled()) {
                MDSProperty propURL = config.getMDSProperty("application.handler.http.proxyAutoConfigURL");
                if (propURL == null || !propURL.isSet()) {
                    errors.add(ApplicationLogger.getResource("PROXY_URL_REQUIRED"));
                }
            }
        }

        if (errors.size() != 0) {
            result.setData("errors", errors);
        }

        return result;
    }

    public boolean isAvailable() throws PushServiceException {
        if (taskRunner == null) {
            return false;
        }

        try {
            taskRunner.runTask();
            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH4"));
            return true;
        } catch (Exception e) {
            SharedLogger.log(1, e.getMessage());
            return false;
        }
    }

    /**
     * Expands a bit mask into per-handler booleans: 0x01 http, 0x02 http verbose, 0x04 tls, 0x08
     * ocsp, 0x10 ldap, 0x20 crl, 0x40 pgp. For example, 0x05 enables http and tls and disables all
     * the others. This is the inverse of packLoggingFlags.
     */
    public static void setLoggingFlags(MDSConfiguration config, int flags) throws InvalidValueException {
        config.setPropertyValue("application.handler.http.logging", Boolean.toString((flags & 0x01) != 0).toLowerCase(),
            true);
        config.setPropertyValue("application.handler.http.logging.verbose",
            Boolean.toString((flags & 0x02) != 0).toLowerCase(), true);
        config.setPropertyValue("application.handler.ldap.logging",
            Boolean.toString((flags & 0x10) != 0).toLowerCase(), true);
        config.setPropertyValue("application.handler.ocsp.logging",
            Boolean.toString((flags & 0x08) != 0).toLowerCase(), true);
        config.setPropertyValue("application.handler.tls.logging", Boolean.toString((flags & 0x04) != 0).toLowerCase(),
            true);
        config.setPropertyValue("application.handler.crl.logging",
            Boolean.toString((flags & 0x20) != 0).toLowerCase(), true);
        config.setPropertyValue("application.handler.pgp.logging",
            Boolean.toString((flags & 0x40) != 0).toLowerCase(), true);
    }

    /**
     * Sums the per-handler booleans into the single "application.handler" value using the same
     * bits as setLoggingFlags; for example, http and ldap on gives 0x11, stored as "17". Each
     * flag's tracker is reset, so the individual flags no longer read as modified. Any value other
     * than a case-insensitive "true" counts as off.
     */
    public static void packLoggingFlags(MDSConfiguration config) throws PushServiceException {
        try {
            int flags = 0;
            Boolean boolLogging;
            MDSProperty httpLogging = config.getMDSProperty("application.handler.http.logging");
            if (httpLogging != null) {
                httpLogging.getTracker().reset();
                boolLogging = new Boolean(httpLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x01;
                }
            }
            MDSProperty httpLoggingVerbose = config.getMDSProperty("application.handler.http.logging.verbose");
            if (httpLoggingVerbose != null) {
                httpLoggingVerbose.getTracker().reset();
                boolLogging = new Boolean(httpLoggingVerbose.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x02;
                }
            }
            MDSProperty ldapLogging = config.getMDSProperty("application.handler.ldap.logging");
            if (ldapLogging != null) {
                ldapLogging.getTracker().reset();
                boolLogging = new Boolean(ldapLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x10;
                }
            }
            MDSProperty ocspLogging = config.getMDSProperty("application.handler.ocsp.logging");
            if (ocspLogging != null) {
                ocspLogging.getTracker().reset();
                boolLogging = new Boolean(ocspLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x08;
                }
            }
            MDSProperty tlsLogging = config.getMDSProperty("application.handler.tls.logging");
            if (tlsLogging != null) {
                tlsLogging.getTracker().reset();
                boolLogging = new Boolean(tlsLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x04;
                }
            }
            MDSProperty crlLogging = config.getMDSProperty("application.handler.crl.logging");
            if (crlLogging != null) {
                crlLogging.getTracker().reset();
                boolLogging = new Boolean(crlLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x20;
                }
            }
            MDSProperty pgpLogging = config.getMDSProperty("application.handler.pgp.logging");
            if (pgpLogging != null) {
                pgpLogging.getTracker().reset();
                boolLogging = new Boolean(pgpLogging.getValue());
                if (Boolean.TRUE.equals(boolLogging)) {
                    flags |= 0x40;
                }
            }
            config.setPropertyValue("application.handler", flags + "");
        } catch (InvalidValueException e) {
            throw new PushServiceException(e.toString());
        }
    }

    /**
     * Rejects a null name and otherwise lets the task runner overlay stored values on the live
     * defaults; the result is marked as not new.
     */
    public MDSConfiguration getConfiguration(String mdsName) throws PushServiceException {
        if (mdsName == null) {
            SharedLogger.log(4, "Found MDSName null");
            throw new PushServiceException("Found MDSName null");
        }

        MDSConfiguration config = findConfiguration(mdsName);

        if (taskRunner != null) {
            taskRunner.loadConfiguration(config);
        }
        config.setIsNew(false);

        return config;
    }

    /**
     * Order matters: services see the new properties first, then the Tomcat listeners update if
     * their thread exists, then the SRP session refreshes. Any failure in the SRP step is rethrown
     * as a PushServiceException.
     */
    private void refreshRuntime() throws PushServiceException {

        // let the services pick up the updated public properties
        ServiceBroker broker = IPProxyServiceApplication.getServiceBroker();
        broker.updateServices(RimPublicProperties.getInstance());

        // restart tomcat listeners
        IPProxyServiceApplication.getApplication();
        if (IPProxyServiceApplication.getTomcatThread() != null) {
            IPProxyServiceApplication.getApplication();
            IPProxyServiceApplication.getTomcatThread().update();
        }

        // refresh the SRP session with the updated configuration
        try {
            if (SrpSession.getInstance() != null) {
                SrpSession.getInstance().refresh();
            }
        } catch (Throwable t) {
            throw new PushServiceException(t.toString());
        }
    }

    /**
     * Commits the configuration despite the method name: packs the logging flags, pushes the
     * configuration live when it belongs to this server, records restart needs, stores it, then
     * clears the dirty flags.
     */
    public CommandResult removeConfiguration(MDSConfiguration config) throws PushServiceException {
        // Before committing details from instance to file.. convert all individual
        // log flags into a single entity, i.e. individual flags get packed into
        // a single property
        packLoggingFlags(config);

        CommandResult result = new CommandResult();
        RimPublicProperties current = RimPublicProperties.getInstance();
        String currentBesName = current.getProperty("BESName", null);
        MDSProperty mdsProp = config.getMDSProperty("BESName");
        // The BESName match ignores case; configurations for other names skip the live update and
        // only go to storage.
        if (currentBesName != null && mdsProp != null && currentBesName.equalsIgnoreCase(mdsProp.getValue())) {
            // commit the configuration to RimPublicProperties
            config.copyTo(current.getMDSConfiguration());
            try {
                // Cache update comes before the runtime refresh so the services read the committed
                // values.
                current.updateCache();
            } catch (IOException e) {
                throw new PushServiceException(e.toString());
            }
            refreshRuntime();
        }

        // Must run before commitProperties, which resets the trackers this loop inspects.
        String[] changedProperties = config.getPropertyNames();
        List restartProperties = Arrays.asList(restartPropertyNames);
        for (int i = 0; i < changedProperties.length; i++) {
            MDSProperty property = config.getMDSProperty(changedProperties[i]);
            ValueTracker tracker = property.getTracker();
            if (tracker != null && tracker.isModified()) {
                if (restartProperties.contains(property.getName())) {
                    result.setOption("restart-required", "Restart required");
                }
            }
        }

        // pass configuration to the storage
        if (taskRunner == null) {
            // Without storage, the change exists only in memory, and the result reports that under
            // an empty option key.
            result.setOption("", SharedLogger.getResource("UPDATED_INMEMORY_CONFIG"));
        } else {
            taskRunner.commitConfiguration(config);
        }

        commitProperties(config);

        return result;
    }

    /**
     * Clear dirty flags for this MDS's configuration for changes House keeping work before wrapping up a transaction.
     *
     * @param mds
     */
    public static synchronized void commitProperties(MDSConfiguration mds) {
        // Housekeeping work before wrapping up a transaction
        String changedProperties[] = mds.getPropertyNames();
        for (int i = 0; i < changedProperties.length; i++) {
            MDSProperty property = mds.getMDSProperty(changedProperties[i]);
            ValueTracker tracker = property.getTracker();
            if (tracker != null && tracker.isModified()) {
                tracker.reset();
            }
        }
    }

    public DataSourceConfig[] getDataSources(String mdsName) throws PushServiceException {
        if (taskRunner == null) {
            return null;
        }
        return taskRunner.getDataSourceConfigs(mdsName);
    }

    /**
     * refresh and purgeExpired do the same work, saving the device mapping cache.
     */
    public void refresh() throws PushServiceException {
        purgeExpired();
    }

    public CommandResult addDataSources(DataSourceConfig[] config) throws PushServiceException {
        if (taskRunner == null) {
            return new CommandResult();
        }

        return taskRunner.addDataSourceConfigs(config);
    }

    public CommandResult removeDataSources(DataSourceConfig[] keys) throws PushServiceException {
        if (taskRunner == null) {
            return new CommandResult();
        }
        return taskRunner.removeDataSourceConfigs(keys);
    }

    public UrlPattern[] getSessionConfigs(String mdsName) throws PushServiceException {
        if (mdsName == null) {
            return null;
        }
        if (taskRunner == null) {
            return null;
        }
        return taskRunner.getSessionConfigs(mdsName);
    }

    public CommandResult addSessionConfigs(UrlPattern[] patterns) throws PushServiceException {
        if (taskRunner == null) {
            return new CommandResult();
        }
        return taskRunner.addSessionConfigs(patterns);
    }

    public CommandResult removeSessionConfigs(UrlPattern[] patterns) throws PushServiceException {
        if (taskRunner == null) {
            return new CommandResult();
        }
        return taskRunner.removeSessionConfigs(patterns);
    }

    /**
     * start only runs the compaction step; the timer is started separately by initialize.
     */
    public void start() throws PushServiceException {
        compact();
    }

    /**
     * Called on every timer cycle: reloads stored configuration into the live properties, updates
     * the cache and refreshes the runtime. Returns the runner's changed flag, and logs then
     * rethrows any failure as a PushServiceException.
     */
    public boolean isRunning3() throws PushServiceException {
        boolean configurationChanged;

        if (taskRunner == null) {
            return false;
        }
        SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_RUNNING"));

        RimPublicProperties current = RimPublicProperties.getInstance();
        try {
            configurationChanged = taskRunner.loadConfiguration(current.getMDSConfiguration());

            // Update the runtime with the configuration loaded above
            current.updateCache();
            refreshRuntime();
            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH1"));
            return configurationChanged;
        } catch (Exception e) {
            SharedLogger.log(1, e.getMessage());
            throw new PushServiceException(e.getMessage());
        }
    }

    /**
     * Stops the runner's task and logs any failure instead of propagating it.
     */
    public void shutdown2() {
        if (taskRunner == null) {
            return;
        }

        try {
            taskRunner.stopTask();
        } catch (Throwable th) {
            SharedLogger.log(1, th.getMessage());
        }
    }

    public synchronized void setDefaults(Properties properties) {
        if (taskRunner == null) {
            return;
        }
        taskRunner.applyDefaults(properties);
    }

    /**
     * Returns the number of device mappings saved, or 0 when there is no runner or the save fails;
     * failures are only logged.
     */
    public synchronized int purgeExpired() throws PushServiceException {
        if (taskRunner == null) {
            return 0;
        }

        int savedCount = 0;
        DeviceMappingCache cache = DeviceMappingCache.getInstance();
        try {
            savedCount = cache.saveCache();

            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH3") + savedCount);
        } catch (Throwable e) {
            SharedLogger.log(1, e.getMessage());
        }

        return savedCount;
    }

    /**
     * Starts the runner's task; failures are logged, not thrown.
     */
    public synchronized void compact() throws PushServiceException {
        if (taskRunner == null) {
            return;
        }
        try {
            taskRunner.startTask();
            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH2"));
        } catch (Exception e) {
            SharedLogger.log(1, e.getMessage());
        }
    }

    public synchronized void runCleanupTask() throws PushServiceException {
        if (taskRunner == null) {
            return;
        }
        try {
            DeviceMappingCache.getInstance().refreshAllLists();
            SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH"));
        } catch (Exception e) {
            SharedLogger.log(1, e.getMessage());
        }
    }

    /**
     * The push service is started only when the push or pap feature is present and the service is
     * inactive; errors are logged.
     */
    public synchronized void restartPushService() throws PushServiceException {

        try {
            // restart the push service if it is not active
            if (Features.hasFeature("push")
                || Features.hasFeature("pap")) {

                PushService2 srv =
                    (PushService2) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
                if (!srv.isActive()) {
                    srv.start();
                    SharedLogger.log(4, SharedLogger.getResource("ADMIN_TASK_FINISH6"));
                }
            }
        } catch (Exception e) {
            SharedLogger.log(1, e.getMessage());
        }
    }

    public String getName() {
        return "Admin";
    }

    public Properties getProperties() {
        return properties;
    }

    public void attach(ServiceBroker broker) {
        serviceBroker = broker;
    }

    /**
     * If reading BESName throws an Exception, besName falls back to "MDS" and sanitizedBesName
     * keeps its previous value.
     */
    public void setup(Properties props) throws ManagementException {
        properties = props;
        try {
            besName =
                (RimPublicProperties.getInstance().getProperty("BESName", ""));
            sanitizedBesName = besName.replace('/', '-').replace('=', '_');
        } catch (java.lang.Exception ex) {
            besName = "MDS";
        } catch (java.lang.Throwable th) {
            th.printStackTrace();
        }
        dbCycleTimer = properties.getProperty("Database.DBCycleTimer", "5");
    }

    /**
     * Compares the new cycle as text, so "05" replacing "5" counts as a change.
     */
    public void reconfigure(Properties props) throws ManagementException {
        properties = props;
        String newDbCycleTimer = properties.getProperty("Database.DBCycleTimer", "5");
        if (!newDbCycleTimer.equals(dbCycleTimer)) {
            // Frequency changed
            dbCycleTimer = newDbCycleTimer;
            if (isRunning() && taskRunner != null) {
                // start timer with new interval
                startTimer();
            }
        }
    }

    /**
     * startTimer runs before running is set, because startTimer acts only while running is false;
     * repeat calls do nothing.
     */
    synchronized
    public void initialize() throws PushServiceException {

        if (!running) {
            startTimer();
            running = true;
        }
    }

    /**
     * Converts minutes to milliseconds: "5" gives 300000. A value that is not a number, including
     * a null one before setup, gives 30 minutes, or 1800000.
     */
    private long getCycleMillis() {
        long cycleMinuteVal;
        try {
            cycleMinuteVal = Long.parseLong(dbCycleTimer);
        } catch (NumberFormatException ne) {
            cycleMinuteVal = 30L;
        }
        long ret = ((cycleMinuteVal * 60) * 1000);
        return ret;
    }

    /**
     * Delay before the timer thread's first cycle, 10 seconds; later cycles use getCycleMillis.
     */
    private long timerInterval = 10 * 1000L;

    private void startTimer() {
        if (!running) {
            timerThread = new AdminTimerThread(this, timerInterval);
            timerThread.start();
        }
    }

    /**
     * Flags the thread to stop and wakes it from any wait; returns without waiting for the current
     * cycle to end.
     */
    synchronized
    public void shutdown() throws PushServiceException {
        if (running) {
            if (timerThread != null) {
                timerThread.setStopped(true);
            }
            running = false;
        }
    }

    synchronized
    public boolean isRunning() {
        return running;
    }

    public void destroy() throws ManagementException {

    }

    public ServiceBroker getBroker() {
        return serviceBroker;
    }

    /**
     * Lets the timer thread read the private cycle length.
     */
    public static long intervalOf(AdminService2 service) {
        return service.getCycleMillis();
    }
}
