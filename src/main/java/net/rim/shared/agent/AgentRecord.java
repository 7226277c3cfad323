package net.rim.shared.agent;

import java.sql.Timestamp;

/**
 * Agent database record.
 *
 */
public class AgentRecord extends AgentInfo {

    private String hostname;
    private String ipAddress;
    private int port;
    private String protocol;
    private String userId;
    /**
     * describeFields prints only id, display name and language. describe and toString output never
     * includes these connection fields or the password.
     */
    private String password;
    /**
     * AgentCache compares this timestamp to decide whether a refreshed record replaces the cached
     * one. It must not be null for records held in the cache.
     */
    private Timestamp lastUpdated;

    /**
     * Language comes before location, matching the AgentInfo constructor that these are passed to.
     */
    public AgentRecord(String id, String displayName, String description,
        String owner, String language, String location, boolean enabled, String hostname,
        String ipAddress, int port, String protocol, String userId, String password,
        Timestamp lastUpdated) {

        super(id, displayName, description, owner, language, location, enabled);
        this.hostname = hostname;
        this.ipAddress = ipAddress;
        this.port = port;
        this.protocol = protocol;
        this.userId = userId;
        this.password = password;
        this.lastUpdated = lastUpdated;
    }

    /**
     * Get AgentRecord host name.
     */
    public String getHostname() {
        return this.hostname;
    }

    /**
     * Set AgentRecord host name.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

     /**
     * Get AgentRecord IP address.
     */
    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Set AgentRecord IP address.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

     /**
     * Get AgentRecord port number.
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Set AgentRecord port number.
     */
    public void setPort(int port) {
        this.port = port;
    }

     /**
     * Get AgentRecord protocol.
     */
    public String getProtocol() {
        return this.protocol;
    }

    /**
     * Set AgentRecord protocol.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }


     /**
     * Get AgentRecord user id.
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * Set AgentRecord user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }


     /**
     * Get AgentRecord password.
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Set AgentRecord password.
     */
    public void setPassword(String password) {
        this.password = password;
    }


     /**
     * Get AgentRecord last updated time stamp.
     */
    public Timestamp getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Set AgentRecord last updated time stamp.
     */
    public void setLastUpdated(Timestamp lastUpdated) {
        // Records in AgentCache are shared objects. Changing this timestamp on one changes what
        // the next refresh compares against.
        this.lastUpdated = lastUpdated;
    }


}
