/*
 * Builds a log4j appender from prefixed properties and attaches it to the subclass's logger while
 * the service runs. configure reads the level and layout, chooses a rolling file or the console,
 * adds a filter per package to be left out, and swaps the new appender in for the old one. doStart
 * attaches the appender and doStop detaches and closes it. Every log call funnels into
 * logThrowable, which checks the level, turns the message into text, counts the event and hands it
 * to log4j. The file appender resets the count through notifyFileRollover when it starts a new
 * file.
 */
package net.rim.shared.service.log;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.AbstractService;
import net.rim.utility.logging.attribute.LogAttribute;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A logging service that writes through a log4j logger, to the console or to a dated, rolling
 * file (see {@link RollingFileAppender}). Each subclass names its logger, the prefix of its
 * properties, its default destination and its file name; the layout follows the
 * <prefix>file.layout property, else the subclass default, else the logger name.
 */
public abstract class Log4jServiceImpl extends AbstractService implements LogService, LoggingConfigKeys
{
    /**
     * The local host name, used in file names when the MDS name can't be.
     */
    protected static String hostName;

    /**
     * Resolved once per class load; any lookup failure falls back to "localhost".
     */
    static
    {
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            hostName = "localhost";
        }
    }

    /**
     * The properties of the last configure call.
     */
    protected Properties properties;

    /**
     * Whether an IM feature is present, so the BBIM layer's logging flag applies.
     */
    protected boolean bbimEnabled;

    /**
     * Level numbers grow with detail: logThrowable drops an event whose number is above this one.
     */
    private int level = LEVEL_INFO;

    /**
     * Built by configure, attached by doStart, and cleared by doStop.
     */
    private Appender appender;

    /**
     * Counts the events that pass the level check, under the object's lock.
     */
    private long eventSequence = 0;

    protected Log4jServiceImpl()
    {
        super("LOG");
        // True when any one of the listed features is present.
        bbimEnabled = Features.hasFeature("sametime") || Features.hasFeature("lcs") || Features.hasFeature("groupwise")
                || Features.hasFeature("cwa") || Features.hasFeature("ucma") || Features.hasFeature("google")
                || Features.hasFeature("jabber") || Features.hasFeature("msp") || Features.hasFeature("skype");
    }

    /** @return the log4j logger this service writes to. */
    public abstract Logger getLogger();

    /** @return the prefix of this service's properties, e.g. "Logging.". */
    protected abstract String getPropertyPrefix();

    /** @return where events go when no file level is configured. */
    protected abstract LogDestination getOutputType();

    /** @return the file name without directory, date, suffix and extension. */
    protected abstract String getLogFileBaseName();

    /** @return the logger's category: "mds", "acc", "pin" or "stat". */
    protected abstract String getLoggerName();

    /** @return text put between the base name and the extension. */
    protected abstract String getSuffix();

    protected String getFileExtension()
    {
        return "txt";
    }

    /** @return the layout used when none is configured, or null for the logger's own. */
    protected String getDefaultLayout()
    {
        return null;
    }

    /** @return packages, separated by ';', whose debug events are dropped, or null. */
    protected String getSuppressedPackages()
    {
        return null;
    }

    /** @return the tag put in front of debug messages, or null. */
    protected String getDebugTag()
    {
        return null;
    }

    /**
     * Reads a property of a service under its prefix.
     */
    public static String lookupProperty(Log4jServiceImpl service, String key, String defaultValue)
    {
        // Before the first configure there are no properties, so every lookup returns its default.
        Properties p = service.properties;
        if (p == null)
        {
            return defaultValue;
        }
        // Example: with the prefix "Logging." the key "file.size" reads the property
        // "Logging.file.size".
        return p.getProperty(service.getPropertyPrefix() + key, defaultValue);
    }

    @Override
    protected void onConfigure() throws ObjectPoolException
    {
        // Both configuration hooks rebuild everything from the current properties.
        configure(getProperties());
    }

    @Override
    protected void onPropertiesUpdated() throws ObjectPoolException
    {
        configure(getProperties());
    }

    /**
     * Reads the level, destination and layout, and builds the appender. A running service
     * switches to the new appender at once.
     */
    public synchronized void configure(Properties p) throws ObjectPoolException
    {
        // Null properties are rejected before anything changes.
        if (p == null)
        {
            throw new ObjectPoolException("no logging properties");
        }
        // Kept before the try, so the new properties stay even when the rest of configure fails.
        this.properties = p;
        try
        {
            String fileLevel = lookupProperty(this, "file.log.level", null);
            // The level comes from <prefix>logger.log4j.level, else the file level, else
            // LEVEL_INFO; text that is not a number ends in ObjectPoolException.
            level = Integer.parseInt(lookupProperty(this, "logger.log4j.level",
                    fileLevel != null ? fileLevel : Integer.toString(LEVEL_INFO)).trim());

            // Example: with no <prefix>file.layout and no subclass default, the logger name picks
            // the layout in createLayout.
            Layout layout = createLayout(lookupProperty(this, "file.layout", getDefaultLayout()));
            Appender newAppender;
            // A configured file level alone is enough to pick the file, whatever the subclass's
            // default destination.
            if (fileLevel != null || getOutputType() == LogDestination.FILE)
            {
                // The directory comes from <prefix>file.location, else the unprefixed property
                // named by fileLocationKey, else "logs".
                String directory = lookupProperty(this, "file.location", p.getProperty(fileLocationKey, "logs"));
                // Example: directory "logs", base name "mds", suffix "_a" and the default
                // extension give "logs/mds_a.txt" where the separator is '/'.
                String name = directory + File.separatorChar + getLogFileBaseName() + getSuffix() + "." + getFileExtension();
                // The day-level pattern "yyyyMMdd" is handed to the appender with the layout and
                // file name.
                RollingFileAppender file = new RollingFileAppender(this, layout, name, "yyyyMMdd");
                // The size text goes to the appender as it is; without the property the appender
                // keeps its own limit.
                String size = lookupProperty(this, "file.size", null);
                if (size != null)
                {
                    file.setMaxFileSize(size);
                }
                String count = lookupProperty(this, "file.count", null);
                if (count != null)
                {
                    // A count that is not a number ends configure with ObjectPoolException.
                    file.setMaxBackupIndex(Integer.parseInt(count.trim()));
                }
                newAppender = file;
            }
            else
            {
                newAppender = new ConsoleAppender(layout);
            }
            // Named after the category, such as "mds" or "acc".
            newAppender.setName(getLoggerName());

            String suppressed = getSuppressedPackages();
            if (suppressed != null)
            {
                // Example: "a.b;c.d" gives two filters, one for each prefix.
                String[] packages = suppressed.split(";");
                for (int i = 0; i < packages.length; i++)
                {
                    LoggerNameFilter filter = new LoggerNameFilter();
                    filter.setLoggerPrefix(packages[i]);
                    newAppender.addFilter(filter);
                }
            }

            // The old appender is kept aside so it can be detached after the new one is attached.
            Appender old = appender;
            appender = newAppender;
            // The logger's level is set whether or not the service is running.
            Logger logger = getLogger();
            logger.setLevel(toLog4jLevel(level));
            // When the service is stopped, the new appender waits for doStart.
            if (started())
            {
                // Attaching the new appender before removing the old one means no event on a
                // running service finds neither attached.
                logger.addAppender(newAppender);
                if (old != null)
                {
                    logger.removeAppender(old);
                    old.close();
                }
            }
        }
        catch (Exception e)
        {
            // A failure here leaves the old appender attached, though the level field may already
            // hold the new value.
            throw new ObjectPoolException(e);
        }
    }

    /**
     * Maps a layout type name to a Layout built with this service.
     */
    private Layout createLayout(String type)
    {
        String name = getLoggerName();
        if (type == null)
        {
            // Example: the "acc" logger with no configured layout gets the Squid-type proxy access
            // layout, and "pin" gets the CSV layout.
            type = "stat".equals(name) ? "time" : "acc".equals(name) ? LogLayout.SQUID_TYPE
                    : "pin".equals(name) ? LogLayout.CSV_TYPE : LogLayout.MDS_TYPE;
        }
        if (type.equals("time"))
        {
            return new TimeIntervalLayout(this, null);
        }
        if (type.equals(LogLayout.SQUID_TYPE))
        {
            return new ProxyAccessLayout(this);
        }
        if (type.equals("http"))
        {
            return new HttpLogLayout(this);
        }
        if (type.equals(LogLayout.CSV_TYPE))
        {
            return new CsvLayout(this);
        }
        if (type.equals(LogLayout.XML_TYPE))
        {
            // The XML type is formatted differently for the PIN logger than for the others.
            return "pin".equals(name) ? (Layout) new PinAccessXmlFormatter(this) : new XmlLogFormatter2(this);
        }
        if (type.equals(LogLayout.HTML_TYPE))
        {
            return new HtmlLayout(this);
        }
        // Any type not matched above, including a misspelled configured one, gets the plain text
        // layout.
        return new PlainTextFormatter(this, null);
    }

    /**
     * Maps this service's level numbers onto log4j levels.
     */
    static Level toLog4jLevel(int logLevel)
    {
        switch (logLevel)
        {
            case LEVEL_FATAL:
                return Level.FATAL;
            case LEVEL_ERROR:
                return Level.ERROR;
            case LEVEL_WARN:
                return Level.WARN;
            case LEVEL_INFO:
                return Level.INFO;
            case LEVEL_DEBUG:
                return Level.DEBUG;
            default:
                // A number below zero reads as FATAL, and any other number not listed as TRACE.
                return logLevel < 0 ? Level.FATAL : Level.TRACE;
        }
    }

    @Override
    protected void doStart()
    {
        // Nothing is attached if configure has not built an appender yet or doStop has cleared it.
        if (appender != null)
        {
            getLogger().addAppender(appender);
        }
    }

    @Override
    protected void doStop()
    {
        if (appender != null)
        {
            getLogger().removeAppender(appender);
            appender.close();
            // After this a restart attaches nothing until configure builds a new appender.
            appender = null;
        }
    }

    @Override
    public void prepare() throws ObjectPoolException
    {
        // Preparing the pooled service stops it, detaching and closing its appender.
        stop();
    }

    @Override
    public void logObject(int logLevel, Object msg)
    {
        logThrowable(logLevel, msg, null);
    }

    @Override
    public void log(int logLevel, Object msg)
    {
        logThrowable(logLevel, msg, null);
    }

    @Override
    public void log(int logLevel, Object msg, Throwable throwable)
    {
        logThrowable(logLevel, msg, throwable);
    }

    @Override
    public void logThrowable(int logLevel, Object msg, Throwable throwable)
    {
        // Example: at level INFO a DEBUG event is dropped here and is not counted.
        if (level < logLevel)
        {
            return;
        }
        Object message = msg;
        // A LogAttribute is rendered to text through appendTo2 rather than passed to log4j as an
        // object.
        if (msg instanceof LogAttribute)
        {
            StringBuilder sb = new StringBuilder();
            ((LogAttribute) msg).appendTo2(sb);
            message = sb.toString();
        }
        else if (logLevel >= LEVEL_DEBUG && getDebugTag() != null && msg instanceof String)
        {
            // Example: with debug tag "T", the debug string "started" becomes "T:started";
            // messages that are not strings keep no tag.
            message = getDebugTag() + ":" + msg;
        }
        // Only the counter is locked; the write to log4j below runs outside the lock.
        synchronized (this)
        {
            eventSequence++;
        }
        getLogger().log(toLog4jLevel(logLevel), message, throwable);
    }

    @Override
    public void logText(int logLevel, String msg)
    {
        logThrowable(logLevel, msg, null);
    }

    /**
     * Logs a message at the given level; the form the subclasses override.
     */
    public void logMessage(int logLevel, String msg)
    {
        logText(logLevel, msg);
    }

    /**
     * Writes a message at the given level.
     */
    public void write(int logLevel, String msg)
    {
        logText(logLevel, msg);
    }

    /**
     * Writes a record, such as a statistics record, that the layout formats.
     */
    public void write(int logLevel, Object record)
    {
        logObject(logLevel, record);
    }

    @Override
    public void appendTopLine(String msg)
    {
        logText(LEVEL_INFO, msg);
    }

    /**
     * Sets the level used by this service's own check and the logger's level, without rebuilding
     * the appender.
     */
    @Override
    public void setLevel(int newLevel)
    {
        level = newLevel;
        getLogger().setLevel(toLog4jLevel(newLevel));
    }

    /**
     * Sets the level as setLevel does, whatever destination is named.
     */
    @Override
    public void logAt(String dest, int logLevel)
    {
        setLevel(logLevel);
    }

    @Override
    public int getLevel()
    {
        return level;
    }

    @Override
    public void rotate()
    {
        // the appender rolls by itself
    }

    /**
     * @return the number of events logged since the last file rollover.
     */
    public synchronized long getEventSequence()
    {
        return eventSequence;
    }

    /**
     * Called by the file appender when it starts a new file.
     */
    public synchronized void notifyFileRollover()
    {
        eventSequence = 0;
    }

    /**
     * @return the id a layout shows for an event, from its hash code.
     */
    public String getMessageId(int hash)
    {
        // Example: a hash of 255 gives "ff", and -1 gives "ffffffff", since toHexString treats the
        // value as unsigned.
        return formatId(hash);
    }

    public String formatId(int hash)
    {
        return Integer.toHexString(hash);
    }
}
