/*
 * Reads, validates and saves MDS configurations, manages device and proxy mappings, and runs
 * periodic maintenance on a background thread. Handler-backed operations go through one handler
 * chosen at construction by the factory. When that handler is null they do nothing or come back
 * with false, null, zero or an empty result. A configuration edit flows from an MDSConfiguration
 * through the logging bitmask into the shared RimPublicProperties and its cache, then to the
 * handler's store, and finally has its edit trackers committed. init supplies the properties that
 * getMdsNames reads and the cycle time the timer uses. start launches the AdminTimerTask, whose
 * loop calls the run*Task methods in a fixed order and sleeps between passes until stop is
 * requested.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.DeviceMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.web.server.service.push.command.PushCancelResult;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.srp.SrpSession;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProxyMapping;

public class AdminServiceImpl implements AdminService {
  /**
   * Null when the factory declines to create one, in which case the handler-backed methods below
   * short-circuit.
   */
  private AdminHandler handler = null;
  /**
   * Properties whose integer values validatePorts compares pairwise for collisions.
   */
  private String[] portPropertyNames = { "application.handler.ldap.DEFAULT_PORT",
    "SRP.Port", "WebServer.listen.port", "WebServer.listen.sslport",
    "WebServerProxy.listen.sslport", "IPPP.push.listen.tcp.port"};
  private String[] restartRequiredNames = { "" };
  private ServiceBroker serviceBroker;
  private String configPrefix = "config";
  /**
   * Service properties given to init or reload; getMdsNames and the cycle timer settings read from
   * them.
   */
  private Properties properties = null;
  /**
   * The background thread launched by startTimer; stop signals it through setStopRequested.
   */
  private AdminTimerTask timerTask;
  /**
   * Cycle length in minutes, kept as text from Database.DBCycleTimer; reload compares the new
   * value against it to notice a change.
   */
  private String dbCycleTime = null;
  private boolean started = false;
  /**
   * Static, so shared by all instances; set in init from the public MDSName property.
   */
  public static String mdsName;
  /**
   * Static and only ever set to true, by any constructor that finds the MDSMode system property
   * equal to RELAY, compared case-sensitively.
   */
  public static boolean relayMode = false;
  /**
   * Delay in milliseconds before the timer thread's first pass, so 10000 is ten seconds.
   */
  private long timerInterval = 10000L;

  public AdminServiceImpl() {
    if ((System.getProperty("MDSMode") != null)
        && (System.getProperty("MDSMode").equals("RELAY"))) {
      relayMode = true;
    }

    handler = AdminHandlerFactory.getInstance().createHandler();
  }

  public MDSConfiguration createConfiguration(String mdsName) {
    // Starts from the current public configuration so every property has a value, then stamps the
    // requested name over it.
    MDSConfiguration mdsConfig = new MDSConfiguration(mdsName, true);

    RimPublicProperties.getInstance().getMDSConfiguration().copyTo(mdsConfig);

    // A failure to set the name is ignored, leaving the name copied from the public configuration.
    try {
      mdsConfig.setPropertyValue("MDSName", mdsName);
    } catch (MDSPropertyException ex) {
    }
    return mdsConfig;
  }

  //Get a list of configured MDS
  public String[] getMdsNames() throws ServiceException {
    // Returns a single-element array holding the configured MDSName, falling back to MDS when the
    // property is absent.
    String[] mds = new String[1];

    mds[0] = properties.getProperty("MDSName", "MDS");

    if (mds[0] != null) {
      return mds;
    }

    return handler.getMdsNames(properties);
  }

  public PushCancelResult validatePorts(MDSConfiguration config) throws ServiceException {
    PushCancelResult ret = new PushCancelResult();

    List errors = new ArrayList();

    MdsProperty current = null;

    // Ports that are missing or are not int-range options get -1, which the comparison below
    // skips.
    int portnums[] = new int[portPropertyNames.length];

    //Get the value of each of the ports and store in the array
    for (int i = 0; i < portPropertyNames.length; i++) {
      current = config.getMDSProperty(portPropertyNames[i]);

      if ((current != null) && current.isIntRange()) {
        portnums[i] = ((IntRangeOption) current).getIntValue();
      } else {
        portnums[i] = -1;
      }
    }

    //cycle through each number - checking all other numbers
    boolean dupFound = false;

    // Stops after the first duplicate pair, so at most one error is reported; if the second and
    // fifth properties both hold 8443, the error names just those two.
    for (int i = 0; (i < portPropertyNames.length) && !dupFound; i++) {
      if (portnums[i] == -1) {
        continue;
      }

      // Only later indices are compared, so each pair is checked once.
      for (int j = i + 1; j < portPropertyNames.length; j++) {
        if (portnums[i] == portnums[j]) {
          dupFound = true;

          String oldval = String.valueOf(portnums[i]);

          config.getMDSProperty(portPropertyNames[i]).setValue(oldval);
          config.getMDSProperty(portPropertyNames[j]).setValue(oldval);
          errors.add(ApplicationLogger.getResource("ERROR_DUPLICATE_PORT")
                     + ": "
                     + portPropertyNames[i]
                     + ", "
                     + portPropertyNames[j]);

          break;
        }
      }
    }

    // A result with no errors list means no duplicate was found.
    if (errors.size() != 0) {
      ret.putList("errors", errors);
    }

    //return the list
    return ret;
  }

  /**
   * Registers the MDS servers through the handler.
   */
  public boolean runAdminTask() throws ServiceException {
    if (handler == null) {
      return false;
    }

    try {
      handler.registerMdsServers();
      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH4"));

      return true;
    } catch (Exception e) {
      // Failures are logged at level 1 and reported as false rather than thrown.
      SharedLogger.log(1, e.getMessage());
    }

    return false;
  }

  /**
   * Set the handler logging properties from the bits of the given mask.
   *
   * @param config - MDS configuration object
   * @param index_field logging bitmask
   * @throws MDSPropertyException
   */
  public static void setLoggingFlags(MDSConfiguration config,
                                     int index_field)
                              throws MDSPropertyException {
    // Bit layout: 1 http, 2 http verbose, 4 tls, 8 ocsp, 16 ldap, 32 crl, 64 pgp; for example a
    // mask of 5 turns on http and tls logging and writes false to the other five.
    config.setPropertyValue("application.handler.http.logging",
                            Boolean.toString((index_field & 1) != 0).toLowerCase(),
                            true);
    config.setPropertyValue("application.handler.http.logging.verbose",
                            Boolean.toString((index_field & 2) != 0).toLowerCase(),
                            true);
    config.setPropertyValue("application.handler.ldap.logging",
                            Boolean.toString((index_field & 16) != 0).toLowerCase(),
                            true);
    config.setPropertyValue("application.handler.ocsp.logging",
                            Boolean.toString((index_field & 8) != 0).toLowerCase(),
                            true);
    config.setPropertyValue("application.handler.tls.logging",
                            Boolean.toString((index_field & 4) != 0).toLowerCase(),
                            true);
    config.setPropertyValue("application.handler.crl.logging",
                            Boolean.toString((index_field & 32) != 0).toLowerCase(),
                            true);

    config.setPropertyValue("application.handler.pgp.logging",
                            Boolean.toString((index_field & 64) != 0).toLowerCase(),
                            true);
  }

  /**
   * Retrieve the handler logging bits into a bitmap
   */
  public static void saveLoggingFlags(MDSConfiguration config)
                               throws ServiceException {
    try {
      // Rebuilds the mask that setLoggingFlags decodes, using the same bit for each handler; a
      // property that is absent adds no bit.
      int flags = 0x0;
      Boolean isSet;

      MdsProperty mdsProperty = config.getMDSProperty("application.handler.http.logging");

      if (mdsProperty != null) {
        // Committing each tracker marks the logging edit as applied, so the restart check in
        // updateConfiguration later sees these properties as unchanged.
        mdsProperty.getEditTracker().commit();
        // Boolean.valueOf accepts true in any case; any other value, including null, counts as
        // off.
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x1;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.http.logging.verbose");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x2;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.ldap.logging");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x10;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.ocsp.logging");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x8;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.tls.logging");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x4;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.crl.logging");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x20;
        }
      }

      mdsProperty = config.getMDSProperty("application.handler.pgp.logging");

      if (mdsProperty != null) {
        mdsProperty.getEditTracker().commit();
        isSet = Boolean.valueOf(mdsProperty.getValue());

        if (Boolean.TRUE.equals(isSet)) {
          flags |= 0x40;
        }
      }

      //set it into the properties
      config.setPropertyValue("application.handler", flags + "");
    } catch (MDSPropertyException ex) {
      // Property errors reach callers as a ServiceException carrying the original's text.
      throw new ServiceException(ex.toString());
    }
  }

  public MDSConfiguration getConfiguration(String mdsName)
                                    throws ServiceException {
    // A null name is logged and rejected before any configuration is built.
    if (mdsName == null) {
      SharedLogger.log(4, "Found MDSName null");
      
      throw new ServiceException("Found MDSName null");
    }

    MDSConfiguration config = createConfiguration(mdsName);

    //if there is a real handler, try to load values from its persistant store
    if (handler != null) {
      // Values from the persistent store overlay the copied defaults.
      handler.loadConfiguration(config);
    }

    // Marks the result as an existing configuration rather than a new one.
    config.setIsNew(false);

    return config;
  }

  //refresh services
  private void refreshServices() throws ServiceException {
    // Pushes the current public properties to the service broker, then to the web server thread if
    // one is running, then to SRP.
    IPProxyServiceApplication.getServiceBroker().updateServices(RimPublicProperties.getInstance());

    if (IPProxyServiceApplication.getApplication().getTomcatThread() != null) {
      IPProxyServiceApplication.getApplication().getTomcatThread().update();
    }

    //Refresh the SRP protocol, if present
    try {
      if (SrpSession.getProtocol() != null) {
        SrpSession.getProtocol().refresh();
      }
    } catch (Throwable ex) {
      // Any Throwable from the SRP refresh, including errors, is wrapped as a ServiceException.
      throw new ServiceException(ex.toString());
    }
  }

  public PushCancelResult updateConfiguration(MDSConfiguration config)
                                       throws ServiceException {
    //Store the logging flags into the index field
    saveLoggingFlags(config);

    PushCancelResult ret = new PushCancelResult();

    RimPublicProperties proxyprops = RimPublicProperties.getInstance();

    //check the mdsname - only update shared memory if this is the same mds
    String oldMDS = proxyprops.getProperty("MDSName", null);
    MdsProperty current = config.getMDSProperty("MDSName");

    // Only when the edited configuration names this same MDS, ignoring case, is it copied into the
    // live properties, written to the cache and pushed to the running services; a configuration
    // for another MDS goes straight to the restart check and saving.
    if ((oldMDS != null) && (current != null)
        && oldMDS.equalsIgnoreCase(current.getValue())) {
      //copy the properties over the proxy properties object
      config.copyTo(proxyprops.getMDSConfiguration());

      try {
        proxyprops.updateCache();
      } catch (IOException ioex) {
        throw new ServiceException(ioex.toString());
      }

      refreshServices();
    }

    String[] pnames = config.getPropertyNames();

    List requiredRestart = Arrays.asList(restartRequiredNames);

    // This check must run before applyConfiguration commits the trackers, since hasChanged would
    // then be false for every property.
    for (int i = 0; i < pnames.length; i++) {
      MdsProperty mdsprop = config.getMDSProperty(pnames[i]);
      EditTracker track = mdsprop.getEditTracker();

      if ((track != null) && track.hasChanged()) {
        if (requiredRestart.contains(mdsprop.getName())) {
          ret.addMessage("restart-required", "Restart required");
        }
      }
    }

    //Log the output
    if (handler == null) {
      //Log it too
      ret.addMessage("",
                     SharedLogger.getResource("UPDATED_INMEMORY_CONFIG"));
    } else {
      // With a handler, the configuration goes to its persistent store instead of producing the
      // in-memory message.
      handler.saveConfiguration(config);
    }

    //mark the changed values as applied
    AdminServiceImpl.applyConfiguration(config);

    return ret;
  }

  public static synchronized void applyConfiguration(MDSConfiguration config) {
    // Static and synchronized on the class, so concurrent callers commit trackers one at a time;
    // properties without a tracker or without changes are left alone.
    String[] pnames = config.getPropertyNames();

    for (int i = 0; i < pnames.length; i++) {
      MdsProperty mdsprop = config.getMDSProperty(pnames[i]);
      EditTracker track = mdsprop.getEditTracker();

      if ((track != null) && track.hasChanged()) {
        track.commit();
      }
    }
  }

  /**
   * Looks up the handler's device mappings matching the query fragment.
   */
  public DeviceMapping[] getHandlerEntries(String queryFragment)
                                    throws ServiceException {
    if (handler == null) {
      return null;
    }

    return handler.getPinMappings(queryFragment);
  }

  /**
   * Runs one cycle of the admin task
   */
  public void runCycle() throws ServiceException {
    // Delegates to the synchronized runCycleTask and discards the count of saved records.
    runCycleTask();
  }

  /**
   * Add handler entries.
   */
  public PushCancelResult addHandlerEntries(DeviceMapping[] entries)
                                     throws ServiceException {
    if (handler == null) {
      // Without a handler, an empty result reports that nothing was done.
      return new PushCancelResult();
    }

    return handler.deleteMappings(entries);
  }

  public PushCancelResult removeHandlerEntries(DeviceMapping[] entries)
                                        throws ServiceException {
    if (handler == null) {
      return new PushCancelResult();
    }

    return handler.addMappings(entries);
  }
  
  public List <ProxyMapping> getProxyMappings(String domain) throws ServiceException {
	    // A null domain and a missing handler both yield null, not an empty list, so callers must
	    // check for it.
	    if (domain == null) {
	      return null;
	    }

	    if (handler == null) {
	      return null;
	    }

	    return handler.getProxyMappings(domain);
	  }
  
  public PushCancelResult addProxyMappings(ProxyMapping[] entries)
	      throws ServiceException {
	    if (handler == null) {
	      return new PushCancelResult();
	    }

	    return handler.addProxyMappings(entries);
	  }
  
  public PushCancelResult removeProxyMappings(ProxyMapping[] entries)
	      throws ServiceException {
	    if (handler == null) {
	      return new PushCancelResult();
	    }

	    return handler.removeProxyMappings(entries);
	  }

  /**
   * Runs the maintenance cleanup
   */
  public void runMaintenance() throws ServiceException {
    // Delegates to the synchronized maintenance task, which logs failures rather than throwing
    // them.
    runMaintenanceTask();
  }

  /**
   * Loads the configuration through the handler and refreshes the services.
   */
  public boolean runSync() throws ServiceException {
	int count = 0;
    
    if (handler == null) {
      return false;
    }

    SharedLogger.log(4,
                     SharedLogger.getResource("ADMIN_TASK_RUNNING"));

    RimPublicProperties proxyprops = RimPublicProperties.getInstance();

    //Get the values from the properties
    try {
      // The handler loads directly into the live shared configuration, which is then saved to the
      // cache and pushed to the services; the handler's return value becomes the result.
      boolean ret = handler.loadConfiguration(proxyprops.getMDSConfiguration());

      //Save the cache to file system
      proxyprops.updateCache();

      refreshServices();

      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH1"));

      return ret;
    } catch (Exception e) {
      SharedLogger.log(1, e.getMessage());
      // Unlike the other task methods, which only log, this one also rethrows; the timer loop
      // catches it separately so a failed sync does not skip the remaining tasks.
      throw new ServiceException(e.getMessage());
    }
  }

  public void flushHandler() {
    if (handler == null) {
      return;
    }

    try {
      // Errors of any kind from the version update are logged, never propagated.
      handler.updateVersion();
    } catch (Throwable ex) {
      SharedLogger.log(1, ex.getMessage());
    }
  }

  public synchronized void applyHandlerProperties(Properties proxyprops) {
    if (handler == null) {
      return;
    }

    // Synchronized on this instance, like the other run*Task methods, so host name updates do not
    // overlap them.
    handler.updateHostNames(proxyprops);
  }

  //Implement one cycle of the admin task
  public synchronized int runCycleTask() throws ServiceException {
    if (handler == null) {
      return 0;
    }

    int count = 0;
    MappingCache cache = MappingCache.getInstance();

    try {
      // The number of records saved by the mapping cache is logged and returned; it stays 0
      // without a handler or when saving throws.
      count = cache.saveCache();

      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH3") + count);
    } catch (Throwable ex) {
      SharedLogger.log(1, ex.getMessage());
    }

    return count;
  }

  //Implement a maintenance cycle
  public synchronized void runMaintenanceTask() throws ServiceException {
    if (handler == null) {
      return;
    }

    try {
      handler.refreshProxySelector();
      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH2"));
    } catch (Exception e) {
      SharedLogger.log(1, e.getMessage());
    }
  }

  /**
   * Run a flush task
   */
  public synchronized void runFlushTask() throws ServiceException {
    if (handler == null) {
      return;
    }

    // The mapping cache refresh runs on the calling thread, and a failure is only logged.
    try {
      //Do this in the same thread
      MappingCache.getInstance().refreshRecords();

      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH"));
    } catch (Exception e) {
      SharedLogger.log(1, e.getMessage());
    }
  }

  /**
   * Run an update types task
   */
  public boolean runUpdateTypes() throws ServiceException {
    if (handler == null) {
      return false;
    }

    try {
      // After the handler updates the media types, the shared unaccepted types are refreshed; the
      // result is true only if both steps succeed.
      handler.updateMediaTypes();

      //Update the global values for media types
      IPLayerSharedData.updateUnacceptTypes();

      SharedLogger.log(4,
                       SharedLogger.getResource("ADMIN_TASK_FINISH7"));

      return true;
    } catch (Exception e) {
      SharedLogger.log(1, e.getMessage());
    }

    return false;
  }

  /**
   * Run all pending jobs
   */
  public synchronized void runPushTask() throws ServiceException {
    try {
      // Needs no handler: runs whenever the push or pap feature is present, and runs pending
      // pushes only when the service is not idle.
      if (Features.hasFeature("push") || Features.hasFeature("pap")) {
        PushService push = (PushService) IPProxyServiceApplication.getServiceBroker()
                                                                  .acquireService("PUSH");

        if (!push.isIdle()) {
          push.runPending();

          SharedLogger.log(4,
                           SharedLogger.getResource("ADMIN_TASK_FINISH6"));
        }
      }
    } catch (Exception e) {
      SharedLogger.log(1, e.getMessage());
    }
  }

  public String getName() {
    return "Admin";
  }

  public java.util.Properties getProperties() {
    return properties;
  }

  public void setServiceBroker(ServiceBroker serviceBroker) {
    this.serviceBroker = serviceBroker;
  }

  public void init(Properties properties) throws ManagementException {
    this.properties = properties;

   
    try {
        // An Exception here falls back to MDS; any other Throwable is printed and leaves mdsName
        // unchanged.
        mdsName =RimPublicProperties.getInstance().getProperty("MDSName","");
    } catch (Exception ex) {
      mdsName="MDS";
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    // Defaults to 5 minutes when the property is absent.
    dbCycleTime = this.properties.getProperty("Database.DBCycleTimer", "5");
  }

  public void reload(Properties properties) throws ManagementException {
    this.properties = properties;

    String dbCycleTimer = properties.getProperty("Database.DBCycleTimer", "5");

    if (!dbCycleTimer.equals(dbCycleTime)) // the parameter changed since last load, so we're going to reload the timer
    {
      dbCycleTime = dbCycleTimer;

      if (isStarted() && (handler != null)) {
        startTimer();
      }
    }
  }

  public synchronized void start() throws ServiceException {
    // A second start is ignored; startTimer runs while started is still false, so it creates and
    // launches the thread.
    if (!started) {
      startTimer();
      started = true;
    }
  }

  //the cycle time is given in minutes
  private long getCycleMillis() {
    long dur = 0;

    try {
      // For example the default 5 gives 5 times 60 times 1000 = 300000 ms; text that is not a
      // whole number, or a null value, falls back to 30 minutes, which is 1800000 ms.
      dur = Long.parseLong(dbCycleTime);
    } catch (NumberFormatException nfe) {
      dur = 30;
    }

    return dur * 60L * 1000L;
  }

  private void startTimer() {
    if (!started) {
      // Each launch builds a new thread whose first wait lasts timerInterval.
      timerTask = new AdminTimerTask(timerInterval);
      timerTask.start();
    }
  }

  public synchronized void stop() throws ServiceException {
    if (started) {
      if (timerTask != null) {
        // Wakes the thread from any wait so its loop ends after the current pass; the thread is
        // not joined.
        timerTask.setStopRequested(true);
      }

      // Clearing started lets a later start launch a fresh timer thread.
      started = false;
    }
  }

  /**
   * Looks up and returns the use state flag.
   *
   * @return the current use state of this broker.
   */
  public synchronized boolean isStarted() {
    return started;
  }

  public void destroy() throws ManagementException {
    //don't have to anything
  }

  public ServiceBroker getServiceBroker() {
    return this.serviceBroker;
  }

  //Periodically runs the admin tasks
  public class AdminTimerTask extends Thread {
    /**
     * Milliseconds to wait before the first pass; later waits use getCycleMillis.
     */
    private long waitMillis;
    /**
     * Guarded by the task's monitor, which the waits in run share, so a stop request can wake
     * them.
     */
    private boolean stopRequested = false;

    public AdminTimerTask(long waitMillis) {
      this.waitMillis = waitMillis;
      this.setName("AdminTimerTask");
    }

    public synchronized void setStopRequested(boolean stopRequested)
    {
      this.stopRequested = stopRequested;
      // Wakes the initial wait or the cycle wait so the loop sees the request without sitting out
      // the delay.
      notifyAll();
    }

    public synchronized boolean isStopRequested()
    {
      return stopRequested;
    }

    public void run()
    {
      //wait for the init time to pass
      synchronized (this)
      {
        try
        {
          // Any exception ends the initial wait early, and the loop starts anyway.
          this.wait(waitMillis);
        }
        catch (Exception e)
        {
        }
      }

      // Each pass runs the tasks in a fixed order: sync, handler registration, storage expiry,
      // mapping save, maintenance, flush and media types, property update notice, SecurID sweep,
      // then pending pushes.
      for (; !isStopRequested(); )
      {
        try
        {
          try {
        	  runSync();
          }
          catch (Exception ex1)
          {
          }
          
          // With MDSType set to BBIM, the handler registration, flush and media type tasks are
          // skipped.
          if (!System.getProperty("MDSType").equals("BBIM"))
              runAdminTask();
          
          //Wipe out all expired device storages first
          DeviceStorage.expireDeviceStorages();

          runCycleTask();
          runMaintenanceTask();

          if (!System.getProperty("MDSType").equals("BBIM"))
          {
              runFlushTask();
              runUpdateTypes();
          }

          RimPublicProperties properties = RimPublicProperties.getInstance();
          // Called on every pass, after the tasks above.
          properties.propertiesUpdated();

          // The SecurID sweep runs only when authentication support is enabled; the inactivity
          // timeout is in minutes, 60 by default.
          if (properties.getBooleanProperty("SecurID.AuthenticationSupport", false))
          {
              // Records are keyed by device pin.
              Map deviceStorageRecords = DeviceStorage.getDeviceStorageRecordsWithKey("SECURID_AUTHENTICATION_RECORD");
              Calendar now = Calendar.getInstance();
              int timeoutInterval = properties.getIntProperty("SecurID.InactivityTimeout",
                                                              60);
            
              for (Iterator iter = deviceStorageRecords.keySet().iterator(); iter.hasNext();)
              {
                  String pin = (String) iter.next();
                  // Each record's data holds its last activity as a Calendar, which is cloned
                  // before the timeout is added so the stored value is not altered.
                  DeviceStorageRecord rec = (DeviceStorageRecord) deviceStorageRecords.get(pin);
                  //check inactivity 
                  Calendar lastActivityOccurred = (Calendar) ((Calendar) rec.getData()).clone();
            
                  // Example: last activity 10:00 with the default 60 gives 11:00. A record is kept
                  // only while that time is after now and its expiry date is after now.
                  // Otherwise it is removed from the device's storage and expired.
                  lastActivityOccurred.add(Calendar.MINUTE, timeoutInterval);
                  if (lastActivityOccurred.after(now) && rec.getExpiryDate().after(now.getTime()))
                      continue;
                  // The key is removed from the device's storage, when that storage exists, before
                  // the record itself is expired.
                  DeviceStorage ds = DeviceStorage.getDeviceStorageFor(pin);
             
                  if (ds != null)
                      ds.remove("SECURID_AUTHENTICATION_RECORD");
                  rec.expire(pin); //destroy the key
              }
          }

          runPushTask();
        } catch (Throwable t) {
            // Any Throwable in a pass is logged, and the loop carries on to the wait and the next
            // pass.
            SharedLogger.log(1, "AdminServiceImpl.run(): " + t.toString());
        }

        //wait for the timer to run out
        if (!isStopRequested()) {
          synchronized (this) {
            try {
              this.wait(getCycleMillis());
            } catch (InterruptedException ue) {
            }
          }
        }
      }
    }
  }
  //end class
}
