/*
 * Builds a PAP 1.0 document holding one badmessage response, filled with the given code,
 * description and offending fragment through a shared JAXB object factory, and stamps a fixed
 * product name on the enclosing pap element.
 */
package net.rim.ippp.proxy.core.web.push.delivery.pap;

import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

public class Pap10BadMessageBuilder extends PapMessageBase {
  private static ObjectFactory factory = new ObjectFactory();

  public static final Pap createBadMessagePap(String code, String desc, String badMessageFragment) throws JAXBException, PapHandlerException {
    if (factory == null) {
      throw new PapHandlerException("ObjectFactory null");
    }
    BadmessageResponse _br = factory.createBadmessageResponse();
    _br.setCode(code);
    _br.setDesc(desc);
    _br.setBadMessageFragment(badMessageFragment);

    Pap pap = factory.createPap();
    pap.setProductName("Example Vendor Push Gateway");
    // The badmessage response goes in as the only entry of the pap's entity list, so it is the
    // whole body of the marshalled document.
    pap.
        getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse().
        add(_br);
    return pap;
  }
}
