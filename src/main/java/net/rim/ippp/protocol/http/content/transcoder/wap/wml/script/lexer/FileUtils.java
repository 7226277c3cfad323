package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.lexer;

import java.io.File;
import java.io.IOException;

import net.rim.ippp.binary.ConsoleOut;

/**
 * A few useful utility methods useful when processing files.
 * 
 */
public class FileUtils
{
    /**
     * File extension for WMLScript
     */
    public static final String WMLS_EXTENSION = ".wmls";

    /**
     * WmlScript convention for Bytecode files:
     * test.bc -> WML script bytecode.
     */
    public static final String BYTECODE_EXTENSION = ".bc";

    public static final String LIST_EXTENSION = ".lst";

    /** Returns the index of the given extension, and -1 if the string does not end with it */
    public static int indexOfSuffix( String str, String extension ) {
        int extensionIndex = StringSearch.indexOf( str, extension );

        // The index is returned only if the found match ends exactly at the end of str, so
        // "test.wmls" with ".wmls" gives 4.
        if ((extensionIndex >= 0) && extensionIndex == str.length() - extension.length()) {
                return extensionIndex;
        } else {
                return -1;
        }
    }

	public static int lastSeparatorIndex(String str)
	{
		// Both '\\' and '/' count as separators on every platform; the result is -1 when neither
		// occurs.
		int locationOfLastSlash = str.lastIndexOf('\\');
		int index = str.lastIndexOf('/');

		if (index > locationOfLastSlash)
		{
			locationOfLastSlash = index;
		}

		return locationOfLastSlash;
	}

	/**
	 * Removes the last item from the given string.
	 * 
	 * /foo/bar -> /foo
	 */
	public static String parentPath(String str)
	{
		int sep = lastSeparatorIndex(str);

		// "foo" has no separator and gives null, while "/foo" gives "".
		if (sep != -1)
		{
			return str.substring(0, sep);
		}
		else
		{
			return null;
		}
	}

    /** chops off the given extension, if it exists, otherwise it no-ops */
    public static String stripSuffix( String str, String extension ) {
        int indexOfExtension = indexOfSuffix( str, extension );

        if (indexOfExtension != -1) {
            return str.substring( 0, indexOfExtension );
        } else {
            return str;
        }
    }

    /** deletes the given file and everything underneath it, recursively */
    public static void deleteRecursive( boolean noisy, File file ) throws IOException {
        // list() returns null for a plain file, so a file argument is just deleted below.
        String[] contentList = file.list();
        if (contentList != null) {
            for (int i=0; i<contentList.length; i++) {
                File child = new File( file.getPath(), contentList[i] );
                // recursively kill directories, delete files
                if (child.isDirectory()) {
                    // Children are removed first because File.delete does not remove a non-empty
                    // directory.
                    deleteRecursive( noisy, child );
                } else {
                    child.delete();
                    if (noisy) {
                        ConsoleOut.out.println("deleting: " + child.getPath());
                    }
                }
            }
        }
        file.delete();
        if (noisy) {
            ConsoleOut.out.println("deleting: " + file.getPath());
        }
    }

    // given a full file path, it removes everything before and excluding the last file separator
    // so "/foo/bar/baz.class" becomes "baz.class".
    public static String fileName( String fullPath ) {
        int offset = lastSeparatorIndex(fullPath);

        if (offset != -1) {
            return fullPath.substring( offset + 1 );
        } else {
            return fullPath;
        }
    }

    /**
     * Renames the given file
     */
    public static String renameFile(String fromName, String toName) throws IOException
    {
		File fromFile = new File(fromName);
        File toFile = new File(toName);

	// The target is removed first so that an existing file does not block renameTo.
	toFile.delete();
	if (!fromFile.renameTo(toFile))
	{
	    throw new IOException("Unable to rename " + fromName + " to " + toName);
	}

        return toFile.getPath();
    }

    private static String replaceFirst(String source, String match, String replace)
    {
	    // Only the first match is replaced; source is returned unchanged when match is absent.
	    int index = StringSearch.indexOf(source, match);

	    if (index == -1)
	    {
		return source;
	    }

	    String head = source.substring(0, index);
	    String tail = source.substring(index + match.length());
	    return head + replace + tail;
    }
}
