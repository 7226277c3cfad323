package net.rim.protocol.im.connection.handler.server.smpp;

import org.smpp.smscsim.SMSCListener;
import org.smpp.smscsim.SMSCListenerImpl;

import java.io.IOException;

import net.rim.ippp.transport.lifecycle.base.AbstractLifecycle;
import net.rim.ippp.smpp.SmppPduProcessorFactory;

/**
 * This class maintains upper level SMPP connection with SMSCsim.
 * 
 */
public class Handler extends AbstractLifecycle {
    
    private SMSCListener smppListener;
    
    @Override
    public void start() throws IOException {    
                
        // The listen port comes from "SMP.listen.port" and defaults to 2775. A non-numeric value
        // throws NumberFormatException out of start().
        smppListener = new SMSCListenerImpl(
            Integer.parseInt(config.getProperty("SMP.listen.port", "2775")),
            true );
    
        smppListener.setPDUProcessorFactory(new SmppPduProcessorFactory());
        
        if (smppListener != null) {
            smppListener.start();           
            running = true;
        }
    }
    
    @Override
    public void stop() throws IOException {
        if (smppListener != null) {
            smppListener.stop();
        }
    }
}
