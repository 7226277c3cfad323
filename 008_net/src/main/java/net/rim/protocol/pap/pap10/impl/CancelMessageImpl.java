package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap10.CancelMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CancelMessageImpl
    implements CancelMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "cancel-message";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new net.rim.protocol.pap.pap10.impl.CancelMessageImpl$Unmarshaller(this, context);
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
    }

    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
        target.startElement("", "cancel-message");
        for (; p != len; p++) {
            target.childAsURIs((JAXBObject)addresses.get(p), "Address");
        }

        p = 0;
        target.endNamespaceDecls();
        target.startAttribute("", "push-id");
        try {
            target.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endAttribute();
        for (; p != len; p++) {
            target.childAsAttributes((JAXBObject)addresses.get(p), "Address");
        }

        p = 0;
        target.endAttributes();
        for (; p != len; p++) {
            target.childAsBody((JAXBObject)addresses.get(p), "Address");
        }

        target.endElement();
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
    }

    public Class getPrimaryInterface()
    {
        return (net.rim.protocol.pap.pap10.CancelMessage.class);
    }

    public String getMessageId()
    {
        return pushId;
    }

    public void setMessageId(String value)
    {
        pushId = value;
    }

    public List getMessageIds()
    {
        return getAddresses();
    }

    public ListImpl addresses;
    public String pushId;
    public static final Class jaxbVersionClass;
    private static Grammar grammar;

    private static final Class cancelMessageClass()
    {
        return (net.rim.protocol.pap.pap10.CancelMessage.class);
    }

    public DocumentDeclaration createRawValidator()
    {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public ListImpl getAddresses()
    {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    static 
    {
        jaxbVersionClass = JAXBVersion.class;
    }

}
