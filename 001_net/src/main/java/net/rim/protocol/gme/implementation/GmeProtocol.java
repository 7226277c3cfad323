/*
 * Runs the GME protocol as a layer. initialize reads identity and tuning settings and builds one
 * message handler. Around it, it wires a message tracker, a sender over streams for the higher
 * layers, a receiver over streams for the lower layers, and two routers. The thread group goes to
 * the handler, tracker, sender and receiver, and stopLayer interrupts every thread in it;
 * suspendLayer and resumeLayer only log. startLayer rebuilds everything through initialize on each
 * call. It starts the sender and receiver sets only if initialization succeeded, which a non-null
 * sender signals.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.platform.core.layer.BaseLayer;
import net.rim.ippp.messaging.transport.GmeMessageHandler;
import net.rim.ippp.messaging.transport.HigherLayerThreadSet;
import net.rim.ippp.messaging.transport.NotificationRouter;
import net.rim.ippp.messaging.transport.PacketRouter;
import net.rim.ippp.messaging.transport.ThreadSetManager;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.server.messaging.gme.protocol.transport.tracking.MessageTracker;
import net.rim.ippp.platform.core.layer.messaging.transport.logging.GmeConstants;
import net.rim.ippp.platform.core.layer.messaging.transport.logging.GmeLogger;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.ippp.threading.ThreadUtils;
import net.rim.ippp.translation.ByteStream;

/**
 * Implementation of the gme protocol.
 */
public class GmeProtocol extends BaseLayer implements MessageConstants
{
    public int status = 1;

    /**
     * uid is empty in BES mode and otherwise holds the GME.UID bytes. guid is null when no usable
     * GUID is configured, and then the UID-only handler constructor is chosen.
     */
    public byte[] uid;
    public byte[] guid;

    public boolean initialized = false;

    public ThreadSetManager receiver;

	public PacketRouter handler;

	public GmeMessageHandler connection;

	public HigherLayerThreadSet sender;

    public NotificationRouter dispatcher;

	public ThreadGroup threadGroup;

    /**
     * Returns the event types required by this layer: DatagramStatus.
     */
    @Override
    public Vector getLowerEventTypes()
    {
        // A new Vector is built on each call, so a caller may change the result without affecting
        // this layer.
        final Vector _v = new Vector();
        _v.addElement("DatagramStatus");
        return _v;
    }

    /**
     * Returns the event types required by this layer: DatagramStatus.
     */
    @Override
    public Vector getHigherEventTypes()
    {
        final Vector _v = new Vector();
        _v.addElement("DatagramStatus");
        return _v;
    }

