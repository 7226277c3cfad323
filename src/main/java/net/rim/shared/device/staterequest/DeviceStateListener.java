package net.rim.shared.device.staterequest;

/**
 * Registered with the StateRequest service (register) and told when a device's coverage changes
 * (updateState).
 */
public interface DeviceStateListener {

  /**
   * @param description Description of the state report
   * @param deviceId Device whose coverage changed
   * @param coverage Whether the device is in coverage
   */
  public void onDeviceCoverageChanged(String description, String deviceId, boolean coverage);
}
