/*
 * Binds a badmessage-response element in the empty namespace that carries three string attributes.
 * code is written on every serialization, while bad-message-fragment and desc are written only
 * when non-null. The nested Unmarshaller fills an instance from SAX events through a fixed
 * sequence: state 1 waits for code, 4 for the fragment, 7 for desc, 10 for the end tag, and 11
 * hands events back to the parent. The pairs 2-3, 5-6 and 8-9 track an attribute received as
 * separate events. Every value passes through a store method that normalises whitespace, and
 * createRawValidator reuses a grammar deserialized once into a static field.
 */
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

    /**
     * Public so the nested Unmarshaller assigns it directly; null means the attribute is left out
     * when serializing.
     */
    public String badMessageFragment;
    /**
     * Always written as an attribute, and the only attribute without which the Unmarshaller cannot
     * advance past state 1.
     */
    public String code;
    /**
     * Optional like badMessageFragment: serializeBody skips it when null.
     */
    public String desc;
    /**
     * Set once in the static initializer to the JAXBVersion class.
     */
    public static final Class jaxbVersionClass;
    /**
     * Cache for createRawValidator, shared by every instance and filled on first use.
     */
    private static Grammar grammar;

    private static final Class badmessageResponseClass()
    {
        return net.rim.protocol.pap.pap10.BadmessageResponse.class;
    }

    /**
     * The namespace and local name reported here match those serializeBody writes and the
     * Unmarshaller compares.
     */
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

    /**
     * Each call returns a new handler in state 0 bound to this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(this, context);
    }

    /**
     * Attributes are written in the order code, bad-message-fragment, desc; a conversion failure
     * on any one is passed to handlePrintConversionException, and its endAttribute still runs.
     */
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
        // With null the attribute is omitted, so re-reading the output into a fresh instance
        // leaves the field null, because the Unmarshaller's state 4 skips to 7.
        if(badMessageFragment != null)
        {
            xmlserializer.startAttribute("", "bad-message-fragment");
            try
            {
                xmlserializer.text(badMessageFragment, "BadMessageFragment");
            }
            catch(Exception exception)
            {
                Util.handlePrintConversionException(this, exception, xmlserializer);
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
            catch(Exception exception)
            {
                Util.handlePrintConversionException(this, exception, xmlserializer);
            }
            xmlserializer.endAttribute();
        }
        xmlserializer.endAttributes();
        xmlserializer.endElement();
    }

    /**
     * Empty since serializeBody emits all three attributes itself.
     */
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
        // A new declaration is built on each call over the shared grammar.
        return new REDocumentDeclaration(grammar);
    }

    static 
    {
        jaxbVersionClass = JAXBVersion.class;
    }

    // State machine that fills a BadmessageResponseImpl from SAX events.
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Target of every store method and the value owner returns.
         */
        public final BadmessageResponseImpl impl;

        public Unmarshaller(BadmessageResponseImpl owner, UnmarshallingContext context)
        {
            super(context, "------------");
            impl = owner;
        }

        /**
         * Lets a handler start mid-sequence at any state with the same target.
         */
        public Unmarshaller(BadmessageResponseImpl owner, UnmarshallingContext context, int startState)
        {
            this(owner, context);
            state = startState;
        }

        public Object owner()
        {
            return impl;
        }

        /**
         * State 0 accepts only this element's own start tag and pushes its attributes, while
         * states 1, 4 and 7 drain the pushed set. Example: a child start tag arriving in state 1
         * with code present moves 1 to 4 to 7 to 10 through continue. State 10 has no case here,
         * so the event then goes to the base class.
         */
        @Override
        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0:
                    if("badmessage-response" == local && "" == uri)
                    {
                        context.pushAttributes(attributes, false);
                        state = 1;
                        return;
                    }
                    break;
                // code is required: when it is absent the state stays 1 and the event goes to the
                // base class.
                case 1:
                {
                    int attributeIndex = context.getAttribute("", "code");
                    if(attributeIndex >= 0)
                    {
                        storeCode(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    break;
                }
                // Optional attribute: the state moves to 7 whether or not it is present, so a
                // missing fragment never stalls the sequence.
                case 4:
                {
                    int attributeIndex = context.getAttribute("", "bad-message-fragment");
                    if(attributeIndex >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                // The same holds for desc, which moves to 10 whether present or not.
                case 7:
                {
                    int attributeIndex = context.getAttribute("", "desc");
                    if(attributeIndex >= 0)
                    {
                        storeDesc(context.eatAttribute(attributeIndex));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                // State 11 means the end tag was consumed, so the event belongs to the parent
                // handler.
                case 11:
                    revertToParentFromEnterElement(uri, local, qname, attributes);
                    return;
                default:
                    break;
                }
                // Reached from state 0 with another tag, from state 1 without code, and from
                // states 2, 3, 5, 6, 8, 9 and 10.
                super.enterElement(uri, local, qname, attributes);
                return;
            }
        }

        /**
         * Each store method applies WhiteSpaceProcessor.replace, so a tab, carriage return or line
         * feed becomes a space. Any exception it raises goes to handleParseConversionException.
         */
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

        /**
         * Example: a badmessage-response start tag carrying only code="x", with no attribute
         * events, leaves enterElement at state 1. Here, state 1 eats "x" and moves to 4, states 4
         * and 7 find nothing and move on, and state 10 matches the end tag, pops the attributes
         * and sets 11.
         */
        @Override
        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int attributeIndex = context.getAttribute("", "code");
                    if(attributeIndex >= 0)
                    {
                        storeCode(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    break;
                }
                case 4:
                {
                    int attributeIndex = context.getAttribute("", "bad-message-fragment");
                    if(attributeIndex >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 7:
                {
                    int attributeIndex = context.getAttribute("", "desc");
                    if(attributeIndex >= 0)
                    {
                        storeDesc(context.eatAttribute(attributeIndex));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                // Only this element's own end tag pops the attribute set pushed in state 0; any
                // other end tag here goes to the base class.
                case 10:
                    if("badmessage-response" == local && "" == uri)
                    {
                        context.popAttributes();
                        state = 11;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;
                default:
                    break;
                }
                super.leaveElement(uri, local, qname);
                return;
            }
        }

        /**
         * Attribute events must follow the order code, bad-message-fragment, desc. A different
         * name in state 4 or 7 advances past the optional attribute and re-checks, so desc
         * arriving in state 4 moves 4 to 7 to 8. A fragment arriving after desc finds state 10 and
         * goes to the base class.
         */
        @Override
        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // code must come first: any other attribute in state 1 goes to the base class.
                case 1:
                    if("code" == local && "" == uri)
                    {
                        state = 2;
                        return;
                    }
                    break;
                case 4:
                    if("bad-message-fragment" == local && "" == uri)
                    {
                        state = 5;
                        return;
                    }
                    state = 7;
                    continue;
                case 7:
                    if("desc" == local && "" == uri)
                    {
                        state = 8;
                        return;
                    }
                    state = 10;
                    continue;
                case 11:
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return;
                default:
                    break;
                }
                super.enterAttribute(uri, local, qname);
                return;
            }
        }

        /**
         * States 3, 6 and 9 close an attribute whose text was stored by handleText; states 1, 4
         * and 7 first drain any values still in the pushed set, as the other handlers do.
         */
        @Override
        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int attributeIndex = context.getAttribute("", "code");
                    if(attributeIndex >= 0)
                    {
                        storeCode(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    break;
                }
                // Only the attribute opened in state 2 may close here; a mismatched name goes to
                // the base class.
                case 3:
                    if("code" == local && "" == uri)
                    {
                        state = 4;
                        return;
                    }
                    break;
                case 4:
                {
                    int attributeIndex = context.getAttribute("", "bad-message-fragment");
                    if(attributeIndex >= 0)
                    {
                        storeBadMessageFragment(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }
                case 6:
                    if("bad-message-fragment" == local && "" == uri)
                    {
                        state = 7;
                        return;
                    }
                    break;
                case 7:
                {
                    int attributeIndex = context.getAttribute("", "desc");
                    if(attributeIndex >= 0)
                    {
                        storeDesc(context.eatAttribute(attributeIndex));
                        state = 10;
                        continue;
                    }
                    state = 10;
                    continue;
                }
                case 9:
                    if("desc" == local && "" == uri)
                    {
                        state = 10;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;
                default:
                    break;
                }
                super.leaveAttribute(uri, local, qname);
                return;
            }
        }

        /**
         * States 2, 5 and 8 take the text as the value of the attribute just opened and move to
         * the matching closing state 3, 6 or 9.
         */
        @Override
        public void handleText(String value)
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
                        int attributeIndex = context.getAttribute("", "code");
                        if(attributeIndex >= 0)
                        {
                            storeCode(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        // Unlike enterElement, a missing code here returns quietly without
                        // reaching the base class.
                        return;
                    }
                    case 2:
                        storeCode(value);
                        state = 3;
                        return;
                    case 4:
                    {
                        int attributeIndex = context.getAttribute("", "bad-message-fragment");
                        if(attributeIndex >= 0)
                        {
                            storeBadMessageFragment(context.eatAttribute(attributeIndex));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    }
                    case 5:
                        storeBadMessageFragment(value);
                        state = 6;
                        return;
                    case 7:
                    {
                        int attributeIndex = context.getAttribute("", "desc");
                        if(attributeIndex >= 0)
                        {
                            storeDesc(context.eatAttribute(attributeIndex));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    }
                    case 8:
                        storeDesc(value);
                        state = 9;
                        return;
                    case 11:
                        revertToParentFromText(value);
                        return;
                    // Text in any state without a case, including 10, is discarded.
                    default:
                        return;
                    }
                }
            }
            catch(RuntimeException runtimeexception)
            {
                // Runtime failures from the store methods or the context go to
                // handleUnexpectedTextException, while a SAXException leaves this method.
                handleUnexpectedTextException(value, runtimeexception);
                return;
            }
        }
    }

}
