/*
 * Parses a WS-Policy document into the few values a security step needs: an expiry time, a
 * security token template rendered as XML text, the issuer address, and the TOU and Privacy values
 * from the issuer's reference properties. The constructor unmarshals the stream with an
 * unmarshaller from SoapMessageFactory, then walks the resulting DOM elements by namespace and
 * local name, filling fields as matches are found; fields with no match stay null. serializeNode
 * and escapeAttribute turn the template subtree back into text. The raw bytes are kept only when
 * debug logging was on at construction, and toLogString depends on them.
 */
package net.rim.protocol.im.service.soap.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.protocol.im.service.security.PolicyNames;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.xml.writer.XmlFilter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlsoap.schemas.ws._2004._09.policy.Policy;
import net.rim.shared.service.log.LogService;

public class PolicyDocument extends PolicyBase implements net.rim.protocol.im.service.security.PolicyDocument
{
    /**
     * Filter built once for every instance, naming the element that toLogString passes to
     * SoapXmlUtils.compileText.
     */
    private static final XmlFilter XML_OPTIONS;
    static {
        XML_OPTIONS = new XmlFilter();
        XML_OPTIONS.addName(PolicyNames.FILTERED_ELEMENT);
    }

    /**
     * Raw policy bytes, set only when debug logging is on during construction; otherwise null,
     * which toLogString reports as unavailable. Being transient, it is not kept by Java
     * serialization.
     */
    private transient byte[] policyBytes;
    /**
     * Expiry parsed from the metadatavalidity element; null if the document has none.
     */
    private Timestamp2 expiry;
    /**
     * The following three strings come from the first Issuer of the matching IssuedToken:
     * privacyUrl from Privacy and touUrl from TOU inside ReferenceProperties, issuerAddress from
     * Address.
     */
    private String privacyUrl;
    private String touUrl;
    private String issuerAddress;
    /**
     * Holds a String built by serializing the children of the matching
     * RequestSecurityTokenTemplate; null when no compact passport template is found.
     */
    private Object tokenTemplate;

    @Override
    public Timestamp2 getExpiry() {
        return expiry;
    }

    /**
     * Returns the Privacy value taken from the issuer's reference properties.
     */
    @Override
    public String getIssuer() {
        return privacyUrl;
    }

    @Override
    public Object getSecurityToken() {
        return tokenTemplate;
    }

    /**
     * Returns the TOU value from the issuer's reference properties.
     */
    @Override
    public String getServiceId() {
        return touUrl;
    }

    /**
     * Returns the issuer's Address text.
     */
    @Override
    public String getEndpoint() {
        return issuerAddress;
    }

