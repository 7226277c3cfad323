/*
 * Acts as the central log service. It keeps a synchronized map from a property key such as
 * "Logging.file.log.level" to an AbstractLogger target, and sends each accepted event to every
 * target in it. onConfigure builds or updates the file, TCP, UDP, console and NT event targets
 * from properties, and onPropertiesUpdated switches per-protocol logging flags. The service level
 * acts as a threshold: events whose level number is higher are dropped before any target sees
 * them. doStart prepares targets and doStop shuts them down. Adding or removing targets takes the
 * write side of the service lock.
 */
package net.rim.shared.service.log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.implementation.MessageActions;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlLogger;
import net.rim.protocol.iplayer.connection.handler.device.dsml.log.DsmlLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger;
import net.rim.protocol.iplayer.connection.handler.device.pgp.logging.PgpLog;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsLog;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.udplayer.UdpState;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.LogAttribute;

public class LogService2 extends AbstractService implements LogService, LogTarget2, LoggingConfigKeys
{

    /**
     * Registers under the name "LOG" and checks once whether any of the listed IM features is
     * present. configureProtocolLogging only touches IM logging when one is.
     */
    LogService2()
    {
        super("LOG");
        targets = Collections.synchronizedMap(new HashMap());

        imFeaturesEnabled = Features.hasFeature("sametime") || Features.hasFeature("lcs") || Features.hasFeature("groupwise") || Features.hasFeature("cwa")
                || Features.hasFeature("ucma") || Features.hasFeature("google") || Features.hasFeature("jabber") || Features.hasFeature("msp") || Features.hasFeature("skype");

    }

    /**
     * Writes a default "Logging.timer" of "30000" into the shared properties before
     * configureFileTarget reads it. The order matters: addDefaultConsoleTarget only acts when the
     * preceding steps left the map empty. Any exception, for example a non-numeric file or console
     * level, is wrapped in ObjectPoolException.
     */
    @Override
    protected void onConfigure() throws ObjectPoolException
    {
        try
        {
            Properties properties = getProperties();
            header = properties.getProperty("Logging.header", "");
            String touch = properties.getProperty("Logging.timer");
            if (touch == null || touch.length() == 0)
            {
                properties.setProperty("Logging.timer", "30000"); // touch
                                                                  // once every so
                                                                  // often
            }
            configureFileTarget();
            configureTcpTarget();
            configureUdpTarget();
            configureConsoleTarget();
            configureNtEventTarget();
            addDefaultConsoleTarget();
            configureLocale();
        }
        catch (Exception exc)
        {
            throw new ObjectPoolException(exc);
        }

    }

    /**
     * Stored under the console key so that a later configureConsoleTarget finds it and either
     * reuses or removes it. Level 4 serves both as the target's level and as a floor for the
     * service level.
     */
    private void addDefaultConsoleTarget()
    {
        // no target configured: fall back to console output
        if (targets.isEmpty())
        {
            AbstractLogger consoleTarget = new ConsoleLogger(4);
            targets.put("Logging.console.log.level", consoleTarget);
            if (level < 4)
            {
                level = 4;
            }

        }
    }

