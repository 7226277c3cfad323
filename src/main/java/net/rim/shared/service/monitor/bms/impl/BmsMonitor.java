/*
 * Gathers runtime statistics for the BMS monitor service and forwards them to a monitoring
 * handler. onConfigure fills a map of Double counters whose keys depend on whether the server runs
 * as BBIM or MDS-CS, with ENABLED_USERS in both cases. The log methods add to or overwrite these
 * counters. flush reads them back as longs and passes them to the handler's set methods. doStart
 * picks the handler for the server type and starts a StatisticsReporter thread once the handler
 * reports itself initialized; doStop disposes and joins that thread and then releases the handler.
 * Connection and lifecycle events skip the counters and go straight to the handler's notify
 * methods.
 */
package net.rim.shared.service.monitor.bms.impl;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.Version;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.service.monitor.StatisticRecord;
import net.rim.shared.service.monitor.StatisticsRegistry;
import net.rim.utility.jobpool.PoolGroup;

public class BmsMonitor extends AbstractService implements MonitorService {
  /**
   * Upper bound for a counter. A sum that would exceed Integer.MAX_VALUE (2147483647) makes the
   * counter wrap to zero instead.
   */
  private static final Double COUNTER_LIMIT = new Double(Integer.MAX_VALUE);

  /**
   * Holds the only statistic names the accumulating methods accept. It stays null until
   * onConfigure runs, so every logging or reporting call depends on configure having happened
   * first.
   */
  private ConcurrentHashMap counters = null; // statistic values storage

  private StatisticsReporter monitorThread; // initialize and keep a reference to the monitor
                                            // thread, for later stopping

  private Handler handler; // the handler object used by this monitor for data processing

  private static final double HALF = 0.5;

  public BmsMonitor() {
    super("Monitor");
  }

  @Override
  protected void onConfigure() {
    // The map is rebuilt on each configure, so earlier totals are lost.
    this.counters = new ConcurrentHashMap();
    // The BBIM and MDS-CS key sets do not overlap. The report methods for the other server type
    // would fail their casts on missing keys, and flush calls only the matching ones.
    if (MDSType.isBBIM()) {
      this.counters.put("ImSessionDropped", new Double(0));
      this.counters.put("ImSessionTimeout", new Double(0));
      this.counters.put("ImSessionContentSize", new Double(0));
      this.counters.put("ImSessionPacketCount", new Double(0));
      this.counters.put("ImSessions", new Double(0));
    } else if (MDSType.isMDSCS()) {
      this.counters.put("ConnectionTimeout", new Double(0));
      this.counters.put("ConnectionsTruncated", new Double(0));
      this.counters.put("DeviceConnectionContentSize", new Double(0));
      this.counters.put("DeviceConnectionLatency", new Double(0));
      this.counters.put("DeviceConcurrentHtmlTranscoderInvocations", new Double(0));
      this.counters.put("DeviceConnectionPacketCount", new Double(0));
      this.counters.put("DeviceRequestPacketCount", new Double(0));
      this.counters.put("DeviceConnections", new Double(0));
      this.counters.put("DeviceRequestContentSize", new Double(0));
      this.counters.put("PushConnectionContentSize", new Double(0));
      this.counters.put("PushConnectionPacketCount", new Double(0));
      this.counters.put("PushConnections", new Double(0));
      this.counters.put("PushConnectionsInstant", new Double(0));
      this.counters.put("SRPConnectionFailures", new Double(0));
      this.counters.put("SRPConnectionSuccesses", new Double(0));
      this.counters.put("SRPInvalidPackets", new Double(0));
      this.counters.put("SRPRefusedPackets", new Double(0));
    }
    // Added for every server type because reportEnabledUsers runs on each flush regardless of
    // type.
    this.counters.put("ENABLED_USERS", new Double(0));
  }

  @Override
  protected void doStart() {
    // The handler is chosen only once. A later restart reuses it. If neither type matches, it
    // stays null and the start is logged as a problem.
    if (this.handler == null) {
      if (MDSType.isBBIM()) {
        this.handler = MonitoringHandler.getInstance();
      } else if (MDSType.isMDSCS()) {
        this.handler = MdscsMonitor.getInstance();
      }
    }

    // The reporter thread starts only when the handler is already initialized. Otherwise
    // onPropertiesUpdated gets another chance to start it.
    if (this.handler != null && this.handler.isInitialized()) {
      startMonitor();
    } else {
      SharedLogger.log(LogService.LEVEL_INFO, "BMS: monitor initializing problem");
    }
  }

