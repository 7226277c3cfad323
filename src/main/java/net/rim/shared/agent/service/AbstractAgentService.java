/*
 * Base agent service that ties one agent record to the shared device transport and to an external
 * transport chosen by the subclass's getAgentKey. initialize looks up both transports. It
 * subscribes the agent id and marks the service active only when both exist and the external
 * transport reports active. cleanup clears the flag and unsubscribes. cleanup and restart read
 * fields that initialize sets, so initialize must run first. Subclasses supply dispatch, the key
 * and the onRestart hook.
 */
package net.rim.shared.agent.service;

import net.rim.shared.SharedLogger;
import net.rim.shared.agent.AgentRecord;
import net.rim.shared.agent.controller.AgentController;
import net.rim.shared.agent.external.ExternalTransport;
import net.rim.shared.agent.external.ExternalTransportRegistry;
import net.rim.shared.agent.transport.DeviceTransport;

/**
 * This is the base of an agent service between an external transport and a device transport
 *
 */
public abstract class AbstractAgentService implements AgentService {

	/** The record of this Agent */
	protected  AgentRecord agentInfo;
	/** The DeviceTransport for this AbstractAgentService */
	protected DeviceTransport messageSender;
    /** The single ExternalTransport */
	protected ExternalTransport registry;
    /** If this AbstractAgentService is active, default to inactive */
	protected boolean active = false;

	@Override
	public void initialize(AgentRecord ir) {

		agentInfo = ir;
		messageSender = AgentController.getInstance().getDeviceTransport();
		// The subclass key picks which external transport this agent subscribes to. If no
		// transport comes back, the else branch logs the failure and active stays false.
		registry = (ExternalTransportRegistry.getTransport(getAgentKey()));
		if (registry != null && registry.isActive() && messageSender != null) {
			registry.addSubscriber(agentInfo.getId());
			active = true;
			SharedLogger.log(3, "Agent agentId=" + agentInfo.getId() + " initialized");
		} else {
			SharedLogger.log(1, agentInfo.describe("Agent agentId=" + agentInfo.getId() + " init FAILED"));
		}
	}

	@Override
	public void cleanup() {
		active = false;
		registry.removeSubscriber(agentInfo.getId());
	}

    @Override
    public boolean isActive() {
		return active;
	}

    public void setActive(boolean flag){
        this.active = flag;
    }
    @Override
    public AgentRecord getAgentInfo() {
		return agentInfo;
	}

    public DeviceTransport getMessageSender(){
        return messageSender;
    }
    
    @Override
    public void restart(AgentRecord ir) {
        // The service reports inactive for the whole restart: a 10 second pause, copying the new
        // connection fields, then onRestart. After that it is active again, whatever its state was
        // before.
        active = false;
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
        }
        agentInfo.setIpAddress(ir.getIpAddress());
        agentInfo.setPort(ir.getPort());
        agentInfo.setProtocol(ir.getProtocol());
        agentInfo.setUserId(ir.getUserId());
        agentInfo.setPassword(ir.getPassword());
        agentInfo.setHostname(ir.getHostname());
	    // Call into Agent
        onRestart();
        active = true;
    }
	
    @Override
    abstract public void dispatch(String sourceAddress, byte[] payload);
    abstract public String getAgentKey();
	abstract public void onRestart();
}
