package net.rim.ippp.smpp;

import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.PDUProcessorFactory;
import org.smpp.smscsim.SMSCSession;

/**
 * Gives each SMSC session its own processor, so the bind state is kept per connection.
 */
public class SmppPduProcessorFactory implements PDUProcessorFactory {

  public PDUProcessor createPDUProcessor(SMSCSession session) {

    return new SmppPduProcessor(session);
  }
}
