package net.rim.utility.mime;

import java.io.File;

/**
 * An object that is notified when a file changes.
 */
public interface FileChangeListener {
  /**
   * Notify listener of change.
   *
   * @param file the changed file
   */
  public void fileChanged(File file);
}
