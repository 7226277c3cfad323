/*
 * Starts and stops an SMPP listener from the SMSC simulator library, handing incoming PDUs to
 * processors from SmpPDUProcessorFactory.
 */
package net.rim.protocol.im.connection.handler.server.smpp;

import org.smpp.smscsim.SMSCListener;
import org.smpp.smscsim.SMSCListenerImpl;

import java.io.IOException;

import net.rim.protocol.im.connection.handler.server.ServerConnectionHandler;
import net.rim.protocol.smp.SmpPDUProcessorFactory;

/**
 * This class maintains upper level SMPP connection with SMSCsim.
 * 
 */
public class Handler extends ServerConnectionHandler {
    
    private SMSCListener smppListener;
    
    @Override
    public void start() throws IOException {    
                
        // Port comes from SMP.listen.port, default 2775; a non-numeric value throws
        // NumberFormatException out of start().
        smppListener = new SMSCListenerImpl(
            Integer.parseInt(properties.getProperty("SMP.listen.port", "2775")),
            true );
    
        smppListener.setPDUProcessorFactory(new SmpPDUProcessorFactory());
        
        if (smppListener != null) {
            smppListener.start();           
            // Sets the inherited started flag after the listener's start() returns.
            started = true;
        }
    }
    
    @Override
    public void stop() throws IOException {
        if (smppListener != null) {
            smppListener.stop();
        }
    }
}
