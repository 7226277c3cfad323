/*
 * Reads RIM_IM-wide settings from the public properties on every call; nothing is cached.
 */
package net.rim.protocol.bbm;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Settings shared by the RIM_IM packets.
 */
public class BBMSharedData {

    /**
     * @return the address an ACK goes to when its packet names none: "BBM.default.address" of
     *         the public properties, or null
     */
    public static String getDefaultAddress() {
        return RimPublicProperties.getInstance().getProperty("BBM.default.address");
    }
}
