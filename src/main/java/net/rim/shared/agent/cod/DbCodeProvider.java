/*
 * Fetches a COD file synchronously. The bytes the agent service returns for the given location go
 * straight to the device transport with result code 0.
 */
package net.rim.shared.agent.cod;

import net.rim.shared.agent.AgentService;
import net.rim.shared.agent.AgentProviderFactory;
import net.rim.shared.agent.controller.AgentController;
import net.rim.shared.agent.transport.DeviceTransport;

/**
 * A code fetch provider that reads the cod file from the agent provider
 * 
 */
public class DbCodeProvider implements CodProvider {

	private AgentService codeService;
	private DeviceTransport deviceTransport;

	public DbCodeProvider() {
		this.codeService = AgentProviderFactory.getProvider();
		// The transport is read from AgentController once, at construction, and kept.
		deviceTransport = AgentController.getInstance().getDeviceTransport();
	}

	@Override
	public String getName() {
		return "DbCodeProvider";
	}

	@Override
	public void fetchCode(String deviceID, String applicationID, String location) {
		// There is no error path here. An exception from getAgentData propagates, and
		// AgentController.fetchCodFile turns it into code 99.
		deviceTransport.sendCodFile(deviceID,
		        applicationID,
		        0,
		        codeService.getAgentData(location, true));
	}
}
