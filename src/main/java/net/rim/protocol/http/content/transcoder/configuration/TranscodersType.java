package net.rim.protocol.http.content.transcoder.configuration;

/**
 * Holder whose only member is the transcoder list, for which no setter is declared.
 */
public interface TranscodersType {

    /**
     * Returns the list of configured transcoders. Each entry may be a single
     * transcoder or a combination of transcoders linked through the
     * next-transcoder-class element.
     */
    java.util.List getTranscoder();

}
