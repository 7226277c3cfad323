/*
 * Reads connector settings into fields of the shared UcmaService, then starts and configures the
 * external connector process through the OcsConnectorProcess singleton; run only calls
 * applyConfiguration. The steps run in a fixed order: read properties, start the process if
 * integrated launch is on, connect the event channel, reset the static configuration latch and
 * flag, then send configure with logging forced to debug and ULTRA. When configuration completes,
 * the request pipes and heartbeat start and the saved log levels are restored; otherwise the
 * connector environment is stopped.
 */
package net.rim.protocol.im.service.ucma;

import java.util.concurrent.CountDownLatch;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class ConfigLoader
	implements Runnable {

  //
  // instance data
  //
  final UcmaService service;

  //
  // code
  //
  public ConfigLoader(UcmaService service) {
    this.service = service;
  }

  private void applyConfiguration() {
    service.improxyHost = service.getProperty("improxy.host", "localhost");
    service.improxyPort = service.getIntProperty("improxy.port", 5060);

    // invalid default when not configured
    service.hostSubtype = service.getIntProperty("improxy.host.subtype", -1);

    service.transport = service.getIntProperty("improxy.transport", 2);

    // Only a transport of 2 (the default) gives "tcp"; any other value, such as 1 or 3, gives
    // "tls".
    service.serverName = service.transport == 2
      ? "tcp"
      : "tls";

    service.listeningPort = service.getIntProperty("improxy.ocsconnector.listeningport", 65061);

    // Read from RimPublicProperties directly rather than through the service getter; the default
    // is 10.
    service.connectionPoolSize = RimPublicProperties.getInstance()
                                            .getIntProperty("improxy.OCSConnector.connectionPool.size", 10);

    service.rtcPipeCount = service.getIntProperty("improxy.OCSConnector.requestPipePool.size", 4);

    service.hostLoadBalanced = service.getBooleanProperty("improxy.host.loadbalanced", false);

    service.autoProvision = service.getBooleanProperty("improxy.RIMMSConnector.autoprovision", true);

    service.shutdownTimeout = service.getIntProperty("improxy.OCSConnector.shutdownTimeout", 18);
    // The timeout is handed to the process here, before startConnector is called further down.
    OcsConnectorProcess.getInstance().setTerminationTimeout(service.shutdownTimeout);

    // convert config value in seconds to millisecs here
    service.parentMonitorInterval = 1000 * service.getIntProperty("improxy.OCSConnector.ParentMonitorInterval", 15);

    // convert config value in seconds to millisecs here
    service.heartbeatIntervalSeconds = 1000 * service.getIntProperty("improxy.OCSConnector.HeartbeatInterval", 20);

    service.terminateConversationsOnShutdown = service.getBooleanProperty("improxy.OCSConnector.TerminateConversationsOnShutdown",
      false);
    service.terminateConversationsOnLogout = service.getBooleanProperty("improxy.OCSConnector.TerminateConversationsOnLogout",
      false);
    service.terminateSubscriptionsOnLogout = service.getBooleanProperty("improxy.OCSConnector.TerminateSubscriptionsOnLogout",
      false);

    // convert config value in seconds to millisecs here
    service.statisticsInterval = 1000 * service.getIntProperty("improxy.OCSConnector.StatisticsInterval", 600);

    // apply the configured verbose log level
    int level = service.getIntProperty("improxy.log.verbose.level", LogLevel.NONE.ordinal());
    // The default is the ordinal of NONE, so verbose logging is off unless configured.
    LogLevel.setCurrentLevel(LogLevel.fromCode(level));

    // The same flag that enables heartbeats also decides whether the connector process is started
    // here.
    service.heartbeatEnabled =
      RimPublicProperties.getInstance()
                         .getBooleanProperty("improxy.OCSConnector.launch.integrated", true);
    if (service.heartbeatEnabled) {
      OcsConnectorProcess.getInstance().startConnector();
    }

    // The event channel is connected before the configuration state is reset and configure is
    // sent.
    service.connectToEventChannel();

    // reset configuration state
    UcmaService.configurationLatch = new CountDownLatch(1);
    // The latch and flag are static and the restart path resets them too; clearing them before
    // configure keeps a value from an earlier round from being read as this round's result.
    UcmaService.configurationDone = false;

    // The current levels are saved so they can be put back once configuration succeeds.
    int storeLogLevel = Logger2.getLevel();
    int storeVerboseLogLevel = LogLevel.getLevel();
    service.updateLogLevel(LogService.LEVEL_DEBUG);
    LogLevel.setCurrentLevel(LogLevel.ULTRA); // turn on to get most comprehensive logging.

    // The literal 4 is the same value the restore check below compares the saved level against,
    // and the verbose level sent is ULTRA to match the forced level.
    OcsConnectorProcess.getInstance()
                       .configure(service.improxyHost, service.improxyPort, service.hostSubtype,
                         service.autoProvision,
                         service.serverName, service.listeningPort, service.connectionPoolSize,
                         4,
                         LogLevel.ULTRA.ordinal(),
                         service.rtcPipeCount,
                         service.hostLoadBalanced,
                         service.parentMonitorInterval,
                         service.terminateConversationsOnShutdown,
                         service.terminateConversationsOnLogout,
                         service.terminateSubscriptionsOnLogout,
                         service.statisticsInterval);

    // if configure is successful
    if (service.isConfigurationDone() && UcmaService.configurationDone == true) {
      // create RTC request pipes for pool
      service.connectToRtcRequestPipes();
      // The heartbeat sends through the request pipe client, so the pipes are connected first.
      service.startSendingHeartbeat();
    }

    // stop the UCMA environment if configuration did not complete
    if (UcmaService.configurationDone != true) {
      // On this path the saved log levels are not restored, so logging stays at debug and ULTRA.
      service.stopBcsAndOcsConnector();
    }
    else {
      // mark service as started
      service.setStartedFlag(true);

      // restore log settings
      if (storeLogLevel != 4
        || storeVerboseLogLevel != LogLevel.getLevel()) {
        // LogLevel.getLevel() is ULTRA at this point, so the restore is skipped only when the
        // saved levels were 4 and ULTRA.
        OcsConnectorProcess.getInstance().setLogging(storeLogLevel, storeVerboseLogLevel);
        service.updateLogLevel(storeLogLevel);
        LogLevel.setCurrentLevel(LogLevel.fromCode(storeVerboseLogLevel));
      }
    }
  }

  @Override
  public void run() {
    applyConfiguration();
  }
}
