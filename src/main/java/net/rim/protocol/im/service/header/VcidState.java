package net.rim.protocol.im.service.header;

/**
 * States for processing a VCID header.
 */
enum VcidState {

    /**
     * Processing stages for a VCID header. fromName throws IllegalArgumentException for an unknown
     * name.
     */
    PADDING,

    VCID,

    DONE;

    public static VcidState fromName(String name) {
        return Enum.valueOf(VcidState.class, name);
    }
}
