/*
 * Decides whether a directory entry object passes a GlobFilter by reading the entry's hidden flag
 * and name through the reflective method handles held by JcifsFile, not through java.io.File. The
 * File-based accept takes no part in the matching and returns false for every file.
 */
package net.rim.protocol.file.provider.windows;

import java.io.File;
import java.io.FileFilter;

import net.rim.protocol.file.provider.GlobFilter;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

final class AttributeFilter implements FileFilter {

    private final GlobFilter filter;

    public AttributeFilter(GlobFilter filter) {
        this.filter = filter;
    }

    // Matches an entry by its name and hidden flag, both read reflectively.
    public boolean acceptEntry(Object entry) {

        // If the hidden flag cannot be read, the entry is matched as not hidden rather than
        // rejected.
        boolean isHidden = false;
        try {
            isHidden = ((Boolean) JcifsFile.isHiddenMethod.invoke(entry)).booleanValue();
        } catch (Exception e) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to get hidden attribute of file, e=" + e.toString());
                SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
            }
        }
        // Any failure reading the name or matching it leaves condition false, so the entry is
        // rejected.
        boolean condition = false;
        try {
            String name = (String) JcifsFile.getNameMethod.invoke(entry);
            condition = this.filter.matches2(name, isHidden);
        } catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to get the name attribute of file");
            SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
        }
        return condition;
    }

    @Override
    public boolean accept(File file) {
        // dummy method
        return false;
    }
}
