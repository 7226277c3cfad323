/*
 * Immutable pairing of a Windows path and a usage type, exposed through the NetworkResource
 * interface.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.NetworkResource;

final class ListedResource implements NetworkResource {
    private final WindowsPath path;
    private final NetworkResource.UsageType usageType;

    public ListedResource(final String path, final NetworkResource.UsageType usage) {
        // The path string is always parsed with the remote flag set to true, whatever form it has.
        this.path = WindowsPath.fromPath(path, true);
        this.usageType = usage;
    }

    @Override
    public NetworkPath getPath() {
        return this.path;
    }

    @Override
    public NetworkResource.UsageType getUsageType() {
        return this.usageType;
    }
}
