package net.rim.protocol.file.content.transcoder;

/**
 * Public interface describing a Transcoder Http Transaction (TCHT)
 * handler.
 */
public interface Transcoder {

    /**
     * Capability flag (bit 0x01).
     */
    public static final int FLAG_STREAMING = 0x01;

    /**
     * Capability flag (bit 0x02).
     */
    public static final int FLAG_CHUNKED = 0x02;

    /**
     * Capability flag (bit 0x04).
     */
    public static final int FLAG_CACHEABLE = 0x04;

    /**
     * Transcodes the given request, writing the result to the given
     * response.
     *
     * @param request    the transcode request (i.e., client request)
     * @param response   the transcode response (i.e., client response)
     */
    public void transcode(
        TranscodeRequest request,
        TranscodeResponse response
    );

    /**
     * Returns the transcoder's capabilities as bit-wise ORd flags.
     *
     * @return an integer representing the transcoder's capabilities.
     */
    public int getCapabilities();

    /**
     * Computes a suggested delay for a request.
     *
     * @param category    slot into which requests are to be tracked.
     * @param key         request URI
     * @param timePassed  milliseconds since transaction began
     *
     * @return suggested delay.
     */
    public long computeDelay(
        String category,
        String key,
        long timePassed
    );

    /**
     * Return this transcoder's internal cacheability policy.
     *
     * @return true if this transcoder can be cached.
     */
    public boolean isCacheable();
};
