package net.rim.shared.agent;

/**
 * Container for the result of an agent operation
 */
public class AgentResult {
    
    /**
     * Holds the pin passed to either constructor.
     */
    private String deviceId;
    /**
     * Status and result code are separate values. Nothing here ties one to the other.
     */
    private int status;
    /**
     * Result code
     */
    private int resultCode;

    /**
     * Class constructor.
     * 
     * @param pin unique identifier for device
     * @param status code indicating results of operation
     */
    public AgentResult(String pin, int status) {
        // With this constructor resultCode keeps its default of 0, which cannot be told apart from
        // an explicit 0.
        this.deviceId = pin;
        this.status = status;
    }

    /**
     * Class constructor.
     * 
     * @param pin unique identifier for device
     * @param status code indicating results of operation
     * @param resultCode result code
     */
    public AgentResult(String pin, int status, int resultCode) {
        this.deviceId = pin;
        this.status = status;
        // All three values are stored as given, with no range check.
        this.resultCode = resultCode;
    }

    
    /**
     * Get device id
     * 
     * @return unique identifier for this device, e.g., PIN
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Set device id
     * 
     * @param deviceId unique identifier for this device, e.g., PIN
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * Get status code for operation
     * 
     * @return status code
     */
    public int getStatus() {
        return status;
    }
    /**
     * Set status code for operation
     * 
     * @param status code
     */
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Get result code for operation
     * 
     * @return result code
     */
    public int getResultCode() {
        return resultCode;
    }
    /**
     * Set result code for operation
     * 
     * @param resultCode result code
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
