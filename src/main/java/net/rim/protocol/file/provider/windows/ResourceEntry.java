/*
 * Immutable pairing of a Windows path and a usage type, exposed through the NetworkResource
 * interface, built from a raw path string and a usage value.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.NetworkResource;

final class ResourceEntry implements NetworkResource {
    private final WindowsPath path;
    private final NetworkResource.UsageType usageType;

    public ResourceEntry(final String path, final NetworkResource.UsageType usage) {
        // Parses the string with the remote flag set to true.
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
