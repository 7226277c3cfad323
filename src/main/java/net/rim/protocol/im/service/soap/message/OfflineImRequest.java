/*
 * Builds an outbound offline-message page request. The constructor prepares a PageMessageRequest
 * JAXB body with a to-endpoint and an OFFLINE_IM message body, and the OutboundMessage setters
 * fill them in place. The base class reads the body, its element name and the filter through
 * getBody, getBodyName and getFilter. Only ChatState.DEFAULT and BodyType.OFFLINE_IM are accepted;
 * any other value throws IllegalArgumentException.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.ToEndPoint;
import com.live.schemas.mws._2006._10.messaging.PageMessageBody;
import com.live.schemas.mws._2006._10.messaging.PageMessageRequest;
import com.live.schemas.mws._2006._10.messaging.PageMessageType;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.conversation.ChatState;
import net.rim.protocol.im.service.conversation.BodyType;
import net.rim.protocol.im.service.conversation.MessagingDescriptor;
import net.rim.protocol.im.service.conversation.OutboundMessage;
import net.rim.utility.xml.writer.XmlFilter;

class OfflineImRequest
extends SoapRequestBase
implements OutboundMessage
{
    /**
     * Built from the base request filter, with the page-message body name added in the static
     * block below; getFilter returns it.
     */
    static final XmlFilter schemaBinding
      = new XmlFilter(SoapRequestBase.XML_FILTER);

    static {
        schemaBinding.addName(MessagingDescriptor.PAGE_MESSAGE_BODY_QNAME);
    }

    /**
     * The single JAXB body owned by this request. Every setter changes it in place, so a repeated
     * call overwrites the earlier value.
     */
    private final PageMessageRequest pageMessageRequest
      = new PageMessageRequest();

    /**
     * The end point and body are created up front so the setters below can write into them without
     * null checks. The contact type "1" is the same value setBodyType writes for
     * ChatState.DEFAULT.
     */
    public OfflineImRequest(final MessageFactory factory)
    {
        super(factory);

        // Update default attribute values
        this.pageMessageRequest.setContactType("1");

        // Populate required sub elements
        this.pageMessageRequest.setToEndPoint(new ToEndPoint());
        this.pageMessageRequest.setPageMessageBody(new PageMessageBody());
        // The type is set here as well, so a request sent without calling setBodyType still
        // carries OFFLINE_IM.
        this.pageMessageRequest.getPageMessageBody().setType(
          PageMessageType.OFFLINE_IM);
    }

    @Override
    public void setFrom(final String from)
    {
        // setFrom writes the to-endpoint's id, while setTo writes its IMEndPoint, so both values
        // land on the same ToEndPoint element.
        this.pageMessageRequest.getToEndPoint().setId(from);
    }

    @Override
    public void setChatState(final ChatState bodyType)
    {
        // Identity comparison is enough for enum constants; any other state, including null,
        // throws.
        if (bodyType == ChatState.DEFAULT) {
            this.pageMessageRequest.setContactType("1");
        }
        else {
            throw new IllegalArgumentException("Allowed only ChatState.DEFAULT");
        }
    }

    @Override
    public void setTo(final String to)
    {
        this.pageMessageRequest.getToEndPoint().setIMEndPoint(to);
    }

    @Override
    public void setMessageBody(final String messageBody)
    {
        this.pageMessageRequest.getPageMessageBody().setValue(
          messageBody);
    }

    @Override
    public void setBodyType(final BodyType dataType)
    {
        // Accepts only the type the constructor already set; null or any other BodyType throws.
        if (dataType == BodyType.OFFLINE_IM) {
            this.pageMessageRequest.getPageMessageBody().setType(
              PageMessageType.OFFLINE_IM);
        }
        else {
            throw new IllegalArgumentException("Allowed only BodyType.OFFLINE_IM");
        }
    }

    @Override
    public ServiceDescriptor getIdentity()
    {
        // The service identity is the messaging descriptor itself, while the action and body name
        // come from its PAGE_MESSAGE entry.
        return MessagingDescriptor.getInstance();
    }

    @Override
    public String getAction()
    {
        return MessagingDescriptor.PAGE_MESSAGE.getRequestAction();
    }

    @Override
    protected QName getBodyName()
    {
        return MessagingDescriptor.PAGE_MESSAGE.getRequestName();
    }

    @Override
    protected PageMessageRequest getBody()
    {
        return this.pageMessageRequest;
    }

    @Override
    protected XmlFilter getFilter()
    {
        return schemaBinding;
    }
}
