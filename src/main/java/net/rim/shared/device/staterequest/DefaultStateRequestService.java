/*
 * Keeps two registries keyed by string: StateRequestListeners, whose table exists only once
 * doStart has run, and DeviceStateListeners, which accept registrations at any time. addListener,
 * dispatchEvent and cancelRequest do nothing unless the service has started and that table exists.
 * dispatchEvent sends every listener the non-state events but only active listeners the state
 * events, always with the value lowercased. updateState passes each coverage change to every
 * device state listener.
 */
package net.rim.shared.device.staterequest;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.shared.service.AbstractService;

class DefaultStateRequestService extends AbstractService implements StateRequestService {
  /**
   * storage for listeners, keyed by the key they were registered with
   */
  private Hashtable listeners;

  /**
   * device state listeners, keyed by the key they were registered with
   */
  private final Hashtable deviceStateListeners = new Hashtable();
  
  DefaultStateRequestService() {
    super(StateRequestService.serviceName);
  }
  
  @Override
  public void addListener(String key, StateRequestListener listener) {
    if (started() && listeners != null) {
      synchronized (listeners) {
        listeners.put(key, listener);
      }
    }
  }
  
  /**
   * Broadcasts the event to all listeners; state events only reach active listeners
   */
  @Override
  public void dispatchEvent(String key, String comm, boolean isState) {
    if (started() && listeners != null) {
      // Iterating over a snapshot array lets listeners be added during dispatch without the key
      // set's iterator throwing a ConcurrentModificationException.
      for (Object k : listeners.keySet().toArray()) {
        StateRequestListener v = (StateRequestListener) listeners.get(k);
        if (!isState) {
          v.onEvent(key, comm.toLowerCase(), isState);
        } else if (v.isActive()) {
          v.onEvent(key, comm.toLowerCase(), isState);
        }
      }
    }
  }
  
  @Override
  public void cancelRequest(String key) {
    if (started() && listeners != null) {
      Enumeration en = listeners.keys();
      while (en.hasMoreElements()) {
        StateRequestListener v = (StateRequestListener) listeners.get(en.nextElement());
        v.onCancel(key);
      }
    }
  }
  
  @Override
  protected void doStart() {
    // Each start replaces the table, dropping every listener added before it.
    listeners = new Hashtable();
  }

  @Override
  public void register(String key, DeviceStateListener listener) {
    deviceStateListeners.put(key, listener);
  }

  @Override
  public void updateState(String description, String deviceId, boolean coverage) {
    for (Object listener : deviceStateListeners.values().toArray()) {
      ((DeviceStateListener) listener).onDeviceCoverageChanged(description, deviceId, coverage);
    }
  }
}
