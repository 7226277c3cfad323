package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Interface which is used to implement
 * multiple certificate status requests.
 * It is used by client to specify a request and
 * by a provider to access the request.
 */
public interface StatusSource
{

    /**
     * Get the shared data with the given tag.
     * 
     * @param tag
     *            tag of the desired data
     * @return the requested data, or null if none is available
     */
    public byte[] getGlobalData(int tag);

    /**
     * Get all the keys within the source,
     * indicating each entry of interest.
     * The keys are defined by the particular service.
     * 
     * @return an array of unique integers
     */
    public int[] getStatusKeys();

    /**
     * Get the requested data corresponding to the given key.
     * The keys are defined by the particular service.
     * 
     * @param key
     *            key of the entry
     * @param tag
     *            tag of the desired data
     * @return the requested data, or null if none is available
     */
    public byte[] getDataItem(int key, int tag);
}
