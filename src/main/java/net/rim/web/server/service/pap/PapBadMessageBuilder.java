/*
 * Builds the Pap object for a PAP bad-message response. A BadmessageResponse is filled with the
 * given code, description and fragment, then wrapped in a Pap that carries the product name. The
 * class extends PapDefaults only to reach PAP_PRODUCT_NAME unqualified, and its single static
 * method needs no instance.
 */
package net.rim.web.server.service.pap;

import javax.xml.bind.JAXBException;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

public class PapBadMessageBuilder extends PapDefaults {
    
    /**
     * One factory shared by all calls and created when the class loads.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();
    
    /** 
     * Returns a PAP Object holding a bad message response with the given
     * code, description and message fragment.
     */
    public static final Pap buildBadMessagePap(
            String code,
            String description,
            String badMessageFragment) 
            throws  JAXBException, 
                    PapException {
        Pap                 response = null;
        BadmessageResponse  bmr = null;
        
        if (objectFactory == null) {
            throw new PapException("ObjectFactory null");
        }
        
        bmr = objectFactory.createBadmessageResponse();
        bmr.setCode(code);
        bmr.setDesc(description);
        bmr.setBadMessageFragment(badMessageFragment);
        response = objectFactory.createPap();
        response.setProductName(PAP_PRODUCT_NAME);
        // The bad-message response becomes the Pap's content, so the returned Pap holds just this
        // one response.
        response.setContent(bmr);
    
        return response;
    }
}
