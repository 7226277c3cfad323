package net.rim.ippp.mail.relay;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts any file that contains as part of its full name the string
 * ".msg".
 */
public class MessageFileFilter implements FilenameFilter {
    /** The extension of a message file. */
    private static final String MSG_SUFFIX = ".msg";

    /**
     * Determines whether a given filename is valid. A name is valid if it
     * contains ".msg".
     *
     * @param dir the path of directory to test.
     * @param name the file name to test.
     * @return true if the given filename is not null and contains ".msg".
     */
    public boolean accept(File dir, String name) {
        // The test is "contains", not "ends with", so "a.msg.bak" is accepted too.
        if (name != null && name.indexOf(MSG_SUFFIX) != -1) {
            return true;
        }
        return false;
    }
}
