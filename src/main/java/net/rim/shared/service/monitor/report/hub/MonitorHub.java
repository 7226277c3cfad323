package net.rim.shared.service.monitor.report.hub;

import com.rim.framework.BootService;
import com.rim.framework.service.ServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ImServiceRegistry;
import net.rim.shared.service.monitor.Monitor;

/**
 * MonitorHub forwards every monitor call to the monitors chosen for the
 * configured component type.
 */
public class MonitorHub implements Monitor {
  public static final int COMP_TYPE_BISB = 1;
  public static final int COMP_TYPE_IM = 2;
  public static final int BISB_MONITOR_ID = 0x80;
  public static final int IM_MONITOR_ID = 0x81;
  public static final int BBM_MONITOR_ID = 0x82;
  public static final int BBM_SERVICE_ID_VALUE = 99;

  private final List monitors;

  /**
   * This is static, so each new hub replaces it, and stop on any hub shuts down only the most
   * recently created one.
   */
  private static BootService bootService;

  private boolean running = false;

  public MonitorHub() {
    PrefixedProperties p = new PrefixedProperties(RimPublicProperties.getInstance());
    bootService = new BootService(p);
    try {
      // If startup fails, the service is shut down at once. Construction still goes on and the
      // monitors are still built.
      bootService.startup();
    } catch (ServiceException ex) {
      bootService.shutdown();
    }

    monitors = new ArrayList();

    // Pick the monitor from the configured component type.
    int v = RimPublicProperties.getInstance().getIntProperty("bhs.com.rim.framework.compTypeId", 0);
    if (v == COMP_TYPE_BISB) {
      monitors.add(BisbMonitor.create());
    } else if (v == COMP_TYPE_IM) {

      // Make the decision to which monitor the statistics should go based on supported features
      if (Features.hasFeature("bbm")) {
        BbmMonitor tmp = BbmMonitor.create();

        // BBM gets the fixed service ID 99 rather than one looked up from the registry.
        tmp.recordValue(BbmMonitor.SERVICE_ID_KEY, BBM_SERVICE_ID_VALUE);

        monitors.add(tmp);
      } else {
        ImMonitor tmp = ImMonitor.create();

        // get the service number of the first service of this IM client.
        tmp.recordValue(ImMonitor.SERVICE_ID_KEY, ImServiceRegistry.getServiceId(ImServiceRegistry.getServices()[0].getType().toLowerCase()));

        monitors.add(tmp);
      }
    }
  }

  /**
   * Passes the named value on to every monitor.
   * @param varName The name of the variable being set.
   * @param value The value being set.
   */
  @Override
  public void recordValue(String varName, double value) {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      m.recordValue(varName, value);
    }
  }

  /**
   * Passes the mark on to every monitor.
   * @param markName The name of the mark.
   */
  @Override
  public void recordMark(String markName) {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      m.recordMark(markName);
    }
  }

  /**
   * Passes the event on to every monitor.
   * @param event The string that represents the event.
   * @param params The parameters of the event.
   */
  @Override
  public void logEvent(String event, String[] params) {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      m.logEvent(event, params);
    }
  }

  /**
   * Passes the text value on to every monitor.
   * @param varName The name of the variable being set.
   * @param value The text that is being recorded.
   */
  @Override
  public void recordText(String varName, String value) {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      m.recordText(varName, value);
    }
  }

  /**
   * Starts every monitor that is not already running.
   */
  @Override
  public void start() {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      // The monitors built here always report false from isRunning, so every call to start reaches
      // them.
      if (!m.isRunning()) {
        m.start();
      }
    }
  }

  /**
   * Stops every monitor and shuts down the boot service.
   */
  @Override
  public void stop() {
    Iterator it = monitors.iterator();
    while (it.hasNext()) {
      Monitor m = (Monitor) it.next();
      m.stop();
    }

    if (bootService != null) bootService.shutdown();
  }

  /**  Is this hub marked as running?  */
  @Override
  public boolean isRunning() {
    // This is only the flag set through setRunning; start and stop do not change it.
    return running;
  }

  @Override
  public void setRunning(boolean running) {
    this.running = running;
  }
}
