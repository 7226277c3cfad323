/*
 * Builds a PAP 1.0 badmessage reply as a JAXB tree, with no XML written yet. It takes the code,
 * description and offending fragment, places them in a badmessage response, and wraps that in a
 * Pap root through one shared ObjectFactory.
 */
package net.rim.web.server.service.pap;

import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

public class Pap10Message extends PapMessage
{
    // ObjectFactory...
    private static ObjectFactory objFactory         = new ObjectFactory();

    /*
     * creates a BadmessageResponse object and returns it down the chain
     * The marshaller marshalls it so as to write out the XML representation
     * of the object
     *
     * @throws JAXBException
     * @throws PapException
     */
    public static final Pap createBadmessageResponse(String code, String desc, String message_fragment)
        throws JAXBException, PapException
    {
        // ObjectFactory null?...
        if (objFactory == null)
            throw new PapException("ObjectFactory null");

        // get badmessage response...
        BadmessageResponse response      = objFactory.createBadmessageResponse();
        response.setCode(code);
        response.setDesc(desc);
        response.setBadMessageFragment(message_fragment);

        // The root carries a fixed product name and holds the badmessage response as its only
        // content, ready for a handler's getResponse.
        Pap pap = objFactory.createPap();
        pap.setProductName("Research In Motion Ltd. Mobile Data Service");
        pap.setContent(response);

        return pap;
    }
}
