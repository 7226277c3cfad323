package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.ToEndPoint;
import com.live.schemas.mws._2006._10.messaging.PageMessageBody;
import com.live.schemas.mws._2006._10.messaging.PageMessageRequest;
import com.live.schemas.mws._2006._10.messaging.PageMessageType;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.mws.session.messaging.ContactType;
import net.rim.protocol.im.service.mws.session.messaging.MessageType;
import net.rim.protocol.im.service.mws.session.messaging.MessagingService;
import net.rim.protocol.im.service.mws.session.messaging.OfflineMessage;
import net.rim.utility.xml.filter.XmlFilter;

class OfflineImRequest
extends SoapRequestBase
implements OfflineMessage
{
    /**
     * Built from the base request filter, then extended with the page message element.
     */
    static final XmlFilter schemaBinding
      = new XmlFilter(SoapRequestBase.schemaBinding);

    static {
        schemaBinding.addName(MessagingService.PAGE_MESSAGE);
    }

    private final PageMessageRequest pageMessageRequest
      = new PageMessageRequest();

    /**
     * The end point and body are created up front so the setters below can write into them without
     * null checks. The contact type "1" is the same value setBodyType writes for
     * ContactType.DEFAULT.
     */
    public OfflineImRequest(final MessageFactory factory)
    {
        super(factory);

        // Update default attribute values
        this.pageMessageRequest.setContactType("1");

        // Populate required sub elements
        this.pageMessageRequest.setToEndPoint(new ToEndPoint());
        this.pageMessageRequest.setPageMessageBody(new PageMessageBody());
        this.pageMessageRequest.getPageMessageBody().setType(
          PageMessageType.OFFLINE_IM);
    }

    @Override
    public void setFrom(final String from)
    {
        // The sender is stored as the end point's id, while setTo fills its IM end point.
        this.pageMessageRequest.getToEndPoint().setId(from);
    }

    @Override
    public void setBodyType(final ContactType bodyType)
    {
        // Only the default contact type is accepted; any other value, including null, throws.
        if (bodyType == ContactType.DEFAULT) {
            this.pageMessageRequest.setContactType("1");
        }
        else {
            throw new IllegalArgumentException("Allowed only ContactType.DEFAULT");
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
    public void setChatState(final MessageType dataType)
    {
        // This request is fixed to offline messages. The constructor already sets this type, so a
        // valid call changes nothing and only validates.
        if (dataType == MessageType.OFFLINE_IM) {
            this.pageMessageRequest.getPageMessageBody().setType(
              PageMessageType.OFFLINE_IM);
        }
        else {
            throw new IllegalArgumentException("Allowed only MessageType.OFFLINE_IM");
        }
    }

    @Override
    public ServiceDescriptor getIdentity()
    {
        return MessagingService.getDescriptor();
    }

    @Override
    public String getAction()
    {
        return MessagingService.OFFLINE_MESSAGE.getAction();
    }

    @Override
    protected QName getBodyName()
    {
        return MessagingService.OFFLINE_MESSAGE.getName();
    }

    @Override
    protected PageMessageRequest getBody()
    {
        return this.pageMessageRequest;
    }

    @Override
    protected XmlFilter getSchemaBinding()
    {
        return schemaBinding;
    }
}
