/*
 * Callback for a device's push failure, with or without the throwable that caused it.
 */
package net.rim.ippp.push;

public interface PushListener {
	public void onFailure(String deviceId);
	public void onFailureWithCause(String deviceId, Throwable t);
}