    /**
     * The level property chooses one of three cases. Absent removes the file target. Present with
     * no target builds a new FileLogTarget writing "txt" files. Present with an existing target
     * updates level and flush interval in place; the target restarts only when configure reports a
     * change and the service has already started.
     */
    private void configureFileTarget() throws UnknownHostException
    {
        Properties properties = getProperties();
        AbstractLogger fileTarget = findTarget("Logging.file.log.level");
        String level = properties.getProperty("Logging.file.log.level");
        String flushInterval = properties.getProperty("Logging.timer", "30000");
        String layout = properties.getProperty("Logging.file.layout", "mds");
        RimPublicProperties rimProperties = RimPublicProperties.getInstance();
        String directory = rimProperties.getProperty("Logging.file.location", "logs", true);
        // The default name is evaluated before getProperty runs, so the host lookup, and its
        // UnknownHostException, happen even when "Logging.file.name" is set. Example default:
        // "MDS_MDS1" for an MDS named "MDS1".
        String name = properties.getProperty("Logging.file.name", "MDS_" + (IPProxyServiceApplication.getMDSName() != null && IPProxyServiceApplication.getMDSName().indexOf("=") == -1 ? IPProxyServiceApplication.getMDSName() : InetAddress.getLocalHost().getHostName()));
        if (Features.hasFeature("monitorRPC"))
        {
            name = name + "_rpc";
        }

        if (level == null)
        {
            removeTarget("Logging.file.log.level");
        }
        else if (fileTarget == null)
        {
            int logLevel = Integer.parseInt(level);
            // As for the console and NT targets, the file level only ever raises the service level.
            if (this.level < logLevel)
            {
                this.level = logLevel;
            }
            FileLogTarget target = new FileLogTarget(directory, name, "txt", layout, logLevel, Integer.parseInt(flushInterval));
            // banner and bannerSuffix are static on AbstractLogger, so this header applies to
            // every target, not just this one.
            AbstractLogger.banner = header;
            AbstractLogger.bannerSuffix = header;
            addTarget("Logging.file.log.level", target);
        }
        else
        {
            int logLevel = Integer.parseInt(level);
            if (this.level < logLevel)
            {
                this.level = logLevel;
            }
            fileTarget.setLevel(logLevel);
            fileTarget.setFlushInterval(Integer.parseInt(flushInterval));
            FileLogTarget fileLogTarget = (FileLogTarget) fileTarget;
            boolean isConfigurationChanged = fileLogTarget.configure(directory, name, "txt", layout);
            if (isConfigurationChanged && started())
            {
                fileLogTarget.restart();
            }
        }

    }

    private void configureUdpTarget()
    {

        try
        {
            Properties properties = getProperties();
            AbstractLogger udpTarget = findTarget("Logging.UDP.log.level");
            String udpLevel = properties.getProperty("Logging.UDP.log.level");
            String udpLayout = properties.getProperty("Logging.UDP.layout", "mds");
            String udpDestination = properties.getProperty("Logging.UDP.location", "localhost:514"); // default
                                                                                                    // destination
            // host:port
            int colon = udpDestination.indexOf(':');
            // The location is split at the first ':'. The default "localhost:514" gives host
            // "localhost" and port "514". Without a colon, no new target is created and an
            // existing one keeps its old destination.
            String destHost = null;
            String destPort = null;
            if (colon > -1)
            {
                destHost = udpDestination.substring(0, colon);
                destPort = udpDestination.substring(colon + 1);
            }
            if (udpLevel == null)
            {
                removeTarget("Logging.UDP.log.level");
            }
            else if (udpTarget == null)
            {
                // Unlike the file, console and NT branches, this does not raise the service level;
                // doStart raises it to the target's level later. A bad port or level is caught
                // below and logged at level 1 instead of failing onConfigure.
                if (destHost != null)
                {
                    udpTarget = new SocketLogTarget(destHost, Integer.parseInt(destPort), Integer.parseInt(udpLevel), true, udpLayout);
                    AbstractLogger.banner = header;
                    AbstractLogger.bannerSuffix = header;
                    addTarget("Logging.UDP.log.level", udpTarget);
                }
            }
            else
            {
                udpTarget.setLevel(Integer.parseInt(udpLevel));
                ((SocketLogTarget) udpTarget).setLayout(udpLayout);
                if (destHost != null)
                {
                    ((SocketLogTarget) udpTarget).setDestination(destHost, Integer.parseInt(destPort));
                }
            }
        }
        catch (Exception ex)
        {
            // not much we can do here
            logThrowable(1, "", ex);

        }
    }

