/*
 * Shared static state for the transfer threads: the service whose properties give FS.sourceDir,
 * and the entries table from which connections are fetched by station key. It also holds an index
 * table and the logging and stopped flags. setService and setEntries must be called before a
 * sender is configured, since configuration reads both. Setting stopped ends the threads' run
 * loops after their current iteration.
 */
package net.rim.ippp.session;

import java.util.Hashtable;

import net.rim.service.Service;

public class SessionState {
  private static Service service;
  private static Hashtable entries;
  private static Hashtable index;
  private static boolean logEnabled;
  private static boolean stopped;

  public static Hashtable getIndex() {
    return index;
  }

  public static Hashtable getEntries() {
    return entries;
  }

  public static Service getService() {
    return service;
  }

  public static boolean isStopped() {
    return stopped;
  }

  public static boolean isLogEnabled() {
    return logEnabled;
  }

  public static void setIndex(Hashtable aIndex) {
    index = aIndex;
  }

  public static void setEntries(Hashtable aEntries) {
    entries = aEntries;
  }

  public static void setStopped(boolean aStopped) {
    stopped = aStopped;
  }

  public static void setLogEnabled(boolean aLogEnabled) {
    logEnabled = aLogEnabled;
  }

  public static void setService(Service service) {
    SessionState.service = service;
  }
}
