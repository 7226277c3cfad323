package net.rim.protocol.im.service.ucma;

import java.util.concurrent.CountDownLatch;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class OcsRestartTask
	implements Runnable {

  //
  // instance data
  //
  final UcmaService service;

  int shutdownReason;

  //
  // code
  //
  public OcsRestartTask(UcmaService service, int reason) {
    this.service = service;
    shutdownReason = reason;
  }

  /**
   * The flags are set before the process is stopped. Clearing restarting-pipes makes PipeServer
   * give up reopening pipes instead of spinning.
   */
  @Override
  public void run() {
    // we are shutting down
    service.setShuttingDownFlag(true);
    service.setStartedFlag(false);
    service.setRestartingPipesFlag(false); // this will stop pipe server thread;

    // we only send a shutdown if this is not due to a disconnect
    if (shutdownReason != 10) {
      // send shutdown to the process
      OcsConnectorProcess.getInstance().shutdown(shutdownReason);
    }

    // get delay period and log it
    int delay =
      RimPublicProperties.getInstance().getIntProperty("improxy.OCSConnector.restart.delay", 2);
    Logger2.log(LogService.LEVEL_ALL, UcmaLogHelper.formatLogMessage("OCSConnector restart delay set to " + delay +
      " seconds"));

    // wait delay period before launching again
    try {
      // The delay is configured in seconds: the default 2 gives 2000 ms. An interrupt only cuts
      // the wait short, and the restart still goes ahead.
      Thread.sleep(delay * 1000);
    }
    catch (InterruptedException e) {
      // Deliberately ignored
    }

    // launch process again
    OcsConnectorProcess.getInstance().launchProcess();

    service.connectToEventChannel();

    // reset configuration state
    UcmaService.configurationLatch = new CountDownLatch(1);
    UcmaService.configurationDone = false;

    // send configuration
    OcsConnectorProcess.getInstance().configure(service.improxyHost, service.improxyPort, service.hostSubtype,
      service.autoProvision,
      service.serverName, service.listeningPort, service.connectionPoolSize, Logger2.getLevel(), LogLevel.getLevel(),
      service.rtcPipeCount, service.hostLoadBalanced, service.parentMonitorInterval,
      service.terminateConversationsOnShutdown, service.terminateConversationsOnLogout,
      service.terminateSubscriptionsOnLogout, service.statisticsInterval);

    // if configure is successful
    if (service.isConfigurationDone() && UcmaService.configurationDone == true) {
      // create RTC request pipes for pool
      service.connectToRtcRequestPipes();
      // Heartbeats go out through the request pipes, so they start only after those pipes are
      // connected.
      service.startSendingHeartbeat();
    }

    // stop the UCMA environment if configuration did not complete
    if (UcmaService.configurationDone != true) {
      // On failure the shutting-down flag stays set and started stays false.
      service.stopBcsAndOcsConnector();
    }
    else {
      // reset shutting down flag
      service.setShuttingDownFlag(false);
      service.setStartedFlag(true);
    }
  }
}
