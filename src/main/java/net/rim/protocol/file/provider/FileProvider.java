package net.rim.protocol.file.provider;

import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;

/**
 * Defines a provider for a net file.
 */
public abstract class FileProvider {

    /**
     * Registers the type of the net file.
     */
    public final void setType(String type) {
        _type = type;
    }

    /**
     * Returns the net file type
     */
    public final String getType() {
        return _type;
    }

    /**
     * Returns a string representation of this net file provider.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Gives "type/shortName". If setType was never called, the type part reads "null".
        builder.append(_type).append("/").append(getShortName());
        return builder.toString();
    }

    public abstract NetworkPath resolvePath(String prompt, boolean showListing);

    public abstract NetworkConnection connectWith(NetworkPath path, Credentials2 credentials)
        throws FileException;

    /**
     * Implementations may throw FileException when the connection cannot be made.
     */
    public abstract NetworkConnection connectTo(String smtpName, NetworkPath wlConfig) throws FileException;

    /**
     * Returns the short representation of the net file.
     */
    public abstract String getShortName();

    private String _type;

}
