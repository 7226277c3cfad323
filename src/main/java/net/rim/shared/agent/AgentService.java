package net.rim.shared.agent;

import java.util.ArrayList;

/**
 * Agent service provider interface definition.
 */
public interface AgentService  {

    /**
     * Add an Agent
     *
     * @param agentRecord AgentRecord instance
     * @return result code
     */
    public int addAgent(AgentRecord agentRecord);

    /**
     * Remove an Agent
     *
     * @param id of agent
     * @return result code
     */
    public int removeAgent(String id);

    /**
     * Get list of Agents
     *
     * @param type language, or null for all
     * @return list of AgentRecords
     */
    public ArrayList getAgents(String type);

    /**
     * Add/update friendly Agent name
     *
     * @param contactId internal contact id
     * @param name friendly name
     * @return result code
     */
    public int setAgentName(long contactId, String name);


    /**
     * Add/update friendly Agent address
     *
     * @param id of Agent
     * @param name friendly address
     * @return result code
     */
    public int setAgentAddress(long id, String name);

     /**
     * Get list of Agents for given contact
     *
     * @param contactId internal contact id.
     * @return List of Agent instances associated with the given contact
     */

    public ArrayList getAgentsByOwner(long contactId);

    /**
     * Agent data is keyed by the String agent id, while setAgentName, setAgentAddress and
     * getAgentsByOwner take long ids.
     */
    public int storeAgentData(String agentId, byte[] agentData, boolean isBytecodeInBase64);

    public byte[] getAgentData(String agentId, boolean isBytecodeInBase64);

    /**
     * Returns an int result code, like addAgent and removeAgent.
     */
    public int deleteAgentData(String agentId, boolean isBytecodeInBase64);
}
