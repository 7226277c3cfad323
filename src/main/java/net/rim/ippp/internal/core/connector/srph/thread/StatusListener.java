/*
 * Thread that reads pairs of transaction id (Integer) and status (Byte) from the protocol's GME
 * DatagramStatus buffer. It passes statuses 1 through 8 to the shared FlowControl acknowledge
 * method and logs other codes as invalid. SrphState's protocol must be set before construction,
 * because init reads it. The status handler must be set before run starts.
 */
package net.rim.ippp.internal.core.connector.srph.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.internal.core.connector.srph.SrphState;
import net.rim.ippp.flowcontrol.FlowControl;
import net.rim.ippp.internal.core.connector.srph.util.LogConstants;
import net.rim.ippp.internal.core.connector.srph.util.Trace;
import net.rim.ippp.translation.ByteBuffer2;
import net.rim.ippp.translation.DataReader;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class StatusListener extends Thread {
  
  private ByteBuffer2 statusSource;  // Used to read status packets
  /**
   * Indexed by status minus one, so status 1 is DELIVERED and 8 is FAILED; the ninth entry is not
   * reached by the accepted codes 1 through 8.
   */
  private String[] statusNames = 
  {
     "DELIVERED", 
     "REFUSED",
     "CANCELLED", 
     "EXPIRED",
     "ILLEGAL",
     "UNREGISTRED",
     "UNUSED", 
     "FAILED", 
     "SUBMMITED"
  };
  private PaneLogAttribute logAttribute;

  public StatusListener() {
    super();
    init();
  }

  public StatusListener(ThreadGroup group, String name) {
    super(group, name);
    init();
  }

  private void init() {
    statusSource = 
      SrphState.getProtocol().getBuffer("GME", "DatagramStatus");
    // The log attribute exists only if logging was on when init ran, and logStatus relies on it.
    if (SrphState.isLogging())
    	logAttribute = new PaneLogAttribute();	
  }


  private void logStatus(int trid, int status){
  	logAttribute.add(LogConstants.ENTRY_TYPE, LogConstants.STATUS_ENTRY);
  	logAttribute.add(LogConstants.STATUS_CODE, trid);
  	// Example: status 3 looks up statusNames[2], CANCELLED.
  	logAttribute.add(LogConstants.STATUS_NAME, statusNames[status - 1]);
  	
  	Trace.log(4, logAttribute);
  	logAttribute.reset();
  }
  
  @Override
  public void run() {
    byte status; // Status code of the received packet
    int trid;   // Transaction id of the received packet
    
    Trace.log(4, getName(), LogConstants.THREAD_STARTED);
    DataReader reader = statusSource.getReader();
    
    FlowControl statusHandler = SrphState.getStatusHandler();
    
    Object rawStatus = null;
    Object rawTrid = null;
    
    while (!SrphState.isShutdown()) {
      try {
        // The buffer yields the transaction id first and the status second; values in any other
        // order make the casts below throw, which the general catch logs.
        rawTrid = reader.next();
        rawStatus = reader.next();
        trid = ((Integer)rawTrid).intValue();    
        status = ((Byte)rawStatus).byteValue();  
        // Only codes 1 through 8 are acknowledged; any other code is traced and the transaction is
        // left unacknowledged.
        switch (status) {
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        	case 5:
        	case 6:
        	case 7:
        	case 8:
        		
            statusHandler.acknowledge(trid, status);
            // For debugging purpouses
            if (SrphState.isLogging())
            	logStatus(trid, status);
            
            break;
            
          // These codes should never appear.
          default:
            Trace.log(Trace.lookup("INVALID_PACKET_STATUS") 
                                         + " " + trid + " " + status);
        }
      } catch (InterruptedIOException ignored) {
      	  // Restores the interrupt flag; the loop still continues until the shutdown flag is set.
      	  interrupt();
      } catch (Throwable t) {
          // Log a non-fatal error, but do not terminate the thread.
          Trace.log("Exception processing packet: " + rawTrid 
                      + " status: " + rawStatus);
          Trace.log(1, t);
      }
    }
    Trace.log(4, getName(), LogConstants.THREAD_STOPPED);
  }
 }
