package net.rim.protocol.smp;

import java.util.Vector;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.server.core.protocol.smp.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.proxy.core.protocol.smpp.engine.SmppDispatcher;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.utility.logging.attribute.PaneLogAttribute;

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
        SmppSessionState.setProtocol(this);
    }  

    /**
    * @return Vector - returns list of upstream services.
    */
    @Override
    public Vector getUpstreamServices(){
        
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
    public Vector getDownstreamServices(){
        
        // create a vector containing the downstream services
        Vector downstreams = new Vector();
        
        // add DatagramStatus to vector
        downstreams.addElement("DatagramStatus");

        return downstreams;
    }

    /**
    * interface to initialize hook
    * @throws Throwable
    */
    @Override
    public void initialize() throws Throwable {}
    
    /**
    * interface to start2 hook
    * @throws Throwable
    */
    @Override
    public void start2() throws Throwable {}

    /**
    * Initializes the protocol, logs that it has started and starts the main thread.
    * @throws Throwable
    */
    @Override
    public void stop() throws Throwable{
        
        // This hook does the startup. Verbose is switched off first, then initProtocol runs, then
        // startup is logged. initProtocol must come before mainThread.start() because it creates
        // mainThread.
        SmppSessionState.setVerbose(false);
    
        // initialize protocol
        initProtocol();
        
        // log that we have STARTED the SMP Proxy
        logAttribute.setAttribute(LogKeys.layerKey, LogKeys.defaultValue);
        logAttribute.setAttribute(LogKeys.event,LogKeys.startedKey);
        // logAttribute is shared by every event, so it is reset after each log call to keep one
        // event's keys out of the next.
        ProxyLog.logAttribute(4, logAttribute); 
        logAttribute.reset();
       
        // call start on the mainThread
        mainThread.start();
    }
    
    /**
    * Logs that the protocol has stopped and interrupts its threads.
    * @throws Throwable
    */
    @Override
    public void destroy() throws Throwable {
        
        // Verbose is switched back on at shutdown, the reverse of stop().
        SmppSessionState.setVerbose(true);
                
        // log that we have STOPPED the SMP Proxy
        logAttribute.setAttribute(LogKeys.layerKey, LogKeys.defaultValue);
        logAttribute.setAttribute(LogKeys.event,LogKeys.stoppedKey);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
        
        // interrupt all threads in the threadGroup
        if (mainThread != null){
            ThreadGroupUtils.interruptAll(threadGroup);
        }
     }

    /**
    * called by stop to initialize the thread group and main thread
    * and place the properties in the session state
    * @throws Throwable
    */     
    public void initProtocol() throws Throwable {

        // logging interface
        LogKeys.defaultValue = this.getName().toString();
        // LogKeys.defaultValue is static and set just above. The log calls in stop and destroy
        // reuse it, so it must be set before any of them run.
        logAttribute.setAttribute(LogKeys.layerKey, LogKeys.defaultValue);
        logAttribute.setAttribute(LogKeys.event, LogKeys.initializationKey);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();

        // this will not enable logging if an exception is thrown.
        // otherwise, use the value in the configuration file.
        SmppSessionState.setProtocol(this);
        SmppSessionState.setProperties(this.getProperties());
        try {
            // Reads "<name>.logging", default "false". Only "true", in any case, enables logging,
            // and any other text gives false.
            SmppSessionState.setLogging((Boolean.valueOf(this.getProperties().getProperty(this.getName()+".logging","false")).booleanValue()));
        } catch (Throwable DontLog) {}

        // create the main thread group and thread
        threadGroup = new LoggingThreadGroup("SmpMainThreadGroup");
        // The dispatcher is created inside threadGroup so that interruptAll in destroy reaches it.
        // It is not started here; stop() starts it.
        mainThread = new SmppDispatcher(threadGroup,"protocolMainThread");
    }
    
}
