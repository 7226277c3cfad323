/*
 * Delivers packets and notifications from GME to higher-layer services. For each service key, the
 * constructor copies two streams from its ServicePipes: the filter output stream for packets, and
 * the piped output stream of the "DatagramStatus" virtual pipe for notifications. Both send
 * methods look up the destination by name and fall back to the "SRPH" entry when it is absent.
 * They skip the write if neither is found. Errors are logged, not thrown.
 */
package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class OutputToHigherLayers implements GmeConstants {
    /**
     * Packet streams here and notification streams in the next table share the same service keys.
     */
    protected Hashtable _tableOfStreams=new Hashtable();
    protected Hashtable _hashtableOfVirtualStreams = new Hashtable();
    // holds the mapping of returned results to human readable output
    protected Properties _properties;

    public OutputToHigherLayers(Hashtable tableOfStreams, Properties properties) {
        _properties = properties;
        Enumeration keys = tableOfStreams.keys();

        while ( keys.hasMoreElements() ) {
            Object o = keys.nextElement();
            ServicePipes servicePipes = (ServicePipes) tableOfStreams.get(o);

            ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream = servicePipes.getServiceToServiceFilterOutputStream();
            _tableOfStreams.put(o, serviceToServiceFilterOutputStream);
            _hashtableOfVirtualStreams.put(o,(servicePipes.getVirtualPipeEnd("DatagramStatus")).getServiceToServicePipedOutputStream());
        }
    }

    /**
     * Pass a notification up to higher layers to notify them
     * of somethign that has happened.
     * @param notification the notification id to pass up
     * @param destination the higher layer to pass it too
     * @param transactionId the transaction ID of the message
     */
    public synchronized void sendNotification(byte notification, byte[] destination, int transactionId)
    {
        try {
            // The destination bytes are decoded with the platform default charset to form the
            // lookup key.
            String destinationString = new String(destination);
            ServiceToServicePipedOutputStream serviceToServicePipedOutputStream = (ServiceToServicePipedOutputStream) 
            	this._hashtableOfVirtualStreams.get(destinationString);

            if ( serviceToServicePipedOutputStream == null) {
            	serviceToServicePipedOutputStream = (ServiceToServicePipedOutputStream) 
            		this._hashtableOfVirtualStreams.get("SRPH");
            }
            if ( serviceToServicePipedOutputStream != null ) {
            	// The reader gets two objects per notification, the transaction ID and then the
            	// code; the method is synchronized so concurrent callers cannot interleave these
            	// pairs.
            	serviceToServicePipedOutputStream.writeObject(new Integer(transactionId));
            	serviceToServicePipedOutputStream.writeObject(new Byte(notification));
            }
            
            // The log name comes from "GME.NOTIFICATION." plus the signed decimal byte, so code 3
            // looks up "GME.NOTIFICATION.3"; without that property the raw code is logged, even
            // when no stream was found.
            Object obj = _properties.getProperty("GME.NOTIFICATION." + notification);
            if ( obj  != null )
            	ServiceLog.logNotification((String) obj, transactionId, destination);
            else
            	ServiceLog.logNotification(notification, transactionId, destination);
        } catch (Throwable e) {
            ServiceLog.logThrowable("OutputToHigherLayers", "sendNotification", e);
        }
    }

    /**
     * Pass a packet up to a higher layer
     * @param dest the higher layer the packet is to pass to
     */
    public void sendPacket(String dest, GmeHigherLayerPacket GmeHigherLayerPacket)
    {
        try {
        	ServiceToServiceFilterOutputStream serviceToServiceFilterOutputStream =
                (ServiceToServiceFilterOutputStream) _tableOfStreams.get(dest);

            if (serviceToServiceFilterOutputStream == null) {
                serviceToServiceFilterOutputStream = (ServiceToServiceFilterOutputStream) _tableOfStreams.get("SRPH");
            }

            if ( serviceToServiceFilterOutputStream != null ) {
                serviceToServiceFilterOutputStream.writePacket(GmeHigherLayerPacket);
            }

        } catch (Throwable e) {
            ServiceLog.logThrowable("OutputToHigherLayers", "sendPacket", e);
        }
        
        // This is logged after the try, so each packet is recorded as sent up even if no stream
        // matched or the write failed.
        ServiceLog.logPacketSentUp(GmeHigherLayerPacket.get_source(), GmeHigherLayerPacket.get_destination(), GmeHigherLayerPacket.get_guid(), 
        		GmeHigherLayerPacket.get_transactionIdentifier(), GmeHigherLayerPacket.get_contentIdentifier(), GmeHigherLayerPacket.is_confirm(), GmeHigherLayerPacket.get_data().length);
    }
}
