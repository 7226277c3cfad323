/*
 * ServiceException with a fixed message from the PUSH_DELIVERY_METHOD_NOT_POSSIBLE resource;
 * PushException maps it to papCode "3007".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class DeliveryMethodNotPossibleException extends ServiceException
{
    public DeliveryMethodNotPossibleException()
    {
        super(SharedLogger.getResource("PUSH_DELIVERY_METHOD_NOT_POSSIBLE"));
    }
}
