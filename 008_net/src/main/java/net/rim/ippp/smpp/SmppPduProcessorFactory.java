package net.rim.ippp.smpp;

import com.logica.smscsim.PDUProcessor;
import com.logica.smscsim.PDUProcessorFactory;
import com.logica.smscsim.SMSCSession;

public class SmppPduProcessorFactory implements PDUProcessorFactory {

  public PDUProcessor createPDUProcessor(SMSCSession session) {

    // One processor per session. The bound flag lives in each processor, while the login state is
    // global.
    return new SmppPduProcessor(session);
  }
}
