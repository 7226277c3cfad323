/*
 * Receives names reported by a network browse and appends each one that passes the glob filter to
 * a list owned by the caller, as a ResourceEntry tagged FILE or DIRECTORY. The list is filled in
 * place, so the caller reads it after the browse returns.
 */
package net.rim.protocol.file.provider.windows;

import java.util.List;

import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.provider.GlobFilter;

class BrowseResultCollector implements NetworkBrowserResult {
    private final List results;

    private final GlobFilter filter;

    final LocalFile owner;

    BrowseResultCollector(LocalFile file, List output, GlobFilter filter) {
        this.owner = file;
        this.results = output;
        this.filter = filter;
    }

    @Override
    public void addFile(String name) {
        // Browse results carry no hidden flag, so every name is matched as not hidden.
        if (this.filter.matches2(name, false)) {
            this.results.add(new ResourceEntry(name, NetworkResource.UsageType.FILE));
        }
    }

    @Override
    public void addDirectory(String name) {
        if (this.filter.matches2(name, false)) {
            this.results.add(new ResourceEntry(name, NetworkResource.UsageType.DIRECTORY));
        }
    }
}
