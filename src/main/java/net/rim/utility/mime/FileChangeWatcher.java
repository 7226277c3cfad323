package net.rim.utility.mime;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A convenience file change watcher.  Augment this class with periodic runs of this object to use it.
 */
public class FileChangeWatcher implements Runnable {
  private static final long MISSING_TIME = -1;

  private WeakHashMap lastModifiedTimes = new WeakHashMap();
  private Map listenersByFile = new HashMap();

  /**
   * Watch just one file.
   *
   * @param listener  listener to notify
   * @param file  file to watch
   */
  public synchronized void watch(FileChangeListener listener, File file) {
    Set listeners = (Set)listenersByFile.get(listener);
    if (listeners == null) {
      listeners = new HashSet();
      listenersByFile.put(listener, listeners);
    }
    listeners.add(file);
    lastModifiedTimes.put(file, MISSING_TIME);
  }

  /**
   * Un-watch all files for a given listener
   *
   * @param listener  FileChangeListener to remove
   */
  public synchronized void unwatchAll(FileChangeListener listener) {
    listenersByFile.remove(listener);
  }

  /**
   * Un-watch a specific file for a given listener.
   *
   * @param listener  FileChangeListener to change
   * @param file  file to un-watch
   */
  public synchronized void unwatch(FileChangeListener listener, File file) {
    Set listeners = (Set)listenersByFile.get(listener);
    if (listeners != null)
      listeners.remove(file);
  }

  /**
   * Check files for changes, and notify listeners of changes.
   */
  public void run() {
    synchronized(this) {
      for (Iterator lastModifiedTimesI = lastModifiedTimes.entrySet().iterator();
           lastModifiedTimesI.hasNext();) {
        Map.Entry lastModifiedTimesEntry = (Map.Entry)lastModifiedTimesI.next();
        File file = (File)lastModifiedTimesEntry.getKey();
        long lastModifiedTime = ((Long)lastModifiedTimesEntry.getValue()).longValue();

        long fileLastModifiedTime = MISSING_TIME;
        if (file.exists())
          fileLastModifiedTime = file.lastModified();

        if (fileLastModifiedTime != lastModifiedTime) {
          lastModifiedTimes.put(file, fileLastModifiedTime);

          for (Iterator i = listenersByFile.entrySet().iterator();
               i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            if (((Set)entry.getValue()).contains(file)) {
              FileChangeListener listener = (FileChangeListener)entry.getKey();
              listener.fileChanged(file);
            }
          }
        }
      }
    }
  }

}
