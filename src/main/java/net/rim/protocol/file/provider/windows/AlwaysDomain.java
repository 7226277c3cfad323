/*
 * Domain whose contains check returns true for any path, null included, without inspecting it.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkPath;

/** NetworkDomain that contains every path.
 */
final class AlwaysDomain implements NetworkDomain
{
    /**
     * @see net.rim.protocol.file.NetworkDomain#contains(NetworkPath)
     */
    @Override
    public boolean contains(NetworkPath path)
    {
        return true;
    }
}
