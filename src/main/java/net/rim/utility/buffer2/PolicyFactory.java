/*
 * Creates channel policies and holds the shared factory instances.
 */
package net.rim.utility.buffer2;

public interface PolicyFactory {

    public static final PolicyFactory SEND_FACTORY = new ChunkedPolicyFactory();
    public static final PolicyFactory STREAM_FACTORY = new StreamPolicyFactory();
    public static final PolicyFactory CHUNKED_FACTORY = new DefaultPolicyFactory();
    /**
     * This is the same object as CHUNKED_FACTORY, whose policies are TempFilePolicy instances.
     */
    public static final PolicyFactory DEFAULT_FACTORY = CHUNKED_FACTORY;
    
    ChannelPolicy create();
}
