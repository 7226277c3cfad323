/*
 * Eagerly created singleton that supplies the MDS-specific settings to Log4jServiceImpl: the root
 * logger, the "Logging." property prefix, console output and the log file base name. configure
 * first runs the inherited configuration and then pushes logging flags from the properties into
 * static switches of the protocol and handler classes. It also writes the derived per-handler
 * flags back into the properties.
 */
package net.rim.shared.service.log;

import java.util.Properties;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.core.ObjectPoolException;

import org.apache.log4j.Logger;

public class MdsLogService extends Log4jServiceImpl {

    /**
     * Built when the class loads, so every getInstance call returns this same object.
     */
    private static MdsLogService instance = new MdsLogService();
    
    private MdsLogService() {
        super();
    }

    public static MdsLogService getInstance() {
        return instance; 
    }
    
    public Logger getLogger() {
        return Logger.getRootLogger();
    }

    protected String getPropertyPrefix() {
        return "Logging.";
    }

    protected LogDestination getOutputType() {
        return LogDestination.CONSOLE;
    }

    protected String getLoggerName() {
        return "mds";
    }
    
    /**
     * The MDS name is used only when it is set and contains no "=": "server1" gives "MDS_server1",
     * while "a=b" or null falls back to the inherited host name.
     */
    protected String getLogFileBaseName() {
        return "MDS_" + ((IPProxyServiceApplication.getMDSName() != null &&
                IPProxyServiceApplication.getMDSName().indexOf("=") == -1) ?
                IPProxyServiceApplication.getMDSName() :
                hostName);
    }

    protected String getSuppressedPackages() {
        return "org.apache;httpclient";
    }
    
    protected String getDebugTag() {
        return "dbg";
    }

    
    protected String getSuffix() {
        return "";
    }

    /**
     * Discards the message; nothing is logged or stored.
     */
    @Override
    public void logMessage(int level, String s) {}
    
    @Override
    public void appendTopLine(String s) {
    }
 
    
    @Override
    public synchronized void configure(Properties p) throws ObjectPoolException {
        
        try {        
            
            super.configure(p);
             
            // Runs only after super.configure returns without an exception.
            applyLoggingFlags();
            
        } catch(Exception e) {
            // Any exception, including a NumberFormatException from a non-numeric
            // application.handler value, reaches the caller wrapped in ObjectPoolException.
            throw new ObjectPoolException(e);
        }
        
    }
    
    private void applyLoggingFlags(){
        /***************************************************
         * here apply the logging flags to protocol layer modules
         ***************************************************/
        boolean enabled = Boolean.valueOf(this.properties.getProperty("IPPP.logging", "false")).booleanValue();
        net.rim.protocol.iplayer.IPLayerRegistry.setLoggingEnabled(enabled);

        enabled = Boolean.valueOf(this.properties.getProperty("UDP.logging", "false")).booleanValue();
        net.rim.protocol.udplayer.UdpState.setLogging(enabled);

        enabled = Boolean.valueOf(this.properties.getProperty("SRP.logging", "false")).booleanValue();
        net.rim.protocol.srp.SRPSession.setFeatureEnabled(enabled);
        
        enabled = Boolean.valueOf(this.properties.getProperty("GME.logging", "false")).booleanValue();
        net.rim.protocol.gme.implementation.MessageActions.setDebugEnabled(enabled);
        
        /******************************************************
         * here apply other logging flags to handlers
         ******************************************************/
        if (bbimEnabled) {
            // Read only when the inherited bbimEnabled flag is set; otherwise the IM layer setting
            // is not touched.
            enabled = Boolean.valueOf(this.properties.getProperty("BBIM.logging", "false")).booleanValue();
            net.rim.protocol.im.IMLayerSettings.setLogging(enabled);
        }
        
        // application.handler is a bit mask: 0x01 http, 0x02 http verbose, 0x04 tls, 0x08 ocsp,
        // 0x10 ldap, 0x20 crl, 0x40 pgp. For example 5 (0x01 plus 0x04) turns on http and tls
        // logging and turns all others off.
        int handlers = Integer.valueOf(this.properties.getProperty("application.handler", "0")).intValue();
        //logging
        enabled =((handlers & 0x01) != 0);
        String val = Boolean.toString(enabled).toLowerCase();
        // The decoded bit is stored back as "true" or "false" under its own property name, besides
        // setting the handler's static switch.
        this.properties.setProperty("application.handler.http.logging", val);
        net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog.setLogging(enabled);
        //verbose
        enabled =((handlers & 0x02) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        // The verbose bit is only written to the properties; no logger switch is set for it here.
        this.properties.setProperty("application.handler.http.logging.verbose", val);
                
        //logging
        enabled =((handlers & 0x10) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        this.properties.setProperty("application.handler.ldap.logging", val);
        net.rim.protocol.iplayer.connection.handler.device.ldap.logging.LdapLogger.setLogging(enabled);
        
        //logging
        enabled =((handlers & 0x08) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        this.properties.setProperty("application.handler.ocsp.logging", val);
        // The ocsp bit drives two loggers at once.
        net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger.setLogging(enabled);
        net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger.setLogging(enabled);
        
        //logging
        enabled =((handlers & 0x04) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        this.properties.setProperty("application.handler.tls.logging", val);
        net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsLog.setLogging(enabled);
        
        //logging
        enabled =((handlers & 0x20) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        this.properties.setProperty("application.handler.crl.logging", val);
        net.rim.protocol.iplayer.connection.handler.device.crl.logging.CrlLogger.setLogging(enabled);

        //logging
        enabled =((handlers & 0x40) != 0);
        val = Boolean.toString(enabled).toLowerCase();
        this.properties.setProperty("application.handler.pgp.logging", val);
        net.rim.protocol.iplayer.connection.handler.device.pgp.logging.PgpLog.setLogging(enabled);
        
    }
}
