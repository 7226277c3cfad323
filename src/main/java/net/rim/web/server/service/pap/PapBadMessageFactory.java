package net.rim.web.server.service.pap;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.protocol.pap.pap10.ObjectFactory;
import net.rim.protocol.pap.pap10.Pap;

/**
 * This class contains static methods that create PAP 1.0 bad message
 * responses.
 * 
 */
public class PapBadMessageFactory extends PapMessage {

    // The PAP 1.0 object factory.
    private static ObjectFactory objectFactory = new ObjectFactory();

    /**
     * This method returns a new pap response with a bad message response.
     * 
     * @param code - The bad message code.
     * @param msg - The optional message text.
     * @param badFragment - The fragment of the bad message.
     * @return Pap object (of a bad message)
     * 
     */
    public static final Pap createBadMessagePap(String code, String msg,
            String badFragment) {
        // Builds a PAP 1.0 document holding only a bad-message response.
        try {
            if (objectFactory == null) {
                throw new PapException("ObjectFactory null");
            }
            BadmessageResponse bmr = objectFactory.createBadmessageResponse();
            bmr.setCode(code);
            // msg and badFragment may be null and are set as given.
            bmr.setDesc(msg);
            bmr.setBadMessageFragment(badFragment);

            Pap pap = objectFactory.createPap();
            // Every bad-message response carries this fixed product name.
            pap.setProductName("Example Corp. Mobile Data Server Connection Service"); //$NON-NLS-1$

            // The response is the single entity of the document.
            pap
                    .getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse()
                    .add(bmr);

            return pap;
        } catch (Throwable tee) {
            throw sneakyThrow(tee);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable, checked or not, is rethrown
        // as is.
        throw (T) thrown;
    }
}
