package net.rim.protocol.srph;

import java.util.Vector;

import java.io.IOException;

import net.rim.protocol.ProtocolLayer;
import net.rim.service.ServiceLevel;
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
public class SRPHprotocol extends ProtocolLayer {
    
    public ThreadGroup threadGroup;
    public Thread mainThread;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    
    public SRPHprotocol(){
        super();           
        // The registry gets this instance at construction and again in initProtocol.
        ConnectionRegistry.setProtocol(this);
    }  

    @Override
    public Vector getInputNames(){
        return null;
    }

    @Override
    public Vector getOutputNames(){
        return null;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    /**
     * Builds the protocol thread and starts it.
     */
    @Override
    public void start() throws IOException {
        ConnectionRegistry.setStopping(false);
        try {
            initProtocol();
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
        logAttribute.appendPair(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.appendPair(LogTags.eventKey,LogTags.startedKey);
        LogHelper.logAttribute(4, logAttribute); 
        logAttribute.reset();
        mainThread.start();
    }

    /**
     * Interrupts every thread of the protocol.
     */
    @Override
    public void stop() {
        ConnectionRegistry.setStopping(true);
        logAttribute.appendPair(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.appendPair(LogTags.eventKey,LogTags.stoppedKey);
        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();
        ThreadGroupUtils.interruptAll(threadGroup);
     }

    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL5.getValue();
    }

    public void initProtocol() throws Throwable {

        // logging interface
        LogTags.defaultTag = this.getServiceId().toString();
        logAttribute.appendPair(LogTags.layerKey, LogTags.defaultTag);
        logAttribute.appendPair(LogTags.eventKey, LogTags.initializationKey);
        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();

        // this will not enable logging if an exception is thrown.
        // otherwise, use the value in the configuration file.
        ConnectionRegistry.setProtocol(this);
        ConnectionRegistry.setConfig(this.getProperties());
        try {
            // Only "true", in any case, turns logging on.
            ConnectionRegistry.setLogging((Boolean.valueOf(this.getProperties().getProperty(this.getServiceId()+".logging","false")).booleanValue()));
        } catch (Throwable DontLog) {}

        threadGroup = new LoggingThreadGroup("SRPHMainThreadGroup");
        // Created inside threadGroup so that interruptAll in stop reaches it; start starts it.
        mainThread = new SrphServerThread(threadGroup,"SRPHprotocolMainThread");
    }
    
}
