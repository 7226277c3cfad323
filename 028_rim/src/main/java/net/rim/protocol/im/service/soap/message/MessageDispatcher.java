package net.rim.protocol.im.service.soap.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.soap.MessageBase;
import net.rim.protocol.im.service.soap.MessageListener;

/**
 * The entry point for parsing SOAP message bytes into {@link MessageListener}
 * objects.
 */
class MessageDispatcher
implements SoapParser {

    /**
     * The exact parser error text produced when a document binds the reserved "xml" prefix to
     * another namespace. It is compared for equality, so any change in wording disables the retry
     * below.
     */
    private static final String xmlPrefixErrorMessage =
        "org.xml.sax.SAXParseException: The prefix \"xml\" cannot be bound to any namespace other than its usual " +
        "namespace; neither can the namespace for \"xml\" be bound to any prefix other than \"xml\".";

    /** Hardcodes a response parser for every action string.*/
    private static final Map handlersByAction = new HashMap();

    static {
        // Each action URI maps to one parser. A duplicate key would silently replace the earlier
        // entry, and this map is filled only here.
        handlersByAction.put(PresenceResponse.ACTION, new PresenceResponseHandler());
        handlersByAction.put(ExpressionProfileResponse.ACTION, new ExpressionProfileResponseHandler());
        handlersByAction.put(RegisterResponseParser.action, new RegisterResponseParserHandler());
        handlersByAction.put(MessagingSyncResponse.SERVICE_INFO.getAction(), new MessagingSyncResponseHandler());
        handlersByAction.put(CallResponseMessage.CALL_ACTION, new CallResponseMessageHandler());
        handlersByAction.put(AcknowledgeResponse.ACTION, new AcknowledgeResponseHandler());
        handlersByAction.put(SessionAcknowledgement.ACTION, new SessionAcknowledgementHandler());
        handlersByAction.put(InviteRequest.ACTION, new InviteRequestHandler());
        handlersByAction.put(MessageRequest2.ACTION, new MessageRequest2Handler());
        handlersByAction.put(SuccessStatusResponse.action, new SuccessStatusResponseHandler());
        handlersByAction.put(ReferMessage.ACTION, new ReferMessageHandler());
        handlersByAction.put(SuccessResponse.ACTION, new SuccessResponseHandler());
        handlersByAction.put(CallNotification.ACTION, new CallNotificationHandler());
        handlersByAction.put(NotificationResponse.ACTION, new NotificationResponseHandler());
        handlersByAction.put(ObjectTransferResponseMessage.ACTION, new ObjectTransferResponseMessageHandler());
        handlersByAction.put(ObjectTransferResponseParser.action, new ObjectTransferResponseParserHandler());
        handlersByAction.put(ContactListResponse.ACTION, new ContactListResponseHandler());
        handlersByAction.put(ObjectTransferInviteMessage.OBJECT_TRANSFER_ACTION, new ObjectTransferInviteMessageHandler());
        handlersByAction.put(ObjectTransferRequest2.ACTION, new ObjectTransferRequest2Handler());
        handlersByAction.put(ObjectTransferCancelMessage.action, new ObjectTransferCancelMessageHandler());
        handlersByAction.put(ContactSyncResponse.ACTION, new ContactSyncResponseHandler());
        handlersByAction.put(ContactCreateResponse.ACTION, new ContactCreateResponseHandler());
        handlersByAction.put(SimpleResponse.ACTION, new SimpleResponseHandler());
        handlersByAction.put(ContactUpdateResponse.ACTION, new ContactUpdateResponseHandler());
        handlersByAction.put(ResourceResponse.ACTION, new ResourceResponseHandler());
        handlersByAction.put(UserTileResponse.action, new UserTileResponseHandler());
        handlersByAction.put(ContactPropertiesResponse.action, new ContactPropertiesResponseHandler());
        // WS-Addressing fault action.
        handlersByAction.put("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault",
                             new AddressingFaultHandler());
        handlersByAction.put(PostResponse.ACTION, new PostResponseHandler());
    }

    /**
     * Parses SOAP message bytes into a {@link MessageListener} object.
     */
    @Override
    public MessageListener parse(final byte[] data) throws IOException, SOAPException {
        // Incoming bytes are always parsed as SOAP 1.2.
        final MessageFactory messageFactory = SoapMessageFactory.getSoap12Factory();
        final InputStream messageInputStream = new ByteArrayInputStream(data);
        final SOAPMessage message = messageFactory.createMessage(null, messageInputStream);
        MessageListener msgListener = null;
        // Get the action from the SOAP headers.
        final String action;
        try {
            // Routing depends only on the action header. The body is interpreted later, by the
            // selected parser.
            action = SoapXmlUtils.getElementText(
                     MessageBase.ACTION_HEADER_NAME, message.getSOAPHeader());
        } catch (final SOAPException soapException) {
            final Throwable cause = soapException.getCause();
            // This is the only parse failure that gets a retry. Every other SOAPException is
            // rethrown.
            if (   cause != null
                && xmlPrefixErrorMessage.equals(cause.getMessage())) {
                final String xml = new String(data);
                // The document declares the reserved namespace under the prefix "d5p1". Renaming
                // that prefix to "xml" lets it parse, so the rewritten bytes are run through the
                // whole parse again.
                return parse(xml.replace("d5p1", "xml").getBytes());
            }
            throw soapException;
        }
        // HashMap accepts a null key, so a missing action header simply finds no parser.
        final MessageParser parser = (MessageParser) handlersByAction.get(action);
        if (parser != null) {
            try {
                msgListener = parser.parse(message);
            } catch (final Exception e) {
                // The raw message text is logged before rethrowing, so the failing input can be
                // inspected.
                MspLogger.log(4, "Failed to parse message",
                              SoapXmlUtils.compileText(new String(data),null));
                throw e;
            }
        } else {
            // Unknown actions produce an UnsupportedMessage instead of an error, so this method
            // never returns null.
            msgListener = new UnsupportedMessage(action);
        }
        return msgListener;
    }
}