    // TCP log target, configured like the UDP one
    private void configureTcpTarget()
    {

        // Same flow as configureUdpTarget, but with default port 601 and a socket target built
        // with useUdp false.
        try
        {
            Properties properties = getProperties();
            AbstractLogger tcpTarget = findTarget("Logging.TCP.log.level");
            String tcpLevel = properties.getProperty("Logging.TCP.log.level");
            String tcpDestination = properties.getProperty("Logging.TCP.location", "localhost:601"); // default
                                                                                                    // TCP
                                                                                                    // destination
                                                                                                    // host:port
            String tcpLayout = properties.getProperty("Logging.TCP.layout", "mds");

            // As in the UDP case, a location without ':' leaves destHost null, so no target is
            // created and an existing target's destination is left unchanged.
            int colon = tcpDestination.indexOf(':');
            String destHost = null;
            String destPort = null;
            if (colon > -1)
            {
                destHost = tcpDestination.substring(0, colon);
                destPort = tcpDestination.substring(colon + 1);
            }
            if (tcpLevel == null)
            {
                removeTarget("Logging.TCP.log.level");
            }
            else if (tcpTarget == null)
            {
                if (destHost != null)
                {
                    tcpTarget = new SocketLogTarget(destHost, Integer.parseInt(destPort), Integer.parseInt(tcpLevel), false, tcpLayout);
                    AbstractLogger.banner = header;
                    AbstractLogger.bannerSuffix = header;
                    addTarget("Logging.TCP.log.level", tcpTarget);
                }
            }
            else
            {
                tcpTarget.setLevel(Integer.parseInt(tcpLevel));
                ((SocketLogTarget) tcpTarget).setLayout(tcpLayout);
                if (destHost != null)
                {
                    ((SocketLogTarget) tcpTarget).setDestination(destHost, Integer.parseInt(destPort));
                }
            }
        }
        catch (Exception ex)
        {
            // not much we can do here
            logThrowable(1, "", ex);

        }
    }

    /**
     * Follows the same three cases as the file target. The existing target may be the fallback
     * created by addDefaultConsoleTarget, which is then retuned or removed. A non-numeric level
     * propagates to onConfigure.
     */
    private void configureConsoleTarget()
    {
        AbstractLogger consoleTarget = findTarget("Logging.console.log.level");
        String level = getProperties().getProperty("Logging.console.log.level");
        if (level == null)
        {
            removeTarget("Logging.console.log.level");
        }
        else if (consoleTarget == null)
        {
            int currentSystemLevel = Integer.parseInt(level);
            if (this.level < currentSystemLevel)
            {
                this.level = currentSystemLevel;
            }
            consoleTarget = new ConsoleLogger(currentSystemLevel);
            AbstractLogger.banner = header;
            AbstractLogger.bannerSuffix = header;
            addTarget("Logging.console.log.level", consoleTarget);

        }
        else
        {
            int logLevel = Integer.parseInt(level);
            if (this.level < logLevel)
            {
                this.level = logLevel;
            }
            consoleTarget.setLevel(logLevel);
        }
    }

    /**
     * Manages the NT event target, which is kept only in BES or home BES mode. In those modes the
     * target exists even without the property, because the level defaults to "1". In any other
     * mode the level is forced to null, so the target is removed.
     */
    private void configureNtEventTarget()
    {

        AbstractLogger ntEventTarget = findTarget("Logging.ntevent.log.level");
        String ntLevel = getProperties().getProperty("Logging.ntevent.log.level", "1");
        if (!MDSMode.isBES() && !MDSMode.isHOMEBES())
        {
            ntLevel = null;
        }

        if (ntLevel == null)
        {
            removeTarget("Logging.ntevent.log.level");
        }
        else if (ntEventTarget == null)
        {
            int currentSystemLevel = Integer.parseInt(ntLevel);
            if (this.level < currentSystemLevel)
            {
                this.level = currentSystemLevel;
            }
            ntEventTarget = new NTEventLogTarget(currentSystemLevel);
            ntEventTarget.setLevel(currentSystemLevel);
            addTarget("Logging.ntevent.log.level", ntEventTarget);

        }
        else
        {
            int logLevel = Integer.parseInt(ntLevel);
            if (this.level < logLevel)
            {
                this.level = logLevel;
            }
            ntEventTarget.setLevel(logLevel);
        }
    }

