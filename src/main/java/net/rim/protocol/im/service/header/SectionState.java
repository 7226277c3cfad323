package net.rim.protocol.im.service.header;

/**
 * States for processing a section of headers.
 */
enum SectionState {

    /**
     * Processing stages for a header section. fromName throws IllegalArgumentException for an
     * unknown name.
     */
    PREAMBLE,

    FIELDS,

    PADDING,

    DONE;

    public static SectionState fromName(String name) {
        return Enum.valueOf(SectionState.class, name);
    }
}
