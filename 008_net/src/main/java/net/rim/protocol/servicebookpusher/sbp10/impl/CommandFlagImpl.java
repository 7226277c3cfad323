package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.servicebookpusher.sbp10.CommandFlag;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CommandFlagImpl implements CommandFlag, RIElement, JAXBObject,
        UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public CommandFlagImpl()
    {
    }

    public CommandFlagImpl(byte[] value)
    {
        this.value = value;
    }

    public static final Class jaxbVersionClass;

    private static final Class getCommandFlagClass()
    {
        return CommandFlag.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "CommandFlag";
    }

    public byte[] getFlagBytes()
    {
        return value;
    }

    public void setFlagBytes(byte[] value)
    {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new CommandFlagImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
            throws SAXException
    {
        context.startElement("http://www.blackberry.net", "CommandFlag");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(HexBinaryType.save((byte[]) value), "Value");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return CommandFlag.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        if (CommandFlagImpl.grammar == null)
            CommandFlagImpl.grammar = SchemaDeserializer
                    .deserialize("");
        return new REDocumentDeclaration(CommandFlagImpl.grammar);
    }

    public byte[] value;

    static
    {
        jaxbVersionClass = JAXBVersion.class;
    }

    private static Grammar grammar;
}
