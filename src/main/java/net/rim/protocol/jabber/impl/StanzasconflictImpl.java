/*
 * Maps the XMPP stanza error element "conflict" in the urn:ietf:params:xml:ns:xmpp-stanzas
 * namespace to an object that holds one text value. serializeBody writes that element with the
 * value as its only content. The nested Unmarshaller fills the value back in from SAX-style events
 * through a small state machine. Validation builds its grammar on first use and keeps it in a
 * static field that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Stanzasconflict;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class StanzasconflictImpl implements Stanzasconflict, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Text content of the element; set by the constructor, setValue or the unmarshaller in state
     * 1, and read by serializeBody.
     */
    public String value;

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * The unmarshaller tests incoming events against this namespace and the local name below.
     */
    public String ____jaxb_ri____getNamespaceURI() { return "urn:ietf:params:xml:ns:xmpp-stanzas";}
    public String ____jaxb_ri____getLocalName() { return "conflict";}

    public StanzasconflictImpl() {
    }

    public StanzasconflictImpl(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    private static final java.lang.Class getStanzasconflictClass() {
        return Stanzasconflict.class;
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
        target.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "conflict");

        // No namespace declarations or attributes are written, so both are closed at once, before
        // any text is sent.
        target.endNamespaceDecls();
        target.endAttributes();
        {

            try {
                // A failure while printing the value is not thrown from here; it goes to
                // Util.handlePrintConversionException with this object and the serializer.
                target.text(value, "Value");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(
                        this,
                        e,
                        target);
            }
        }
        target.endElement();

    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
            throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return getStanzasconflictClass();
    }

    /**
     * Shared by every instance; stays null until createRawValidator first runs.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Deserialized only while the static field is null, so later calls on any instance reuse
        // the same grammar.
        if (grammar == null) grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
            extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasconflictImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Starts the handler at a given state instead of 0, so parsing can resume part way through
         * the element.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StanzasconflictImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public java.lang.Object owner() {
            return impl;
        }
        /**
         * States run 0 (awaiting start tag), 1 (awaiting text), 2 (awaiting end tag), 3 (done);
         * for <conflict>abc</conflict> they go 0→1 here, 1→2 in handleText, 2→3 in leaveElement.
         */
        public void enterElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname, org.xml.sax.Attributes $attrs)
                throws org.xml.sax.SAXException {
            switch (state) {
                case 0:
                    // Compares strings by reference, so a match needs the context to pass the very
                    // same string instances as these literals.
                    if ("conflict" == $__local && "urn:ietf:params:xml:ns:xmpp-stanzas" == $__uri) {

                        // Attributes pushed here stay on the context until the matching
                        // popAttributes in leaveElement.
                        context.pushAttributes($attrs, true);

                        state = 1;
                        return;
                    }
                    break;
                case 3:
                    // Once the element is finished, any further start tag belongs to the parent,
                    // so control passes back there.
                    revertToParentFromEnterElement($__uri, $__local, $__qname, $attrs);
                    return;
            }
            // Events the switch does not match, such as a start tag in states 1 or 2, go to the
            // superclass handler.
            super.enterElement($__uri, $__local, $__qname, $attrs);
        }
        public void leaveElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
                throws org.xml.sax.SAXException {
            switch (state) {
                case 2:
                    // An empty <conflict/> sends no text, so leaveElement arrives in state 1, is
                    // not matched here and goes to the superclass.
                    if ("conflict" == $__local && "urn:ietf:params:xml:ns:xmpp-stanzas" == $__uri) {

                        context.popAttributes();

                        // State 3 makes every later event revert to the parent handler.
                        state = 3;
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement($__uri, $__local, $__qname);
                    return;
            }
            super.leaveElement($__uri, $__local, $__qname);
        }
        public void enterAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
                throws org.xml.sax.SAXException {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute($__uri, $__local, $__qname);
                    return;
                default:
                    super.enterAttribute($__uri, $__local, $__qname);
            }
        }
        public void leaveAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
                throws org.xml.sax.SAXException {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute($__uri, $__local, $__qname);
                    return;
                default:
                    super.leaveAttribute($__uri, $__local, $__qname);
            }
        }
        public void handleText(final java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                switch (state) {
                    case 1:
                        {
                            {

                                try {
                                    // Stores the raw text unchanged; a conversion failure would go
                                    // to handleParseConversionException.
                                    impl.value = value;
                                } catch (java.lang.Exception e) {
                                    handleParseConversionException(e);
                                }
                            }

                            state = 2;
                        }
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        /**
         * The object this handler fills in; owner() returns it.
         */
        public final net.rim.protocol.jabber.impl.StanzasconflictImpl impl;
    }

}
