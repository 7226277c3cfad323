package net.rim.protocol.smp;

import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.PDUProcessorFactory;
import org.smpp.smscsim.SMSCSession;

/**
 * Implements PDUProcessorFactory. Factory should be known to SMSCSimulator that
 * uses it to create SmpPDUProcessor instances. it is simple, long living, factory. 
 */
public class SmpPDUProcessorFactory implements PDUProcessorFactory {

    /**
     * Each session gets its own processor, so bind state is kept per session, while SmpSharedData
     * holds the one processor that is bound.
     */
    public PDUProcessor createPDUProcessor(SMSCSession session) {
        SmpPDUProcessor pduProcessor = new SmpPDUProcessor(session);
        return pduProcessor;
    }
}
