/*
 * Service exception whose only message is the text SharedLogger.getResource returns for
 * PUSH_DELIVERY_METHOD_NOT_POSSIBLE.
 */
package net.rim.web.server.service.push;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class PushDeliveryMethodException extends ServiceException
{
    public PushDeliveryMethodException()
    {
        super(SharedLogger.getResource("PUSH_DELIVERY_METHOD_NOT_POSSIBLE"));
    }
}
