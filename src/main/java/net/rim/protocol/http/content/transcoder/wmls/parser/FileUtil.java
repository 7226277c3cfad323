package net.rim.protocol.http.content.transcoder.wmls.parser;

import java.io.File;
import java.io.IOException;

import net.rim.ippp.binary.ConsoleOut;

/**
 * Utility class.
 */
public class FileUtil {

    /** The extension of WMLScript source files. */
    public static final String WMLS_EXTENSION = ".wmls";

    /** The extension of bytecode output files. */
    public static final String BYTECODE_EXTENSION = ".bc";

    /** The extension of list files. */
    public static final String LIST_EXTENSION = ".lst";

    /**
     * Find the position of a suffix at the end of a string. If the suffix is not at the end of the string, then it won't be found; this routine returns -1.
     * 
     * @param string
     *            The string in which to search.
     * @param suffix
     *            The string to search for.
     * @return The position of the suffix if it was found, -1 if not.
     */
    public static int suffixIndex(String string, String suffix) {
        int searchResult = StringSearch.indexOf(string, suffix);
        // For "x.wmls" and ".wmls" the match at 1 equals 6 minus 5, so 1 is returned.
        return (0 <= searchResult && searchResult == string.length() - suffix.length()) ? searchResult : -1;
    }

    /**
     * Get the position of the last slash separating the file name from any path specification.
     * 
     * @param path
     *            The string in which to search.
     * @return The position of the last slash (forward or back) character, or -1 if there is none.
     */
    public static int lastSeparatorIndex(String path) {
        int lastSlash = path.lastIndexOf('\\'), lastForwardSlash = path.lastIndexOf('/');
        // Both separators count whatever platform runs this; -1 only when neither occurs.
        return (lastForwardSlash > lastSlash) ? lastForwardSlash : lastSlash;
    }

    /**
     * @param path
     *            The path of a file.
     * @return The path of the parent directory, or null if there's no directory structure.
     */
    public static String parentPath(String path) {
        int separatorIndex = lastSeparatorIndex(path);
        // A path like "/a" yields an empty parent, not null.
        return (-1 != separatorIndex) ? path.substring(0, separatorIndex) : null;
    }

    /**
     * Strips a given suffix from a string. If the suffix is not found, then the given string is not changed. This routine does not assume the suffix is a file extension; use it on strings that end
     * with the suffix to strip.
     * 
     * @param string
     *            The string to strip the suffix from.
     * @param suffix
     *            The suffix to be stripped.
     * @return The input string minus the suffix.
     */
    public static String stripSuffix(String string, String suffix) {
        int suffixIndex = suffixIndex(string, suffix);
        return (-1 != suffixIndex) ? string.substring(0, suffixIndex) : string;
    }

    /**
     * Remove a directory and all its children recursively.
     * 
     * @param verbose
     *            If true, print each deleted path.
     * @param file
     *            The directory to remove.
     */
    public static void deleteRecursive(boolean verbose, File file) {
        // list() is null for a plain file or when listing fails; then only the file itself is
        // deleted.
        String[] fileList = file.list();
        if (null != fileList) {
            for (int index = 0; index < fileList.length; ++index) {
                File subFile = new File(file.getPath(), fileList[index]);
                if (subFile.isDirectory())
                    deleteRecursive(verbose, subFile);
                else {
                    subFile.delete();
                    if (verbose)
                        ConsoleOut.out.println("deleting: " + subFile.getPath());
                }
            }
        }
        // Children go first because File.delete does not remove a non-empty directory. Failed
        // deletes are not reported.
        file.delete();
        if (verbose)
            ConsoleOut.out.println("deleting: " + file.getPath());
    }

    /**
     * @param path
     *            The path of a file.
     * @return The name of the file, not including any path information
     */
    public static String fileName(String path) {
        int separatorIndex = lastSeparatorIndex(path);
        return (separatorIndex != -1) ? path.substring(separatorIndex + 1) : path;
    }

    public static String renameFile(String oldName, String newName) throws IOException {
        File oldPath = new File(oldName);
        File newPath = new File(newName);
        // The target is deleted first, since File.renameTo may fail when the destination exists.
        newPath.delete();
        if (!oldPath.renameTo(newPath)) {
            throw new IOException("Unable to rename " + oldName + " to " + newName);
        }
        return newPath.getPath();
    }

    private static String replaceFirst(String source, String find, String replace) {
        int startIndex = StringSearch.indexOf(source, find);
        // Only the first occurrence is replaced; source is returned unchanged when find is absent.
        return -1 == startIndex ? source : source.substring(0, startIndex) + replace + source.substring(startIndex + find.length());
    }
}