  /**
   * The order is: tell the handler startup is done, send name and version, then launch the
   * reporter thread.
   */
  private void startMonitor() {
    this.handler.notifyStartupComplete();
    reportVersion();

    this.monitorThread = new StatisticsReporter();
    this.monitorThread.start();
    SharedLogger.log(LogService.LEVEL_INFO, "BMS: monitor is initialized");
  }

  @Override
  protected void onPropertiesUpdated() {
    // A handler that failed to initialize at start is retried on each properties update. A return
    // value of 0 counts as success and starts the monitor.
    if (!this.handler.isInitialized()) {
      if (0 == this.handler.initialize()) startMonitor();
    }
    // Runs on every update, so name and version are re-sent even when the monitor was already
    // running.
    reportVersion();
  }

  @Override
  public void logLongValue(String statistic, Long value) {
    // Long values go through the same accumulating path as doubles, so overflow wrap and
    // unknown-name handling are the same.
    logDoubleValue(statistic, new Double(value.doubleValue()));
  }

  @Override
  public void logDoubleValue(String statistic, Double value) {
    try {
      Double v = (Double) this.counters.get(statistic);
      // Names not placed in the map by onConfigure are silently ignored rather than added.
      if (v != null) {
        // Worked example: a counter at 2147483600 plus 100 gives 2147483700. That is above the
        // limit, so the counter restarts at 0 instead of holding the sum.
        if (v.doubleValue() + value.doubleValue() <= COUNTER_LIMIT.doubleValue()) {
          this.counters.put(statistic, new Double(v.doubleValue() + value.doubleValue()));
        } else {
          this.counters.put(statistic, new Double(0));
        }
      }
    } catch (Throwable e) {
      // Any failure during the add, such as a null value, resets a known counter to zero. Unknown
      // names are still not inserted.
      if (this.counters.containsKey(statistic)) this.counters.put(statistic, new Double(0));
    }
  }

  @Override
  public void logInstantValue(String statistic, Long value) {
    // Unlike logDoubleValue, this overwrites the current value and puts the name in the map even
    // when configure did not create it.
    this.counters.put(statistic, new Double(value.doubleValue()));
  }

  @Override
  public void logMaxValue(String statistic, Long value) {
    Double v = (Double) this.counters.get(statistic);
    this.counters.put(statistic, new Double(Math.max(v.doubleValue(), value.doubleValue())));
  }

  @Override
  public void clearStatistic(String statistic) {
    logDoubleValue(statistic, new Double(1));
  }

  @Override
  public void logMessage(String message) {}

  @Override
  public void logEvent(String eventName, String[] parameters) {
    // Only the two event names MDS_START and MDS_STOP reach the handler, and only once it is
    // initialized. Parameters are ignored.
    if ((this.handler.isInitialized()) && (eventName.equals("MDS_START")))
      this.handler.notifyServiceStart();
    if ((this.handler.isInitialized()) && (eventName.equals("MDS_STOP")))
      this.handler.notifyServiceStop();
  }

  @Override
  public void logConnectionEvents(
      ServiceType service, String name, OperationResult operation, int lastError, String message) {
    // Service types not listed, and the two named branches when the handler is not initialized,
    // are dropped without any notice.
    switch (service) {
      case SRP:
        logSrpConnection(name, operation, lastError, message);
        break;
      case DB:
        logDbConnection(name, operation, lastError, message);
        break;
      case IM:
      case CWA:
      case CWA_2005:
      case CWA_2007:
      case GW:
      case ST:
        logOtherConnection(service, name, operation, lastError, message);
    }
  }

  private void logDbConnection(
      String connectionId, OperationResult operation, int lastError, String message) {
    // SUCCESS reports a connect. FAILURE, EXCEPTION and DISCONNECTED all report a disconnect with
    // the current time and error code. A null message becomes an empty string.
    if (this.handler.isInitialized()) {
      switch (operation) {
        case SUCCESS:
          this.handler.notifyDatabaseConnect(connectionId, System.currentTimeMillis());
          break;
        case FAILURE:
        case EXCEPTION:
        case DISCONNECTED:
          this.handler.notifyDatabaseDisconnect(
              connectionId,
              System.currentTimeMillis(),
              lastError,
              message == null ? "" : message);
      }
    }
  }

