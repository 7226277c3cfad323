/*
 * Reports an instant-messaging service's state and statistics to a native monitoring store through
 * the com.rim.bes.bms client classes, as one eagerly created singleton. The static block loads the
 * native library; the constructor then runs initialize, which uses getContext to open the store,
 * get the IM handle, the database handle and the IM-server handle, and replay any HA modes queued
 * before then. Most reporting methods return 0 on success, -1000 when the handle they need is
 * missing and -1001 when the native call throws, and they log failures instead of throwing.
 * Dispatcher handles are created on first use and cached by dispatcher name, and release frees
 * every handle before closing the store.
 */
package net.rim.shared.service.monitor.bms.impl;

import com.rim.bes.bms.client.common.OutInteger;
import com.rim.bes.bms.client.im.IMDatabaseConnMC;
import com.rim.bes.bms.client.im.IMDispatcherConnMC;
import com.rim.bes.bms.client.im.IMIMServerConnMC;
import com.rim.bes.bms.client.im.IMMC;
import com.rim.bes.bms.client.im.MonitoringContext;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ImServiceHelper;
import net.rim.protocol.im.service.ImService;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.ConnectionType;

public class BmsImMonitor implements Handler
{
  private IMMC imMC = null;
  private MonitoringContext monitoringContext = null;
  private IMIMServerConnMC imServerConn = null;
  private IMDatabaseConnMC databaseConn = null;
  /**
   * Dispatcher name to dispatcher handle; getDispatcherConn adds an entry only after a successful
   * lookup, and release empties it.
   */
  private Map dispatcherConns = Collections.synchronizedMap(new HashMap());
  /**
   * Set only when getContext returns 0, so a failed initialize can be called again to retry.
   */
  private boolean initialized = false;
  /**
   * Set by a successful startupComplete; setServiceConfig only latches configComplete after this
   * is true.
   */
  private boolean startupCompleted = false;
  /**
   * Once true, setServiceConfig returns 0 without calling the library again.
   */
  private boolean configComplete = false;
  /**
   * HA modes requested while no dispatcher handle could be obtained, keyed by dispatcher; a
   * repeated request for the same dispatcher keeps only the latest mode.
   */
  private Map pendingHaModes = Collections.synchronizedMap(new HashMap());
  /**
   * Replaced by the local host name in getContext and passed as the host argument whenever a
   * handle is obtained.
   */
  private String hostName = "BBIMClient";
  /**
   * "Undefined" marks a name not yet resolved; setServiceConfig tests for it and for
   * communicatorServiceName to decide whether to look the name up again.
   */
  private String serviceName = "Undefined";
  private String communicatorServiceName = "Microsoft Office Communicator";
  /**
   * Set by the static block; getContext makes no native calls while it is false.
   */
  private static boolean libLoaded = false;
  /**
   * Makes only the first initStore failure in the process log at level 1; later ones log at level
   * 2.
   */
  private static boolean initStoreFailed = false;
  /**
   * Tries the library search path, then user.dir/../../bin, then user.dir/bin, stopping at the
   * first success; only a failure at the last location is logged. This block precedes the instance
   * field, so libLoaded is settled before the constructor runs.
   */
  static
  {
    try
    {
      System.loadLibrary("BMSI_JNI_IM");
      libLoaded = true;
    }
    catch (UnsatisfiedLinkError ule)
    {
      libLoaded = false;
    }
    if (!libLoaded)
    {
      try
      {
        String buildDir = System.getProperty("user.dir") + "/../../bin";
        System.load(buildDir + "/BMSI_JNI_IM.dll");
        libLoaded = true;
      }
      catch (UnsatisfiedLinkError ule)
      {
        libLoaded = false;
      }
    }
    if (!libLoaded)
    {
      try
      {
        String buildDir = System.getProperty("user.dir") + "/bin";
        System.load(buildDir + "/BMSI_JNI_IM.dll");
        libLoaded = true;
      }
      catch (UnsatisfiedLinkError ule)
      {
        SharedLogger.log(1, "Load BMSI_JNI_IM.dll library failed " + ule.getLocalizedMessage());
        libLoaded = false;
      }
    }
  }

  private BmsImMonitor()
  {
    initialize();
  }

