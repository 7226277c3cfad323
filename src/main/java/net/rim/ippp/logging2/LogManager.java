/*
 * Builds and runs a set of log targets (file, TCP, UDP, console, NT event) from a Properties
 * object and fans each logged object out to all of them. setup reads the properties and, for each
 * kind of target, removes, creates or adjusts one entry in a map keyed by that target's level key.
 * A console target at level 4 is added when nothing else is configured. initialize and shutdown
 * start and stop every target and set a flag, and targets added or removed later follow that flag.
 * reconfigure also pushes per-handler logging switches, partly decoded from a bit mask, into the
 * protocol handlers and back into the properties.
 */
package net.rim.ippp.logging2;

import net.rim.shared.service.log.LogTarget;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.core.LifecycleException;
import net.rim.ippp.gme.GmeHandler;
import net.rim.ippp.mds.server.core.service.Service2;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.protocol.IpppHandler;
import net.rim.ippp.protocol.handler.crl.CrlHandler;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.server.http.HttpHandler;
import net.rim.ippp.protocol.handler.ldap.LdapHandler;
import net.rim.ippp.protocol.handler.ocsp.OcspHandler;
import net.rim.ippp.protocol.handler.pgp.PgpHandler;
import net.rim.ippp.protocol.handler.tls.TlsProxyHandler;
import net.rim.ippp.smp.SmpHandler;
import net.rim.ippp.srp.SrpHandler;
import net.rim.ippp.udp.UdpHandler;
import net.rim.ippp.util.ThrowableUtil;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.log.NTEventLogTarget;
import net.rim.utility.logging.attribute.LogAttribute;

public class LogManager implements LogTarget2, Service2, LogConfigKeys
{
    public ServiceBroker serviceBroker;
    /**
     * Maps a LogConfigKeys level key to its LogTarget, so there is at most one target of each
     * kind; log, setLevel, initialize and shutdown all iterate over a snapshot of its values.
     */
    private Map appenders;
    private Properties properties;
    /**
     * Static and shared: LogMessage reads it for timestamps and resource bundle lookup, and
     * configureLocale replaces it on each setup.
     */
    public static Locale locale = null;
    private int state;
    /**
     * True between initialize and shutdown; putTarget and removeTarget use it to start or stop
     * targets changed while the manager runs.
     */
    private boolean started = false;
    /**
     * Copied into the static LogTarget.header whenever a file, network or console target is
     * created.
     */
    private String header = null;

    static
    {
        locale = Locale.getDefault();
    }

    public LogManager()
    {
        appenders = new HashMap();
        properties = new Properties();
    }

    /**
     * Applies a property set. A target whose level key is absent is removed, a new one is created,
     * and an existing one is adjusted in place. Any failure, including a non-numeric level or
     * port, is rethrown as ManagementException carrying only the message.
     */
    public void setup(Properties props)
        throws ManagementException
    {

        try
        {
            // The caller's object is kept, not copied, so the timer default below and the flags
            // set in applyFeatureFlags are written into it.
            properties = props;
            header = properties.getProperty("Logging.header", "");
            String timer = properties.getProperty("Logging.timer");
            // An empty timer would make Integer.parseInt fail in configureFileTarget, so the
            // default is stored back rather than only used locally.
            if (timer == null || timer.length() == 0)
            {
                timer = "30000";
                properties.setProperty("Logging.timer", timer);
            }
            configureFileTarget();
            configureTcpTarget();
            configureUdpTarget();
            configureConsoleTarget();
            configureNtEventTarget();
            // Runs after every configure step so that the fallback console target appears only
            // when none of them left a target. Because it is stored under the console key, a later
            // setup without that key removes it and then adds it again.
            addDefaultConsoleTarget();
            configureLocale();
        }
        catch (Exception e)
        {
            // Only the message survives; the cause and its stack trace are dropped.
            throw new ManagementException(e.getMessage());
        }
    }

    private void addDefaultConsoleTarget()
        throws IOException
    {
        if (appenders.isEmpty())
        {
            // Level 4 is the value LogMessage.getLevelName shows as DEBUG.
            ConsoleLogger target = new ConsoleLogger(4);
            appenders.put(consoleLogLevelKey, target);
        }
    }

