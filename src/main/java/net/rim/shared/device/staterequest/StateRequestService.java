package net.rim.shared.device.staterequest;

import net.rim.shared.service.ManagedService;

/**
 * Interface to StateRequestService
 */
public interface StateRequestService extends ManagedService {
  /**
   * Name of the service; DefaultStateRequestService passes it to its superclass constructor.
   */
  public static final String serviceName = "StateRequest";
  
  /**
   * Registers a listener for state requests.
   * 
   * @param key Key to register the listener under
   * @param listener Listener that will be handed state data
   */
  public void addListener(String key, StateRequestListener listener);
  
  /**
   * An event has occurred. Dispatches it to the registered listeners.
   * 
   * @param command Command associated with the event
   * @param value Value of the event
   * @param hasEvent Whether this is a state event, which only active listeners receive
   */
  public void dispatchEvent(String command, String value, boolean hasEvent);
  
  /**
   * Notifies every registered listener of a cancellation, passing the given key.
   * 
   * @param key Key of requests to be cancelled
   */
  public void cancelRequest(String key);

  /**
   * Registers a listener for device coverage changes.
   *
   * @param key Key to register the listener under
   * @param listener Listener told of coverage changes
   */
  public void register(String key, DeviceStateListener listener);

  /**
   * A device's coverage has changed. Tells every registered DeviceStateListener.
   *
   * @param description Description of the state report
   * @param deviceId Device whose coverage changed
   * @param coverage Whether the device is in coverage
   */
  public void updateState(String description, String deviceId, boolean coverage);
}
