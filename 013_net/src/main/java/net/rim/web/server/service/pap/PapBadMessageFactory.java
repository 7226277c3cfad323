/*
 * Builds a PAP badmessage-response document. A shared JAXB object factory creates the response and
 * fills it with the given code, description and offending fragment. The response is then wrapped
 * in a Pap root that carries a fixed product name. The method is static, so callers need no
 * instance.
 */
package net.rim.web.server.service.pap;

import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

public class PapBadMessageFactory extends PapServiceBase
{
    private static ObjectFactory objectFactory = new ObjectFactory();

    public PapBadMessageFactory()
    {
        super();
    }

    public static final Pap buildBadMessagePap(String badMessageCode, String badMessageDescription,
                                               String badMessageFragment) throws JAXBException, PapException
    {
        BadmessageResponse br = null;
        // Reports a missing static factory as a PapException instead of letting the next line fail
        // on null.
        if (objectFactory == null)
        {
            throw new PapException("ObjectFactory null");
        }
        br = objectFactory.createBadmessageResponse();
        br.setCode(badMessageCode);
        br.setDesc(badMessageDescription);
        br.setBadMessageFragment(badMessageFragment);
        Pap pap = objectFactory.createPap();
        pap.setProductName("Example Corp Mobile Data Service");
        pap.setContent(br);
        return pap;
    }
}
