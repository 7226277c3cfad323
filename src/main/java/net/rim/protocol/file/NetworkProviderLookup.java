package net.rim.protocol.file;

/**
 * Generic interface to look up file providers.
 */
public interface NetworkProviderLookup {

    /**
     * Default provider name.
     */
    final public static String DEFAULT_PROVIDER = "default";

    /** Provider IDs.  */
    String PROVIDER_ID_0 = "0";

    /** Provider IDs.  */
    String PROVIDER_ID_1 = "1";

    /**
     * Looks up the provider mapping for the given path.
     *
     * @param absolutePath Absolute path of file.
     * @return Corresponding file provider.
     */
    public ProviderMapping getProviderMapping(String absolutePath);
}
