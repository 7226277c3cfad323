/*
 * Carries one log entry: level, text, timestamp, optional throwable and a two-digit code taken
 * from a "#nn" marker in the text. The constructor stamps the time using LogManager.locale,
 * extracts the code and strips the markers, and it bumps a class-wide counter that formatters
 * print. localize translates keys through a resource bundle that is loaded lazily, with an English
 * fallback. clear drops the references once LogManager has handed the message to every target.
 */
package net.rim.ippp.logging2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LogMessage
{
    private static HashMap messageCache = new HashMap();
    /**
     * Loaded once and then reused, so a later change to LogManager.locale does not change
     * translations.
     */
    private static ResourceBundle bundle = null;
    /**
     * Class-wide, so getCount on any instance returns the number of messages built since the last
     * resetCount, not an id for this message.
     */
    private static int count = 0;
    
    public String message;
    public String category;
    public Date timestamp;
    public int level;
    public int code = 0;
    public Throwable throwable;

    /**
     *  Retrieves the number of LogMessage objects created since the count
     *  was last reset.
     *  
     *  @return total number of LogMessage objects
     */
    public int getCount()
    {
        return count;
    }
    
    /**
     *  Loads the resource bundle used for localization.
     */
    private static void loadBundle() throws Exception
    {
        // Tries the current LogManager locale first, then English; if both fail, the error is
        // rethrown with a NO_RB prefix.
        if (bundle == null)
        {
            try
            {
                bundle = ResourceBundle.getBundle("logresourcebundle",
                    LogManager.locale);
            }
            catch (MissingResourceException e)
            {
                try
                {
                    bundle = ResourceBundle.getBundle("logresourcebundle",
                        Locale.ENGLISH);
                }
                catch (Exception e2)
                {
                    throw new Exception("NO_RB: " + e2.getMessage());
                }
            }
        }
    }
    
    /**
     *  Attempts to translate the specified key, using the resource bundle.
     * 
     *  @return the translated message, or the key itself if it cannot be translated
     */
    public static String localize(String key)
    {
        if (key == null)
        {
            return null;
        }
        // A failed load leaves bundle null, so each later call tries again and meanwhile returns
        // the key.
        if (bundle == null)
        {
            try
            {
                loadBundle();
            }
            catch (Exception e)
            {
                return key;
            }
            if (bundle == null)
            {
                return key;
            }
        }
        try
        {
            return (String) bundle.getString(key);
        }
        catch (MissingResourceException eie)
        {
        }
        catch (ClassCastException cce)
        {
        }
        return key;
    }

    public LogMessage(String message)
    {
        this(4, message, null);
    }

    public LogMessage(int level, String message)
    {
        this(level, message, null);
    }

    public LogMessage(int level, String message, Throwable throwable)
    {
        incrementCount();
        this.level = level;
        if (LogManager.locale == null)
        {
            this.timestamp = Calendar.getInstance().getTime();
        }
        else
        {
            this.timestamp = Calendar.getInstance(LogManager.locale).getTime();
        }
        this.throwable = throwable;
        this.message = message;
        if (message != null)
        {
            // Only the first '#' is checked for a code, but replaceAll removes every '#' followed
            // by two digits. "Failed #42 connect" gives code 42 and "Failed  connect" (two
            // spaces). "#x then #12" keeps code 0 yet still loses "#12".
            int pos = message.indexOf("#");
            if (pos != -1)
            {
                int len = message.length();
                int code = 0;
                if (((pos + 2) < len) && Character.isDigit(message.charAt(pos + 1)) &&
                    Character.isDigit(message.charAt(pos + 2)))
                {
                    try
                    {
                        code = Integer.parseInt(message.substring(pos + 1, pos + 3));
                    }
                    catch (NumberFormatException nfe)
                    {
                        // NO OP
                    }
                }
                this.code = code;
                this.message = message.replaceAll("#\\d\\d", "");
            }
            else
            {
                this.message = message;
            }
        }
    }
    
    /**
     *  Increments the message count.
     */
    private void incrementCount()
    {
        synchronized (this.getClass())
        {
            count++;
        }
    }
    
    /**
     *  Resets the message count.
     */
    public static void resetCount()
    {
        count = 0;
    }

    public String getLevelName()
    {
        // Names are padded to five characters; any level outside 0 to 4 prints as DEV.
        switch (this.level)
        {
            case 1:
                return "ERROR";
            case 0:
                return "EVENT";
            case 3:
                return "INFO ";
            case 2:
                return "WARNG";
            case 4:
                return "DEBUG";
        }
        return "DEV  ";
    }
    
    public int getLevel()
    {
        return this.level;
    }
    
    public int getCode()
    {
        return this.code;
    }
    
    /**
     * level and code stay set; only the references are dropped.
     */
    public void clear()
    {
        this.category = null;
        this.message = null;
        this.throwable = null;
        this.timestamp = null;
    }
}
