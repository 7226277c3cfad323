package net.rim.utility.mime;

import java.io.File;

/**
 * Whenever a watched file has changed, the method {@link #fileChanged(File)} is called for any listener
 * watching that file.
 * 
 */
public interface FileChangeListener {
	public void fileChanged(File file);
}
