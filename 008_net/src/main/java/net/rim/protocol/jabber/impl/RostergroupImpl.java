/*
 * Holds the single text value of a roster group element and can write it back out as XML. It also
 * creates the state-machine handler that fills it from SAX events, and builds a validator from a
 * cached grammar. The element name and namespace returned here are the same ones the handler and
 * serializeBody use.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class RostergroupImpl
    implements net.rim.protocol.jabber.Rostergroup, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element's text; null until the constructor, setGroupName or the handler sets it.
     */
    public String groupName;
    public final static Class version = (JAXBVersion.class);
    private static Grammar schemaFragment;

    public RostergroupImpl() {
    }

    public RostergroupImpl(String groupName) {
        super();
        this.groupName = groupName;
    }

    private static final java.lang.Class rostergroupClass() {
        return net.rim.protocol.jabber.Rostergroup.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:roster";
    }

    public String ____jaxb_ri____getLocalName() {
        return "group";
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String value) {
        groupName = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RostergroupImpl$Unmarshaller(this, context);
    }

    /**
     * Writes the whole element: the start tag, the end of namespace declarations and attributes
     * (there are none), the name as text, then the end tag. A conversion failure is reported, and
     * the end tag is still written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:iq:roster", "group");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(groupName, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes the complete element, including its empty attribute
     * list.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Rostergroup.class;
    }

    /**
     * The grammar is built on the first call and kept in the static field, so later calls only
     * wrap it in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (RostergroupImpl.schemaFragment == null) {
            RostergroupImpl.schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(RostergroupImpl.schemaFragment);
    }

}
