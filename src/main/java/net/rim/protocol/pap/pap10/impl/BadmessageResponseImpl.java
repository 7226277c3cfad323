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

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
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
        return new Unmarshaller(this, unmarshallingcontext);
    }

    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        xmlserializer.startElement("", "badmessage-response");
        xmlserializer.endNamespaceDecls();
        xmlserializer.startAttribute("", "code");
        try
        {
            xmlserializer.text(code, "Code");
        }
        catch(Exception exception)
        {
            Util.handlePrintConversionException(this, exception, xmlserializer);
        }
        xmlserializer.endAttribute();
        if(badMessageFragment != null)
        {
            xmlserializer.startAttribute("", "bad-message-fragment");
            try
            {
                xmlserializer.text(badMessageFragment, "BadMessageFragment");
            }
            catch(Exception exception1)
            {
                Util.handlePrintConversionException(this, exception1, xmlserializer);
            }
            xmlserializer.endAttribute();
        }
        if(desc != null)
        {
            xmlserializer.startAttribute("", "desc");
            try
            {
                xmlserializer.text(desc, "Desc");
            }
            catch(Exception exception2)
            {
                Util.handlePrintConversionException(this, exception2, xmlserializer);
            }
            xmlserializer.endAttribute();
        }
        xmlserializer.endAttributes();
        xmlserializer.endElement();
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

    // State machine that fills a BadmessageResponseImpl from SAX events.
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public final BadmessageResponseImpl impl;

        public Unmarshaller(BadmessageResponseImpl badmessageresponseimpl, UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "------------");
            impl = badmessageresponseimpl;
        }

        public Unmarshaller(BadmessageResponseImpl badmessageresponseimpl, UnmarshallingContext unmarshallingcontext, int i)
        {
            this(badmessageresponseimpl, unmarshallingcontext);
            state = i;
        }

        public Object owner()
        {
            return impl;
        }

        @Override
        public void enterElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0:
                    if("badmessage-response" == s1 && "" == s)
                    {
                        context.pushAttributes(attributes, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                {
                    int i = context.getAttribute("", "code");
                    if(i >= 0)
                    {
                        storeCode(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 4:
                {
                    int i = context.getAttribute("", "bad-message-fragment");
                    if(i >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(i));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 7:
                {
                    int i = context.getAttribute("", "desc");
                    if(i >= 0)
                    {
                        storeDesc(context.eatAttribute(i));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                case 11:
                    revertToParentFromEnterElement(s, s1, s2, attributes);
                    return;
                default:
                    break;
                }
                super.enterElement(s, s1, s2, attributes);
                return;
            }
        }

        private void storeCode(String s)
            throws SAXException
        {
            try
            {
                impl.code = WhiteSpaceProcessor.replace(s);
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void storeDesc(String s)
            throws SAXException
        {
            try
            {
                impl.desc = WhiteSpaceProcessor.replace(s);
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void storeBadMessageFragment(String s)
            throws SAXException
        {
            try
            {
                impl.badMessageFragment = WhiteSpaceProcessor.replace(s);
            }
            catch(Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        @Override
        public void leaveElement(String s, String s1, String s2)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int i = context.getAttribute("", "code");
                    if(i >= 0)
                    {
                        storeCode(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 4:
                {
                    int i = context.getAttribute("", "bad-message-fragment");
                    if(i >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(i));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 7:
                {
                    int i = context.getAttribute("", "desc");
                    if(i >= 0)
                    {
                        storeDesc(context.eatAttribute(i));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                case 10:
                    if("badmessage-response" == s1 && "" == s)
                    {
                        context.popAttributes();
                        state = 11;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveElement(s, s1, s2);
                    return;
                default:
                    break;
                }
                super.leaveElement(s, s1, s2);
                return;
            }
        }

        @Override
        public void enterAttribute(String s, String s1, String s2)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                    if("code" == s1 && "" == s)
                    {
                        state = 2;
                        return;
                    }
                    break;
                case 4:
                    if("bad-message-fragment" == s1 && "" == s)
                    {
                        state = 5;
                        return;
                    }
                    state = 7;
                    continue;
                case 7:
                    if("desc" == s1 && "" == s)
                    {
                        state = 8;
                        return;
                    }
                    state = 10;
                    continue;
                case 11:
                    revertToParentFromEnterAttribute(s, s1, s2);
                    return;
                default:
                    break;
                }
                super.enterAttribute(s, s1, s2);
                return;
            }
        }

        @Override
        public void leaveAttribute(String s, String s1, String s2)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int i = context.getAttribute("", "code");
                    if(i >= 0)
                    {
                        storeCode(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 3:
                    if("code" == s1 && "" == s)
                    {
                        state = 4;
                        return;
                    }
                    break;
                case 4:
                {
                    int i = context.getAttribute("", "bad-message-fragment");
                    if(i >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(i));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 6:
                    if("bad-message-fragment" == s1 && "" == s)
                    {
                        state = 7;
                        return;
                    }
                    break;
                case 7:
                {
                    int i = context.getAttribute("", "desc");
                    if(i >= 0)
                    {
                        storeDesc(context.eatAttribute(i));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                case 9:
                    if("desc" == s1 && "" == s)
                    {
                        state = 10;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveAttribute(s, s1, s2);
                    return;
                default:
                    break;
                }
                super.leaveAttribute(s, s1, s2);
                return;
            }
        }

        @Override
        public void handleText(String s)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                    case 1:
                    {
                        int i = context.getAttribute("", "code");
                        if(i >= 0)
                        {
                            storeCode(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        return;
                    }
                    case 2:
                        storeCode(s);
                        state = 3;
                        return;
                    case 4:
                    {
                        int j = context.getAttribute("", "bad-message-fragment");
                        if(j >= 0)
                        {
                            storeBadMessageFragment(context.eatAttribute(j));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    }
                    case 5:
                        storeBadMessageFragment(s);
                        state = 6;
                        return;
                    case 7:
                    {
                        int k = context.getAttribute("", "desc");
                        if(k >= 0)
                        {
                            storeDesc(context.eatAttribute(k));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                    case 8:
                        storeDesc(s);
                        state = 9;
                        return;
                    case 11:
                        revertToParentFromText(s);
                        return;
                    default:
                        return;
                    }
                }
            }
            catch(RuntimeException runtimeexception)
            {
                handleUnexpectedTextException(s, runtimeexception);
                return;
            }
        }
    }

}
