package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap10.BadmessageResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class BadmessageResponseImpl implements BadmessageResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String badMessageFragment;
    public String code;
    public String desc;
    public static final Class jaxbVersionClass;
    private static Grammar grammar;

    private static final Class badmessageResponseClass()
    {
        return net.rim.protocol.pap.pap10.BadmessageResponse.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "badmessage-response";
    }

    public String getBadMessageFragment()
    {
        return badMessageFragment;
    }

    public void setBadMessageFragment(String s)
    {
        badMessageFragment = s;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String s)
    {
        code = s;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String s)
    {
        desc = s;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext unmarshallingcontext)
    {
        return new BadmessageResponseImpl$Unmarshaller(this, unmarshallingcontext);
    }

    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        xmlserializer.startElement("", "badmessage-response");
        xmlserializer.endNamespaceDecls();
        xmlserializer.startLeafElement("", "code");
        try
        {
            xmlserializer.text(code, "Code");
        }
        catch(Exception exception)
        {
            Util.handlePrintConversionException(this, exception, xmlserializer);
        }
        xmlserializer.endLeafElement();
        if(badMessageFragment != null)
        {
            xmlserializer.startLeafElement("", "bad-message-fragment");
            try
            {
                xmlserializer.text(badMessageFragment, "BadMessageFragment");
            }
            catch(Exception exception1)
            {
                Util.handlePrintConversionException(this, exception1, xmlserializer);
            }
            xmlserializer.endLeafElement();
        }
        if(desc != null)
        {
            xmlserializer.startLeafElement("", "desc");
            try
            {
                xmlserializer.text(desc, "Desc");
            }
            catch(Exception exception2)
            {
                Util.handlePrintConversionException(this, exception2, xmlserializer);
            }
            xmlserializer.endLeafElement();
        }
        xmlserializer.endElement();
        xmlserializer.finishElement();
    }

    public void serializeAttributes(XMLSerializer xmlserializer)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.pap.pap10.BadmessageResponse.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        if(grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

    static 
    {
        jaxbVersionClass = JAXBVersion.class;
    }
}
