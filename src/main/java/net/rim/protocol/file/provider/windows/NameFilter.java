/*
 * Adapts a GlobFilter to java.io.FileFilter, so that File.listFiles keeps only entries whose name
 * and hidden flag match.
 */
package net.rim.protocol.file.provider.windows;

import java.io.File;
import java.io.FileFilter;

import net.rim.protocol.file.provider.GlobFilter;

final class NameFilter implements FileFilter {
    private final GlobFilter filter;

    public NameFilter(GlobFilter pattern) {
        this.filter = pattern;
    }

    @Override
    public boolean accept(File file) {
        return this.filter.matches2(file.getName(), file.isHidden());
    }
}
