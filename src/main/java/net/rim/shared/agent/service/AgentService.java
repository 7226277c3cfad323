package net.rim.shared.agent.service;

import net.rim.shared.agent.AgentRecord;

/**
 * This is the interface that defines the contract of an agent service.
 * 
 *
 */
public interface AgentService {

    /**
     * Initializes the agent from the given record
     * @param record AgentRecord
     */
	public void initialize(AgentRecord record);

    /**
     * Release the resources held by the agent
     */
	public void cleanup();

    /**
     * Get the AgentRecord attribute of the AgentService interface.
     * @return AgentRecord The record of this agent
     */
	public AgentRecord getAgentInfo();

    /**
     * Restart agent service, i.e. set its property and then set active to true
     * @param record AgentRecord
     */
    public void restart(AgentRecord record);

    /**
     * Is the agent active?
     * @return boolean true if active
     */
    public boolean isActive();

    /**
     * Dispatch the incoming data for processing
     * @param sourceAddress String Source address
     * @param payload byte[] Byte array of data
     */
    public void dispatch(String sourceAddress, byte[] payload);     

}
