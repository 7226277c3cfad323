package net.rim.protocol.smp;

import com.logica.smscsim.PDUProcessor;
import com.logica.smscsim.PDUProcessorFactory;
import com.logica.smscsim.SMSCSession;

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
