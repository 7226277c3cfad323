package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

/**
 * A struct class to contain output data and its length.
 */
class WbxmlOutput
{
    public byte[] data;
    public int    length;

    /**
     * Set once at construction, unlike data and length, which are public and mutable.
     */
    private final WBXMLBuilder builder;

    private WbxmlOutput(WBXMLBuilder builder)
    {
        this.builder = builder;
    }

    // Second constructor with a dummy parameter that delegates to the
    // private constructor.
    WbxmlOutput(WBXMLBuilder builder, SyntheticAccessTag accessTag)
    {
        this(builder);
    }
}
