/*
 * Central log service: keeps a map of log targets keyed by the property name that holds each
 * target's level, and sends every message to all of them. init reads the properties and, for each
 * kind of target, creates, reconfigures or removes its entry depending on whether its level
 * property is present, then falls back to a console target if none remain. start and stop switch
 * all targets together, and targets added or removed while running are started or stopped at once.
 * update reruns init and then pushes per-layer and per-handler logging switches to the protocol
 * code.
 */
package net.rim.shared.service.log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.implementation.MessageActions;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.pgp.logging.PGPHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TLSHandlerLogger;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.udplayer.UdpLayerSharedData;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.LogAttribute;

/*
 * Implement the log service.
 * Messages are dispatched to the configured file, TCP, UDP, console and NT event log targets.
 */
public class LogServiceImpl implements LogService, LogConstants
{
    protected ServiceBroker serviceBroker;
    /**
     * Keys are the level property names, for example Logging.file.log.level, so each kind of
     * target has at most one entry.
     */
    private Map logTargets;
    private Properties properties;
    /* The locale information. */
    static Locale locale = null;

    /**
     * True between start and stop; addTarget and removeTarget read it to start or stop targets
     * that change while the service runs.
     */
    private boolean running = false;
    /**
     * Copied into LogTarget.headerVersion and footerVersion whenever a file, UDP, TCP or console
     * target is created.
     */
    private String header = null;
    private int type;

    static
    {
        locale = Locale.getDefault();
    }

    LogServiceImpl()
    {
        logTargets = new HashMap();
        properties = new Properties();
    }

