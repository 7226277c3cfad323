/*
 * Parses a device address of the form "uuid:<id>/<descriptor name>;<number>" into three parts and
 * can rebuild the string from them. The parsing constructor rejects any malformed input with
 * IllegalArgumentException. The second constructor takes the three values as given and checks
 * nothing. toAddressString joins the parts back with the same "/" and ";" separators.
 */
package net.rim.protocol.im.service.soap.message;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Handles the deciphering and deconstruction of a deviceAddress.
 */
class DeviceAddress {
    /**
     * Used both to split the tail in the parsing constructor and to join it in toAddressString, so
     * both sides keep the same format.
     */
    private static final String SEPARATOR = ";";

    private final String deviceAddress;
    private final ServiceDescriptor identity;
    private final int revision;

    /**
     * Example: "uuid:abc/Foo;3" gives deviceAddress "uuid:abc", identity
     * ServiceDescriptor.forName("Foo") and revision 3; a null address throws NullPointerException
     * at startsWith.
     */
    DeviceAddress(String address) {
        if (! address.startsWith("uuid:")) {
            throw new IllegalArgumentException("Device address does not start with mandatory " + "uuid: prefix - " + address);
        }
        // Only the first "/" counts, so any later "/" ends up in the descriptor name or number
        // part.
        final int idx = address.indexOf("/");
        if (idx < 0) {
            throw new IllegalArgumentException("Transaction ID in device address is missing - " + address);
        }
        this.deviceAddress = address.substring(0, idx);
        // String.split drops trailing empty strings, so "X;3;" still yields two parts, while "X"
        // or "X;3;4" fails the length check.
        final String[] parts = address.substring(idx + 1).split(SEPARATOR);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Application parameters are missing in device address - " + address);
        }
        
        identity = ServiceDescriptor.forName(parts[0]);
        try {
            revision = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid transaction id in device address - " + address);
        }
    }

    DeviceAddress(String deviceAddress, ServiceDescriptor identity, int revision) {
        this.deviceAddress = deviceAddress;
        this.identity = identity;
        this.revision = revision;
    }
    
    /**
     * @return The Device address
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }
        
    /**
     * @return The ServiceDescriptor for this deviceAddress
     */
    public ServiceDescriptor getIdentity() {
        return identity;
    }
    
    /**
     * @return The Revision number
     */
    public int getRevision() {
        return revision;
    }
    
    /**
     * @return The address string from the deviceAddress
     */
    public String toAddressString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(deviceAddress);
        sb.append("/");
        // The middle part comes from identity.getName(), not from the string originally parsed.
        sb.append(identity.getName());
        sb.append(SEPARATOR);
        sb.append(revision);
        return sb.toString();
    }
}
