/*
 * Immutable network resource that pairs a WinPath, parsed from an absolute name with wildcards
 * permitted, with a usage type. ResultCollector creates one for each name it accepts while listing
 * a server, and the two getters return the stored values unchanged.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.NetworkResource$UsageType;

final class ListedResource implements NetworkResource
{
    private final WinPath path;
    private final NetworkResource$UsageType usageType;
    
    public ListedResource(String absoluteName, NetworkResource$UsageType usageType)
    {
        this.path = WinPath.fromString( absoluteName, true );
        this.usageType = usageType;
    }

    /**
     * @see net.rim.protocol.file.NetworkResource#getPath()
     */
    @Override
    public NetworkPath getPath()
    {
        return path;
    }

    /**
     * @see net.rim.protocol.file.NetworkResource#getUsageType()
     */
    @Override
    public NetworkResource$UsageType getUsageType()
    {
        return usageType;
    }

}
