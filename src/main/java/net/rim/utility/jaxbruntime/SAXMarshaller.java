/*
 * Turns the serialize calls of generated objects into SAX ContentHandler events. For each element
 * the order is startElement, then attribute calls, endAttributes, then body text and children,
 * then endElement; the start tag is only sent at endAttributes, because the prefix mappings for
 * the element and attribute names must be reported before it. Element names sit on elementStack as
 * URI, local name, qualified name triples, and text is gathered in textBuf until the next tag.
 * Child objects go through toSerializable, with currentTarget saved and set so that reported
 * errors name the innermost object.
 */
package net.rim.utility.jaxbruntime;

import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import com.sun.xml.bind.serializer.AbortSerializationException;

/**
 * XMLSerializer that turns the serialize calls of the generated objects into SAX events.
 */
public class SAXMarshaller implements XMLSerializer {
    /** Collected attributes of the current element. */
    private final AttributesImpl attributes = new AttributesImpl();

    private final ContentHandler writer;

    private final MarshallerImpl owner;

    private final NamespaceContextImpl nsContext;

    /** The object being serialized, for error messages. */
    private JAXBObject currentTarget = null;

    /** Names of the open elements: URI, local name and qualified name of each. */
    private String[] elementStack = new String[16 * 3];

    /**
     * Used slots of elementStack, three per open element; the current element's triple is at
     * elementLen - 3 to elementLen - 1.
     */
    private int elementLen = 0;

    /** Text of the current attribute or element. */
    private final StringBuffer textBuf = new StringBuffer();

    /** Name of the attribute being written. */
    private String attNamespaceUri;

    private String attLocalName;

