package net.rim.utility.mime;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * FileWatcher's primary operation is {@link #run()}, meant to be called periodically.
 * When it finds a watched file has been modified, it calls the
 * {@link FileChangeListener} watching that file.  {@link #watchFile(FileChangeListener, File)} to register a listener/file combination,
 * {@link #removeListener(FileChangeListener)} to remove all files from a listener and {@link #unwatchFile(FileChangeListener, File)} to remove
 * a specific file from a listener.
 * 
 */
public class FileWatcher implements Runnable {

	private static final long UNSET_TIME = -1;
	
	private WeakHashMap modifiedTimes = new WeakHashMap();
	private Map listeners = new HashMap();

	/**
	 * Monitors the modification time of the given file and calls the given listener when the file has been modified.
	 */
	public synchronized void watchFile(FileChangeListener listener, File file) {
		Set files = (Set) this.listeners.get(listener);
		if (files == null) {
			files = new HashSet();
			this.listeners.put(listener, files);
		}
		files.add(file);
		this.modifiedTimes.put(file, new Long(UNSET_TIME));
	}
	
	/**
	 * Removes the given listener and all associated files.
	 */
	public synchronized void removeListener(FileChangeListener listener) {
		this.listeners.remove(listener);
	}
	
	public synchronized void unwatchFile(FileChangeListener listener, File file) {
		Set files = (Set) this.listeners.get(listener);
		if (files != null) {
			files.remove(file);
		}
	}
	
	/**
	 * Checks the modification times for all registered files and calls all
	 * registered listeners for any file that has been modified since this method
	 * was last called in relation to that file.
	 */
	@Override
	public void run() {
		synchronized (this) {
			Iterator i = this.modifiedTimes.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				File f = (File) entry.getKey();
				Long lastModified = (Long) entry.getValue();
				long modified = f.exists() ? f.lastModified() : UNSET_TIME;
				if (modified != lastModified.longValue()) {
					this.modifiedTimes.put(f, new Long(modified));
					Iterator i2 = this.listeners.entrySet().iterator();
					while (i2.hasNext()) {
						Map.Entry entry2 = (Map.Entry) i2.next();
						Set files = (Set) entry2.getValue();
						if (files.contains(f)) {
							FileChangeListener listener = (FileChangeListener) entry2.getKey();
							listener.fileChanged(f);
						}
					}
				}
			}
		}
	}
	
}
