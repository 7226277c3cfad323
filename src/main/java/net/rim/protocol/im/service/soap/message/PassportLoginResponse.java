/*
 * Reads a Passport login reply once, in the constructor, and exposes the results through the
 * UserAuthResponse getters. A SOAP Fault yields a redirect URL, a flow URL and a known failure
 * reason. A body yields the compact-policy security token with its expiry. A reply that matches
 * neither is logged at debug level. toXml renders the kept message with the element names in
 * PASSPORT_FILTER.
 */
package net.rim.protocol.im.service.soap.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.protocol.im.service.security.SecurityHeader;
import net.rim.protocol.im.service.security.UserAuthResponse;
import net.rim.utility.xml.writer.XmlFilter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import net.rim.shared.service.log.LogService;

/**
 * Passport login response.
 */
class PassportLoginResponse extends BaseResponse3 implements UserAuthResponse {
    private static final QName FAULT_QNAME = new QName("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
    private static final QName FAULT_STRING_QNAME = new QName("faultstring");
    private static final QName REDIRECT_URL_QNAME = new QName("http://schemas.microsoft.com/Passport/SoapServices/SOAPFault", "redirectUrl");
    private static final QName FLOW_URL_QNAME = new QName("http://schemas.microsoft.com/Passport/SoapServices/SOAPFault", "flowurl");

    private static final String AUTHENTICATION_FAILED = "Authentication Failure";
    private static final String COMPACT_POLICY = "urn:passport:compact";
	/**
	 * Filled once in the static block and passed to compileSoapMessage by toXml.
	 */
	static final XmlFilter PASSPORT_FILTER = new XmlFilter();

    /**
     * Kept only so toXml can render the original message later.
     */
    private final transient SOAPMessage message;
    private transient String token;
	private Timestamp2 sessionExpiry;
	private boolean success;
	private String redirectUrl;
	private String errorDetail;

    static {
        PASSPORT_FILTER.addName(new QName("http://schemas.xmlsoap.org/ws/2003/06/secext", "CipherValue"));
        PASSPORT_FILTER.addName(new QName("http://schemas.xmlsoap.org/ws/2004/04/trust", "BinarySecret"));
        PASSPORT_FILTER.addName(new QName("http://www.w3.org/2001/04/xmlenc#", "CipherValue"));
        PASSPORT_FILTER.addName(SecurityHeader.CIPHER_VALUE);
        PASSPORT_FILTER.addName(SecurityHeader.BINARY_SECRET);
        PASSPORT_FILTER.addName(new QName("http://schemas.xmlsoap.org/ws/2003/06/secext", "BinarySecurityToken"));
    }

    /**
     * Constructor.
     * 
     * @param msg the SOAP message
     * @throws SOAPException on parse error
     * @throws IOException on transport error
     */
    public PassportLoginResponse(SOAPMessage msg) throws IOException, SOAPException {
        message = msg;
        
    	final SOAPBody body = msg.getSOAPBody();
    	final Node faultNode = SoapXmlUtils.findNode(FAULT_QNAME, msg.getSOAPPart());
    	boolean parsed = false;
    	
    	// A Fault takes precedence, so token fields stay unset and success stays false even if the
    	// body also holds a token.
    	if (faultNode != null) {
            redirectUrl = SoapXmlUtils.getNodeText(REDIRECT_URL_QNAME, faultNode, false);
            // The flow URL from the fault is what getErrorDetail returns.
            errorDetail = SoapXmlUtils.getNodeText(FLOW_URL_QNAME, faultNode, false);
            String errorReason = SoapXmlUtils.getNodeText(FAULT_STRING_QNAME, faultNode, false);
            // Counts as understood if either URL is present or the fault string is exactly
            // "Authentication Failure"; a fault with some other reason and no URLs is logged.
            parsed = redirectUrl != null || errorDetail != null || AUTHENTICATION_FAILED.equals(errorReason);
    	} else if (body != null) {
            // Searches every BinarySecurityToken element in the body by namespace and local name.
            NodeList nodes = body.getElementsByTagNameNS(SecurityHeader.BINARY_SECURITY_TOKEN.getNamespaceURI(), SecurityHeader.BINARY_SECURITY_TOKEN.getLocalPart());
            for (int i = 0; i < nodes.getLength(); ++i) {
            	Node node = nodes.item(i);
				String policy = SoapXmlUtils.getNodeText(SecurityHeader.POLICY_ATTRIBUTE, node);
				// Example: with two tokens where only the second has the compact policy, the first
				// is skipped and the second supplies expiry and token.
				if (policy != null && policy.equals(COMPACT_POLICY)) {
					String expiresStr = SoapXmlUtils.getNodeText(SecurityHeader.EXPIRES, node);
					try {
	                    sessionExpiry = Timestamp2.parse3(expiresStr);
	                } catch (ParseException e) {
	                    // An unparseable expiry makes the whole constructor fail, wrapped as a
	                    // SOAPException.
	                    throw new SOAPException(e);
	                }
	            	token = SoapXmlUtils.getNodeText(SecurityHeader.TOKEN, node);
	            	success = true;
	            	parsed = true;
					// Stops at the first compact-policy token, so later tokens are ignored.
					break;
				}            	
            }
    	}

        // Also true when the message has neither a Fault nor a body.
        if (! parsed) {
        	logFailure(msg);
        }
    }

    @Override
    public boolean isSuccess() {
    	return success;
    }

    @Override
    public String getProviderId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public Timestamp2 getSessionExpiry() {
        return sessionExpiry;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String getReason() {
        return COMPACT_POLICY;
    }

    /**
     * @return the SOAP message in XML form
     */
    @Override
    public String toXml() {
        return SoapXmlUtils.compileSoapMessage(message, PASSPORT_FILTER);
    }

    private void logFailure(SOAPMessage msg) throws IOException, SOAPException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The whole message, not just the body, is serialized for the log; errors from writeTo
        // leave the constructor.
        msg.writeTo(buf);
        Logger2.log(LogService.LEVEL_DEBUG, "Login failed with the following response: " + SoapXmlUtils.normalize(new String(buf.toByteArray())));
    }
}
