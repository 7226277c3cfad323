package net.rim.protocol.http.content.transcoder.wmls.lexer;

import java.io.File;
import java.io.IOException;

import net.rim.protocol.http.content.transcoder.wmls.output.Output;

/**
 * Utility class for manipulation of pathnames.
 */

public class PathUtils {

	/** Wmls extension */
	public static final String WMLS_EXTENSION = ".wmls";
	/** Bytecode extension */
	public static final String BYTECODE_EXTENSION = ".bc";
	/** List extension */
	public static final String LIST_EXTENSION = ".lst";

	/**
	 * Return the index of the specified suffix in the string, or -1 if not found
	 *
	 * @param input
	 * @param suffix
	 * @return the index of the suffix or -1 if not found
	 */
	public static int suffixIndex( String input, String suffix) {
		int i = StringSearch.indexOf( input, suffix);
		if (i >= 0 && i == input.length() - suffix.length()) return i;
		return -1;
	}

	/**
	 * Return the index of the last file separator
	 *
	 * @param input
	 * @return index of separator
	 */
	public static int lastSeparatorIndex(String input) {
		int lastBackslash = input.lastIndexOf('\\');
		int lastForwardslash = input.lastIndexOf('/');
		// Either separator counts; -1 when the path has neither.
		return lastForwardslash > lastBackslash ? lastForwardslash : lastBackslash;
	}

	/**
	 * Return a path for the parent directory for the one specified
	 *
	 * @param input
	 * @return parent directory path
	 */
	public static String getParentPath(String input) {
		int backslash = lastSeparatorIndex(input);
		if (backslash != -1) {
			// "a/b/c.wmls" gives "a/b", "/x" gives "", and a bare name gives null.
			return input.substring(0, backslash);
		}

		return null;
	}

	/**
	 * Strip the suffix from a file
	 *
	 * @param filePath the path of the file
	 * @param suffix the extension of the file to be removed
	 * @return the file with the extension removed or the original file if the extension is not found
	 */
	public static String removeSuffix(String filePath, String suffix) {
		int index = suffixIndex(filePath, suffix);
		if (index != -1) {
			return filePath.substring(0, index);
		}
		return filePath;
	}

	/**
	 * Delete a file(s)
	 *
	 * @param verbose enable verbose output
	 * @param file the directory of files to be deleted
	 */
	public static void deleteRecursive(boolean verbose, File file) {
		// list() returns null for a plain file or when the directory cannot be read, so such a
		// file is simply deleted below.
		String children[] = file.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(file.getPath(), children[i]);
				if (f.isDirectory()) {
					deleteRecursive(verbose, f);
				} else {
					f.delete();
					if (verbose) Output.out.println("deleting: " + f.getPath());
				}
			}
		}
		// The directory is deleted only after its children, since it must be empty; delete results
		// are not checked.
		file.delete();
		if (verbose) Output.out.println("deleting: " + file.getPath());
	}

	/**
	 * Return the name of the file (w/extension)
	 *
	 * @param filePath the path of the file
	 * @return the file name
	 */
	public static String getFileName(String filePath) {
		int lastDash = lastSeparatorIndex(filePath);
		if (lastDash != -1) {
			// "dir\\f.wmls" gives "f.wmls".
			return filePath.substring(lastDash + 1);
		} else {
			return filePath;
		}
	}

	/**
	 * Rename a file
	 *
	 * @param oldFile the old name of the file
	 * @param newFile the new name of the file
	 * @return the new file path
	 * @exception IOException if the rename fails
	 */
	public static String renameFile(String oldFile, String newFile) throws IOException {
		File oldFilePath = new File(oldFile);
		File newFilePath = new File(newFile);
		// renameTo does not replace an existing target on every platform, so the target goes
		// first.
		newFilePath.delete(); // delete any file that already exists
		if (!oldFilePath.renameTo(newFilePath)) {
			throw new IOException("Unable to rename " + oldFile + " to " + newFile);
		}
		return newFilePath.getPath();
	}

	/**
	 * Search the input string, replacing the first instance of the match string with the replace string
	 *
	 * @param input the string to search
	 * @param match the substring to search for
	 * @param replace the string to replace the match string with
	 */
	private static String replaceFirst(String input, String match, String replace) {
		String rc = input;
		int index = StringSearch.indexOf(input, match);
		if (index != -1) {
			rc = input.substring(0, index);
			rc = rc + replace + input.substring(index + match.length());
		}
		return rc;
	}
}
