/*
 * Routes GME messages between higher-layer services, a message tracker and the lower transport.
 * sendMessage encodes data messages, registers them with the tracker, and stamps transaction ID,
 * version, source and GUID. It then either sends each message down at once or puts it in
 * DevicesQueues, which a thread started by the constructor drains one message per pass.
 * Notifications from below update the tracker or go up to the layer the tracker names, and each
 * one is acked in the queues. initialize must run before any traffic, since the output objects
 * stay null until then.
 */
package net.rim.protocol.gme.implementation;

import java.util.Properties;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.CEFactory;
import net.rim.protocol.gme.implementation.messagetracking.MessageTracker;
import net.rim.protocol.gme.implementation.messagetracking.MessageTrackerActions;
import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.protocol.gme.implementation.parsing.GmeDataMessage;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.utility.StampGenerator;

/** All the actions resulting from a received message */
public class MessageActions implements ActionInterface, MessageTrackerActions, GmeConstants, Runnable {
    protected OutputToLowerLayers _outputToLowerLayers;
    protected OutputToHigherLayers _outputToHigherLayers;
    /**
     * Notification codes read from the properties; incoming notification bytes are compared with
     * them, and the codes are cast to byte when sent up.
     */
    protected int _delivered;
    protected int _deliveredAndHandled;
    protected int _deliveredNotHandled;
    protected int _handled;
    protected MessageTracker _messageTracker;
    /**
     * Identifier stamped as the message source; when it is non-empty, a message's own lower layer
     * ID takes precedence in sendMessage.
     */
    protected byte[] _source;
    protected byte[] _sourceGUID;
    protected Properties _properties;
    /**
     * Holds flow-controlled messages until the run thread sends them, and is acked by transaction
     * ID in newNotification; its monitor also guards the run loop's wait and remove.
     */
    private DevicesQueues _devicesQueues;

    protected static boolean loggingOn;
    protected static boolean loadTestingOn;
    private static int loadTestCounterHandler;

    public MessageActions(ThreadGroup tg, byte[] source, byte[] sourceGUID, Properties properties) {
        this(tg, source, properties);
        _sourceGUID = sourceGUID;
    }

    public MessageActions(ThreadGroup tg, byte[] source, Properties properties) {
        _source= source;
        _properties = properties;

        // Each key must be present and numeric, otherwise Integer.parseInt throws
        // NumberFormatException and construction fails before the sender thread starts.
        _delivered=Integer.parseInt(properties.getProperty("GME.DELIVERED"));
        _handled=Integer.parseInt(properties.getProperty("GME.HANDLED"));
        _deliveredAndHandled=Integer.parseInt(properties.getProperty("GME.DELIVEREDANDHANDLED"));
        _deliveredNotHandled=Integer.parseInt(properties.getProperty("GME.DELIVEREDNOTHANDLED"));

        _devicesQueues = new DevicesQueues(tg);

        // The sender thread starts here, so run is already waiting on the queues before initialize
        // supplies the outputs.
        Thread t = new Thread(tg, this,"GME::SendToClientThread");
        t.start();
    }

    public void initialize(OutputToHigherLayers outputToHigherLayers, OutputToLowerLayers outputToLowerLayers,
        MessageTracker messageTracker) {
        _outputToHigherLayers=outputToHigherLayers;
        _outputToLowerLayers=outputToLowerLayers;
        _messageTracker=messageTracker;
    }

    public static boolean isLoggingOn() {
        return loggingOn;
    }

    /**
     * Tracker callback: sends the configured delivered code up to the layer named by from, encoded
     * with the platform charset; failures are logged and not thrown back to the tracker.
     */
    public void messageDelivered(int transID, String from) {
        try {
            _outputToHigherLayers.sendNotification((byte) _delivered, from.getBytes(), transID);
        } catch (Throwable t) {
            ServiceLog.logThrowable("MessageActions", "messageDelivered", t);
        }
    }

    public void messageDeliveredAndHandled(int transID, String from) {
        try {
            _outputToHigherLayers.sendNotification((byte) _deliveredAndHandled, from.getBytes(), transID);
        } catch (Throwable t) {
            ServiceLog.logThrowable("MessageActions", "messageDeliveredAndHandled", t);
        }
    }

    public void messageDeliveredNotHandled(int transID, String from) {
        try {
            _outputToHigherLayers.sendNotification((byte) _deliveredNotHandled, from.getBytes(), transID);
        } catch (Throwable t) {
            ServiceLog.logThrowable("MessageActions", "messageDeliveredNotHandled", t);
        }
    }

    /**
     * @see net.rim.protocol.gme.implementation.parsing.ActionInterface#newNotification
     */
    public void newNotification(byte notification, int transID) {
        // Delivered and handled codes only update the tracker; any other code goes to the higher
        // layer that the tracker maps the transaction to.
        if (notification == _delivered) {
            _messageTracker.delivery(transID);
        } else if (notification == _handled) {
            _messageTracker.handled(transID);
        } else {
            // The tracker's layer name picks the higher-layer destination; a name of "GME" is not
            // forwarded up.
            String destinationType=_messageTracker.matchTransactionIdentifierToLayerIdentifier(transID);
            byte[] destination= destinationType.getBytes();

            // It can also be a ETP ack message.
            if (destination != null && !destinationType.equals("GME")) {
                try {
                    _outputToHigherLayers.sendNotification(notification, destination, transID);
                } catch (Throwable t) {
                    ServiceLog.logThrowable("MessageActions", "passNotificationUp", t);
                }
            }
        }

        // Every notification, whatever its code, is passed to the queues' ack with its transaction
        // ID.
        _devicesQueues.ack(transID);
    }

