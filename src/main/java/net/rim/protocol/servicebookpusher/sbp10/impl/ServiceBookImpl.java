/*
 * Maps the ServiceBook element in its namespace onto the fields inherited from
 * ServiceBookTypeImpl, and writes it out and reads it back through the jaxbruntime event handlers.
 * serializeBody wraps the inherited namespace, attribute and body output in a ServiceBook start
 * and end tag. The nested Unmarshaller moves through states 0 to 3. It matches the start tag and
 * pushes its attributes, then hands the dataFormatVersion attribute and the content to a
 * ServiceBookTypeImpl unmarshaller that resumes this one in state 2. It then matches the end tag,
 * pops the attributes and returns every later event to its parent.
 */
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
    /**
     * Shared by all instances and left null until the first createRawValidator call fills it,
     * after which every validator reuses the same grammar.
     */
    private static Grammar schemaGrammar;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ServiceBook.class;
    }

    /**
     * The namespace and local name here are the same literals that serializeBody writes and that
     * the Unmarshaller matches on the start and end tags.
     */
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
        // The calls run in a fixed sequence: namespace declarations, then attributes, then
        // content, with each phase closed before the next one starts.
        context.startElement("http://www.blackberry.net", "ServiceBook");
        // Calls go through super explicitly because this class overrides serializeURIs and
        // serializeAttributes with empty bodies.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty, so a caller asking this element for its attributes gets none; the inherited ones are
     * written only from inside serializeBody.
     */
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
        // Built once on first use and kept in the static field, so later calls only wrap the
        // cached grammar in a new declaration.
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
        /**
         * The object being filled; owner returns it, and the spawned ServiceBookTypeImpl
         * unmarshaller is created on it, so both handlers write into the same instance.
         */
        private final ServiceBookImpl serviceBook;

        public Unmarshaller(final ServiceBookImpl serviceBook, final UnmarshallingContext context) {
            super(context, "----");
            this.serviceBook = serviceBook;
        }

        /**
         * Lets a caller resume parsing from a given state instead of 0, set after the normal
         * constructor has run.
         */
        protected Unmarshaller(final ServiceBookImpl serviceBook, final UnmarshallingContext context, final int startState) {
            this(serviceBook, context);
            super.state = startState;
        }

        @Override
        public Object owner() {
            return this.serviceBook;
        }

        public void enterElement(final String uri, final String local, final String qname, final Attributes attributes) throws SAXException {
            switch (super.state) {
                case 0: {
                    // Names are compared with ==, so a match needs the context to supply the same
                    // string instances as these literals.
                    if ("ServiceBook" == local) {
                        if ("http://www.blackberry.net" == uri) {
                            // The attributes stay on the context's stack until state 2 pops them
                            // on the matching end tag.
                            super.context.pushAttributes(attributes, false);
                            super.state = 1;
                            return;
                        }
                    }
                    break;
                }
                case 3: {
                    revertToParentFromEnterElement(uri, local, qname, attributes);
                    return;
                }
                case 1: {
                    // A child element that arrives before dataFormatVersion was handled is treated
                    // like this: the attribute is consumed first, and the event is then replayed
                    // on whichever handler the context now reports as current.
                    final int attributeIndex = super.context.getAttribute("", "dataFormatVersion");
                    if (attributeIndex >= 0) {
                        super.context.consumeAttribute(attributeIndex);
                        super.context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                        return;
                    }
                    break;
                }
            }
            // Any event not matched above, such as an unexpected element in state 0 or 2, goes to
            // the base class.
            super.enterElement(uri, local, qname, attributes);
        }

        public void leaveElement(final String uri, final String local, final String qname) throws SAXException {
            switch (super.state) {
                case 1: {
                    // Same lookup-consume-replay step as in enterElement, here for an end tag
                    // reached while still in state 1.
                    final int attributeIndex = super.context.getAttribute("", "dataFormatVersion");
                    if (attributeIndex >= 0) {
                        super.context.consumeAttribute(attributeIndex);
                        super.context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    break;
                }
                // State 2 is where the spawned type unmarshaller returns control; only the
                // ServiceBook end tag is accepted here.
                case 2: {
                    if ("ServiceBook" == local) {
                        if ("http://www.blackberry.net" == uri) {
                            super.context.popAttributes();
                            super.state = 3;
                            return;
                        }
                    }
                    break;
                }
                case 3: {
                    // Once the element is closed, this handler is done and the event belongs to
                    // the enclosing handler.
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;
                }
            }
            super.leaveElement(uri, local, qname);
        }

        public void enterAttribute(final String uri, final String local, final String qname) throws SAXException {
            switch (super.state) {
                case 3: {
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return;
                }
                case 1: {
                    // Only dataFormatVersion with the empty namespace, matched by reference, reaches
                    // spawnHandlerFromEnterAttribute, along with a new ServiceBookTypeImpl.Unmarshaller over the same
                    // ServiceBookImpl and state 2. Any other attribute in state 1 goes to super.
                    if ("dataFormatVersion" == local) {
                        if ("" == uri) {
                            spawnHandlerFromEnterAttribute(((ServiceBookTypeImpl) this.serviceBook).new Unmarshaller(super.context), 2, uri, local, qname);
                            return;
                        }
                        break;
                    }
                    break;
                }
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(final String uri, final String local, final String qname) throws SAXException {
            switch (super.state) {
                case 3: {
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;
                }
                case 1: {
                    // Same lookup-consume-replay step as the other state 1 branches, applied to
                    // the end of an attribute.
                    final int attributeIndex = super.context.getAttribute("", "dataFormatVersion");
                    if (attributeIndex >= 0) {
                        super.context.consumeAttribute(attributeIndex);
                        super.context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    break;
                }
            }
            super.leaveAttribute(uri, local, qname);
        }

        /**
         * Text in states 0 and 2 matches no case and is passed nowhere, and in state 3 it goes
         * back to the parent.
         */
        public void handleText(final String value) throws SAXException {
            try {
                switch (super.state) {
                    case 3: {
                        revertToParentFromText(value);
                        break;
                    }
                    case 1: {
                        // If dataFormatVersion is still pending, consuming it starts the child
                        // handler, which then receives this text.
                        final int attributeIndex = super.context.getAttribute("", "dataFormatVersion");
                        if (attributeIndex >= 0) {
                            super.context.consumeAttribute(attributeIndex);
                            super.context.getCurrentHandler().text(value);
                            return;
                        }
                        break;
                    }
                }
            }
            catch (RuntimeException ex) {
                // Runtime failures go to handleUnexpectedTextException with the offending text.
                handleUnexpectedTextException(value, ex);
            }
        }
    }

}
