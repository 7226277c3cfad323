package net.rim.protocol.file.content.transcoder.adapter;

/**
 * Public interface to abstract the differences between protocols
 * from the transcoder.  This common interface allows a single
 * implementation of a transcoder to be used with different protocols.
 */
public interface TranscodeAdapter
{
    /*
     * Header name carrying the transcode command.
     */
    public static final String REQUEST_COMMAND_HEADER = "x-rim-as-reqcmd";

    /* The request-parameter prefix is stripped and the remaining
     * name and value are copied into the transcoder's parameters.
     */
    public static final String REQUEST_PARAM_PREFIX = "x-rim-as-reqparam-";

    /* Prefix for response parameters.
     */
    public static final String RESPONSE_PARAM_PREFIX = "x-rim-as-rspparam-";

    /**
     * Return false if the transaction represented by this object
     * has encountered an error.
     *
     * @return true if there are no errors; or false if there is an error.
     */
    public boolean isOk();

    /**
     * Returns the transcode command, or null if no command is present.
     *
     * @return The Transcode command, or null if no command is present.
     */
    public String getCommand();

    /**
     * Retrieves any available device identifier.
     *
     * @return The client device identifier, if present; otherwise null.
     */
    public String getDeviceId();

    /**
     * Retrieves a UA Profile.
     *
     * @return The UA Profile of the client, if present.
     */
    public String getUaProfile();

    /**
     * Retrieves the URI for the actual data being transcoded.
     *
     * @return The URI representing the desired data.
     */
    public String getURI();

    /**
     * Retrieves the content type of the current data blob, if available.
     *
     * @return The type of the data blob being sent in the request.
     */
    public String getContentType();

    /**
     * Returns the actual data body of the request.
     *
     * @return The actual data to work on.
     */
    public byte[] getContent();

    /**
     * Returns the desired output resolution for a client.
     *
     * @return The desired resolution.
     */
    public String getResolution();

    /**
     * Returns any associated UCS metadata.
     *
     * @return The UCS metadata.
     */
    public String getUcsMeta();

    /**
     * Copy all prefixed request parameters to the given transcoder,
     * with the prefix stripped from their names.
     *
     * @param req The target for copying.
     */
    public void copyRequestParams(AttachmentServerTranscoder req);

    /**
     * Sets an output header with the given UCS metadata.
     *
     * @param ucsMeta The UCS metadata as a String.
     */
    public void setUcsMeta(String ucsMeta);

    /**
     * Sets an output header with the given md5 hash.
     *
     * @param md5 The MD5 hash of the data sent back to the client.
     */
    public void setMd5(String md5);

    /**
     * Sets an output header with the given transaction identifier.
     *
     * @param transId The transaction identifier string.
     */
    public void setTransId(String transId);

    /**
     * Sets the data blob of this request using the given type and
     * data to be sent back to the client.
     *
     * @param cType The type to be returned to the client.
     * @param data  The data payload.
     */
    public void setContentWithType(String cType, byte[] data);

    /**
     * Sets the error state of the current request, although exact
     * semantics are protocol-specific.
     *
     * @param t The error that was encountered.
     */
    public void setError(Throwable t);
};
