package net.rim.protocol.im.service.ucma;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class ShutdownHook
	extends Thread {

  //
  // instance data
  //
  final OcsConnectorProcess controller;

  //
  // code
  //
  ShutdownHook(OcsConnectorProcess controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    Logger2.log(LogService.LEVEL_ALL, UcmaLogHelper.formatLogMessage("JVM shutdown hook invoked"));

    // Only when the connector has not finished, it flags the shutdown and waits through
    // awaitTermination(3).
    if (!controller.finished) {
      // if this is a graceful shutdown we ask the process to shutdown
      UcmaService.getInstance().setShuttingDownFlag(true);
      controller.awaitTermination(3);
    }
  }
}