  private void logSrpConnection(
      String connectionId, OperationResult operation, int lastError, String message) {
    // Same mapping as the database case, but it sends dispatcher connect and disconnect notices
    // for SRP.
    if (this.handler.isInitialized()) {
      switch (operation) {
        case SUCCESS:
          this.handler.notifyDispatcherConnect(connectionId, System.currentTimeMillis());
          break;
        case FAILURE:
        case EXCEPTION:
        case DISCONNECTED:
          this.handler.notifyDispatcherDisconnect(
              connectionId,
              System.currentTimeMillis(),
              lastError,
              message == null ? "" : message);
      }
    }
  }

  private void logOtherConnection(
      ServiceType serviceType,
      String userName,
      OperationResult operation,
      int errCode,
      String message) {
    // Reports per-user connects and disconnects for IM, CWA, GW and ST services. Here the message
    // is passed on without the null-to-empty substitution used above.
    if (this.handler.isInitialized()) {
      switch (operation) {
        case SUCCESS:
          this.handler.notifyUserConnect(userName, System.currentTimeMillis());
          break;
        case FAILURE:
        case EXCEPTION:
        case DISCONNECTED:
          this.handler.notifyUserDisconnect(
              userName, System.currentTimeMillis(), errCode, message);
      }
    }
  }

  public void reportEnabledUsers() {
    try {
      PoolGroup bms = PoolGroup.BMS;
      long activeUsers = bms.getPendingTotal();
      long pendingUsers = bms.getActiveTotal();
      // The count comes from the ENABLED_USERS counter, while the other two figures come from the
      // BMS pool group. Any failure, such as an unconfigured map, is swallowed so flush can go on.
      long enabledUsers = ((Double) this.counters.get("ENABLED_USERS")).longValue();
      this.handler.setStatistics(activeUsers, pendingUsers, enabledUsers);
    } catch (Throwable e) {
    }
  }

  private void reportImSessions() {
    try {
      long imSessions = ((Double) this.counters.get("ImSessions")).longValue();
      // Content size is rounded to the nearest whole number by adding 0.5 before truncating. For
      // example, 2.6 becomes 3.1 and then 3, while 2.4 becomes 2.9 and then 2. The other counters
      // are simply truncated.
      long imSessionsDataSize =
          (long) (0.5D + ((Double) this.counters.get("ImSessionContentSize")).doubleValue());
      long imSessionsPacketCount = ((Double) this.counters.get("ImSessionPacketCount")).longValue();
      long imSessionsDroppedData = ((Double) this.counters.get("ImSessionDropped")).longValue();
      long imSessionsTimedOut = ((Double) this.counters.get("ImSessionTimeout")).longValue();
      this.handler.setRelayStats(
          imSessions,
          imSessionsDroppedData,
          imSessionsTimedOut,
          imSessionsPacketCount,
          imSessionsDataSize);
    } catch (Throwable e) {
    }
  }

  private void reportSrpStats() {
    try {
      long invalidPackets = ((Double) this.counters.get("SRPInvalidPackets")).longValue();
      long refusedPackets = ((Double) this.counters.get("SRPRefusedPackets")).longValue();
      long srpConnectionFailures = ((Double) this.counters.get("SRPConnectionFailures")).longValue();
      long srpConnectionSuccessess = ((Double) this.counters.get("SRPConnectionSuccesses")).longValue();
      long truncatedConnectionCount = ((Double) this.counters.get("ConnectionsTruncated")).longValue();
      long reapedConnectionCount = ((Double) this.counters.get("ConnectionTimeout")).longValue();
      
      // Keys from the MDS-CS set only. Under BBIM the casts would fail on null and be swallowed,
      // which is why flush calls this only for MDS-CS.
      this.handler.setMdsSummary(
          refusedPackets,
          invalidPackets,
          srpConnectionSuccessess,
          srpConnectionFailures,
          truncatedConnectionCount,
          reapedConnectionCount);
    } catch (Throwable e) {
    }
  }

  private void reportPushStats() {
    try {
      long pushConnections = ((Double) this.counters.get("PushConnections")).longValue();
      long pushInstantConnections = ((Double) this.counters.get("PushConnectionsInstant")).longValue();
      long toDeviceDataSize = ((Double) this.counters.get("PushConnectionContentSize")).longValue();
      long toDevicePacketCount = ((Double) this.counters.get("PushConnectionPacketCount")).longValue();
      
      // Traffic pushed toward the device: sizes and packet counts, plus total and instant push
      // connection counts.
      this.handler.setMdsStatsTo(
          toDeviceDataSize,
          toDevicePacketCount,
          pushConnections,
          pushInstantConnections);
    } catch (Throwable e) {
    }
  }

