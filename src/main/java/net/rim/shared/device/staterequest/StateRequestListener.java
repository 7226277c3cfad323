package net.rim.shared.device.staterequest;

/**
 * Receives events and cancellations from the StateRequest service.
 */
public interface StateRequestListener {
  
  /**
   * An event has been dispatched to this listener.
   * 
   * @param method Command associated with the event
   * @param value Value of the event, in lowercase
   * @param hasEvent Whether this is a state event
   */
  public void onEvent(String method, String value, boolean hasEvent);
  
  /**
   * A state request has been cancelled.
   * 
   * @param reason Key given with the cancellation
   */
  public void onCancel(String reason);
  
  /**
   * Whether this listener currently receives state events.
   */
  public boolean isActive();
}
