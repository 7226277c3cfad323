/*
 * Pairs a network provider with optional credentials for a path. FileServiceImpl builds one per
 * configured path or hands out its shared default, and matches tells whether two mappings would
 * use the same provider type and the same credentials.
 */
package net.rim.protocol.file;

import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.provider.FileProvider;

class ProviderMapping {

    /**
     * Associated Network provider
     */
    private final FileProvider provider;

    /**
     * Network credentials
     */
    private Credentials2 credentials;

    public ProviderMapping( FileProvider provider ) {
        this.provider = provider;
    }

    /**
     * Returns network provider.
     * 
     * @return the associated network provider
     */
    public FileProvider getProvider() {
        return provider;
    }

    /**
     * Gets the credentials.
     * 
     * @return the credentials
     */
    public Credentials2 getCredentials() {
        return credentials;
    }

    /**
     * Sets the credentials.
     * 
     * @param credentials the credentials
     */
    public void setCredentials( Credentials2 credentials ) {
        this.credentials = credentials;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Delegates to the provider, so a mapping logs as its provider.
        return provider.toString();
    }

    /**
     * Returns <code>true</code> if the specified mapping object is equivalent to this object
     * including credentials.
     * 
     * @param mapping the mapping to compare
     * @return <code>true</code> if this object is the same as the other argument;
     *         <code>false</code> otherwise
     */
    public boolean matches( ProviderMapping mapping ) {
        // Types are compared by value; credentials match when both are null or Credentials2.equals
        // holds, which also compares passwords. Example: same type, one mapping with credentials
        // and one without, does not match.
        return provider.getType().equals( mapping.provider.getType() )
                && ( credentials != null ? credentials.equals( mapping.getCredentials() ) : mapping.getCredentials() == null );
    }
}
