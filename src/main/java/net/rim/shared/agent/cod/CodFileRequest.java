/*
 * Carries one COD fetch from HttpCodFileProvider through BBAnswersHandler: device and application
 * IDs go in, and a result code and file bytes come out.
 */
package net.rim.shared.agent.cod;

import net.rim.shared.agent.AgentResult;

/**
 * Data structure that holds information on COD file fetch
 * 
 */
public class CodFileRequest extends AgentResult {

	/**
	 * Stays null until a successful response sets it, so error reports send null.
	 */
	private byte[] data;
	private String applicationId;

	public CodFileRequest(String deviceID, String applicationID) {
		super(deviceID, -1);
		this.applicationId = applicationID;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