    /**
     * @see net.rim.protocol.gme.implementation.parsing.ActionInterface#passDataDown
     */
    public void passDataDown(GmeMessage GmeMessage) {
        try {
        	// The counter is bumped before the send, so a failed send is still counted; any
        	// exception from the lower layer is logged here and not rethrown.
        	if ( loadTestingOn )
        		LoadTestResults.inc( loadTestCounterHandler );
        	
            _outputToLowerLayers.sendPacket(GmeMessage);
        } catch (Throwable e) {
            ServiceLog.logThrowable("MessageActions", "passDataDown", e);
        }
    }

    /**
     * Pass a HigherLayerPacket up
     * @param source the higher level server identifier to pass the packet to
     * @param GmeHigherLayerPacket the packet to pass up
     */
    public void passDataUp(byte[] source, GmeHigherLayerPacket GmeHigherLayerPacket) {
        // The source bytes become the higher layer's key through the platform default charset;
        // OutputToHigherLayers falls back to "SRPH" when the key is unknown.
        String layerId = new String(source);
        _outputToHigherLayers.sendPacket(layerId, GmeHigherLayerPacket);
    }

    public void sendMessage(GmeMessage GmeMessage) {
        // Encode the data before sending it to the layer below
        if (GmeMessage instanceof GmeDataMessage) {
            GmeDataMessage GmeDataMessage = (GmeDataMessage) GmeMessage;
            String destination = new String(GmeMessage.get_destination());
            destination = destination.toLowerCase();
            // The encoder is chosen by the lowercased destination, but encode receives the
            // original destination bytes; the encoded bytes replace the message data before
            // tracking.
            byte[] encodedData = CEFactory.getCE(destination).encode(GmeMessage.get_destination(), GmeDataMessage.get_data());
            GmeDataMessage.set_data(encodedData);

            // A zero transaction ID is replaced first, so the tracker registers the ID that is sent.
            if (GmeMessage.get_transactionIdentifier() == 0) {
                GmeMessage.set_transactionIdentifier(StampGenerator.getStamp());
            }
            _messageTracker.newMessage(GmeMessage.get_transactionIdentifier(), new String(GmeMessage.get_contentIdentifier()), GmeMessage.is_confirm());
        }

        // Non-data messages get their stamp here; data messages were stamped above, before the
        // tracker saw the ID.
        if (GmeMessage.get_transactionIdentifier() == 0) {
            GmeMessage.set_transactionIdentifier(StampGenerator.getStamp());
        }

        GmeMessage.set_actionInterface(this);
        GmeMessage.set_versionNumber(32);

        // With a non-empty configured source, a message that carries a lower layer ID reports that
        // ID instead; with an empty source, the empty array is used.
        if (_source.length > 0 && GmeMessage.getLowerLayerId() != null) {
        	GmeMessage.set_source(GmeMessage.getLowerLayerId().getBytes());
        } else {
        	GmeMessage.set_source(_source);
        }

        if (_sourceGUID != null) {
        	GmeMessage.set_guid(_sourceGUID);
        }

        // Flow-controlled messages wait in the queue for the run thread; the rest are sent on the
        // caller's thread.
        if (GmeMessage.get_useGMEFlowControl()) {
            _devicesQueues.putInQueue(GmeMessage);
        } else {
            passDataDown(GmeMessage);
        }
    }

    /**
     * @see java.lang.Runnable#run
     */
    public void run() {
        while (GmeProtocol.isStopped() == false) {
            GmeMessage msg = null;

            try {
                synchronized (_devicesQueues) {
                    // Waits at most 5 seconds, so the stop flag is rechecked at least that often
                    // even without a wake-up; at most one message is removed per pass.
                    _devicesQueues.wait(5000);

                    if (_devicesQueues.size() > 0) {
                        msg = _devicesQueues.remove();
                    }
                }

                if (msg != null) {
                    // The send happens outside the synchronized block, so the queue monitor is not
                    // held during lower-layer output.
                    passDataDown(msg);
                }
            } catch (InterruptedException e) {
            } catch (Throwable t) {
                // Any other failure ends the loop and with it the sender thread, while an
                // interrupt is ignored and the loop goes on.
                ServiceLog.logThrowable("MessageActions", "run", t);
                break;
            }
        }
    }

    /**
     * Set the load testing option, it will increase counter for Messages sent from GME
     * @param loadTestOn If true, loast testing will be on
     */
    public static void setLoadTestingOn(boolean loadTestOn) {
    	loadTestingOn = loadTestOn;
    }
    
    /**
     * Tell the message action if logging is on or not
     */
    public static void setLoggingOn(boolean loggingisOn) {
        loggingOn = loggingisOn;
    }
    
    static {
    	loggingOn = false;
    	loadTestingOn = false;
    	// Runs once at class load, so every instance shares one "GME" counter handle; both flags
    	// start off.
    	loadTestCounterHandler = LoadTestResults.register( "GME" );
    }
}
