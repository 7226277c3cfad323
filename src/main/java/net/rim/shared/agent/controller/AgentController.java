package net.rim.shared.agent.controller;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.agent.AgentCache;
import net.rim.shared.agent.AgentInfo;
import net.rim.shared.agent.AgentProviderFactory;
import net.rim.shared.agent.AgentRecord;
import net.rim.shared.agent.cod.CodProviderRegistry;
import net.rim.shared.agent.cod.DbCodeProvider;
import net.rim.shared.agent.cod.HttpCodFileProvider;
import net.rim.shared.agent.service.AgentService;
import net.rim.shared.agent.service.AgentServiceFactory;
import net.rim.shared.agent.transport.DeviceTransport;
import net.rim.shared.agent.transport.DeviceTransportFactory;

/**
 * Agent controller
 * 
 */
public class AgentController {
	/**
	 * Created eagerly when the class loads.
	 */
	private static AgentController instance = new AgentController();
	/**
	 * Agent ID to AgentService. Only agents that were active when created are stored.
	 */
	private static ConcurrentSkipListMap activeAgents = new ConcurrentSkipListMap();

	private DeviceTransport deviceTransport = null;

	private AgentController() {
		// private cons
	}

	public static AgentController getInstance() {
		return instance;
	}

	/**
	 * Called at start
	 */
	public void init() {
		// Set before a DbCodeProvider is built, because its constructor takes the provider from
		// AgentProviderFactory.
		AgentProviderFactory.setProviderType(0);
		AgentCache.getInstance().init();
		DeviceTransportFactory.setTransportType(DeviceTransportFactory.TYPE_INTERNAL);
		// The HTTP provider is used when the property is unset.
		if(RimPublicProperties.getInstance().getBooleanProperty("Agent.HttpCodProvider", true)) {
			CodProviderRegistry.setCodProvider(new HttpCodFileProvider());				
		} else {
			CodProviderRegistry.setCodProvider(new DbCodeProvider());
		}
		// Null if the internal implementation class fails to load.
		deviceTransport = DeviceTransportFactory.getTransport();
		SharedLogger.log(3, "Agent Controller initialized");
	}

	/**
	 * External interface: check if agents are allowed by configuration
	 * 
	 * @return true if the "Agent.Allowed" property is set
	 */
	public boolean isAllowed() {
		return (RimPublicProperties.getInstance().getBooleanProperty("Agent.Allowed", false));
	}

	@SuppressWarnings("rawtypes")
	public AgentService getAgent(String agentID) {
		return (AgentService) activeAgents.get(agentID);
	}
	
	/**
	 * External interface: Make the current active agent pool to be consistent
	 * with the active agent configured at runtime
	 */
	@SuppressWarnings("rawtypes")
	public void updateAgents(ArrayList added, ArrayList deleted, ArrayList updated) {

		// Order is add, then delete, then update, so an ID in both added and deleted ends up
		// removed.
		AgentService agent=null;

		// add agents
		for(AgentRecord agentRecord : (ArrayList<AgentRecord>)added) {
			agent = AgentServiceFactory.create(agentRecord);
			if(agent!=null && agent.isActive()) {
				activeAgents.put(agentRecord.getId(), agent);
			}
		}

		// delete agents
		for(AgentRecord agentRecord : (ArrayList<AgentRecord>)deleted) {
			agent = (AgentService)activeAgents.remove(agentRecord.getId());
			if(agent!=null) {
				agent.cleanup();
			}
		}
		
		// update agents
		for(AgentRecord agentRecord : (ArrayList<AgentRecord>)updated) {
			agent = (AgentService)activeAgents.get(agentRecord.getId());
			// Updated records for IDs not currently active are ignored.
			if(agent!=null) {
				// A hostname change recreates the agent. If the new one is inactive, it stays
				// removed. Any other change restarts the agent in place.
				if(!agent.getAgentInfo().getHostname().equals(agentRecord.getHostname())) {
					// configuration has changed, redeploy agent
					agent = (AgentService)activeAgents.remove(agentRecord.getId());
					if(agent!=null) {
						agent.cleanup();
					}
					agent = AgentServiceFactory.create(agentRecord);
					if(agent!=null && agent.isActive()) {
						activeAgents.put(agentRecord.getId(), agent);
					}					
				} else {
					agent.restart(agentRecord);
				}
			}
		}
	}

