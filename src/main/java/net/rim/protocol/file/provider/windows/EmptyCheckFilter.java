package net.rim.protocol.file.provider.windows;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Used with File.list only to learn whether a directory has any entry; because accept always
 * returns false, the listed array is always empty.
 */
final class EmptyCheckFilter implements FilenameFilter {
    private boolean empty = true;
    
    @Override
    public final boolean accept(File dir, String name) {
        if (this.empty) {
            // Records that at least one entry exists; nothing is ever accepted.
            this.empty = false;
        }
        return false;
    }

    final boolean isEmpty() {
        return empty;
    }
}