  /**
   * Built during class initialization, after the static block above and after the instance field
   * initializers, so the maps exist when initialize runs.
   */
  private static final BmsImMonitor instance = new BmsImMonitor();

  public static BmsImMonitor getInstance() { return instance; }

  @Override
  public boolean isInitialized()
  {
    return this.initialized;
  }

  @Override
  public synchronized int initialize()
  {
    int rc = 0;
    if (!this.initialized)
    {
      rc = getContext();
      if (rc == 0)
      {
        this.initialized = true;
      }
    }
    return rc;
  }

  /**
   * Returns -1000 without touching the store when the instance id property is absent (-1) or the
   * library did not load. A failed initStore(true) is retried once with false, and each later step
   * runs only while rc is still 0.
   */
  private int getContext()
  {
    int rc = -1000;
    int instanceId = RimPublicProperties.getInstance().getIntProperty("BESMonitor.ServiceInstanceId", -1);
    if (instanceId != -1)
    {
      SharedLogger.log(3, "BMS: ServiceInstanceId = " + instanceId);
      if (libLoaded)
      {
        try
        {
          rc = MonitoringContext.initStore(true);
          if (rc != 0)
          {
            if (!initStoreFailed)
            {
              SharedLogger.log(1, "BMS: MonitoringContext.initStore failed rc=" + rc);
              initStoreFailed = true;
            }
            else
            {
              SharedLogger.log(2, "BMS: MonitoringContext.initStore failed rc=" + rc);
            }
            rc = MonitoringContext.initStore(false);
          }
          if (rc == 0)
          {
            SharedLogger.log(2, "BMS: MonitoringContext.initStore OK rc=" + rc);
            this.monitoringContext = MonitoringContext.instance();
            if (this.monitoringContext != null)
            {
              OutInteger integer = new OutInteger();
              this.imMC = this.monitoringContext.getIMMC(instanceId, integer);
              rc = integer.value;
              if ((this.imMC != null) && (rc == 0))
              {
                String databaseUrl = RimPublicProperties.getInstance().getProperty("Database.URL");
                String config = databaseUrl;
                String dbConnString = databaseUrl;
                try
                {
                  String provider = databaseUrl.substring(0, databaseUrl.indexOf(":", databaseUrl.indexOf(":") + 1));
                  String providerParam = "Provider=" + provider;
                  String serverName = RimPublicProperties.getInstance().getProperty("Database.ServerName");
                  String serverParam = "Server=" + serverName;
                  String databaseName = RimPublicProperties.getInstance().getProperty("Database.DatabaseName");
                  String databaseParam = "Database=" + databaseName;
                  String trustedParam = "Trusted_Connection=" + (databaseUrl.indexOf("integratedSecurity") != -1 ? "Yes" : "No");

                  // Key has the form server-database-provider, for example
                  // "db1-BESMgmt-jdbc:sqlserver".
                  StringBuffer connKey = new StringBuffer();
                  connKey.append(serverName);
                  connKey.append("-");
                  connKey.append(databaseName);
                  connKey.append("-");
                  connKey.append(provider);

                  StringBuffer configBuilder = new StringBuffer();
                  configBuilder.append(providerParam);
                  configBuilder.append(";");
                  configBuilder.append(serverParam);
                  configBuilder.append(";");
                  configBuilder.append(databaseParam);
                  configBuilder.append(";");
                  configBuilder.append(trustedParam);

                  dbConnString = connKey.toString();
                  config = configBuilder.toString();
                }
                catch (IndexOutOfBoundsException e)
                {
                }
                // An unknown local host throws here and ends in the -1001 catch below.
                this.hostName = InetAddress.getLocalHost().getHostName();
                this.databaseConn = this.imMC.getDatabaseConnMC(this.hostName, dbConnString, integer);
                rc = integer.value;
                if ((this.databaseConn != null) && (rc == 0))
                {
                  this.databaseConn.setConfig(config);
                  // Records the database as connected at the current time, then, once the
                  // IM-server handle exists, records it as disconnected with no error. That call's
                  // result is discarded, and rc comes from the OutInteger set by
                  // getIMServerConnMC.
                  notifyDatabaseConnect("dummy", System.currentTimeMillis());
                  this.imServerConn = this.imMC.getIMServerConnMC(this.hostName, RimPublicProperties.getInstance().getProperty("improxy.host"), integer);
                  notifyUserDisconnect("dummy", 0L, 0, null);
                  rc = integer.value;
                }
                // Apply HA modes that were requested before the context was available
                if ((rc == 0) && (!this.pendingHaModes.isEmpty()))
                {
                  for (Map.Entry entry : (Set<Map.Entry>) this.pendingHaModes.entrySet())
                  {
                    rc = setHaMode((String)entry.getKey(), (Integer)entry.getValue());
                    if (rc != 0) {
                      break;
                    }
                  }
                  this.pendingHaModes.clear();
                }
              }
            }
          }
        }
        catch (Throwable t)
        {
          // Also catches link errors from native methods and a null Database.URL.
          rc = -1001;
        }
      }
      if (rc != 0)
      {
        SharedLogger.log(2, "BMS: get context failed rc=" + rc);
      }
    }
    else
    {
      SharedLogger.log(4, "BMS: invalid ServiceInstanceId = " + instanceId);
    }
    return rc;
  }

