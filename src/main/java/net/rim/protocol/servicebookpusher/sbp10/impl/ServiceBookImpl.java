package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.servicebookpusher.sbp10.ServiceBook;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class ServiceBookImpl
    extends ServiceBookTypeImpl
    implements ServiceBook, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar schemaGrammar;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ServiceBook.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "ServiceBook";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://www.blackberry.net", "ServiceBook");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return ServiceBook.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Uses the same 0, 1, 2, 3 state machine as LengthFieldSizeImpl.Unmarshaller. Here state 1 waits
     * for the dataFormatVersion attribute instead of text, and attributes are pushed with false
     * instead of true.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        private final ServiceBookImpl serviceBook;

        public Unmarshaller(final ServiceBookImpl serviceBook, final UnmarshallingContext context) {
            super(context, "----");
            this.serviceBook = serviceBook;
        }

        protected Unmarshaller(final ServiceBookImpl serviceBook, final UnmarshallingContext context, final int n) {
            this(serviceBook, context);
            super.state = n;
        }

        @Override
        public Object owner() {
            return this.serviceBook;
        }

        public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
            switch (super.state) {
                case 0: {
                    if ("ServiceBook" == s2) {
                        if ("http://www.blackberry.net" == s) {
                            // These attributes stay on the context stack until the ServiceBook end tag
                            // in state 2 pops them.
                            super.context.pushAttributes(attributes, false);
                            super.state = 1;
                            return;
                        }
                    }
                    break;
                }
                case 3: {
                    revertToParentFromEnterElement(s, s2, s3, attributes);
                    return;
                }
                case 1: {
                    // A non-negative index means an unconsumed dataFormatVersion attribute with the
                    // empty namespace remains. It is consumed and the event is forwarded to the
                    // current handler. A negative index sends the event to super.
                    final int attribute = super.context.getAttribute("", "dataFormatVersion");
                    if (attribute >= 0) {
                        super.context.consumeAttribute(attribute);
                        super.context.getCurrentHandler().enterElement(s, s2, s3, attributes);
                        return;
                    }
                    break;
                }
            }
            super.enterElement(s, s2, s3, attributes);
        }

        public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
            switch (super.state) {
                case 1: {
                    // Applies the same pending-attribute check as enterElement, here for end tags.
                    final int attribute = super.context.getAttribute("", "dataFormatVersion");
                    if (attribute >= 0) {
                        super.context.consumeAttribute(attribute);
                        super.context.getCurrentHandler().leaveElement(s, s2, s3);
                        return;
                    }
                    break;
                }
                case 2: {
                    if ("ServiceBook" == s2) {
                        if ("http://www.blackberry.net" == s) {
                            super.context.popAttributes();
                            super.state = 3;
                            return;
                        }
                    }
                    break;
                }
                case 3: {
                    revertToParentFromLeaveElement(s, s2, s3);
                    return;
                }
            }
            super.leaveElement(s, s2, s3);
        }

        public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
            switch (super.state) {
                case 3: {
                    revertToParentFromEnterAttribute(s, s2, s3);
                    return;
                }
                case 1: {
                    // Only dataFormatVersion with the empty namespace, matched by reference, reaches
                    // spawnHandlerFromEnterAttribute, along with a new ServiceBookTypeImpl.Unmarshaller over the same
                    // ServiceBookImpl and state 2. Any other attribute in state 1 goes to super.
                    if ("dataFormatVersion" == s2) {
                        if ("" == s) {
                            spawnHandlerFromEnterAttribute(((ServiceBookTypeImpl) this.serviceBook).new Unmarshaller(super.context), 2, s, s2, s3);
                            return;
                        }
                        break;
                    }
                    break;
                }
            }
            super.enterAttribute(s, s2, s3);
        }

        public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
            switch (super.state) {
                case 3: {
                    revertToParentFromLeaveAttribute(s, s2, s3);
                    return;
                }
                case 1: {
                    // Consumes the pending dataFormatVersion and forwards the attribute end to the
                    // current handler.
                    final int attribute = super.context.getAttribute("", "dataFormatVersion");
                    if (attribute >= 0) {
                        super.context.consumeAttribute(attribute);
                        super.context.getCurrentHandler().leaveAttribute(s, s2, s3);
                        return;
                    }
                    break;
                }
            }
            super.leaveAttribute(s, s2, s3);
        }

        public void handleText(final String s) throws SAXException {
            try {
                switch (super.state) {
                    case 3: {
                        revertToParentFromText(s);
                        break;
                    }
                    case 1: {
                        // Text in state 1 is forwarded only while dataFormatVersion is pending.
                        // Otherwise, and in states 0 and 2, text is ignored.
                        final int attribute = super.context.getAttribute("", "dataFormatVersion");
                        if (attribute >= 0) {
                            super.context.consumeAttribute(attribute);
                            super.context.getCurrentHandler().text(s);
                            return;
                        }
                        break;
                    }
                }
            }
            catch (RuntimeException ex) {
                // Runtime failures go to handleUnexpectedTextException with the offending text.
                handleUnexpectedTextException(s, ex);
            }
        }
    }

}
