package net.rim.protocol.srph;

import java.util.Vector;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.ippp.core.base.services.srph.threads.SrphServerThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
* This class is the main protocol class for the entire Srph Proxy.  
*/  
public class SRPHprotocol extends ProxyService {
    
    public ThreadGroup threadGroup;
    public Thread mainThread;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    
    public SRPHprotocol(){
        super();           
        // The registry gets this instance at construction and again in initProtocol.
        ConnectionRegistry.setProtocol(this);
    }  

    @Override
    public Vector getUpstreamServices(){
        // No services are declared; null is returned rather than an empty Vector.
        return null;
    }

    @Override
    public Vector getDownstreamServices(){
        return null;
    }

    @Override
    public void initialize() throws Throwable {}
    @Override
    public void start2() throws Throwable {}

    @Override
    public void stop() throws Throwable{
        // This hook does the startup. Logging is switched off, initProtocol runs, and startup is
        // logged. initProtocol must come first because it creates mainThread.
        ConnectionRegistry.setLogging(false);
        initProtocol();

        logAttribute.setAttribute(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.setAttribute(LogTags.eventKey,LogTags.startedKey);
        LogHelper.logAttribute(4, logAttribute); 
        logAttribute.reset();

        mainThread.start();
    }

    @Override
    public void destroy() throws Throwable {
        // Logging is switched back on at shutdown, the reverse of stop().
        ConnectionRegistry.setLogging(true);
                
        // log that we have STOPPED the Srph Proxy
        logAttribute.setAttribute(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.setAttribute(LogTags.eventKey,LogTags.stoppedKey);
        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();
        
        // interrupt all threads in the threadGroup
        ThreadGroupUtils.interruptAll(threadGroup);
     }

    public void initProtocol() throws Throwable {

        // logging interface
        LogTags.defaultTag = this.getName().toString();
        logAttribute.setAttribute(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.setAttribute(LogTags.eventKey, LogTags.initializationKey);
        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();

        // this will not enable logging if an exception is thrown.
        // otherwise, use the value in the configuration file.
        ConnectionRegistry.setProtocol(this);
        ConnectionRegistry.setConfig(this.getProperties());
        try {
            // The value of "<name>.logging" is passed to setStopping. Only "true", in any case,
            // gives true.
            ConnectionRegistry.setStopping((Boolean.valueOf(this.getProperties().getProperty(this.getName()+".logging","false")).booleanValue()));
        } catch (Throwable DontLog) {}

        threadGroup = new LoggingThreadGroup("SRPHMainThreadGroup");
        // Created inside threadGroup so that interruptAll in destroy reaches it. It is started in
        // stop().
        mainThread = new SrphServerThread(threadGroup,"SRPHprotocolMainThread");
    }
    
}
