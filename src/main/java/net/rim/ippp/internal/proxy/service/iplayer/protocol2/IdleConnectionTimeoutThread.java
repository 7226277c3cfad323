/*
 * Daemon thread that, every check interval (60 s by default), asks each registered HTTP connection
 * manager to close connections idle longer than the idle timeout (3 s by default). Multithreaded
 * managers are also asked to delete their closed connections. All methods synchronize on the
 * thread object, so changes to the list and the settings never overlap a sweep. Once the shared
 * layer stopping flag is set, registration and setter calls throw IllegalStateException, and run
 * exits after clearing the list.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.util.ArrayList;
import java.util.List;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.IPLayerSharedData;

import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class IdleConnectionTimeoutThread extends Thread {
  private List<HttpConnectionManager> connectionManagers = new ArrayList<HttpConnectionManager>();
  private long checkInterval = 60 * 1000;
  private long idleTimeout = 3 * 1000;

  public IdleConnectionTimeoutThread(ThreadGroup threadGroup, String name) {
    super(threadGroup, name);
    setDaemon(true);
  }

  public synchronized void register(HttpConnectionManager connectionManager) {
    if (IPLayerSharedData.isLayerStopping()) {
      throw new IllegalStateException("IdleConnectionTimeoutThread has been shutdown");
    }
    connectionManagers.add(connectionManager);
  }

  public synchronized void unregister(HttpConnectionManager connectionManager) {
    if (IPLayerSharedData.isLayerStopping()) {
      throw new IllegalStateException("IdleConnectionTimeoutThread has been shutdown");
    }
    connectionManagers.remove(connectionManager);
  }

  /**
   * wait releases this object's monitor, so register, unregister and the setters can run only
   * while the sweep is waiting. A check interval of 0 makes wait block until notified.
   */
  public synchronized void run() {
    while (!IPLayerSharedData.isLayerStopping()) {
      for (HttpConnectionManager manager : connectionManagers) {
        manager.closeIdleConnections(idleTimeout);
        if (manager instanceof MultiThreadedHttpConnectionManager) {
          ((MultiThreadedHttpConnectionManager) manager).deleteClosedConnections();
        }
      }
      try {
        wait(checkInterval);
      } catch (InterruptedException e) {
        // awakened
      }
    }
    // On shutdown the registrations are dropped; registration calls made after this point throw
    // instead.
    connectionManagers.clear();
    ProxyLogger.logThreadStatus(4, getName(), ResourceKeys.threadStoppedKey);
  }

  public synchronized void setIdleTimeout(long idleTimeout) {
    if (IPLayerSharedData.isLayerStopping()) {
      throw new IllegalStateException("IdleConnectionTimeoutThread has been shutdown");
    }
    this.idleTimeout = idleTimeout;
  }

  public synchronized void setCheckInterval(long checkInterval) {
    if (IPLayerSharedData.isLayerStopping()) {
      throw new IllegalStateException("IdleConnectionTimeoutThread has been shutdown");
    }
    this.checkInterval = checkInterval;
  }

}
