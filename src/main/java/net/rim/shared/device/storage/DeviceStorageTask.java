package net.rim.shared.device.storage;

/**
 * Abstraction of an object for work to be performed using a {@link DeviceStorage}.
 */
public interface DeviceStorageTask {
  /**
   * Performs the work for this task using the specified DeviceStorage object.
   * 
   * @param ds implementation of the DeviceStorage interface
   */
  void performTask(DeviceStorage ds);
}
