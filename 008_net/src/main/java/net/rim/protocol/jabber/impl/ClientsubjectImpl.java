package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Clientsubject;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import org.xml.sax.SAXException;

public class ClientsubjectImpl
    extends net.rim.protocol.jabber.impl.ClientsubjectTypeImpl
    implements Clientsubject, net.rim.utility.jaxbruntime.ValidatableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.UnmarshallableObject, com.sun.xml.bind.JAXBObject, RIElement
{

    public ClientsubjectImpl() {
        super();
    }

    public final static Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    private static Grammar grammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Clientsubject.class;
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
        return "subject";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.ClientsubjectImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:client", "subject");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return Clientsubject.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(grammar);
    }

}