    /**
     * Sets the static locale shared by all instances. Language "fr" alone gives Locale("fr"), and
     * adding country "CA" gives Locale("fr", "CA"). A country without a language is ignored, and
     * the default locale is used.
     */
    private void configureLocale()
    {
        Properties properties = getProperties();
        String country = properties.getProperty("Logging.locale.country");
        String language = properties.getProperty("Logging.locale.language");
        if (language == null)
        {
            locale = Locale.getDefault();
        }
        else if (country == null)
        {
            locale = new Locale(language);
        }
        else
        {
            locale = new Locale(language, country);
        }
    }

    /**
     * Properties are applied before the protocol flags are derived from them. Any failure, such as
     * a non-numeric "application.handler", is wrapped in ObjectPoolException.
     */
    @Override
    protected void onPropertiesUpdated() throws ObjectPoolException
    {
        try
        {
            applyProperties(getProperties());
            configureProtocolLogging();
        }
        catch (Exception exc) // NOPMD
        {
            throw new ObjectPoolException(exc);
        }
    }

    /**
     * Turns "IPPP.logging", "UDP.logging", "SRP.logging", "GME.logging" and, when enabled,
     * "BBIM.logging" into static switches on their layers. Each defaults to false, and any value
     * other than "true" (ignoring case) counts as false.
     */
    private void configureProtocolLogging()
    {
        Properties properties = getProperties();
        IPLayerRegistry.setLoggingEnabled(Boolean.valueOf(properties.getProperty("IPPP.logging", "false")));
        UdpState.setLogging(Boolean.valueOf(properties.getProperty("UDP.logging", "false")));
        SRPSession.setFeatureEnabled(Boolean.valueOf(properties.getProperty("SRP.logging", "false")));
        MessageActions.setDebugEnabled(Boolean.valueOf(properties.getProperty("GME.logging", "false")));
        if (imFeaturesEnabled)
        {
            IMLayerSettings.setLogging(Boolean.valueOf(properties.getProperty("BBIM.logging", "false")));
        }
        // The bitmask bits are 1 http, 2 verbose http, 4 tls, 8 ocsp plus cert status, 0x10 ldap,
        // 0x20 crl, 0x40 pgp and 0x80 dsml. A value of "9" turns on http and ocsp and turns all
        // others off. Each result is also written back into properties as "true" or "false".
        int applicationBitmask = Integer.valueOf(properties.getProperty("application.handler", "0"));

        boolean httpLogging = (applicationBitmask & 1) != 0; // if bit is set
        properties.setProperty("application.handler.http.logging", Boolean.toString(httpLogging).toLowerCase());
        HttpLog.setLogging(httpLogging);
        // The verbose bit is only recorded in properties; no logger switch is called for it here.
        boolean verboseHttpLogging = (applicationBitmask & 2) != 0;
        properties.setProperty("application.handler.http.logging.verbose", Boolean.toString(verboseHttpLogging).toLowerCase());
        boolean ldapLogging = (applicationBitmask & 0x10) != 0;
        properties.setProperty("application.handler.ldap.logging", Boolean.toString(ldapLogging).toLowerCase());
        LdapLogger.setLogging(ldapLogging);
        boolean ocspLogging = (applicationBitmask & 8) != 0;
        properties.setProperty("application.handler.ocsp.logging", Boolean.toString(ocspLogging).toLowerCase());
        OcspLogger.setLogging(ocspLogging);
        CertStatusLogger.setLogging(ocspLogging);
        boolean tlsLogging = (applicationBitmask & 4) != 0;
        properties.setProperty("application.handler.tls.logging", Boolean.toString(tlsLogging).toLowerCase());
        TlsLog.setLogging(tlsLogging);

        boolean crlLogging = (applicationBitmask & 0x20) != 0;
        properties.setProperty("application.handler.crl.logging", Boolean.toString(crlLogging).toLowerCase());
        CrlLogger.setLogging(crlLogging);
        boolean pgpLogging = (applicationBitmask & 0x40) != 0;
        properties.setProperty("application.handler.pgp.logging", Boolean.toString(pgpLogging).toLowerCase());
        PgpLog.setLogging(pgpLogging);
        boolean dsmlLogging = (applicationBitmask & 0x80) != 0;
        properties.setProperty("application.handler.dsml.logging", Boolean.toString(dsmlLogging).toLowerCase());
        DsmlLogger.setLogging(dsmlLogging);
    }

