/*
 * Sends log entries to a native event-reporting library. A static block loads the library and
 * picks the source name, and open() registers that source once and keeps the returned handle.
 * log() formats each entry that passes the level filter and reports it with its level and event
 * id. close() deregisters the handle. Entries logged before open() succeeds are dropped without
 * error.
 */
package net.rim.shared.service.log;

import net.rim.ippp.app.core.common.util.logging.LogFormatter;
import net.rim.ippp.app.core.common.util.logging.LogTarget;
import net.rim.ippp.logging.at.TextSanitizer;

public class NTEventLogTarget
  extends LogTarget
{
  public int eventSourceHandle = 0;
  public static boolean libLoaded = false;
  public static String eventSourceName;
  
  /**
   * The library is tried first on the library path, then as a file under user.dir/../../bin. If
   * both fail, libLoaded stays false and eventSourceName stays null.
   */
  static
  {
    try
    {
      System.loadLibrary("NTEventLogger");
      libLoaded = true;
      if ("BBIM".equals(System.getProperty("MDSType"))) {
        eventSourceName = "BlackBerry Collaboration Service";
      } else {
        eventSourceName = "BlackBerry MDS Connection Service";
      }
    }
    catch (UnsatisfiedLinkError ue)
    {
      String fileseparator = System.getProperty("user.dir") + "/../../bin";
      try
      {
        System.load(fileseparator + "/NTEventLogger.dll");
        libLoaded = true;
        if ("BBIM".equals(System.getProperty("MDSType"))) {
          eventSourceName = "BlackBerry Collaboration Service";
        } else {
          eventSourceName = "BlackBerry MDS Connection Service";
        }
      }
      catch (UnsatisfiedLinkError ue2)
      {
        libLoaded = false;
      }
    }
  }
  
  public NTEventLogTarget(int minimumLevel)
  {
    super(minimumLevel);
    if (formatter == null) {
      formatter = new LogFormatter();
    }
    opened = false;
  }
  
  @Override
  public void open()
  {
    // Without the library, opened stays false, so every later log call does nothing; a native
    // failure here is swallowed and also leaves it unopened.
    if ((libLoaded) && (!opened)) {
      try
      {
        eventSourceHandle = registerEventSource(eventSourceName);
        opened = true;
      }
      catch (Throwable e) {}
    }
  }
  
  @Override
  public synchronized void close()
  {
    if (opened) {
      try
      {
        deregisterEventSource(eventSourceHandle);
      }
      catch (Throwable e) {}
    }
    opened = false;
  }
  
  @Override
  public synchronized void log(TextSanitizer entry)
  {
    // An entry passes when its level is at most logLevel; main uses 4, so its entries at levels 1,
    // 2 and 3 are all reported.
    if ((opened) && (logLevel >= entry.getLevel()))
    {
      if (formatter == null) {
        formatter = new LogFormatter();
      }
      try
      {
        reportEvent(eventSourceHandle, formatter.format(entry).toString(), entry.getLevel(), entry.getEventId());
      }
      catch (Throwable e)
      {
        // A failed report closes the target for all later calls until open() runs again.
        opened = false;
      }
    }
  }
  
  private native int registerEventSource(String paramString);
  
  private native void reportEvent(int paramInt1, String paramString, int paramInt2, int paramInt3);
  
  private native void deregisterEventSource(int paramInt);
  
  public static void main(String[] args)
  {
    NTEventLogTarget ntel = new NTEventLogTarget(4);
    ntel.open();
    String test = "MDS NTEventLogger test - English 中文 あいうえお";
    ntel.log(new TextSanitizer(1, test + "#09"));
    ntel.log(new TextSanitizer(2, test + "#59"));
    ntel.log(new TextSanitizer(3, test + "#99"));
    ntel.close();
  }
}
