package net.rim.protocol.srph;

import java.util.Vector;

import java.io.IOException;

import net.rim.protocol.ProtocolLayer;
import net.rim.service.ServiceLevel;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.protocol.srph.thread.SRPHprotocolMainThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
* This class is the main protocol class for the entire Srph Proxy.  
*/  
public class SRPHprotocol extends ProtocolLayer {
    
    public ThreadGroup threadGroup;
    public Thread mainThread;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    
    public SRPHprotocol(){
        super();           
        // The shared data gets this instance at construction and again in initProtocol.
        SRPHprotocolSharedData.setProtocol(this);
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
        SRPHprotocolSharedData.setLayerStopping(false);
        try {
            initProtocol();
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
        logAttribute.appendPair(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_Started);
        SRPHLogger.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
        mainThread.start();
    }

    /**
     * Interrupts every thread of the protocol.
     */
    @Override
    public void stop() {
        SRPHprotocolSharedData.setLayerStopping(true);
        logAttribute.appendPair(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_Stopped);
        SRPHLogger.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
        ThreadGroupUtils.interruptAll(threadGroup);
     }

    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL5.getValue();
    }

    public void initProtocol() throws Throwable {

        // logging interface
        SRPHLogConstants.Layer = this.getServiceId().toString();
        logAttribute.appendPair(SRPHLogConstants.Attribute_EVENT, SRPHLogConstants.Value_Initialization);
        SRPHLogger.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();

        // this will not enable logging if an exception is thrown.
        // otherwise, use the value in the configuration file.
        SRPHprotocolSharedData.setProtocol(this);
        SRPHprotocolSharedData.setProperties(this.getProperties());
        try {
            // Only "true", in any case, turns logging on.
            SRPHprotocolSharedData.setLoggingOn((Boolean.valueOf(this.getProperties().getProperty(this.getServiceId()+".logging","false")).booleanValue()));
        } catch (Throwable DontLog) {}

        threadGroup = new LoggingThreadGroup("SRPHMainThreadGroup");
        // Created inside threadGroup so that interruptAll in stop reaches it; start starts it.
        mainThread = new SRPHprotocolMainThread(threadGroup,"SRPHprotocolMainThread");
    }
    
}
