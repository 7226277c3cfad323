/*
 * Holds one log record: level, text, timestamp, optional throwable, a sequence number and a
 * two-digit id taken from a "#nn" marker in the text. localize looks a text up as a key in the
 * "logresourcebundle" resource bundle, which is loaded lazily for LogService2.locale, or English
 * if that is null, with English as the fallback. On any failure it returns the key unchanged.
 */
package net.rim.shared.service.log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LogMessage2
{
  int level;
  String message;
  String className;
  Date timestamp;
  int id = 0;
  
  Throwable throwable;
  private int count;
  /**
   * This static counter is shared by all instances, and resetMessageCount sets it back to zero.
   */
  private static int messageCount = 0;
  
  private static ResourceBundle bundle = null;
  
  public int getMessageCount() {
    return count;
  }
  
  private static void loadBundle()
    throws Exception
  {
    // Once loaded, the bundle is cached and never reloaded, even if LogService2.locale changes
    // later.
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle("logresourcebundle", LogService2.locale == null ? Locale.ENGLISH : LogService2.locale);
      } catch (MissingResourceException exception) {
        try {
          bundle = ResourceBundle.getBundle("logresourcebundle", Locale.ENGLISH);
        }
        catch (Exception ee) {
          throw new Exception("NO_RB: " + ee.getMessage());
        }
      }
    }
  }
  
  public static String localize(String msg)
  {
    if (msg == null) {
      return null;
    }
    if (bundle == null) {
      try {
        loadBundle();
      }
      catch (Exception e) {
        // Failing to load the bundle is not an error here; the caller simply gets the untranslated
        // text.
        return msg;
      }
      if (bundle == null) {
        return msg;
      }
    }
    
    try
    {
      return bundle.getString(msg);
    }
    catch (MissingResourceException e)
    {
      return msg;
    }
    catch (ClassCastException e) {}
    return msg;
  }
  
  LogMessage2(String message)
  {
    // The default level is 4, which levelName shows as DEBUG.
    this(4, message, null);
  }
  
  LogMessage2(int level, String message) {
    this(level, message, null);
  }
  
  LogMessage2(int level, String message, Throwable throwable) {
    this(level, message, throwable, false);
  }
  
  LogMessage2(int level, String message, Throwable throwable, boolean noCount) {
    // noCount gives the record the count -1 and leaves the shared counter unchanged.
    if (noCount) {
      count = -1;
    } else {
      count = (messageCount++);
    }
    this.level = level;
    
    if (LogService2.locale == null) {
      timestamp = Calendar.getInstance().getTime();
    } else {
      timestamp = Calendar.getInstance(LogService2.locale).getTime();
    }
    this.throwable = throwable;
    this.message = message;
    if (message != null) {
      // A "#nn" marker in the text carries the message id and is stripped from it.
      int i = message.indexOf("#");
      if (i != -1)
      {
        // Only the first '#' is checked for an id, but replaceAll removes every "#" followed by
        // two digits. For example, "Disk full #07" gives id 7 and text "Disk full ". "#x #12"
        // gives id 0 and text "#x ".
        if ((i + 2 < message.length()) && (Character.isDigit(message.charAt(i + 1))) && (Character.isDigit(message.charAt(i + 2))))
        {
          int j = 0;
          try {
            j = Integer.parseInt(message.substring(i + 1, i + 3));
          } catch (NumberFormatException nfe) {
            j = 0;
          }
          id = j;
        }
        this.message = message.replaceAll("#\\d\\d", "");
      }
      else {
        this.message = message;
      }
    }
  }
  
  public static void resetMessageCount()
  {
    messageCount = 0;
  }
  
  String levelName()
  {
    // Levels 0 to 4 map to names padded to five characters, and any other value shows as "DEV  ".
    switch (level) {
    case 0: 
      return "EVENT";
    case 1: 
      return "ERROR";
    case 2: 
      return "WARNG";
    case 3: 
      return "INFO ";
    case 4: 
      return "DEBUG";
    }
    return "DEV  ";
  }
  
  public int getLevel()
  {
    return level;
  }
  
  public int getId() {
    return id;
  }
  
  /**
   * Only references are cleared here; level, id and count keep their values.
   */
  public void clear()
  {
    className = null;
    message = null;
    throwable = null;
    timestamp = null;
  }
}
