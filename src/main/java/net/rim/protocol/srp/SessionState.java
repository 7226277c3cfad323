/*
 * Mutable holder for one SRP exchange: payload bytes, device identification string, status code,
 * push-back flag, label and retry count. It uses plain accessors and has no synchronization.
 */
package net.rim.protocol.srp;

public class SessionState {
    private byte[] data;
    private String deviceIdentificationString;
    private Integer statusCode;
    private boolean usePushBack = false;
    private String label;
    private int retryCount;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] getData() {
        return data;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Clears only the payload, device identification and status code. The push-back flag, label
     * and retry count keep their values.
     */
    public void reset() {
        this.data = null;
        this.deviceIdentificationString = null;
        this.statusCode = null;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDeviceIdentificationString(String deviceIdentificationString) {
        this.deviceIdentificationString = deviceIdentificationString;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setUsePushBack(boolean usePushBack) {
        this.usePushBack = usePushBack;
    }

    public boolean getUsePushBack() {
        return usePushBack;
    }
}