    private void configureFileTarget()
        throws IOException
    {

        FileLogTarget target = (FileLogTarget) getTarget(fileLogLevelKey);
        String level = properties.getProperty(fileLogLevelKey);
        String timer = properties.getProperty(timerKey, "30000");
        String format = properties.getProperty(fileLayoutKey, "mds");
        // The directory comes from RimPublicProperties, not from the props passed to setup.
        String dirname = RimPublicProperties.getInstance().getProperty(fileLocationKey, "logs", true);
        // The default name is MDS_ followed by the BES name, or by the local host name when the
        // BES name is null or contains '='. For example, a BES name of "alpha" gives MDS_alpha.
        // Java evaluates this default argument even when a file name is configured, so the host
        // lookup, and its UnknownHostException, can occur anyway.
        String filename = properties.getProperty(fileNameKey, "MDS_" + 
            (IPProxyServiceApplication.getBESName() != null && IPProxyServiceApplication.getBESName().indexOf("=") == -1 ? 
            IPProxyServiceApplication.getBESName() : InetAddress.getLocalHost().getHostName()));
        // The suffix is added to configured names as well as to the default.
        if(Features.hasFeature("monitorRPC")){
        	filename += "_rpc";
        }
        if (level == null)
        {
            removeTarget(fileLogLevelKey);
        }
        else if (target == null)
        {
            target = new FileLogTarget(dirname, filename, "txt", format,
                Integer.parseInt(level), Integer.parseInt(timer));
            LogTarget.header = header;
            LogTarget.footer = header;
            putTarget(fileLogLevelKey, target);
        }
        else
        {
            target.setLevel(Integer.parseInt(level));
            target.setTimer(Integer.parseInt(timer));
            // configure returning true is taken as the cue to restart, and the restart happens
            // only while the manager is running.
            if (target.configure(dirname, filename, "txt", format))
            {
                if (started) {
                    target.restart();
                }
            }
        }
    }

    private void configureUdpTarget()
        throws IOException
    {
        NetworkLogTarget target = (NetworkLogTarget) getTarget(udpLogLevelKey);
        String level = properties.getProperty(udpLogLevelKey);
        String format = properties.getProperty(udpLayoutKey, "mds");
        // The first colon splits the location: "localhost:514" gives host "localhost" and port
        // "514". A non-numeric port fails in parseInt and surfaces from setup as
        // ManagementException.
        String location = properties.getProperty(udpLocationKey, "localhost:514");
        String host = null;
        String port = null;
        int colon = location.indexOf(':');
        if (colon > -1)
        {
            host = location.substring(0, colon);
            port = location.substring(colon + 1);
        }
        if (level == null)
        {
            removeTarget(udpLogLevelKey);
        }
        else if (target == null)
        {
            // Without a colon, no target is built and no error is raised.
            if(host != null){
                // Matches the TCP branch except for the key, the defaults and the boolean
                // argument, which is true here.
                target = new NetworkLogTarget(
                    host,
                    Integer.parseInt(port),
                    Integer.parseInt(level),
                    true, format);
                LogTarget.header = header;
                LogTarget.footer = header;
                putTarget(udpLogLevelKey, target);
            }
        }
        else
        {
            target.setLevel(Integer.parseInt(level));
            target.setFormat(format);
            if(host != null){
                // An existing target keeps its old endpoint when the location has no colon, but
                // level and format still change.
                target.setEndpoint(host, Integer.parseInt(port));
            }            
        }
    }

    private void configureTcpTarget()
        throws IOException
    {
        NetworkLogTarget target = (NetworkLogTarget) getTarget(tcpLogLevelKey);
        String level = properties.getProperty(tcpLogLevelKey);
        // Default port 601, where UDP uses 514; parsing follows the UDP method.
        String location = properties.getProperty(tcpLocationKey, "localhost:601");
        String format = properties.getProperty(tcpLayoutKey, "mds");
        String port = null;
        String host = null;
        int colon = location.indexOf(':');
        if (colon > -1)
        {
            host = location.substring(0, colon);
            port = location.substring(colon + 1);
        }
        if (level == null)
        {
            removeTarget(tcpLogLevelKey);
        }
        else if (target == null)
        {
            if(host != null){
                // Passes false as the boolean argument, where the UDP target passes true.
                target = new NetworkLogTarget(
                    host,
                    Integer.parseInt(port),
                    Integer.parseInt(level),
                    false, format);
                LogTarget.header = header;
                LogTarget.footer = header;
                putTarget(tcpLogLevelKey, target);
            }
        }
        else
        {
            target.setLevel(Integer.parseInt(level));
            target.setFormat(format);
            if(host != null){
                target.setEndpoint(host, Integer.parseInt(port));
            }
        }
    }

    private void configureConsoleTarget()
        throws IOException
    {
        LogTarget target = getTarget(consoleLogLevelKey);
        String level = properties.getProperty(consoleLogLevelKey);
        if (level == null)
        {
            removeTarget(consoleLogLevelKey);
        }
        else if (target == null)
        {
            target = new ConsoleLogger(Integer.parseInt(level));
            LogTarget.header = header;
            LogTarget.footer = header;
            putTarget(consoleLogLevelKey, target);
        }
        else
        {
            target.setLevel(Integer.parseInt(level));
        }
    }

