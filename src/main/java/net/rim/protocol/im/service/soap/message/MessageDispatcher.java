/*
 * Turns raw SOAP 1.2 bytes into typed message objects. It parses the bytes, reads the Action
 * header and looks up a constructor registered for that action in a static map, then builds the
 * message from the parsed SOAPMessage. Actions with no entry yield an UnsupportedMessage instead
 * of an error. One recovery path exists: when the header read fails with a specific SAX error
 * about the xml prefix, every "d5p1" in the text is rewritten to "xml" and the bytes are parsed
 * once more. The map is filled in the static initialiser and only read afterwards.
 */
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
import net.rim.shared.service.log.LogService;

/**
 * The entry point for parsing SOAP message bytes into {@link MessageListener}
 * objects.
 */
class MessageDispatcher
implements SoapParser {

    /**
     * This text is compared with equals against the cause's message, so any other wording skips
     * the rewrite-and-retry path.
     */
    private static final String xmlPrefixErrorMessage =
        "org.xml.sax.SAXParseException: The prefix \"xml\" cannot be bound to any namespace other than its usual " +
        "namespace; neither can the namespace for \"xml\" be bound to any prefix other than \"xml\".";

    /** Hardcodes a response parser for every action string.*/
    private static final Map<String, MessageParser> handlersByAction = new HashMap<String, MessageParser>();

    static {
        // Each entry maps an action string to a constructor reference that takes a SOAPMessage. A
        // repeated key would replace the earlier entry.
        handlersByAction.put(PresenceResponse.ACTION, PresenceResponse::new);
        handlersByAction.put(ExpressionProfileResponse.ACTION, ExpressionProfileResponse::new);
        handlersByAction.put(RegisterResponseParser.action, RegisterResponseParser::new);
        handlersByAction.put(MessagingSyncResponse.SERVICE_INFO.getResponseAction(), MessagingSyncResponse::new);
        handlersByAction.put(CallResponseMessage.CALL_ACTION, CallResponseMessage::new);
        handlersByAction.put(AcknowledgeResponse.ACTION, AcknowledgeResponse::new);
        handlersByAction.put(SessionAcknowledgement.ACTION, SessionAcknowledgement::new);
        handlersByAction.put(InviteRequest.ACTION, InviteRequest::new);
        handlersByAction.put(MessageRequest2.ACTION, MessageRequest2::new);
        handlersByAction.put(SuccessStatusResponse.action, SuccessStatusResponse::new);
        handlersByAction.put(ReferMessage.ACTION, ReferMessage::new);
        handlersByAction.put(SuccessResponse.ACTION, SuccessResponse::new);
        handlersByAction.put(CallNotification.ACTION, CallNotification::new);
        handlersByAction.put(NotificationResponse.ACTION, NotificationResponse::new);
        handlersByAction.put(ObjectTransferResponseMessage.ACTION, ObjectTransferResponseMessage::new);
        handlersByAction.put(ObjectTransferResponseParser.action, ObjectTransferResponseParser::new);
        handlersByAction.put(ContactListResponse.ACTION, ContactListResponse::new);
        handlersByAction.put(ObjectTransferInviteMessage.OBJECT_TRANSFER_ACTION, ObjectTransferInviteMessage::new);
        handlersByAction.put(ObjectTransferRequest2.ACTION, ObjectTransferRequest2::new);
        handlersByAction.put(ObjectTransferCancelMessage.action, ObjectTransferCancelMessage::new);
        handlersByAction.put(ContactSyncResponse.ACTION, ContactSyncResponse::new);
        handlersByAction.put(ContactCreateResponse.ACTION, ContactCreateResponse::new);
        handlersByAction.put(SimpleResponse.ACTION, SimpleResponse::new);
        handlersByAction.put(ContactUpdateResponse.ACTION, ContactUpdateResponse::new);
        handlersByAction.put(ResourceResponse.ACTION, ResourceResponse::new);
        handlersByAction.put(UserTileResponse.action, UserTileResponse::new);
        handlersByAction.put(ContactPropertiesResponse.action, ContactPropertiesResponse::new);
        // The fault action is registered as a literal URI rather than a constant from a
        // descriptor.
        handlersByAction.put("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault",
                             SoapFaultMessage::new);
        handlersByAction.put(PostResponse.ACTION, PostResponse::new);
    }

    /**
     * Parses SOAP message bytes into a {@link MessageListener} object.
     */
    @Override
    public MessageListener parse(final byte[] data) throws IOException, SOAPException {
        // The bytes are always read as SOAP 1.2.
        final MessageFactory messageFactory = SoapMessageFactory.getSoap12Factory();
        final InputStream messageInputStream = new ByteArrayInputStream(data);
        // Parse errors are caught around the header read below, not around this call.
        final SOAPMessage message = messageFactory.createMessage(null, messageInputStream);
        MessageListener msgListener = null;
        // Get the action from the SOAP headers.
        final String action;
        try {
            action = SoapXmlUtils.getElementText(
                     MessageBase.ACTION_HEADER_NAME, message.getSOAPHeader());
        } catch (final SOAPException soapException) {
            final Throwable cause = soapException.getCause();
            if (   cause != null
                && xmlPrefixErrorMessage.equals(cause.getMessage())) {
                // The text is decoded and later re-encoded with the platform default charset for
                // the retry.
                final String xml = new String(data);
                // Every occurrence of "d5p1" in the text is replaced, not only those used as a
                // namespace prefix.
                final String rewritten = xml.replace("d5p1", "xml");
                // The retry happens only if the text changed, so a second failure with no "d5p1"
                // left falls through and rethrows instead of recursing again.
                if (!rewritten.equals(xml)) {
                    return parse(rewritten.getBytes());
                }
            }
            // Any other header-read failure propagates unchanged.
            throw soapException;
        }
        // The lookup is by exact string; an action that differs in case or spacing finds no
        // parser.
        final MessageParser parser = handlersByAction.get(action);
        if (parser != null) {
            try {
                msgListener = parser.parse(message);
            } catch (final Exception e) {
                // On a parser failure the message text is logged at debug level and the same
                // exception is rethrown.
                MspLogger.log(LogService.LEVEL_DEBUG, "Failed to parse message",
                              SoapXmlUtils.compileText(new String(data),null));
                throw e;
            }
        } else {
            // An unknown action is not an error; the caller gets an UnsupportedMessage carrying
            // the action string.
            msgListener = new UnsupportedMessage(action);
        }
        return msgListener;
    }
}