	/**
	 * Check to see if agent active, error code if not active
	 * 
	 * @param agent
	 * @return 0, or 1 if not found, 2 if inactive, 3 if not allowed
	 */
	private int checkStatus( AgentService agent) {
		int errCode = 0;
		// Checked first, so code 3 wins over 1 and 2.
		if (isAllowed()) {
			if(agent != null) {
				if (!agent.isActive()) {
					errCode = 2;
				}			
			} else {
				errCode = 1;
			}
		} else {
			errCode = 3;
		}
		return errCode;
	}

	/**
	 * External interface: Get the service list
	 */
	public void sendServiceList(String deviceID, String type) {
		AgentInfo[] descriptions=null;
		int errCode = 0;
		if (isAllowed()) {
			descriptions = AgentCache.getInstance().getAgentDescriptors(type);
		}else {
			// Descriptions stay null when code 3 is sent.
			errCode = 3;
		}
		deviceTransport.sendServiceList(deviceID, errCode, descriptions);
	}
	
	public void notifyEmpty(String deviceId, String receipientName) {
	}

	/**
	 * External interface: Forward data to target agent and wake up the target
	 * agent (if needed) Report to DeviceTransoprt if error
	 */
	public void forwardData(String recipientDeviceId, String recipientName, byte[] data) {
		
		// The recipient name is the agent ID key.
		AgentService agent = (AgentService)activeAgents.get(recipientName);
		int errorCode = checkStatus(agent);
		if (errorCode == 0) {
			// When the code is 0, the agent is known to be non-null and active.
			agent.dispatch(recipientDeviceId, data);
		} else {
			deviceTransport.sendData(recipientDeviceId, recipientName, errorCode, null);
		}
	}

	/**
	 * External interface: Fetch the COD file and forward to DeviceTransport
	 * Report to DeviceTransport if error
	 */
	public void fetchCodFile(String deviceId, String recipientName) {
		int error = 0;
		try {
			if(isAllowed()) {
				AgentService agent = (AgentService) activeAgents.get(recipientName);
				if(agent!=null) {
					// The provider reports success itself. Any exception here, including when no
					// provider is registered, becomes code 99.
					CodProviderRegistry.getCodProvider().fetchCode(deviceId, recipientName, agent.getAgentInfo().getLocation());					
				} else {
					error = 1;
				}
			} else {
				error = 3;
			}
		} catch (Exception e) {
			error = 99;
		}
		if (error != 0) {
			deviceTransport.sendCodFile(deviceId, recipientName, error, null);
		}
	}

	public int lookupEntry(String deviceId, long accountId, String serviceName, int serviceType) {
		int error = 0;
		// Type 0 sets a name; any other value sets an address. Unlike listEntries, this does not
		// check isAllowed.
		if(serviceType==0) {
			error = AgentProviderFactory.getProvider().setAgentName(accountId, serviceName);
		} else {
			error = AgentProviderFactory.getProvider().setAgentAddress(accountId, serviceName);
		}
		return error;
	}

	public String[] listEntries(String deviceId, long accountId) {
		String[] result = null;
		if(isAllowed()) {
			// Returns null when not allowed, not an empty array.
			result = (String[]) AgentProviderFactory.getProvider().getAgentsByOwner(accountId).toArray(new String[0]);
		}
		return result;
	}

	public DeviceTransport getDeviceTransport() {
		return deviceTransport;
	}
}