    /**
     * Used when no NamespacePrefixMapper is set: the schema-instance namespace always gets "xsi";
     * other namespaces keep the suggested prefix.
     */
    private static final NamespacePrefixMapper defaultNamespacePrefixMapper = new NamespacePrefixMapper() {
        public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
            return namespaceUri.equals("http://www.w3.org/2001/XMLSchema-instance") ? "xsi" : suggestion;
        }
    };

    public SAXMarshaller(ContentHandler _writer, NamespacePrefixMapper prefixMapper, MarshallerImpl _owner) {
        this.writer = _writer;
        this.owner = _owner;
        this.nsContext = new NamespaceContextImpl(prefixMapper != null ? prefixMapper : defaultNamespacePrefixMapper);
    }

    public NamespaceContext2 getNamespaceContext() {
        return nsContext;
    }

    public void startElement(String uri, String local) throws SAXException {
        writePendingText();
        nsContext.startElement();
        // The root element suggests "" and nested ones suggest nothing; either way a fresh scope
        // has no default yet, so the element's URI becomes the default namespace unless it already
        // is.
        String prefix = nsContext.declareNamespace(uri, elementLen == 0 ? "" : null, false);
        // The array length stays a multiple of three, so this check always fires before a triple
        // would overflow; 48 slots become 96.
        if (elementStack.length == elementLen) {
            String[] buf = new String[elementLen * 2];
            System.arraycopy(elementStack, 0, buf, 0, elementLen);
            elementStack = buf;
        }
        elementStack[elementLen++] = uri;
        elementStack[elementLen++] = local;
        // E.g. prefix "" gives "item", prefix "ns1" gives "ns1:item".
        elementStack[elementLen++] = prefix.length() == 0 ? local : prefix + ':' + local;
    }

    public void endNamespaceDecls() throws SAXException {
    }

    public void endAttributes() throws SAXException {
        // SAX wants prefix mappings reported before the start tag that uses them.
        nsContext.iterateDeclaredPrefixes(new NamespaceContextImpl.PrefixCallback() {
            public void onPrefixMapping(String prefix, String nsUri) throws SAXException {
                writer.startPrefixMapping(prefix, nsUri);
            }
        });
        writer.startElement(elementStack[elementLen - 3], elementStack[elementLen - 2], elementStack[elementLen - 1], attributes);
        // The attribute list is reused for the next element, and the text buffer starts empty for
        // the body.
        attributes.clear();
        textBuf.setLength(0);
    }

    public void endElement() throws SAXException {
        writePendingText();
        // End-prefix events follow the end tag; the scope is closed last because
        // iterateDeclaredPrefixes reads the current scope.
        writer.endElement(elementStack[elementLen - 3], elementStack[elementLen - 2], elementStack[elementLen - 1]);
        nsContext.iterateDeclaredPrefixes(new NamespaceContextImpl.PrefixCallback() {
            public void onPrefixMapping(String prefix, String nsUri) throws SAXException {
                writer.endPrefixMapping(prefix);
            }
        });
        elementLen -= 3;
        nsContext.endElement();
    }

    /** Text of an attribute or element; successive values are separated by a space (lists). */
    public void text(String text, String fieldName) throws SAXException {
        if (text == null) {
            // A null value is only reported; if the event handler lets serialization go on, the
            // value is left out.
            reportError(Util.createMissingObjectError(currentTarget, fieldName));
            return;
        }
        // Several values of one attribute or element are joined, e.g. text("1") then text("2")
        // gives "1 2".
        if (textBuf.length() != 0) {
            textBuf.append(' ');
        }
        textBuf.append(text);
    }

    private void writePendingText() throws SAXException {
        int len = textBuf.length();
        if (len != 0) {
            writer.characters(textBuf.toString().toCharArray(), 0, len);
            textBuf.setLength(0);
        }
    }

    public void startAttribute(String uri, String local) {
        textBuf.setLength(0);
        this.attNamespaceUri = uri;
        this.attLocalName = local;
    }

    public void endAttribute() {
        String qname;
        if (attNamespaceUri.length() == 0) {
            qname = attLocalName;
        } else {
            // A namespaced attribute always needs a prefix, since an unprefixed attribute has no
            // namespace; the binding lands in the current element's scope, so endAttributes
            // reports it. With the default mapper the schema-instance URI gives e.g. "xsi:type".
            qname = nsContext.declareNamespace(attNamespaceUri, null, true) + ':' + attLocalName;
        }
        // Everything gathered since startAttribute becomes the value; the buffer is then cleared
        // for the next attribute.
        attributes.addAttribute(attNamespaceUri, attLocalName, qname, "CDATA", textBuf.toString());
        textBuf.setLength(0);
    }

    public void childAsBody(JAXBObject o, String fieldName) throws SAXException {
        XMLSerializable so = toSerializable(o, fieldName);
        if (so != null) {
            // The old target is put back afterwards so errors raised after the child name the
            // parent again.
            JAXBObject oldTarget = currentTarget;
            currentTarget = o;
            so.serializeBody(this);
            currentTarget = oldTarget;
        }
    }

    public void childAsAttributes(JAXBObject o, String fieldName) throws SAXException {
        XMLSerializable so = toSerializable(o, fieldName);
        if (so != null) {
            JAXBObject oldTarget = currentTarget;
            currentTarget = o;
            so.serializeAttributes(this);
            currentTarget = oldTarget;
        }
    }

    public void childAsURIs(JAXBObject o, String fieldName) throws SAXException {
        XMLSerializable so = toSerializable(o, fieldName);
        if (so != null) {
            JAXBObject oldTarget = currentTarget;
            currentTarget = o;
            so.serializeURIs(this);
            currentTarget = oldTarget;
        }
    }

    /** The serializable form of a child; a missing child is reported and skipped. */
    private XMLSerializable toSerializable(JAXBObject o, String fieldName) throws SAXException {
        if (o == null) {
            reportError(Util.createMissingObjectError(currentTarget, fieldName));
            return null;
        }
        // A null here means the object is not one the grammar can serialize; it is reported like a
        // missing object.
        XMLSerializable so = owner.context.getGrammarInfo().castToXMLSerializable(o);
        if (so == null) {
            reportError(Util.createMissingObjectError(currentTarget, fieldName));
        }
        return so;
    }

    public void reportError(ValidationEvent ve) throws SAXException {
        ValidationEventHandler handler;
        try {
            // Without an event handler serialization cannot go on, so the failure aborts it.
            handler = owner.getEventHandler();
        } catch (JAXBException e) {
            throw new AbortSerializationException(e);
        }
        // A handler answer of false stops serialization, carrying the linked exception if there is
        // one, else the event's message.
        if (!handler.handleEvent(ve)) {
            if (ve.getLinkedException() instanceof Exception) {
                throw new AbortSerializationException((Exception) ve.getLinkedException());
            }
            throw new AbortSerializationException(ve.getMessage());
        }
    }
}