    /**
     * Every logging overload goes through logThrowable, so the level check and the message
     * conversion happen in one place.
     */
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

    /**
     * Turns any message object into a LogEvent and passes it to every target. Any exception on the
     * way is printed to standard error, so a logging call never throws to its caller.
     */
    @Override
    public void logThrowable(int logLevel, Object msg, Throwable throwable)
    {
        // A higher number means more detail. With level 4, events at levels 1 to 4 pass and level
        // 5 is dropped without building an event.
        if (getLevel() < logLevel)
        {
            return;
        }

        try
        {
            // A String is used as is, and a throwable argument is attached when present.
            LogEvent evt = null;
            if (msg instanceof String)
            {
                if (throwable != null)
                {
                    evt = new LogEvent(logLevel, (String) msg, throwable);
                }
                else
                {
                    evt = new LogEvent(logLevel, (String) msg);
                }
            }
            else
            {
                // For a Throwable message its getMessage() is used, or its formatted stack trace
                // when that is null. A LogAttribute renders itself through appendTo2. Anything
                // else uses toString().
                String msgStr = null;
                if (msg instanceof Throwable)
                {
                    msgStr = ((Throwable) msg).getMessage();
                    if (msgStr == null)
                    {
                        msgStr = ExceptionFormatter.formatStackTrace((Throwable) msg);
                    }
                }
                else if (msg instanceof LogAttribute)
                {
                    StringBuilder sb = new StringBuilder(); // NOPMD
                    ((LogAttribute) msg).appendTo2(sb);
                    msgStr = sb.toString();

                }
                else
                {
                    // A null msg fails every instanceof test and reaches this call; the resulting
                    // NullPointerException is caught below, and nothing is logged.
                    msgStr = msg.toString();
                }
                if (throwable != null)
                {
                    evt = new LogEvent(logLevel, msgStr, throwable);
                }
                else
                {
                    evt = new LogEvent(logLevel, msgStr);
                }
            }
            // Each target decides from its own level whether to write the event.
            Iterator it = targets.values().iterator();
            while (it.hasNext())
            {
                AbstractLogger dest = (AbstractLogger) it.next();
                dest.writeEvent(evt);
            }
            // clear() runs only after every target's writeEvent has returned.
            evt.clear();
            evt = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Raises the service level to the highest target level, so no target is starved by the
     * pre-filter, and prepares each target. A ConcurrentModificationException stops the loop, and
     * any remaining targets are left unprepared. In BES mode "LOGGING_WORKING" is reported as 1
     * here and as 0 in doStop.
     */
    @Override
    protected void doStart()
    {
        try
        {
            for (Iterator iter = targets.values().iterator(); iter.hasNext();)
            {
                AbstractLogger logger = (AbstractLogger) iter.next();
                if (level < logger.getLevel())
                {
                    level = logger.getLevel();
                }
                logger.prepare();
            }
        }
        catch (ConcurrentModificationException cme)
        {
            // targets changed concurrently; ignore
        }

        if (MDSMode.isBES())
        {
            HealthMonitor.getInstance().connect("LOGGING_WORKING", 0, 1);
        }
    }

    @Override
    protected void doStop()
    {
        try
        {
            Iterator it = targets.values().iterator();
            while (it.hasNext())
            {
                AbstractLogger dest = (AbstractLogger) it.next();
                dest.shutdown();
            }
            if (MDSMode.isBES())
            {
                HealthMonitor.getInstance().connect("LOGGING_WORKING", 0, 0);
            }
        }
        catch (ConcurrentModificationException cme)
        {
            // targets changed concurrently; ignore
        }
    }

    /**
     * Gives the service and every current target the same level, replacing any per-target levels
     * set by configuration. Holding the write lock makes addTarget and removeTarget wait until the
     * loop finishes.
     */
    @Override
    public void setLevel(int logLevel)
    {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();
        try
        {
            this.level = logLevel;
            for (Iterator iter = targets.values().iterator(); iter.hasNext();)
            {
                AbstractLogger logger = (AbstractLogger) iter.next();
                logger.setLevel(logLevel);
            }
        }
        catch (ConcurrentModificationException cme)
        {
            // targets changed concurrently; ignore
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * dest must be one of the map keys, such as "Logging.console.log.level". For any other key
     * findTarget returns null and the call throws NullPointerException. The service-wide level is
     * not changed.
     */
    @Override
    public void logAt(String dest, int logLevel)
    {
        AbstractLogger target = findTarget(dest);
        target.setLevel(logLevel);
    }

    /**
     * Sets the level of the target stored under the given key, as {@link #logAt} does.
     */
    @Override
    public void setLevelFor(String key, int logLevel)
    {
        logAt(key, logLevel);
    }

    /**
     * Reads the map without taking the service lock.
     */
    private AbstractLogger findTarget(String dest)
    {
        return (AbstractLogger) targets.get(dest);
    }

    /**
     * A target added after start is prepared right away; one added before start is prepared by
     * doStart.
     */
    private void addTarget(String name, AbstractLogger target)
    {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();
        try
        {
            targets.put(name, target);
            if (started())
            {
                target.prepare();
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * The target is shut down only if the service has started, because only a started service has
     * prepared it. Removing an absent key does nothing.
     */
    private void removeTarget(String name)
    {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();
        try
        {

            AbstractLogger logger = findTarget(name);
            if (logger != null)
            {
                if (started())
                {
                    logger.shutdown();
                }
                targets.remove(name);
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Shuts down every target and empties the map, so nothing is logged until targets are
     * configured again. The service level is left as it is.
     */
    @Override
    public void prepare()
    {
        Lock writeLock = getLock().writeLock();
        writeLock.lock();
        try
        {
            try
            {
                for (Iterator iter = targets.values().iterator(); iter.hasNext();)
                {
                    AbstractLogger logger = (AbstractLogger) iter.next();
                    logger.shutdown();
                }
            }
            catch (ConcurrentModificationException ex)
            {
            }

            // Runs even when a ConcurrentModificationException stopped the shutdown loop, so any
            // targets not yet reached are dropped without being shut down.
            targets.clear();
        }
        finally
        {
            writeLock.unlock();
        }
    }

    @Override
    public void rotate()
    {
        // no-op
    }

    /**
     * Maps a property key to its target; each configure method uses its own property name as the
     * key.
     */
    private final Map targets;

    /**
     * Static, so the locale set by configureLocale is shared across instances.
     */
    static Locale locale = Locale.getDefault();

    /**
     * Only stored and returned by setType and getType in this class.
     */
    private int type;

    /**
     * Set from "Logging.header", defaulting to "", and copied into the shared banner fields when a
     * target is created.
     */
    private String header = null;

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int getLevel()
    {
        return level;
    }

    /**
     * The threshold used by logThrowable and logText. Configuration only ever raises it, while
     * setLevel can lower it.
     */
    private int level;
    private boolean imFeaturesEnabled = false;

    /**
     * Uses the same level filter as logThrowable. It builds a LogEvent with no throwable and sends
     * it through writeTopLine instead of writeEvent.
     */
    @Override
    public void logText(int logLevel, String msg)
    {
        if (getLevel() < logLevel)
        {
            return;
        }

        try
        {
            LogEvent evt = new LogEvent(logLevel, msg, null, true);

            for (Iterator iter = targets.values().iterator(); iter.hasNext();)
            {
                AbstractLogger dest = (AbstractLogger) iter.next();
                dest.writeTopLine(evt);
            }
            evt.clear();
            evt = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Has no level check and no exception handling, unlike logText: the raw string goes to every
     * target, and a failing target stops the loop for the targets after it.
     */
    @Override
    public void appendTopLine(String msg)
    {
        for (Iterator iter = targets.values().iterator(); iter.hasNext();)
        {
            AbstractLogger dest = (AbstractLogger) iter.next();
            dest.appendTopLine(msg);
        }
    }
}
