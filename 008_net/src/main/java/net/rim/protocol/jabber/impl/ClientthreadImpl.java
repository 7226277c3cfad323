/*
 * Holds the text of a thread element in the jabber:client namespace as one public string and
 * connects it to the binding runtime. It writes itself back out as that element. It hands out a
 * ClientthreadImpl$Unmarshaller that fills the same field while parsing. It also builds a
 * validator from a grammar that is loaded on first use and then kept for all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Clientthread;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;

import org.xml.sax.SAXException;

public class ClientthreadImpl
    implements Clientthread, net.rim.utility.jaxbruntime.ValidatableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.UnmarshallableObject, com.sun.xml.bind.JAXBObject, RIElement
{

    /**
     * Text content of the element. The unmarshaller stores it whitespace-collapsed, and
     * serializeBody writes it back unchanged.
     */
    public String thread;

    public ClientthreadImpl() {
        super();
    }

    public ClientthreadImpl(String value) {
        this.thread = value;
    }

    public final static Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static Grammar grammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Clientthread.class;
    }

    /**
     * returns the namespace URI that this object represents.
     *
     * @return the namespace URI that this object represents.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    /**
     * returns the local name of the XML element that this object represents.
     *
     * @return the local name of the XML element that this object represents.
     */
    public String ____jaxb_ri____getLocalName() {
        return "thread";
    }

    public String getThread() {
        return this.thread;
    }

    public void setThread(String value) {
        this.thread = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a new handler that writes into this object.
        return new net.rim.protocol.jabber.impl.ClientthreadImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
        // Writes the whole element in order: the start tag, then the ends of namespace
        // declarations and attributes (this element has none), then the text, then the end tag.
        context.startElement("jabber:client", "thread");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.thread, "Value");
        } catch (Exception e) {
            // A failure to print the text is passed to the runtime helper instead of being thrown
            // from here.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because serializeBody already writes the complete element, which has no attributes or
     * namespace URIs of its own.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return Clientthread.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is a static cache, built on the first call and reused by every later call
        // and instance.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(grammar);
    }

}
