package net.rim.protocol.im.service.header;

/**
 * States for processing a proxy URL header.
 */
enum ProxyUrlState {

    /**
     * Processing stages for a proxy URL header. fromName throws IllegalArgumentException for an
     * unknown name.
     */
    PADDING,

    PROXY_URL,

    DONE;

    public static ProxyUrlState fromName(String name) {
        return Enum.valueOf(ProxyUrlState.class, name);
    }
}
