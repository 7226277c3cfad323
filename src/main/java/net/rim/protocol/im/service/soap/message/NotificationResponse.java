/*
 * Reads a notification SOAP message whose payload is unmarshalled into a Notification. The call,
 * registration and subscription parts are exposed through the SubscriptionSource view. Each getter
 * casts the payload again and converts one JAXB part into a domain type: CallInfo, RegisterStatus,
 * or a list of SubscriptionAdapter. accept hands the object to the handler's SubscriptionSource
 * overload, and getSchemaBinding returns the filter held by SendMessageRequest.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.core.Notification;
import com.live.schemas.mws._2006._10.messaging.Call;
import com.live.schemas.mws._2006._10.messaging.Registration;
import com.live.schemas.mws._2006._10.messaging.RegistrationStatus;
import com.live.schemas.mws._2006._10.messaging.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.BaseHandler;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.CoreConstants;
import net.rim.protocol.im.service.conversation.CallDetails;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.RegisterStatus;
import net.rim.protocol.im.service.conversation.SubscriptionSource;
import net.rim.utility.xml.writer.XmlFilter;
import net.rim.shared.service.log.LogService;

public class NotificationResponse
extends ReferencedObjectMessage
implements SubscriptionSource
{
    /**
     * Takes the request action of the NOTIFICATION descriptor, unlike ContactListResponse, which
     * uses a response action.
     */
    static final String ACTION = MessagingDescriptor.NOTIFICATION.getRequestAction();

    NotificationResponse(final SOAPMessage soapMessage)
    {
        super(MessagingDescriptor.getInstance(), soapMessage, CoreConstants.NOTIFICATION_QNAME);
    }

    @Override
    public CallDetails getSyncResult()
    {
        // Stays null when the notification carries no call element.
        CallDetails result = null;
        final Call call = ((Notification) getPayload()).getCall();
        if (call != null) {
            result = new CallInfo(call);
        }
        return result;
    }

    @Override
    public RegisterStatus getRegisterStatus()
    {
        RegisterStatus status = null;
        final Registration registration
          = ((Notification) getPayload()).getRegistration();
        if (registration != null) {
            final RegistrationStatus jaxbStatus
              = registration.getStatus();
            if (jaxbStatus != null) {
                // The JAXB enum's value() string is handed to RegisterStatus.fromName for
                // conversion.
                status = RegisterStatus.fromName(registration.getStatus().value());
            }
            else {
                if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                    MspLogger.log(LogService.LEVEL_DEBUG, "Unsupported registration status: " + jaxbStatus);
                }
                // A registration without a status is reported as SYSTEM_SHUTDOWN. A notification
                // without any registration returns null instead.
                status = RegisterStatus.SYSTEM_SHUTDOWN;
            }
        }

        return status;
    }

    @Override
    public List getSubscriptions()
    {
        final List received
          = ((Notification) getPayload()).getSubscription();

        final List result;
        // With no subscriptions the result is the immutable empty list, so callers must not add to
        // it. Otherwise each Subscription is wrapped in order into a new list.
        if (received.size() > 0) {
            result = new ArrayList(received.size());
            for (Iterator it = received.iterator(); it.hasNext();) {
                result.add(new SubscriptionAdapter((Subscription) it.next()));
            }
        }
        else {
            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public String getAction()
    {
        return ACTION;
    }

    @Override
    public void accept(final BaseHandler handler)
    {
        // Overloads are chosen by static type, so the cast selects handle(SubscriptionSource).
        handler.handle((SubscriptionSource) this);
    }

    @Override
    public XmlFilter getSchemaBinding()
    {
        return SendMessageRequest.serviceDescriptor;
    }
}