    /**
     * Any failure is rethrown unchanged, including the checked IOException and a
     * ClassCastException from a child that is not an element. Callers can get these even though
     * only JAXBException is declared.
     */
    public PolicyDocument(InputStream policyInputStream) throws JAXBException {
        super();
        try {
            // Only with debug logging on is the whole stream copied into memory, so toLogString
            // can show it later; the stream is then replaced by one over the copy, because the
            // original has been read to its end and unmarshal must start from the beginning.
            if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                // available() is used only as the starting size.
                ExpandableBuffer policyBuffer = new ExpandableBuffer(policyInputStream.available());
                int count = 0;
                byte[] data = new byte[512];
                // Reads in 512-byte chunks until read returns -1 at end of stream; a read of 0
                // bytes writes nothing and tries again.
                while(count != -1) {
                    count = policyInputStream.read(data);
                    if (count == -1)
                        break;
                    else if (count == 0)
                        continue;
                    policyBuffer.write(data, 0, count);
                }
                policyBytes = policyBuffer.asByteArray();
                policyInputStream = new ByteArrayInputStream(policyBytes);
            }
            // The result is cast to Policy, so a document whose root maps to another type throws
            // ClassCastException.
            Unmarshaller unmarshaller = SoapMessageFactory.createUnmarshaller();
            Policy policy = (Policy)unmarshaller.unmarshal(policyInputStream);
            String policyNamespace = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy";
            String mspNamespace = "http://schemas.live.com/mws/2006/10/core";
            String wspNamespace = "http://schemas.xmlsoap.org/ws/2004/09/policy";
            String wsaddrNamespace = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
            String wstNamespace = "http://schemas.xmlsoap.org/ws/2004/04/trust";
            // Only DOM Element children are inspected; other objects in the list are skipped. Each
            // top-level element is checked, so a later metadatavalidity element overwrites an
            // earlier expiry.
            for (Object object : policy.getPoliciesAndAllsAndExactlyOnes()) {
                if (object instanceof Element) {
                    Element metadataElement = (Element)object;
                    if(mspNamespace.equals(metadataElement.getNamespaceURI())
                        && "metadatavalidity".equals(metadataElement.getLocalName())) {
                        // Only the first child is checked for Expiry; if it is not an msp Expiry
                        // element, expiry is left as it was.
                        Element expiryElement = (Element)metadataElement.getFirstChild();
                        if(mspNamespace.equals(expiryElement.getNamespaceURI())
                            && "Expiry".equals(expiryElement.getLocalName())) {
                            try {
                                expiry = Timestamp2.parse3(expiryElement.getTextContent());
                            } catch(ParseException e) {
                                // A parse failure is wrapped in IOException and reaches the caller
                                // through the catch below and sneakyThrow.
                                throw new IOException(e);
                            }
                        }
                    }
                    else if(policyNamespace.equals(metadataElement.getNamespaceURI())
                        &&
                        "SymmetricBinding".equals(metadataElement.getLocalName())) {
                        // Walks down to the issued token whose template asks for a compact passport token,
                        // then reads the template and the issuer details next to it
                        for(Element elem2 = (Element)metadataElement
                            .getFirstChild(); elem2 != null; elem2 = (Element)elem2.getNextSibling()) {
                            // The path followed is SymmetricBinding, wsp Policy, ProtectionToken,
                            // wsp Policy, ExactlyOne, IssuedToken, RequestSecurityTokenTemplate;
                            // at each level up to ExactlyOne only the first matching child is
                            // entered, as the break after each match stops the sibling scan.
                            if(wspNamespace.equals(elem2.getNamespaceURI())
                                && "Policy".equals(elem2.getLocalName())) {
                                for(Element elem3 = (Element)elem2
                                    .getFirstChild(); elem3 != null; elem3 = (Element)elem3
                                    .getNextSibling()) {
                                    if(policyNamespace.equals(elem3.getNamespaceURI())
                                        &&
                                        "ProtectionToken".equals(elem3.getLocalName())) {
                                        for(Element elem4 = (Element)elem3
                                            .getFirstChild(); elem4 != null; elem4 = (Element)elem4
                                            .getNextSibling()) {
                                            if(wspNamespace.equals(elem4.getNamespaceURI())
                                                &&
                                                "Policy".equals(elem4.getLocalName())) {
                                                for(Element elem5 = (Element)elem4.getFirstChild(); elem5 != null; elem5 = (Element)elem5.getNextSibling()) {
                                                      if(wspNamespace.equals(elem5.getNamespaceURI()) && "ExactlyOne".equals(elem5
                                                          .getLocalName())) {
                                                          // Unlike the levels above, every IssuedToken under
                                                          // ExactlyOne is examined, so a later IssuedToken
                                                          // with a compact passport template overwrites
                                                          // tokenTemplate and any issuer values it carries.
                                                          for(Element elem6 = (Element)elem5.getFirstChild(); elem6 != null; elem6 = (Element)elem6
                                                              .getNextSibling()) {
                                                                if(policyNamespace
                                                                    .equals(elem6.getNamespaceURI()) && "IssuedToken".equals(elem6.getLocalName())) {
                                                                    for(Element elem7 = (Element)elem6.getFirstChild(); elem7 != null; elem7 = (Element)elem7.getNextSibling()) {
                                                                        // Only the first RequestSecurityTokenTemplate in an
                                                                        // IssuedToken is examined; the break further down
                                                                        // ends this loop whether or not a compact TokenType
                                                                        // was found.
                                                                        if(policyNamespace
                                                                            .equals(elem7.getNamespaceURI()) && "RequestSecurityTokenTemplate".equals(elem7.getLocalName())) {
                                                                            // Scans the template's children for a wst TokenType
                                                                            // whose text is exactly urn:passport:compact; the
                                                                            // loop stops at the first one found, or when the
                                                                            // children run out.
                                                                            Element elem8 = (Element)elem7.getFirstChild();
                                                                            while(elem8 != null) {
                                                                                if(wstNamespace.equals(elem8.getNamespaceURI()) && "TokenType".equals(elem8.getLocalName())
                                                                                    && elem8.getTextContent().equals("urn:passport:compact")) {
                                                                                    StringBuilder tokenTemplateBuffer = new StringBuilder();
                                                                                    // The template text covers every child of the
                                                                                    // template, the TokenType included, concatenated
                                                                                    // without a wrapper element; for children TokenType
                                                                                    // and Claims it is the serialized TokenType followed
                                                                                    // by the serialized Claims.
                                                                                    for(Element elem9 = (Element)elem7
                                                                                        .getFirstChild(); elem9 != null; elem9 = (Element)elem9
                                                                                        .getNextSibling()) {
                                                                                        tokenTemplateBuffer
                                                                                            .append(serializeNode(elem9));
                                                                                    }
                                                                                    tokenTemplate = tokenTemplateBuffer
                                                                                        .toString();
                                                                                    // Looks for the Issuer among the IssuedToken's own
                                                                                    // children, that is, siblings of the template, and
                                                                                    // stops after the first Issuer.
                                                                                    Element elem10 = (Element)elem6
                                                                                        .getFirstChild();
                                                                                    while(elem10 != null) {
                                                                                        if(policyNamespace.equals(elem10
                                                                                            .getNamespaceURI()) && "Issuer".equals(elem10
                                                                                            .getLocalName())) {
                                                                                            for(Element elem11 = (Element)elem10
                                                                                                .getFirstChild(); elem11 != null; elem11 = (Element)elem11
                                                                                                .getNextSibling()) {
                                                                                                // Address sets the endpoint; inside
                                                                                                // ReferenceProperties, msp TOU and Privacy set
                                                                                                // touUrl and privacyUrl. Repeated elements
                                                                                                // overwrite, so the last one wins, and missing ones
                                                                                                // leave the field unchanged.
                                                                                                if(wsaddrNamespace.equals(elem11
                                                                                                    .getNamespaceURI()) && "Address".equals(elem11
                                                                                                    .getLocalName())) issuerAddress = elem11
                                                                                                    .getTextContent();
                                                                                                else if(wsaddrNamespace.equals(elem11
                                                                                                    .getNamespaceURI()) && "ReferenceProperties"
                                                                                                    .equals(elem11.getLocalName())) for(Element elem12 = (Element)elem11
                                                                                                    .getFirstChild(); elem12 != null; elem12 = (Element)elem12
                                                                                                    .getNextSibling()) {
                                                                                                    if(mspNamespace.equals(elem12.getNamespaceURI()) && "TOU"
                                                                                                        .equals(elem12.getLocalName())) touUrl = elem12
                                                                                                        .getTextContent();
                                                                                                    else if(mspNamespace
                                                                                                        .equals(elem12.getNamespaceURI()) && "Privacy"
                                                                                                        .equals(elem12.getLocalName())) privacyUrl = elem12
                                                                                                        .getTextContent();
                                                                                                }
                                                                                            }
                                                                                            break;
                                                                                        }
                                                                                        elem10 = (Element)elem10
                                                                                            .getNextSibling();
                                                                                    }
                                                                                    break;
                                                                                } else elem8 = (Element)elem8
                                                                                    .getNextSibling();
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        }
                                                }
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Throwable exception) {
            // Every throwable, checked or not, leaves the constructor as is; sneakyThrow never
            // returns, and the throw keyword here only satisfies the compiler.
            throw sneakyThrow(exception);
        }
    }

    /**
     * Rebuilds XML text from a DOM node using its qualified names as written. Node types handled
     * are 1 element, 3 text, 4 CDATA, 5 entity reference and 7 processing instruction; any other
     * type, such as a comment, yields nothing. Example: an element named wsp:PolicyReference with
     * attribute URI="a&b" becomes <wsse:PolicyReference URI="a&amp;b"></wsse:PolicyReference>.
     */
    static StringBuilder serializeNode(Node elem9) {
        StringBuilder buf = new StringBuilder();
        switch(elem9.getNodeType())
        {
        case 1: // '\001'
            // The wsp to wsse rename applies only when PolicyReference appears after position 0 of
            // the qualified name, so wsp:PolicyReference is renamed but an unprefixed
            // PolicyReference is not; replace changes every occurrence of wsp in the name. The
            // closing tag below uses the same rule.
            if(elem9.getNodeName().indexOf("PolicyReference") > 0) buf.append((new StringBuilder())
                .append("<").append(elem9.getNodeName().replace("wsp", "wsse")).toString());
            else buf.append((new StringBuilder()).append("<").append(elem9.getNodeName()).toString());
            NamedNodeMap attrs = elem9.getAttributes();
            int len = attrs.getLength();
            for(int ix = 0; ix < len; ix++)
            {
                Attr attr = (Attr)attrs.item(ix);
                // Attributes are written in the order the NamedNodeMap returns them, each value
                // escaped.
                buf.append((new StringBuilder()).append(" ").append(attr.getNodeName()).append("=\"").append(escapeAttribute(attr.getNodeValue())).append("\"").toString());
            }

            // Every element gets an explicit end tag, even when it has no children.
            buf.append('>');
            NodeList children = elem9.getChildNodes();
            int len2 = children.getLength();
            // Recursion writes the whole subtree in document order.
            for(int ix = 0; ix < len2; ix++)
                buf.append(serializeNode(children.item(ix)));

            if(elem9.getNodeName().indexOf("PolicyReference") > 0) buf.append((new StringBuilder())
                .append("</").append(elem9.getNodeName().replace("wsp", "wsse")).append(">").toString());
            else buf.append((new StringBuilder()).append("</").append(elem9.getNodeName()).append(">").toString());
            break;

        case 3: // '\003'
            // Text is escaped with the same routine as attribute values, so quotes become &quot;
            // and &apos; here too.
            buf.append(escapeAttribute(elem9.getNodeValue()));
            break;

        case 4: // '\004'
            // CDATA content is copied without escaping.
            buf.append((new StringBuilder()).append("<![CDATA[").append(elem9.getNodeValue())
                .append("]]>").toString());
            break;

        case 5: // '\005'
            // An entity reference is written back as its name, not expanded.
            buf.append((new StringBuilder()).append("&").append(elem9.getNodeName()).append(";").toString());
            break;

        case 7: // '\007'
            buf.append((new StringBuilder()).append("<?").append(elem9.getNodeName()).toString());
            String data = elem9.getNodeValue();
            // A processing instruction with null or empty data is written as <?target?> with no
            // space.
            if(data != null && data.length() > 0) buf.append((new StringBuilder()).append(" ").append(data)
                .toString());
            buf.append("?>");
            break;
        }
        return buf;
    }

    /**
     * Escapes the five XML special characters; null gives "". Example: a<"b'> becomes
     * a&lt;&quot;b&apos;&gt;.
     */
    static String escapeAttribute(String value)
    {
        StringBuilder result = new StringBuilder();
        int len = value != null ? value.length() : 0;
        for(int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            switch(ch) {
            case 60: // '<'
                result.append("&lt;");
                break;

            case 62: // '>'
                result.append("&gt;");
                break;

            case 38: // '&'
                result.append("&amp;");
                break;

            case 39: // '\''
                result.append("&apos;");
                break;

            case 34: // '"'
                result.append("&quot;");
                break;

            default:
                result.append(ch);
                break;
            }
        }
        return result.toString();
    }

    /**
     * Returns a transformed version of XML policy
     */
    @Override
    public String toLogString() {
        // policyBytes is decoded with the platform default charset before SoapXmlUtils.compileText
        // applies XML_OPTIONS to it.
        return (policyBytes == null) ? "Policy contents are not available. Please enable debug logging" : SoapXmlUtils.compileText(
            (new String(policyBytes)),
            XML_OPTIONS);
    }

    @Override
    public String toString() {
        // Gives the same text as toLogString, so the fixed message appears when the bytes were not
        // kept.
        return toLogString();
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check runs and the original throwable
        // propagates; at the call site T is inferred as RuntimeException, which lets checked
        // exceptions pass without a throws clause.
        throw (T) thrown;
    }
}