    private void configureNtEventTarget()
        throws IOException
    {
        LogTarget target = getTarget(ntEventLogLevelKey);
        String level = properties.getProperty(ntEventLogLevelKey);
        if (level == null)
        {
            removeTarget(ntEventLogLevelKey);
        }
        else if (target == null)
        {
            // Unlike the other creators, this one does not set LogTarget.header.
            target = new NTEventLogTarget(Integer.parseInt(level));
            putTarget(ntEventLogLevelKey, target);
        }
        else
        {
            target.setLevel(Integer.parseInt(level));
        }
    }

    private void configureLocale()
    {
        String countryCode = properties.getProperty(localeCountryKey);
        String languageCode = properties.getProperty(localeLanguageKey);
        // Without a language the default locale is used even if a country is set.
        if (languageCode == null)
        {
            locale = Locale.getDefault();
        }
        else if (countryCode == null)
        {
            locale = new Locale(languageCode);
        }
        else
        {
            locale = new Locale(languageCode, countryCode);
        }
    }

    /**
     * Only this path applies feature flags; setup alone, as PropertiesLogFactory calls it, leaves
     * the handler logging switches unchanged.
     */
    public synchronized void reconfigure(Properties props)
        throws ManagementException
    {
        try
        {
            setup(props);
            applyFeatureFlags();

        }
        catch (Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }
    
    /**
     *  Sets the logging status for all the components that have logging
     *  configurations that are controlled by feature flags
     */
    private void applyFeatureFlags() 
    {
        // IPPP feature flag
        IpppHandler.setLoggingEnabled(Boolean.valueOf(properties.getProperty("IPPP.logging", "false")).booleanValue());
        // UDP feature flag
        UdpHandler.setLoggingEnabled(Boolean.valueOf(properties.getProperty("UDP.logging", "false")).booleanValue());
        // SRP feature flag
        SrpHandler.setLoggingEnabled(Boolean.valueOf(properties.getProperty("SRP.logging", "false")).booleanValue());
        // GME feature flag
        GmeHandler.setActive(Boolean.valueOf(properties.getProperty("GME.logging", "false")).booleanValue());
        //SRP over SMP feature flag
        if(Features.hasFeature("smp")){
            // SMP logging is touched only when the smp feature is present, so otherwise its
            // previous setting remains.
            SmpHandler.setLogging(
                Boolean.valueOf(properties.getProperty("SMP.logging", "false")).booleanValue());
        }
        
        // Bit mask of handler logging switches: 1 HTTP, 2 HTTP verbose, 4 TLS, 8 OCSP, 0x10 LDAP,
        // 0x20 CRL, 0x40 PGP. For example, 5 turns on HTTP and TLS and sets every other flag
        // false. A non-numeric value throws NumberFormatException, which reconfigure rewraps.
        int apps = Integer.valueOf(properties.getProperty("application.handler","0"));

        // HTTP feature flag
        boolean httpLogging = (apps & 1) != 0;
        String httpLoggingStr = Boolean.toString(httpLogging).toLowerCase();
        // Each derived flag is also stored as "true" or "false" in the properties, so
        // getProperties reports the decoded values.
        properties.setProperty("application.handler.http.logging", httpLoggingStr);
        HttpHandler.setLogging(httpLogging);

        // HTTP verbose logging feature flag
        String httpVerboseLoggingStr = Boolean.toString((apps & 2) != 0).toLowerCase();
        // The verbose flag is only recorded in the properties; no handler is called for it.
        properties.setProperty("application.handler.http.logging.verbose", httpVerboseLoggingStr);
        // LDAP feature flag
        boolean ldapLogging = (apps & 0x10) != 0;
        String ldapLoggingStr = Boolean.toString(ldapLogging).toLowerCase();
        properties.setProperty("application.handler.ldap.logging", ldapLoggingStr);
        LdapHandler.setLoggingEnabled(ldapLogging);
        // OCSP feature flag
        boolean ocspLogging = (apps & 8) != 0;
        String ocspLoggingStr = Boolean.toString(ocspLogging).toLowerCase();
        properties.setProperty("application.handler.ocsp.logging", ocspLoggingStr);
        OcspHandler.setLoggingEnabled(ocspLogging);
        // TLS feature flag
        boolean tlsLogging = (apps & 4) != 0;
        String tlsLoggingStr = Boolean.toString(tlsLogging).toLowerCase();
        properties.setProperty("application.handler.tls.logging", tlsLoggingStr);
        TlsProxyHandler.setEnabled(tlsLogging);
        // CRL feature flag
        boolean crlLogging = (apps & 0x20) != 0;
        String crlLoggingStr = Boolean.toString(crlLogging).toLowerCase();
        properties.setProperty("application.handler.crl.logging", crlLoggingStr);
        CrlHandler.setLoggingEnabled(crlLogging);
        // PGP/MIME feature flag
        boolean pgpLogging = (apps & 0x40) != 0;
        String pgpLoggingStr= Boolean.toString(pgpLogging).toLowerCase();
        properties.setProperty("application.handler.pgp.logging", pgpLoggingStr);
        PgpHandler.setEnabled(pgpLogging);
    }

    public void log(int level, Object obj)
    {
        log(level, obj, null);
    }

    /**
     * Synchronized, so messages reach every target in one order and appenders is not changed
     * mid-iteration by setLevel or reconfigure.
     */
    public synchronized void log(int level, Object obj, Throwable throwable)
    {
        try
        {
            LogMessage msg = null;
            // Strings pass through unchanged. A Throwable contributes its message, or its stack
            // trace when the message is null. A LogAttribute writes itself into a buffer, and
            // anything else uses toString.
            if (!(obj instanceof String))
            {
                String str = null;
                if (obj instanceof Throwable)
                {
                    str = ((Throwable) obj).getMessage();
                    if (str == null)
                    {
                        str = ThrowableUtil.getStackTrace((Throwable) obj);
                    }
                }
                else if (obj instanceof LogAttribute)
                {
                    StringBuffer buffer = new StringBuffer();
                    ((LogAttribute) obj).appendTo(buffer);
                    str = buffer.toString();
                }
                else
                {
                    str = obj.toString();
                }
                if (throwable != null)
                {
                    msg = new LogMessage(level, str, throwable);
                }
                else
                {
                    msg = new LogMessage(level, str);
                }
            }
            else
            {
                if (throwable != null)
                {
                    msg = new LogMessage(level, (String) obj, throwable);
                }
                else
                {
                    msg = new LogMessage(level, (String) obj);
                }
            }
            // Every target receives the same LogMessage instance.
            LogTarget[] targets = 
                (LogTarget[]) appenders.values().toArray(new LogTarget[0]);
            for (int i = 0; i < targets.length; i++)
            {
                targets[i].log(msg);
            }
            // clear runs after every target's log has returned; a target that kept the message for
            // later would find its text, timestamp and throwable set to null.
            msg.clear();
            msg = null;
        }
        catch (Exception ee)
        {
            // Any failure, including a null obj reaching toString, is printed and swallowed, so
            // logging never throws to the caller.
            ee.printStackTrace();
        }
    }

    public synchronized void initialize()
        throws LifecycleException {
        // The flag makes repeated initialize calls start nothing twice; shutdown mirrors this.
        if (!started) {
            LogTarget[] targets = (LogTarget[]) appenders.values().toArray(
                new LogTarget[0]);
            for (int i = 0; i < targets.length; i++) {
                targets[i].start();
            }
            started = true;
        }
    }

    public synchronized void shutdown()
        throws LifecycleException {
        if (started) {
            LogTarget[] targets = (LogTarget[]) appenders.values().toArray(
                new LogTarget[0]);
            for (int i = 0; i < targets.length; i++) {
                targets[i].stop();
            }
            started = false;
        }
    }

    public synchronized boolean isRunning() {
        return this.started;
    }

    public Properties getProperties()
    {
        return this.properties;
    }

    public String getName()
    {
        return "LOG";
    }

    public void attach(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    public synchronized void setLevel(int level)
    {
        LogTarget[] targets = (LogTarget[]) appenders.values().toArray(new LogTarget[0]);
        for (int i = 0; i < targets.length; i++)
        {
            targets[i].setLevel(level);
        }
    }

    /**
     * name must be one of the level keys used as map keys; an unknown name returns null from
     * getTarget and throws NullPointerException.
     */
    public void setLevelFor(String name, int level)
    {
        getTarget(name).setLevel(level);
    }

    private LogTarget getTarget(String key)
    {
        return (LogTarget) appenders.get(key);
    }

    private void putTarget(String key, LogTarget target)
    {
        appenders.put(key, target);
        if (started)
        {
            target.start();
        }
    }

    private void removeTarget(String key)
    {
        LogTarget target = getTarget(key);
        if (target != null)
        {
            if (started)
            {
                target.stop();
            }
            appenders.remove(key);
        }
    }

    /**
     * Stops every target whether or not initialize ran, then empties the map.
     */
    public void destroy() throws ManagementException
    {
        LogTarget[] targets = (LogTarget[]) appenders.values().toArray(
            new LogTarget[0]);
        for (int i = 0; i < targets.length; i++)
        {
            targets[i].stop();
        }
        appenders.clear();
    }

    public ServiceBroker getBroker()
    {
        return this.serviceBroker;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getState()
    {
        return this.state;
    }
}
