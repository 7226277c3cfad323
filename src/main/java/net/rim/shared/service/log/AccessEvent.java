package net.rim.shared.service.log;

import java.text.DateFormat;
import java.util.Date;

/**
 * An object encapsulating the parts of a PIN Access event that can be logged.
 */
public class AccessEvent {

    /**
     * The timestamp is fixed at construction. User id and client version start as "-" and 0 and
     * may be set later.
     */
    private final Date timestamp;
    private final String deviceId;
    private final String method;
    private String userId;
    private int clientVersion;



    /**
     * Create a new <code>AccessEvent</code> object with a late-bound UserId and clientVersion that have not
     * yet been copied into the AccessEvent.
     * @param deviceId the device PIN identifying the access event source.
     * @param method the access method.
     */
    public AccessEvent(final String deviceId,final String method) {
        // Stored upper-cased, and null becomes "-".
        this.deviceId = deviceId != null ? deviceId.toUpperCase() : "-";
        this.method = method;
        this.timestamp = new Date();
        this.userId = "-";
        this.clientVersion = 0;
    }

    /**
     * Gets the timestamp for this AccessEvent.
     * @return the timestamp.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Formats the time stamp.
     * @return the supplied formatter's format of the timestamp.
     */
    public String formatTimestamp(DateFormat df) {
        return df.format(timestamp);
    }

    /**
     * Gets the deviceId value.
     * @return the deviceId.
     */
    public String  getDeviceId() {
        return this.deviceId;
    }

    /**
     * Gets the method value.
     * @return the method.
     */
    public String getMethod() {
        return this.method;
    }

    /**
     * Gets the userId for this object.
     * @return the userId.
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * Sets the userId for this object.
     * @param userId the value to set.
     */
    public void setUserId(String userId) {
        // null is stored as "-", so getUserId never returns null.
        this.userId = userId != null ? userId : "-";
    }

    /**
     * Gets the clientVersion for this object.
     * @return the clientVersion.
     */
    public int getClientVersion() {
        return this.clientVersion;
    }

    /**
     * Sets the clientVersion for this object.
     * @param clientVersion the value to set.
     */
    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }
}
