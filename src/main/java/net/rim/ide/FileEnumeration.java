/*
 * Yields the files of a project or workspace one at a time; next returns null once none remain.
 */
package net.rim.ide;

import java.io.File;

/**
 * Walks a set of files (of a project or of the whole workspace).
 */
interface FileEnumeration
{
    boolean hasNext();

    /**
     * The next file, or null when there is none.
     */
    File next();
}