  @Override
  public int startupComplete()
  {
    int rc = -1000;
    if (this.imMC == null)
    {
      SharedLogger.log(1, "BMS: startupComplete will no be performed, im = null");
      return -1000;
    }
    if (this.imMC != null)
    {
      try {
        rc = MonitoringContext.startupComplete();
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: startupComplete failed rc=" + rc);
    }
    else
    {
      this.startupCompleted = true;
      SharedLogger.log(4, "BMS: startupComplete OK");
    }
    return rc;
  }

  @Override
  public int notifyServiceStart()
  {
    int rc = -1000;
    if (this.imMC != null)
    {
      try
      {
        rc = this.imMC.notifyEventsServiceStartEvent();
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: notifyEventsServiceStartEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyServiceStop()
  {
    int rc = -1000;
    if (this.imMC != null)
    {
      try
      {
        rc = this.imMC.notifyEventsServiceStopEvent();
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: notifyEventsServiceStopEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int setServiceConfig(String key, String config)
  {
    if (this.configComplete)
    {
      SharedLogger.log(4, "BMS: logConfigComplete = true ");
      return 0;
    }
    int rc = -1000;
    if (this.imMC == null)
    {
      SharedLogger.log(4, "BMS: setConfig will not be performed, im = null");
      return -1000;
    }
    try
    {
      if (this.serviceName.equals("Undefined"))
        updateServiceNameFromAdmin();
      else if (this.serviceName.equals(this.communicatorServiceName))
        updateServiceNameFromIm();
      SharedLogger.log(4, "BMS: setConfig, serviceName = " + this.serviceName);

      rc = this.imMC.setConfigConfig(this.hostName, "BlackBerry Collaboration Service", config, this.serviceName);
    }
    catch (Throwable t) {
      rc = -1001; }

    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: setConfigConfig failed rc=" + rc);
    }
    else if (this.startupCompleted)
    {
      if ((this.serviceName.equals("Undefined")) || (this.serviceName.equals(this.communicatorServiceName)))
      {
        this.configComplete = false;
      }
      else
      {
        this.configComplete = true;
        SharedLogger.log(4, "BMS: startupComplete, setConfigConfig retVal = " + rc);
      }
    }
    return rc;
  }

  @Override
  public int setHaMode(String dispatcher, int mode)
  {
    IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);
    int rc = -1000;
    if (dispatcherConn != null)
    {
      try
      {
        rc = dispatcherConn.setHAMode(dispatcher, mode);
        SharedLogger.log(4, "BMS: setHAMode - " + dispatcher + " mode= " + mode);
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    else
    {
      this.pendingHaModes.put(dispatcher, new Integer(mode));
      rc = 0;
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: setHAMode failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int setStatistics(long value1, long value2, long value3)
  {
    int rc = -1000;
    if (this.imMC != null)
    {
      try
      {
        rc = this.imMC.setStatisticsStats(value1, value2, value3);
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: setStatisticsStats failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int setStatistics(long value1, long value2, long value3, long value4, long value5)
  {
    int rc = -1000;
    if (this.imMC != null)
    {
      try
      {
        rc = this.imMC.setIMStatsIMStats(value1, value2, value4, value5, value3);
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: setIMStatsIMStats failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyDatabaseConnect(String dispatcher, long timeMillis)
  {
    int rc = -1000;
    if (this.databaseConn != null)
    {
      try
      {
        this.databaseConn.notifyEventsConnectEvent((int)(timeMillis / 1000L));
        rc = this.databaseConn.setConnectionStats(true, (int)(timeMillis / 1000L), 0, "", 0);
      }
      catch (Throwable t)
      {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: database notifyEventsConnectEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyDatabaseDisconnect(String dispatcher, long timeMillis, int code, String message)
  {
    int rc = -1000;
    if (this.databaseConn != null)
    {
      try
      {
        this.databaseConn.notifyEventsDisconnectEvent((int)(timeMillis / 1000L));
        rc = this.databaseConn.setConnectionStats(false, 0, code, message, code != 0 ? (int)(timeMillis / 1000L) : 0);
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: database notifyEventsDisconnectEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyUserConnect(String dispatcher, long timeMillis)
  {
    int rc = -1000;
    if (this.imServerConn != null)
    {
      try
      {
        this.imServerConn.notifyEventsConnectEvent((int)(timeMillis / 1000L));
        rc = this.imServerConn.setStats(true, (int)(timeMillis / 1000L), "", 0);
      }
      catch (Throwable t) {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: IMServer notifyEventsConnectEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyUserDisconnect(String dispatcher, long timeMillis, int code, String message)
  {
    int rc = -1000;
    if (this.imServerConn != null)
    {
      try
      {
        this.imServerConn.notifyEventsDisconnectEvent((int)(timeMillis / 1000L));
        if ((code == 0) && (message == null))
          rc = this.imServerConn.setStats(false, 0, "", 0);
        else
          rc = this.imServerConn.setStats(false, 0, message != null ? message : new StringBuilder().append(code).toString(), code != 0 ? (int)(timeMillis / 1000L) : 0);
      }
      catch (Throwable t)
      {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: IMServer notifyEventsDisconnectEvent failed rc=" + rc);
    }
    return rc;
  }

  /**
   * Returns the cached handle, or asks the IM handle for one and caches it only when the status is
   * 0. With no IM handle it returns null without logging, which lets setHaMode queue the request
   * quietly.
   */
  private IMDispatcherConnMC getDispatcherConn(String dispatcher)
  {
    IMDispatcherConnMC dispatcherConn = (IMDispatcherConnMC)this.dispatcherConns.get(dispatcher);
    int rc = 0;
    if (dispatcherConn == null)
    {
      rc = -1000;
      if (this.imMC != null)
      {
        try
        {
          OutInteger out = new OutInteger();

          dispatcherConn = this.imMC.getDispatcherConnMC(this.hostName, dispatcher, out);
          rc = out.value;
          if (rc == 0)
          {
            this.dispatcherConns.put(dispatcher, dispatcherConn);
          }
        }
        catch (Throwable t)
        {
          rc = -1001;
        }
      }
    }
    if ((rc != 0) && (this.imMC != null))
    {
      SharedLogger.log(1, "BMS: getDispatcherConnMC failed rc=" + rc);
    }
    return dispatcherConn;
  }

  @Override
  public int notifyDispatcherConnect(String dispatcher, long timeMillis) {
    IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);
    int rc = -1000;
    if (dispatcherConn != null)
    {
      try
      {
        rc = dispatcherConn.notifyEventsConnectEvent((int)(timeMillis / 1000L));
        if (rc == 0) {
          rc = dispatcherConn.setConnectionStats(true, (int)(timeMillis / 1000L), 0, "", 0);
        }
        if (rc == 0)
        {
          rc = dispatcherConn.setHAMode(dispatcher, 0);
        }
      }
      catch (Throwable t)
      {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: dispatcher notifyEventsConnectEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public int notifyDispatcherDisconnect(String dispatcher, long timeMillis, int code, String message) {
    IMDispatcherConnMC dispatcherConn = getDispatcherConn(dispatcher);
    int rc = -1000;
    if (dispatcherConn != null)
    {
      try
      {
        rc = dispatcherConn.notifyEventsDisconnectEvent((int)(timeMillis / 1000L));
        if (rc == 0) {
          rc = dispatcherConn.setConnectionStats(false, 0, code, message, code != 0 ? (int)(timeMillis / 1000L) : 0);
        }
        if (rc == 0)
        {
          rc = dispatcherConn.setHAMode(dispatcher, 0);
        }
      }
      catch (Throwable t)
      {
        rc = -1001;
      }
    }
    if (rc != 0)
    {
      SharedLogger.log(1, "BMS: dispatcher notifyEventsDisconnectEvent failed rc=" + rc);
    }
    return rc;
  }

  @Override
  public synchronized void release()
  {
    try
    {
      if ((this.imMC != null) && (this.databaseConn != null))
      {
        this.imMC.releaseDatabaseConnMC(this.databaseConn);
        this.databaseConn = null;
      }
      if ((this.imMC != null) && (this.imServerConn != null))
      {
        this.imMC.releaseIMServerConnMC(this.imServerConn);
        this.imServerConn = null;
      }
      if ((this.imMC != null) && (!this.dispatcherConns.isEmpty()))
      {
        for (IMDispatcherConnMC dispatcherConn : (Collection<IMDispatcherConnMC>) this.dispatcherConns.values())
        {
          this.imMC.releaseDispatcherConnMC(dispatcherConn);
        }
        this.dispatcherConns.clear();
      }
      if ((this.monitoringContext != null) && (this.imMC != null))
      {
        this.monitoringContext.releaseIMMC(this.imMC);
        this.imMC = null;
      }
      MonitoringContext.unInitStore();
    }
    catch (Throwable t)
    {
    }
  }

  @Override
  public int setMdsSummary(long value1, long value2, long value3, long value4, long value5, long value6)
  {
    return 0;
  }

  @Override
  public int setMdsStatsTo(long value1, long value2, long value3, long value4)
  {
    return 0;
  }

  @Override
  public int setMdsStatsTotals(long value1, long value2, long value3, long value4, long value5, long value6)
  {
    return 0;
  }

  @Override
  public int setUserStats(String user, boolean connected, String device, long timeMillis, double value1, long value2, double value3, long value4)
  {
    return 0;
  }

  @Override
  public void removeUser(String user)
  {
  }

  /**
   * Maps the admin IM server type to a display name by substring, checking "sametime", then
   * "groupwise", then "cwa". An empty or unmatched type leaves serviceName unchanged, so
   * setServiceConfig tries again on its next call.
   */
  private void updateServiceNameFromAdmin() {
    try {
      AdminService adminService = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      if (adminService != null)
      {
        String connectionType = adminService.getImServerType();
        if ((connectionType != null) && (connectionType.length() > 0))
        {
          if (connectionType.contains("sametime"))
            this.serviceName = "IBM Lotus Sametime"; else {
            if (connectionType.contains("groupwise"))
              this.serviceName = "Novell GroupWise Messenger"; else {
              if (connectionType.contains("cwa"))
                this.serviceName = this.communicatorServiceName; 
            }
          }
          SharedLogger.log(4, "BMS: setConfig() - serviceName = " + this.serviceName);
        }
      }
      else
      {
        SharedLogger.log(4, "BMS: setConfig() - adminService = null");
      }
    }
    catch (ServiceException2 se)
    {
      SharedLogger.log(2, "BMS: setConfig() - acquireService() failed ");
    }
  }

  /**
   * Looks up the "cwa" service, then "lcs". Only the CWA_2005 and CWA_2007 connection types change
   * the name; any other type keeps the communicator name, so configComplete cannot latch. Failures
   * are swallowed.
   */
  private void updateServiceNameFromIm()
  {
    try
    {
      ImService imService = ImServiceHelper.getService(ImServiceHelper.getServiceId("cwa"));
      if (imService == null) {
        imService = ImServiceHelper.getService(ImServiceHelper.getServiceId("lcs"));
        if (imService == null)
        {
          SharedLogger.log(4, "BMS: updateServiceName() , IM service = null");
          return;
        }
      }
      if (imService.getConnectionType() == ConnectionType.CWA_2005)
        this.serviceName = "Microsoft Office Live Communications Server 2005 (Office Communicator)";
      else if (imService.getConnectionType() == ConnectionType.CWA_2007)
        this.serviceName = "Microsoft Office Communications Server 2007";
      SharedLogger.log(4, "BMS: updateServiceName() ,  serviceName =" + this.serviceName);
    }
    catch (Throwable t)
    {
    }
  }
}
