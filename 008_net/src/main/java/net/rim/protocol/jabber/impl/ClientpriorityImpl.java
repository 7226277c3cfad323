/*
 * Holds one byte from a jabber:client priority element and writes it back out as XML. The value
 * field is paired with a valueSet flag, which the byte constructor, setValue and a successful
 * parse in ClientpriorityImpl$Unmarshaller set to true. Each of the three serialize methods
 * reports a missing-value error while the flag is false. createRawValidator builds a grammar on
 * first use, keeps it in a static field and shares it across instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.jabber.Clientpriority;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class ClientpriorityImpl
    implements Clientpriority, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public so the unmarshaller can assign it directly; its default 0 cannot be told apart from a
     * real 0, which is why valueSet exists.
     */
    public byte value;
    /**
     * Nothing shown here ever resets it to false.
     */
    public boolean valueSet;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    /**
     * Leaves valueSet false, so serializing before setValue reports a missing Value error.
     */
    public ClientpriorityImpl() {
        super();
    }

    public ClientpriorityImpl(byte value) {
        super();
        this.value = value;
        this.valueSet = true;
    }

    private final static Class getInterfaceClass() {
        return Clientpriority.class;
    }

    /**
     * Must match the namespace and local name that the unmarshaller checks in enterElement and
     * leaveElement.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public String ____jaxb_ri____getLocalName() {
        return "priority";
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
        valueSet = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context1) {
        // The new handler starts in state 0, waiting for the opening priority tag.
        return new ClientpriorityImpl$Unmarshaller(this, context1);
    }

    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        if (!valueSet) {
            // If reportError returns, the element is still written below using the current value,
            // which is 0 if it was never set.
            target.reportError(Util.createMissingObjectError(this, "Value"));
        }
        // The serializer needs this order: start the element, close namespace declarations, then
        // attributes, then text, then end the element. A value of -3, for example, is written as
        // "-3".
        target.startElement("jabber:client", "priority");
        target.endNamespaceDecls();
        target.endAttributes();
        try {
            target.text(DatatypeConverter.printByte(value), "Value");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        if (!valueSet) {
            target.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        if (!valueSet) {
            target.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public Class getPrimaryInterface() {
        return Clientpriority.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built once, on the first call, and every validator created afterwards
        // reuses it.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(grammar);
    }

}
