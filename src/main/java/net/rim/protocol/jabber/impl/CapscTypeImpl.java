package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.jabber.CapscType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CapscTypeImpl implements CapscType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    // State machine reading the ext, node and ver attributes followed by the text value.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public void enterElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromEnterElement(s, s1, s2, attributes);
                    return;

                case 0:
                    int i = context.getAttribute("", "ext");
                    if (i >= 0)
                    {
                        context.consumeAttribute(i);
                        context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    int j = context.getAttribute("", "node");
                    if (j >= 0)
                    {
                        eatNode(context.eatAttribute(j));
                        state = 6;
                        break;
                    }
                    super.enterElement(s, s1, s2, attributes);
                    return;

                case 6:
                    int k = context.getAttribute("", "ver");
                    if (k >= 0)
                    {
                        eatVer(context.eatAttribute(k));
                        state = 9;
                        break;
                    }
                    super.enterElement(s, s1, s2, attributes);
                    return;

                default:
                    super.enterElement(s, s1, s2, attributes);
                    return;
                }
            while (true);
        }

        public void leaveElement(String s, String s1, String s2)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromLeaveElement(s, s1, s2);
                    return;

                case 0:
                    int i = context.getAttribute("", "ext");
                    if (i >= 0)
                    {
                        context.consumeAttribute(i);
                        context.getCurrentHandler().leaveElement(s, s1, s2);
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    int j = context.getAttribute("", "node");
                    if (j >= 0)
                    {
                        eatNode(context.eatAttribute(j));
                        state = 6;
                        break;
                    }
                    super.leaveElement(s, s1, s2);
                    return;

                case 6:
                    int k = context.getAttribute("", "ver");
                    if (k >= 0)
                    {
                        eatVer(context.eatAttribute(k));
                        state = 9;
                        break;
                    }
                    super.leaveElement(s, s1, s2);
                    return;

                default:
                    super.leaveElement(s, s1, s2);
                    return;
                }
            while (true);
        }

        public void enterAttribute(String s, String s1, String s2)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromEnterAttribute(s, s1, s2);
                    return;

                case 0:
                    if ("ext" == s1 && "" == s)
                    {
                        state = 1;
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    if ("node" == s1 && "" == s)
                    {
                        state = 4;
                        return;
                    }
                    super.enterAttribute(s, s1, s2);
                    return;

                case 6:
                    if ("ver" == s1 && "" == s)
                    {
                        state = 7;
                        return;
                    }
                    super.enterAttribute(s, s1, s2);
                    return;

                default:
                    super.enterAttribute(s, s1, s2);
                    return;
                }
            while (true);
        }

        public void leaveAttribute(String s, String s1, String s2)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromLeaveAttribute(s, s1, s2);
                    return;

                case 0:
                    int i = context.getAttribute("", "ext");
                    if (i >= 0)
                    {
                        context.consumeAttribute(i);
                        context.getCurrentHandler().leaveAttribute(s, s1, s2);
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    int j = context.getAttribute("", "node");
                    if (j >= 0)
                    {
                        eatNode(context.eatAttribute(j));
                        state = 6;
                        break;
                    }
                    super.leaveAttribute(s, s1, s2);
                    return;

                case 6:
                    int k = context.getAttribute("", "ver");
                    if (k >= 0)
                    {
                        eatVer(context.eatAttribute(k));
                        state = 9;
                        break;
                    }
                    super.leaveAttribute(s, s1, s2);
                    return;

                case 2:
                    if ("ext" == s1 && "" == s)
                    {
                        state = 3;
                        return;
                    }
                    super.leaveAttribute(s, s1, s2);
                    return;

                case 5:
                    if ("node" == s1 && "" == s)
                    {
                        state = 6;
                        return;
                    }
                    super.leaveAttribute(s, s1, s2);
                    return;

                case 8:
                    if ("ver" == s1 && "" == s)
                    {
                        state = 9;
                        return;
                    }
                    super.leaveAttribute(s, s1, s2);
                    return;

                default:
                    super.leaveAttribute(s, s1, s2);
                    return;
                }
            while (true);
        }

        public void handleText(String s)
            throws SAXException
        {
            try
            {
                do
                    switch (state)
                    {
                    case 10:
                        revertToParentFromText(s);
                        return;

                    case 4:
                        eatNode(s);
                        state = 5;
                        return;

                    case 7:
                        eatVer(s);
                        state = 8;
                        return;

                    case 1:
                        eatExt(s);
                        state = 2;
                        return;

                    case 2:
                        eatExt(s);
                        state = 2;
                        return;

                    case 9:
                        eatValue(s);
                        state = 10;
                        return;

                    case 0:
                        int i = context.getAttribute("", "ext");
                        if (i >= 0)
                        {
                            context.consumeAttribute(i);
                            context.getCurrentHandler().text(s);
                            return;
                        }
                        state = 3;
                        break;

                    case 3:
                        int j = context.getAttribute("", "node");
                        if (j >= 0)
                        {
                            eatNode(context.eatAttribute(j));
                            state = 6;
                            break;
                        }
                        return;

                    case 6:
                        int k = context.getAttribute("", "ver");
                        if (k >= 0)
                        {
                            eatVer(context.eatAttribute(k));
                            state = 9;
                            break;
                        }
                        return;

                    default:
                        return;
                    }
                while (true);
            }
            catch (RuntimeException runtimeexception)
            {
                handleUnexpectedTextException(s, runtimeexception);
            }
        }

        private void eatNode(String s)
            throws SAXException
        {
            try
            {
                _Node = s;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void eatVer(String s)
            throws SAXException
        {
            try
            {
                _Ver = s;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void eatExt(String s)
            throws SAXException
        {
            try
            {
                _getExt().add(WhiteSpaceProcessor.collapse(s));
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void eatValue(String s)
            throws SAXException
        {
            try
            {
                _Value = s;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        public Object owner()
        {
            return CapscTypeImpl.this;
        }

        public Unmarshaller(UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "-LL--------");
        }

        protected Unmarshaller(UnmarshallingContext unmarshallingcontext, int i)
        {
            this(unmarshallingcontext);
            state = i;
        }
    }


    public CapscTypeImpl()
    {
    }

    public String getValue()
    {
        return _Value;
    }

    public void setValue(String s)
    {
        _Value = s;
    }

    public String getNode()
    {
        return _Node;
    }

    public void setNode(String s)
    {
        _Node = s;
    }

    public String getVer()
    {
        return _Ver;
    }

    public void setVer(String s)
    {
        _Ver = s;
    }

    protected ListImpl _getExt()
    {
        if (_Ext == null)
            _Ext = new ListImpl(new ArrayList());
        return _Ext;
    }

    public List getExt()
    {
        return _getExt();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext unmarshallingcontext)
    {
        return new Unmarshaller(unmarshallingcontext);
    }

    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int j = _Ext != null ? _Ext.size() : 0;
        try
        {
            xmlserializer.text(_Value, "Value");
        }
        catch (Exception exception)
        {
            Util.handlePrintConversionException(this, exception, xmlserializer);
        }
    }

    public void serializeAttributes(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int j = _Ext != null ? _Ext.size() : 0;
        if ((_Ext != null ? _Ext.size() : 0) >= 1)
        {
            xmlserializer.startAttribute("", "ext");
            while (i != j) 
                try
                {
                    xmlserializer.text((String)_Ext.get(i++), "Ext");
                }
                catch (Exception exception)
                {
                    Util.handlePrintConversionException(this, exception, xmlserializer);
                }
            xmlserializer.endAttribute();
        }
        xmlserializer.startAttribute("", "node");
        try
        {
            xmlserializer.text(_Node, "Node");
        }
        catch (Exception exception1)
        {
            Util.handlePrintConversionException(this, exception1, xmlserializer);
        }
        xmlserializer.endAttribute();
        xmlserializer.startAttribute("", "ver");
        try
        {
            xmlserializer.text(_Ver, "Ver");
        }
        catch (Exception exception2)
        {
            Util.handlePrintConversionException(this, exception2, xmlserializer);
        }
        xmlserializer.endAttribute();
    }

    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int j = _Ext != null ? _Ext.size() : 0;
        if ((_Ext != null ? _Ext.size() : 0) >= 1)
            while (i != j) 
                try
                {
                    i++;
                }
                catch (Exception exception)
                {
                    Util.handlePrintConversionException(this, exception, xmlserializer);
                }
    }

    public Class getPrimaryInterface()
    {
        return CapscType.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return CapscType.class;
    }

    protected String _Value;
    protected String _Node;
    protected String _Ver;
    protected ListImpl _Ext;
    public static final Class version = JAXBVersion.class;
    private static Grammar schemaFragment;

}
