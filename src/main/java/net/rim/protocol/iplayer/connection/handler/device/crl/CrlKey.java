package net.rim.protocol.iplayer.connection.handler.device.crl;

/**
 * A key for use in the CRL cache.
 * <p>
 * The key combines the certificate authority DN (Distinguished Name) and the transport key into a
 * single key.
 * </p>
 */
class CrlKey {

    private String keyName;
    private String keyValue;

    /**
     * Constructor.
     *
     * @param caDn a String representation of the DN of the certificate authority
     * @param transportKey a String representation of the MDS Transport Key.
     */
    public CrlKey(String caDn, String transportKey) {
        keyName = caDn;
        keyValue = transportKey;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        // Both the DN and the transport key must match, compared case-sensitively; a null field in
        // the other key throws NullPointerException.
        if ((obj instanceof CrlKey) && (((CrlKey) obj).keyName.equals(keyName)
                && ((CrlKey) obj).keyValue.equals(keyValue))) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        int result = (keyName == null) ? 0 : keyName.hashCode();
        return 31 * result + ((keyValue == null) ? 0 : keyValue.hashCode());
    }

    /**
     * Sets the entry values for the CRL Key.
     *
     * @param caDn a String representation of the DN of the certificate authority.
     * @param transportKey a String representation of the MDS Transport Key.
     */
    public void setEntry(String caDn, String transportKey) {
        // Changing a key that is already stored in a map changes its equality and can hide its
        // entry.
        keyName = caDn;
        keyValue = transportKey;
    }
}
