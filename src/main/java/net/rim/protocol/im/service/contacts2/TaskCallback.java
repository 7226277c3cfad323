package net.rim.protocol.im.service.contacts2;

// Internal callback.
public interface TaskCallback {

	/**
	 * Called with the result of a pre-requisite task.
	 */
	public void onPrerequisiteResult(boolean success);
}
