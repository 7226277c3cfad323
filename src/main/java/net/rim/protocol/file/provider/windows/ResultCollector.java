/*
 * Callback receiver for a network listing. Each file or directory path it is given is tested
 * against the glob filter and, on a match, appended to the caller's list as a ListedResource.
 */
package net.rim.protocol.file.provider.windows;

import java.util.List;

import net.rim.protocol.file.NetworkResource;
import net.rim.protocol.file.provider.GlobFilter;

class ResultCollector implements NetworkBrowserResult {
    private final List entries;
    private final GlobFilter filter;
    final JcifsFile owner;

    ResultCollector(final JcifsFile owner, final List entries, final GlobFilter filter) {
        this.owner = owner;
        // The caller's own list is filled in place as results arrive.
        this.entries = entries;
        this.filter = filter;
    }

    @Override
    public void addFile(final String path) {
        // Files and directories are both tested with false as the second argument, and a path that
        // does not match is dropped without notice.
        if (this.filter.matches2(path, false)) {
            this.entries.add(new ListedResource(path, NetworkResource.UsageType.FILE));
        }
    }

    @Override
    public void addDirectory(final String path) {
        if (this.filter.matches2(path, false)) {
            this.entries.add(new ListedResource(path, NetworkResource.UsageType.DIRECTORY));
        }
    }
}