  private void reportDeviceStats() {
    try {
      long deviceConnections = ((Double) this.counters.get("DeviceConnections")).longValue();
      long fromDeviceTrafficSize = ((Double) this.counters.get("DeviceConnectionContentSize")).longValue();
      long fromDevicePacketCount = ((Double) this.counters.get("DeviceConnectionPacketCount")).longValue();
      long requestContentSize = ((Double) this.counters.get("DeviceRequestContentSize")).longValue();
      long requestPacketCount = ((Double) this.counters.get("DeviceRequestPacketCount")).longValue();
      long deviceConnectionLatency = ((Double) this.counters.get("DeviceConnectionLatency")).longValue();
      
      // Traffic coming from the device, both for requests and for connections. Latency is the
      // accumulated counter value truncated to a long.
      this.handler.setMdsStatsFrom(
          requestContentSize,
          requestPacketCount,
          fromDeviceTrafficSize,
          fromDevicePacketCount,
          deviceConnections,
          deviceConnectionLatency);
    } catch (Throwable e) {
    }
  }

  private void reportVersion() {
    // The handler is used without a null check. Callers reach this only after a handler was chosen
    // at start.
    this.handler.setConfigConfiguration(
        IPProxyServiceApplication.getMDSName(), Version.getVersionString());
  }

  @Override
  public void logUserStats(
      String userName,
      boolean configuration,
      String hostRoutingConnectionState,
      long tcpConnectionTime,
      double dataTransfer,
      long tcpExceptions,
      double concurrentHttpConnection,
      long lastConnectionState) {
    // User statistics bypass the counters and reach the handler only while it is initialized.
    if (this.handler.isInitialized()) {
      this.handler.setUserStats(
          userName,
          configuration,
          hostRoutingConnectionState,
          tcpConnectionTime,
          dataTransfer,
          tcpExceptions,
          concurrentHttpConnection,
          lastConnectionState);
    }
  }

  @Override
  public void flush() {
    // Nothing is reported until the handler is initialized. The counters keep accumulating
    // meanwhile.
    if (this.handler.isInitialized()) {
      // The checks for the two server types are separate, and each sends only the reports whose
      // counters exist for that type.
      if (MDSType.isMDSCS()) {
        reportPushStats();
        reportDeviceStats();
        reportSrpStats();
      }

      if (MDSType.isBBIM()) reportImSessions();

      // Sent for every server type, since ENABLED_USERS is always configured.
      reportEnabledUsers();
    }
  }

  @Override
  public synchronized void prepare() throws ObjectPoolException {
    // Reuse from the pool stops the service first.
    stop();
  }

  @Override
  protected void doStop() {
    try {
      // The thread is disposed and then joined, so it has finished before the handler it uses is
      // released. If the wait is interrupted, the release is skipped.
      if (this.monitorThread != null) {
        this.monitorThread.dispose();
        this.monitorThread.join();
      }
      if (this.handler != null) this.handler.release();
    } catch (InterruptedException e) {
    }
  }

  @Override
  public long getLastUpdate() {
    // Returns a fixed value: this monitor keeps no update timestamp, purges nothing and has no
    // registry or computed statistics.
    return 0L;
  }

  @Override
  public String[] getStatisticNames() {
    return null;
  }

  @Override
  public void removeStatistic(String statisticName) {
    // The statistic name is treated as a user name and removed from the handler.
    if (this.handler != null) this.handler.deleteUser(statisticName);
  }

  @Override
  public void enableStatistic(String statisticName, int mode) {
    // The mode value is passed to the handler as an HA mode for the named entry.
    if (this.handler != null) this.handler.setHaMode(statisticName, mode);
  }

  @Override
  public int purgeBefore(Date date) {
    return 0;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isInitialized() {
    // True only when a handler was chosen and it reports being initialized.
    if ((this.handler != null) && (this.handler.isInitialized())) return true;
    return false;
  }

  @Override
  public void logStatistic(String statisticName, StatisticRecord srec) {}

  @Override
  public void logString(String statistic, String value) {}

  @Override
  public Number[] computeStatistics(
      String[] averages,
      int[] counts,
      String[] maximus,
      long now,
      long lastTimeDiff) {
    return null;
  }

  @Override
  public StatisticsRegistry getRegistry() {
    return null;
  }
}
