/*
 * Listens on a "DatagramStatus" channel for delivery reports and clears each reported packet from
 * the shared queue registry. Each report is read as two objects, an Integer tag and then a Byte
 * status code. Codes 1 to 8 acknowledge the tag through QueueManager.onAck and, when logging is
 * on, log the code's name. Any other code, or a read or cast failure, only produces a log message,
 * and the loop goes on while YahooSharedData.isOnline() returns false.
 */
package net.rim.ippp.yahoo.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.gateway.core.services.yahoo.logging.LogAttributeKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.gateway.core.services.yahoo.queue.QueueManager;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.DataReader;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Thread that listens for incoming data gram statuses.
 */
public class DatagramStatusThread extends Thread {

    private ByteBuffer2 statusSource;
    /**
     * Indexed by code - 1, so code 1 gives "DELIVERED" and code 8 gives "FAILED". run only passes
     * codes 1 to 8, so the ninth entry is never read.
     */
    private String [] statusNames = {"DELIVERED", "REFUSED", "CANCELLED", 
                                     "EXPIRED", "ILLEGAL", "UNREGISTRED", 
                                     "UNUSED", "FAILED", "SUBMMITED"};
    private PaneLogAttribute log;    
    
    public DatagramStatusThread() {
        init();
    }

    /**
     * Constructor.
     * 
     * @param group - Thread group
     * @param name - Thread name
     */
    public DatagramStatusThread(ThreadGroup group, String name) {
        super(group, name);
        init();
    }
    
    /**
     * Both constructors call this, so the channel exists before run() asks it for a reader.
     */
    private void init() {      
        // Open datagram status source
        statusSource = YahooSharedData.getProtocol().openChannel("GME", "DatagramStatus");
        // Created here if logging is enabled, otherwise by logStatus on first use.
        if (YahooSharedData.isLoggingEnabled()) {
            log = new PaneLogAttribute();
        }
    }
    
    /**
     * code must be between 1 and statusNames.length, or the lookup throws. The single log
     * attribute is filled, written and reset on each call, so entries never carry over to the next
     * call.
     */
    private void logStatus(int tag, int code) {
        if (log == null) {
            log = new PaneLogAttribute();
        }
        log.add(LogAttributeKeys.eventKey, LogAttributeKeys.datagramStatusKey);
        log.add(LogAttributeKeys.tagKey, tag);
        log.add(LogAttributeKeys.statusKey, statusNames[code-1]);
        LogHelper.logAttribute(4, log);
        log.reset();
    }

    @Override
    public void run() {
        LogHelper.logTagged(4, getName(), LogAttributeKeys.threadStartedKey);
        
        DataReader dr = statusSource.reader();
        QueueManager registry = YahooSharedData.getRegistry();
        Object tag, code;
        tag = code = null;
        
        // Run till all service is at all_offline
        while(!YahooSharedData.isOnline()) {
            try {   
                // The tag comes first and the status second. If either object has another type,
                // the cast throws ClassCastException, and the generic catch logs both raw values.
                tag = dr.readObject();
                code = dr.readObject();
                int opCode = ((Integer) tag).intValue();
                byte status_code = ((Byte) code).byteValue();
                // Look for packet in registry and remove it
                switch(status_code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // Every code from 1 to 8 counts as an acknowledgement, so refused, expired
                        // or failed packets leave the registry just as delivered ones do.
                        registry.onAck(opCode);
                        if(YahooSharedData.isLoggingEnabled()) {
                            logStatus(opCode, status_code);
                        }
                        break;
                    default:
                        // For a status code of 12 and a tag of 42, the message is the decoded text
                        // followed by " 42 12".
                        StringBuffer msg = new StringBuffer();
                        msg.append(LogHelper.decodeText("INVALID_PACKET_STATUS"));
                        msg.append(' ');
                        msg.append(opCode);
                        msg.append(' ');
                        msg.append(status_code);
                        LogHelper.logMessage(msg.toString());
                        break;
                        
                }  
            } catch (InterruptedIOException err) {
                // Sets the interrupt flag again. The loop itself still ends only through
                // YahooSharedData.isOnline().
                interrupt();
            } catch (Throwable err) {
                // Logs the raw tag and status objects before the exception, so the report that
                // failed can be identified.
                StringBuffer b = new StringBuffer();
                b.append("Exception processing packet: ");
                b.append(tag);
                b.append(" status: ");
                b.append(code);
                LogHelper.logMessage(b.toString());
                LogHelper.logException(1, err);
            }
        }
        LogHelper.logTagged(4, getName(), LogAttributeKeys.threadStoppedKey);
    }
}
