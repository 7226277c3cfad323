package net.rim.protocol.file.provider.device;

import java.security.Principal;

/**
 * A <code>Principal</code> that identifies a device by its ID.
 */
public class DevicePrincipal implements Principal {
    private String deviceId;

    /**
     * Constructs a <code>Principal</code> for the device identified by
     * {@code deviceId}.
     *
     * @param deviceId A string identifying the device.
     *
     * @throws NullPointerException If {@code deviceId} is null.
     */
    public DevicePrincipal(String deviceId) {
    	
        // Rejecting null here lets equals, hashCode and toString use deviceId without null checks.
        if (deviceId == null) {
            throw new NullPointerException("Device ID cannot be null");
        }
        this.deviceId = deviceId;
    }

    /**
     * Returns the identifier provided to the constructor of this class.
     *
     * @return The device ID.
     */
    public String getName() {
        return deviceId;
    }

    /**
     * Two principals are equal when both are <code>DevicePrincipal</code>
     * instances with equal device IDs.
     *
     * @param obj Object to be compared for equality with this object.
     * @return {@code true} if the specified object is equal to this object.
     */
    public boolean equals(Object obj) {
    	
        // instanceof also accepts subclasses, and it is false for null, so a null argument returns
        // false.
        if (!(obj instanceof DevicePrincipal)) {
            return false;
        }
        return deviceId.equals(((DevicePrincipal) obj).deviceId);
    }

    /**
     * Returns the hash code of the device ID.
     *
     * @return A hash code value for this object.
     */
    public int hashCode() {
        // Consistent with equals: equal device IDs give equal hash codes.
        return deviceId.hashCode();
    }

    /**
     * Returns the identifier provided to the constructor of this class.
     *
     * @return The device ID.
     */
    public String toString() {
        return deviceId;
    }
}
