/*
 * While service.heartbeatRunning is true, the loop sleeps one heartbeat interval, sends a fixed
 * JSON heartbeat through the service's request pipe client, and measures the time since the last
 * acknowledgement, which another caller records through setLastAckTime. When that idle time
 * reaches twice the interval, it clears heartbeatRunning, logs a disconnection statistic and asks
 * the service to re-create the child with code 4. lastAckTime is guarded by a private lock object,
 * and an interrupt ends the loop.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import org.json.JSONStringer;
import net.rim.shared.service.log.LogService;

class HeartbeatTask
	implements Runnable {

  //
  // instance data
  //
  final UcmaService service;

  /**
   * Set at construction, so the first timeout is measured from when the task was built.
   */
  private long lastAckTime;

  private long timeoutMillis;

  private long idleMillis;

  private Object lock;

  private String heartbeatMessage;

  //
  // code
  //
  public HeartbeatTask(UcmaService service) {
    this.service = service;
    // Heartbeat timeout is 2 times the heartbeat frequency.
    lock = new Object();
    // The interval is in milliseconds, because ConfigLoader multiplies by 1000; the default 20
    // gives 20000, so the timeout is 40000.
    timeoutMillis = 2 * service.heartbeatIntervalSeconds;

    lastAckTime = System.currentTimeMillis();

    try {
      // If building fails, the exception is swallowed and heartbeatMessage stays null.
      String heartbeat =
        new JSONStringer()
          .object()
          .key("method")
          .value("heartbeat")
          .endObject()
          .toString();
      byte[] heartbeatBytes = heartbeat.getBytes("UTF-8");
      heartbeatMessage = new String(heartbeatBytes);
    }
    catch (Exception e) {
      // Deliberately ignored
    }
  }

  public void setLastAckTime(long lastAckTime) {
    synchronized (lock) {
      this.lastAckTime = lastAckTime;
    }
  }

  @Override
  public void run() {
    // Sends heartbeat to OCSConnector and checks for responses.
    while (service.heartbeatRunning) {
      try {
        // Sleep between each heartbeat.
        Thread.sleep(service.heartbeatIntervalSeconds);

        if (service.heartbeatRunning) {
          // We have been awakened from sleep. Send the heartbeat now.
          if (Logger2.isEnabled(LogService.LEVEL_DEBUG) && LogLevel.isAtLeast(LogLevel.ULTRA)) {
            Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Heartbeat sent"));
          }
          service.rtcRequestPipeClient.send(heartbeatMessage);

        }
        // The flag is checked again because another thread may clear it during the sleep or the
        // send.
        if (service.heartbeatRunning) {
          // Measure the time elapsed since last heartbeat acknowledgement.
          synchronized (lock) {
            idleMillis = System.currentTimeMillis() - lastAckTime;
          }
          // With a 20000 interval and an ack at time zero, the check at 20000 sees idle 20000 <
          // 40000, and the check at 40000 fires if no ack arrived in between.
          if (idleMillis >= timeoutMillis) {
            // Timeout exceeded, re-create the process.
            service.heartbeatRunning = false;

            // Log the disconnection event.
            StatisticsLogger.logConnectionEvents(ServiceType.IM, RimPublicProperties.getInstance()
                                                                                    .getProperty("improxy.host"),
              OperationResult.DISCONNECTED, 0, null);

            // heartbeatRunning was cleared first, so this loop ends once reCreateChild returns.
            service.reCreateChild(4);
          }
        }
      }
      catch (InterruptedException e) {
        // An interrupt ends the task without re-creating the child.
        break;
      }
    }
  }
}
