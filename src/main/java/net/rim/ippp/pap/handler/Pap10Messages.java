/*
 * Builds the PAP 1.0 badmessage reply from the generated 1.0 classes, alongside
 * PapMessages.buildBadMessageResponse for 2.0.
 */
package net.rim.ippp.pap.handler;

import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

/**
 * Builds PAP 1.0 messages.
 */
public class Pap10Messages extends PapProtocolBase {

    /**
     * This factory is kept apart from the 2.0 factory in PapMessages because the 1.0 classes come
     * from a different generated package.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Returns a PAP error message encapsulating an error reason, detail, and a message id.
     */
    public static final Pap buildPap10BadMessageResponse(String reason, String detail, String messageId)
            throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        BadmessageResponse badMessageResponse = objectFactory.createBadmessageResponse();
        badMessageResponse.setReason(reason);
        badMessageResponse.setDetail(detail);
        // Here the identifier is stored as a message id, while the 2.0 builder stores it as a
        // request id.
        badMessageResponse.setMessageId(messageId);

        Pap pap = objectFactory.createPap();

        // The fixed label goes into the version attribute here, while the 2.0 builders pass it to
        // setName.
        pap.setVersion("Acme Corp. Push Gateway");
        pap.setContent(badMessageResponse);

        return pap;
    }
}
