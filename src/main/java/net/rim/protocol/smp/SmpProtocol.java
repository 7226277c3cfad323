package net.rim.protocol.smp;

import java.util.Vector;

import lombok.SneakyThrows;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.thread.SmpMainThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.service.ServiceLevel;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
* This class is the main protocol class for the entire SMP Proxy.  
*/  
public class SmpProtocol extends ProxyService {
    
    public ThreadGroup threadGroup;
    public Thread mainThread;
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    
    /**
     * The protocol is registered with the session state here and again in initProtocol.
     */
    public SmpProtocol(){
        super();    
        // intialize the session state
        SmpSharedData.setProtocol(this);
    }  

    /**
    * @return Vector - returns list of upstream services.
    */
    @Override
    public Vector getInputNames(){
        
        // create a vector containing the upstream services
        Vector upstreams = new Vector();
        
        // add DatagramStatus to vector
        upstreams.addElement("DatagramStatus");

        return upstreams;
    }

    /**
    * @return Vector - returns list of downstream services.
    */
    @Override
    public Vector getOutputNames(){
        
        // create a vector containing the downstream services
        Vector downstreams = new Vector();
        
        // add DatagramStatus to vector
        downstreams.addElement("DatagramStatus");

        return downstreams;
    }

    /**
    * interface to pause hook
    */
    @Override
    public void pause() {}
    
    /**
    * interface to resume hook
    */
    @Override
    public void resume() {}

    /**
    * Initializes the protocol, logs that it has started and starts the main thread.
    * @throws Throwable
    */
    @Override
    @SneakyThrows
    public void start() {
        
        // The stopping flag is cleared first, then initProtocol runs, then startup is logged.
        // initProtocol must come before mainThread.start() because it creates mainThread.
        SmpSharedData.setLayerStopping(false);
    
        // initialize protocol
        initProtocol();
        
        // log that we have STARTED the SMP Proxy
        logAttribute.append(SmpLogConstants.Attribute_LAYER, SmpLogConstants.Layer);
        logAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Started);
        // logAttribute is shared by every event, so it is reset after each log call to keep one
        // event's keys out of the next.
        SmpLogger.log(LogService.LEVEL_DEBUG, logAttribute); 
        logAttribute.reset();
       
        // call start on the mainThread
        mainThread.start();
    }
    
    /**
    * Logs that the protocol has stopped and interrupts its threads.
    * @throws Throwable
    */
    @Override
    public void stop() {
        
        // The stopping flag is set at shutdown, the reverse of start().
        SmpSharedData.setLayerStopping(true);
                
        // log that we have STOPPED the SMP Proxy
        logAttribute.append(SmpLogConstants.Attribute_LAYER, SmpLogConstants.Layer);
        logAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Stopped);
        SmpLogger.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
        
        // interrupt all threads in the threadGroup
        if (mainThread != null){
            ThreadGroupUtils.interruptAll(threadGroup);
        }
     }

    /**
    * called by start to initialize the thread group and main thread
    * and place the properties in the session state
    * @throws Throwable
    */     
    public void initProtocol() throws Throwable {

        // logging interface
        SmpLogConstants.Layer = this.getServiceId().toString();
        // SmpLogConstants.Layer is static and set just above. The log calls in start and stop
        // reuse it, so it must be set before any of them run.
        logAttribute.append(SmpLogConstants.Attribute_LAYER, SmpLogConstants.Layer);
        logAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Initialization);
        SmpLogger.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();

        // this will not enable logging if an exception is thrown.
        // otherwise, use the value in the configuration file.
        SmpSharedData.setProtocol(this);
        SmpSharedData.setProperties(this.getProperties());
        try {
            // Reads "<name>.logging", default "false". Only "true", in any case, enables logging,
            // and any other text gives false.
            SmpSharedData.setLoggingOn((Boolean.valueOf(this.getProperties().getProperty(this.getServiceId()+".logging","false")).booleanValue()));
        } catch (Throwable DontLog) {}

        // create the main thread group and thread
        threadGroup = new LoggingThreadGroup("SmpMainThreadGroup");
        // The main thread is created inside threadGroup so that interruptAll in stop reaches it.
        // It is not started here; start() starts it.
        mainThread = new SmpMainThread(threadGroup,"protocolMainThread");
    }

    @Override
    public int getPriority() {
        return ServiceLevel.LEVEL5.getValue();
    }
    
}
