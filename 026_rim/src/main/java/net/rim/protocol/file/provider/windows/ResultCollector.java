/*
 * Callback that turns reported names into ListedResource entries, appending each name the
 * NameFilter accepts to a caller-supplied list as a FILE or a DIRECTORY resource.
 * WinFile.listFiles builds one over the list it later returns, so the collector writes straight
 * into that result.
 */
package net.rim.protocol.file.provider.windows;

import java.util.List;

import net.rim.protocol.file.NetworkResource$UsageType;
import net.rim.protocol.file.provider.NameFilter;

// NetworkBrowser callback implementation
class ResultCollector implements NetworkBrowserResult
{
    private final List entries;
    private final NameFilter filter;
    final WinFile owner;
    
    ResultCollector(WinFile owner, List entries, NameFilter filter)
    {
        this.owner = owner;
        this.entries = entries;
        this.filter = filter;
    }

    /**
     * @see net.rim.protocol.file.provider.windows.NetworkBrowserResult#addFile(String)
     */
    @Override
    public void addFile(String filePath)
    {
        // Both add methods pass false as the hidden flag, so every name is tested as not hidden.
        if( filter.accepts(filePath, false) )
            entries.add(
                new ListedResource( filePath, NetworkResource$UsageType.FILE ) );
    }

    /**
     * @see net.rim.protocol.file.provider.windows.NetworkBrowserResult#addDirectory(String)
     */
    @Override
    public void addDirectory(String filePath)
    {
        if( filter.accepts(filePath, false) )
            entries.add(
                new ListedResource(filePath,
                                   NetworkResource$UsageType.DIRECTORY ) );
    }
}