    public void init(Properties properties) throws ManagementException
    {
        try
        {
            this.properties = properties;
            header = this.properties.getProperty( "Logging.header", "");
            String timer = this.properties.getProperty( "Logging.timer");
            // A missing or empty timer is written back as 30000 ms into the caller's properties
            // object, so the same object carries the default afterwards.
            if(timer == null || timer.length() == 0)
            {
                this.properties.setProperty( "Logging.timer", "30000");
            }            
            // Order matters: setDefaultTarget must run after every configured target has been
            // handled, because it only acts when the map ended up empty.
            setFileTarget();
            setTcpTarget();
            setUdpTarget();
            setConsoleTarget();
            setNTEventTarget();
            setDefaultTarget();
            setLocale();

        }
        catch (Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }


    private void setDefaultTarget() throws IOException
    {
        // Stored under the console key, so a later init with a console level reconfigures this
        // target instead of adding a second one; without a console level, setConsoleTarget removes
        // it and this step puts a fresh level-4 target back if the map is still empty.
        if(logTargets.isEmpty())
        {
            ConsoleLogTarget defaultLogTarget = null;
            defaultLogTarget =  new ConsoleLogTarget(4);
            logTargets.put("Logging.console.log.level", defaultLogTarget);
        }
    }

    private void setFileTarget() throws IOException
    {

        LogTarget fileTarget = getTarget( "Logging.file.log.level");
        
        String level = properties.getProperty( "Logging.file.log.level");
        String timer = properties.getProperty( "Logging.timer", "30000");
        String layout = properties.getProperty( "Logging.file.layout", MessageLayout.DEFAULT_LAYOUT);
        // The directory comes from the public property store, not from the properties passed to
        // init.
        String location = RimPublicProperties.getInstance().getProperty( "Logging.file.location", "logs", true);
        // The default prefix is MDS_ plus the name from getBESName, or the local host name when
        // that name is null or contains '='; for example a name srv1 gives MDS_srv1. A failed host
        // lookup throws and ends init with a ManagementException.
        String prefix = properties.getProperty( "Logging.file.name",
                "MDS_" +
                 (IPProxyServiceApplication.getBESName()!=null && (IPProxyServiceApplication.getBESName().indexOf("=") == -1) ?
                    (IPProxyServiceApplication.getBESName()):(InetAddress.getLocalHost().getHostName()))
                );
        if(Features.hasFeature("monitorRPC"))
        {
            // With the monitorRPC feature the prefix gains _rpc, for example MDS_srv1_rpc.
            prefix +="_rpc";
        }
        // No level property means no file logging: an existing file target is stopped if the
        // service runs, then dropped.
        if(level == null)
        {
            removeTarget( "Logging.file.log.level");
        }
        else
        {
            if(fileTarget == null)
            {
                // Level and timer must parse as integers; a NumberFormatException leaves init as a
                // ManagementException and the remaining targets are not processed.
                fileTarget =  new FileLogTarget(location, prefix, "txt", layout, Integer.parseInt(level), Integer.parseInt(timer));
                LogTarget.headerVersion = header;
                LogTarget.footerVersion = header;
                addTarget( "Logging.file.log.level", fileTarget);
            }
            else
            {
                fileTarget.setLoggingLevel(Integer.parseInt(level));
                fileTarget.setMilliSecondsToSleep(Integer.parseInt(timer));
                LogTarget target = fileTarget;               
                FileLogTarget fileLogTarget = (FileLogTarget)target;
                // The logger is restarted only when setFilename returns true and the service is
                // already running; before start the new name takes effect when start runs.
                if(fileLogTarget.setFilename(location, prefix, "txt", layout) && running)
                {
                    fileLogTarget.restartLogger();
                }
            }
        }


    }
    
    private void setUdpTarget() throws IOException
    {
    	LogTarget udpTarget = getTarget( "Logging.UDP.log.level");
        
        String level = properties.getProperty( "Logging.UDP.log.level");
        String layout = properties.getProperty( "Logging.UDP.layout", MessageLayout.DEFAULT_LAYOUT);
        String udp_target = properties.getProperty( "Logging.UDP.location", "localhost:514");
        // The location is split at the first colon: localhost:514 gives host localhost and port
        // 514; with no colon, host and port stay null.
        int i = udp_target.indexOf(':');
        
        String host = null;
        String port = null;
        if(i > -1)
        {
        	host = udp_target.substring(0, i);
        	port = udp_target.substring(i + 1);
        }
        

        if(level == null)
        {
            removeTarget( "Logging.UDP.log.level");
        }
        else
        {
            if(udpTarget == null)
            {
            	// Without a colon in the location no UDP target is created, even though a level is
            	// set.
            	if(host!=null)
            	{
            		// The boolean argument is true here and false for the TCP target, which is the
            		// only difference in how the two are built.
            		udpTarget =  new RemoteClientLogTarget(host, Integer.parseInt(port), Integer.parseInt(level), true, layout);
            		LogTarget.headerVersion = header;
            		LogTarget.footerVersion = header;
            		addTarget( "Logging.UDP.log.level", udpTarget);
            	}
            }
            else
            {
                udpTarget.setLoggingLevel(Integer.parseInt(level));
                RemoteClientLogTarget target = (RemoteClientLogTarget) udpTarget;
                target.setLayout(layout);
                // An existing target keeps its old address when the new location has no colon, but
                // level and layout still change.
                if(host!=null)
                {
                	target.setLocation(host, Integer.parseInt(port)); 
                }
            }
        }


    }
    
    private void setTcpTarget() throws IOException
    {
        LogTarget tcpTarget = getTarget( "Logging.TCP.log.level");

        String level = properties.getProperty( "Logging.TCP.log.level");
        // Parsed and applied by the same rules as the UDP target, with default port 601.
        String tcp_target = properties.getProperty( "Logging.TCP.location", "localhost:601");
        String layout = properties.getProperty( "Logging.TCP.layout", MessageLayout.DEFAULT_LAYOUT);

        int i = tcp_target.indexOf(':');
        String host = null;
        String port = null;
        if(i > -1)
        {
        	host = tcp_target.substring(0, i);
        	port = tcp_target.substring(i + 1);
        }


        if(level == null)
        {
            removeTarget( "Logging.TCP.log.level");
        }
        else
        {
            if(tcpTarget == null)
            {
            	if(host != null)
            	{
            		tcpTarget =  new RemoteClientLogTarget(host, Integer.parseInt(port), Integer.parseInt(level), false, layout);
            		LogTarget.headerVersion = header;
            		LogTarget.footerVersion = header;
            		addTarget( "Logging.TCP.log.level", tcpTarget);
            	}
            }
            else
            {
                tcpTarget.setLoggingLevel(Integer.parseInt(level));
                RemoteClientLogTarget target = (RemoteClientLogTarget) tcpTarget;
                target.setLayout(layout);
                if(host != null)
                {
                	target.setLocation(host, Integer.parseInt(port));
                }
            }
        }


    }
    private void setConsoleTarget() throws IOException
    {

        LogTarget consoleTarget = getTarget( "Logging.console.log.level");
        String level = properties.getProperty( "Logging.console.log.level");
        if(level == null)
        {
            removeTarget( "Logging.console.log.level");
        }
        else
        {
            if(consoleTarget == null)
            {
                // Created at the configured level; an existing console target, including the
                // default one, only has its level changed.
                consoleTarget =  new ConsoleLogTarget(Integer.parseInt(level));
                LogTarget.headerVersion = header;
                LogTarget.footerVersion = header;
                addTarget( "Logging.console.log.level", consoleTarget);
            }
            else
            {
                consoleTarget.setLoggingLevel(Integer.parseInt(level));
            }
        }


    }


    private void setNTEventTarget() throws IOException
    {
        LogTarget ntEventTarget = getTarget( "Logging.ntevent.log.level");

        String level = properties.getProperty( "Logging.ntevent.log.level");
        if(level == null)
        {
            removeTarget( "Logging.ntevent.log.level");
        }
        else
        {
            if(ntEventTarget == null)
            {
            	// Unlike the other creators, this one leaves LogTarget.headerVersion and
            	// footerVersion unchanged.
            	ntEventTarget =  new NTEventLogTarget(Integer.parseInt(level));
            	addTarget( "Logging.ntevent.log.level", ntEventTarget);
            }
            else
            {
            	ntEventTarget.setLoggingLevel(Integer.parseInt(level));
            }
        }

    }
    
	private void setLocale()
	{
		String countryStr = properties.getProperty("Logging.locale.country");
		String languageStr = properties.getProperty("Logging.locale.language");
		// The language decides: without it the JVM default locale is used and any country setting
		// is ignored; with language fr and country CA the locale is fr_CA.
		if(languageStr == null)
		{
			locale = Locale.getDefault();
		}
		else
		{
			if(countryStr == null)
			{
				locale = new Locale(languageStr);
			}
			else
			{
				locale = new Locale(languageStr, countryStr);
			}
		}
	}

    public synchronized void update(Properties properties)
            throws net.rim.shared.management.ManagementException
    {
        try
        {
            // reset the properties to new one first, and then update each of them
            init(properties);
            // init has already replaced the properties, so setLoggingDetail reads the new values.
            setLoggingDetail();

        }
        catch (Exception e)
        {
            throw new ManagementException(e.getMessage());
        }

    }

    /* set the logging on or off for each layer */
    private void setLoggingDetail()
    {
        // Each flag defaults to false when its property is absent; Boolean.valueOf gives true only
        // for the text true, ignoring case.
        IPLayerSharedData.setLoggingOn(Boolean.valueOf(properties.getProperty("IPPP.logging","false")));
        UdpLayerSharedData.setLoggingOn(Boolean.valueOf(properties.getProperty("UDP.logging","false")));
        SRPprotocolSharedData.setLoggingOn(Boolean.valueOf(properties.getProperty("SRP.logging","false")));
        MessageActions.setLoggingOn(Boolean.valueOf(properties.getProperty("GME.logging","false")));
        // The SMP switch is only touched when the smp feature is present, so without it SMP
        // logging keeps whatever state it had.
        if(Features.hasFeature("smp"))
        {
            SmpSharedData.setLoggingOn(Boolean.valueOf(properties.getProperty("SMP.logging","false")));
        }

        // bit mask selecting which device handlers log
        int handler = Integer.valueOf(properties.getProperty("application.handler","0")).intValue();

        // The application.handler value is a bit mask: bit 1 enables HTTP handler logging and bit
        // 2 its verbose mode, for example 19 (0x13) turns on HTTP, verbose HTTP and LDAP. A
        // non-numeric value makes update fail with a ManagementException.
        boolean httpHandlerLogging = (handler&1) != 0;
        String httpHandlerLoggingStr = Boolean.toString(httpHandlerLogging).toLowerCase();
        // Each decoded flag is written back as lowercase true or false, so getProperties shows the
        // result of the mask.
        properties.setProperty("application.handler.http.logging",httpHandlerLoggingStr);
        HttpHandlerLogger.setLogging(httpHandlerLogging);

        boolean httpHandlerVerboseLogging = (handler&2) != 0;
        String httpHandlerVerboseLoggingStr = Boolean.toString(httpHandlerVerboseLogging).toLowerCase();
        // Verbose HTTP is only recorded as a property; no logger setter is called for it here.
        properties.setProperty("application.handler.http.logging.verbose",httpHandlerVerboseLoggingStr);

        boolean ldapHandlerLogging = (handler&0x10) != 0;
        String ldapHandlerLoggingStr = Boolean.toString(ldapHandlerLogging).toLowerCase();
        properties.setProperty("application.handler.ldap.logging",ldapHandlerLoggingStr);
        LdapHandlerLogger.setLogging(ldapHandlerLogging);

        boolean ocspHandlerLogging = (handler&8) != 0;
        String ocspHandlerLoggingStr = Boolean.toString(ocspHandlerLogging).toLowerCase();
        properties.setProperty("application.handler.ocsp.logging",ocspHandlerLoggingStr);
        OcspHandlerLogger.setLogging(ocspHandlerLogging);

        // TLS is bit 4, OCSP bit 8, LDAP 0x10, CRL 0x20 and PGP 0x40; the blocks do not follow bit
        // order.
        boolean tlsHandlerLogging = (handler&4) != 0;
        String tlsHandlerLoggingStr = Boolean.toString(tlsHandlerLogging).toLowerCase();
        properties.setProperty("application.handler.tls.logging",tlsHandlerLoggingStr);
        TLSHandlerLogger.setLogging(tlsHandlerLogging);

        boolean crlHandlerLogging = (handler&0x20) != 0;
        String crlHandlerLoggingStr = Boolean.toString(crlHandlerLogging).toLowerCase();
        properties.setProperty("application.handler.crl.logging",crlHandlerLoggingStr);
        CrlHandlerLogger.setLogging(crlHandlerLogging);

        boolean pgpHandlerLogging = (handler&0x40) != 0;
        String pgpHandlerLoggingStr = Boolean.toString(pgpHandlerLogging).toLowerCase();
        properties.setProperty("application.handler.pgp.logging",pgpHandlerLoggingStr);
        PGPHandlerLogger.setLogging(pgpHandlerLogging);
    }

    public void log(int level, Object message)
    {
        log(level, message, null);
    }

    public synchronized void log(int level, Object message, Throwable t)
    {
    	try
        {
			LogMessage logMessage = null;
			// Strings are used as given; other objects are turned into text first: a Throwable by
			// its message, or its stack trace text when that message is null, a LogAttribute by
			// appending itself to a buffer, anything else by toString.
			if(message instanceof String)
			{
			    if(t != null)
			    {
			        logMessage = new LogMessage(level, (String)message, t);
			    }
			    else
			    {
			        logMessage = new LogMessage(level, (String)message);
			    }
			}
			else //change to string
			{
			    String messageStr = null;
			    if(message instanceof Throwable)
			    {
			        messageStr = ((Throwable) message).getMessage();
			        if(messageStr == null)
			        {
			            messageStr = ThrowableStackTrace.toString((Throwable) message);
			        }
			    }
			    else if(message instanceof LogAttribute)
			    {
			        StringBuffer buffer = new StringBuffer();
			        ((LogAttribute)message).appendTo(buffer);
			        messageStr = buffer.toString();
			    }
			    else
			    {
			        messageStr = message.toString();
			    }
			    if(t != null)
			    {
			        logMessage = new LogMessage(level, messageStr, t);
			    }
			    else
			    {
			        logMessage = new LogMessage(level, messageStr);
			    }
			    messageStr = null;
			}
			// Targets are copied to an array and each receives the same LogMessage; each target
			// applies its own level filter.
			Object[] logs = logTargets.values().toArray();
			for (int i = 0; i < logs.length; i++)
			{
			    ((LogTarget) logs[i]).log(logMessage);
			}
			logMessage.clear();
			logMessage = null;
        }
        catch(Exception e)
        {
        	// Any exception while building or dispatching the message is printed to standard error
        	// and not passed to the caller.
        	e.printStackTrace();
        }
    }

    public synchronized void start() throws ServiceException
    {
        // Repeated start calls are ignored until stop has been called.
        if(!running)
        {
            Object[] logs = logTargets.values().toArray();
            for (int i = 0; i < logs.length; i++)
            {
                ((LogTarget) logs[i]).startLogger();
            }
            running = true;
        }
    }

    public synchronized void stop() throws ServiceException
    {
        if(running)
        {
            Object[] logs = logTargets.values().toArray();
            for (int i = 0; i < logs.length; i++)
            {
                ((LogTarget) logs[i]).stopLogger();
            }
            running = false;
        }
    }

    public synchronized boolean started()
    {
        return running;
    }

    /**
     * This method delivers information specific to your component in the form of a Properties object.
     * @return
     *  A Properties object that contains related information.
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Get the name of this service.
     *
     * @return
     *  The name of the service.
     */
    public String getServiceName()
    {
        return "LOG";
    }

    public void setServiceBroker(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    /**
     * Applies one level to every target now in the map; a later init or update sets each target
     * back to its configured level.
     */
    public synchronized void setLoggingLevel(int loggingLevel)
    {
        Object[] logs = logTargets.values().toArray();
        for (int i = 0; i < logs.length; i++)
        {
            ((LogTarget) logs[i]).setLoggingLevel(loggingLevel);
        }
    }

    public void setLoggingLevel(String loggingTargetName, int loggingLevel)
    {
        // The name must be one of the level property keys, such as Logging.console.log.level.
        LogTarget logTarget = getTarget(loggingTargetName);
        logTarget.setLoggingLevel(loggingLevel);
    }


    private LogTarget getTarget(String loggingTargetName)
    {
        return (LogTarget) logTargets.get(loggingTargetName);
    }

    private void addTarget(String loggingTargetName, LogTarget logTarget)
    {
        logTargets.put(loggingTargetName, logTarget);
        // Targets created while the service runs are started at once; before start they wait for
        // start to start them all.
        if(running)
        {
            logTarget.startLogger();
        }
    }

    private void removeTarget(String loggingTargetName)
    {
        LogTarget logTarget = getTarget(loggingTargetName);

        if(logTarget != null)
        {
            // A target is only stopped if the service is running, since it was not started
            // otherwise.
            if(running)
            {
                logTarget.stopLogger();
            }
            logTargets.remove(loggingTargetName);
        }
    }

    public void finalizeObject() throws net.rim.shared.management.ManagementException
    {
        // Stops every target whether or not start was called, then empties the map.
        Object[] logs = logTargets.values().toArray();
        for (int i = 0; i < logs.length; i++)
        {
            ((LogTarget) logs[i]).stopLogger();
        }
        logTargets.clear();
    }


    public ServiceBroker getServiceBroker()
    {
        return serviceBroker;
    }


	public void setType(int type) {
		this.type = type;
	}


	public int getType() {
		return type;
	}

}