    /**
     * Initialization of GME.
     * <p>
     * 
     * 
     * @exception Throwable
     */
    public void initialize() throws Throwable
    {
        // A fresh group is made on every initialize, so a restart does not reuse the group that
        // stopLayer interrupted.
        threadGroup = new LoggingThreadGroup("GME thread Group");

        final String mdsMode = System.getProperty("MDSMode");
        
        // uid is set outside the try below. If MDSMode is not "BES" and GME.UID is missing,
        // getProperty returns null, and the NullPointerException escapes both initialize and
        // startLayer. getBytes uses the platform default charset.
        if (mdsMode != null && mdsMode.equals("BES")) 
            uid = new byte[0];       
        else        
            uid = getProperties().getProperty("GME.UID").getBytes();        
        
        final String strGuid = getProperties().getProperty("GME.GUID");    

        //no GUID: register with the UID only
        //a GUID containing '.' is ignored
        if (strGuid != null && strGuid.length() > 0 && strGuid.indexOf('.') == -1)        
            guid = strGuid.getBytes();        
        else        
            guid = null;        

        //Provide the UID and the layer name to the Logger
        GmeConstants.uid = new String(uid);
        // Both values go into static fields of GmeConstants that every GmeLogger call shares. new
        // String(uid) decodes with the default charset, so an empty uid becomes an empty string.
        GmeConstants.layerName = getLayerName();
        try
        {
            GmeMessageHandler.setEncryptionEnabled(
                    Boolean.valueOf(getProperties().getProperty(getLayerName() + ".logging", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }
        try
        {
            // Boolean.valueOf gives true only for "true" in any case, so the default, a missing
            // key or any other text turns load testing off. An exception leaves the current
            // setting alone.
            GmeMessageHandler.setLoadTestEnabled(
                    Boolean.valueOf(getProperties().getProperty(getLayerName() + ".loadtest", "false")).booleanValue());
        }
        catch (Throwable t)
        {
        }
        try
        {
			//create messageHandler
			GmeMessageHandler messageHandler = null;
			if(guid!=null)
			{
				messageHandler = new GmeMessageHandler(threadGroup,uid,guid,this.getProperties());
			}
			else
			{
				messageHandler = new GmeMessageHandler(threadGroup,uid,this.getProperties());
			}
			// These settings come from the application-wide properties, not this layer's. A
			// non-numeric value makes parseInt throw, and the catch below turns that into a layer
			// that never starts.
			Properties properties = IPProxyServiceApplication.getSgc().getProperties();
			int timeoutForHandledMessage = Integer.parseInt(properties.getProperty("GME.TIMEOUTFORHANDLEDMESSAGE","1800"));
			int delayBetweenChecksForTimeout = Integer.parseInt(properties.getProperty("GME.DELAYBETWEENCHECKSFORTIMEOUT","1000"));
			//create messageTracker
			MessageTracker messageTracker = new MessageTracker(threadGroup,messageHandler,
				timeoutForHandledMessage, delayBetweenChecksForTimeout);

            // Higher-layer streams are keyed by event type. The same map goes to both sender and
            // dispatcher, so they share the same ByteStream instances.
            Hashtable eventTypes = new Hashtable();
            for (Enumeration e = getHigherLayers().keys(); e.hasMoreElements();)
            {
                final String eventType = (String)e.nextElement();
                ByteStream byteStream = new ByteStream(this, eventType);
                eventTypes.put(eventType, byteStream);
            }
			//construct the sender for the higher layer streams
			sender=new HigherLayerThreadSet(threadGroup,messageHandler,eventTypes);

            // In the same way, the lower-layer map is shared by receiver and handler.
            Hashtable lowerEventTypes = new Hashtable();
            for (Enumeration e = getLowerLayers().keys(); e.hasMoreElements();)
            {
                final String eventType = (String)e.nextElement();
                ByteStream lowerStream = new ByteStream(this, eventType);
                lowerEventTypes.put(eventType, lowerStream);
            }
			//construct the receiver for the lower layer streams
			receiver= new ThreadSetManager(threadGroup,messageHandler,lowerEventTypes);


			handler=new PacketRouter(lowerEventTypes);

			dispatcher=new NotificationRouter(eventTypes,getProperties());

			//initialize GmeMessageHandler
			messageHandler.init(dispatcher,handler,messageTracker);
            // init runs only after the tracker, routers and thread sets exist. INITIALIZED is
            // logged only if every step above succeeded.
            GmeLogger.log(GmeConstants.STATUS, GmeConstants.INITIALIZED);

        }
        catch(Throwable t)
		{
            // Failures are logged and swallowed. sender is cleared so that startLayer starts
            // nothing.
            GmeLogger.logError("GmeProtocol","initialize" ,t);
            sender = null;
			
		}
    }

    @Override
    public void suspendLayer() throws Throwable
    {
        // Only logs; no thread is paused here, unlike the interrupt in stopLayer.
        GmeLogger.log(GmeConstants.STATUS, GmeConstants.SUSPENDED);
    }

    @Override
    public void resumeLayer() throws Throwable
    {
        GmeLogger.log(GmeConstants.STATUS, GmeConstants.RESUMED);
    }
    /**
     * Method called to start the current layer.
     */
    @Override
    public void startLayer() throws Throwable
    {
        running = false;
        // initialize builds new objects on every start. If it failed, sender is null, so nothing
        // starts and STARTED is not logged.
        initialize();
        if (sender == null)
            return;
        // START ALL THREADS TO HANDLE STREAMS.
        sender.startAll();
        // The sender set starts before the receiver set.
        receiver.startAll();

        GmeLogger.log(GmeConstants.STATUS, GmeConstants.STARTED);
    }

    public static boolean isRunning()
    {
        return running;
    }


    /**
     * Method called to stop the current layer.
     */
    @Override
    public void stopLayer() throws Throwable
    {
        running = true;
        // Interrupts every thread in the group from the latest initialize. A thread that ignores
        // interruption keeps running.
        ThreadUtils.interruptAll(threadGroup);
        
        GmeLogger.log(GmeConstants.STATUS, GmeConstants.STOPPED);
    }

    private static boolean running = false;
}
