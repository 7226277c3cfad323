/*
 * Binds one mapping-priority record (an input string, an output string and a decimal priority) to
 * XML and back. Serialization writes three child elements in the order input, output, priority,
 * all in one namespace and carrying only text. Unmarshalling goes through the inner Unmarshaller,
 * a state machine fed by SAX-style events that expects those same three elements in that same
 * order and writes directly into this object's fields. For validation, one grammar is loaded
 * lazily and shared by all instances.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import java.math.BigDecimal;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.http.content.transcoder.configuration.MappingPriorityType;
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

public class MappingPriorityTypeImpl implements MappingPriorityType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Filled from the priority element after whitespace is collapsed; null until set or
     * unmarshalled, as the setters perform no checks.
     */
    protected BigDecimal _Priority;
    /**
     * Output and input below are stored exactly as received, with no whitespace handling, unlike
     * the priority.
     */
    protected String _Output;
    protected String _Input;
    public final static Class version = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return MappingPriorityType.class;
    }

    public BigDecimal getPriority()
    {
        return _Priority;
    }

    public void setPriority(BigDecimal value)
    {
        _Priority = value;
    }

    public String getOutput()
    {
        return _Output;
    }

    public void setOutput(String value)
    {
        _Output = value;
    }

    public String getInput()
    {
        return _Input;
    }

    public void setInput(String value)
    {
        _Input = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        // The handler is an inner-class instance bound to this object, so every value it parses
        // lands in this object's fields.
        return new MappingPriorityTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The element order here must match the unmarshaller's states 0, 3 and 6, or a document
        // written by this method would not read back.
        context.startElement("http://www.blackberry.net", "input");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Input, "Input");
        }
        catch (Exception e)
        {
            // A conversion failure goes to the helper instead of escaping from this block, and the
            // element is still closed afterwards, so start and end calls stay paired.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("http://www.blackberry.net", "output");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Output, "Output");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("http://www.blackberry.net", "priority");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(DatatypeConverter.printDecimal(_Priority), "Priority");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Everything is written as child elements, so there are no attributes or extra namespace URIs
     * to emit here or below.
     */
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
        return MappingPriorityType.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is built on the first call and reused by every later call and every
        // instance, since the field is static.
        if (schemaFragment == null)
        {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }

        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            // Runs the public constructor first, then overwrites the state it left, so a handler
            // can resume partway through the sequence.
            this(context);
            this.state = state;
        }

        public Object owner()
        {
            return MappingPriorityTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The labelled block lets state 9 skip the superclass call and fall through to handing
            // the event back to the parent handler; every other unmatched case ends with the
            // superclass call.
            data:
            {
                switch (state)
                {
                    case 0:
                        // State 0 waits for input, 3 for output and 6 for priority; each match
                        // pushes the element's attributes and advances one step to that element's
                        // text state.
                        if (("input" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                        
                    case 3:
                        if (("output" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                        
                    case 6:
                        if (("priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        break;
                        
                    case 9:
                        break data;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            data:
            {
                switch (state)
                {
                    case 2:
                        // Closing tags advance 2 to 3, 5 to 6 and 8 to 9, popping the attributes
                        // pushed at the matching start tag so the context's attribute stack stays
                        // balanced.
                        if (("input" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                        
                    case 5:
                        if (("output" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                        
                    case 8:
                        if (("priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                        
                    // State 9 means all three elements have been read, so any further event
                    // belongs to the enclosing element.
                    case 9:
                        break data;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Attribute events go to the parent only once the record is complete; before that, the
            // superclass decides what to do with them.
            switch (state)
            {
                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state)
            {
                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text states 1, 4 and 7 store the value and step to the matching closing-tag state;
            // the helper numbering does not follow element order, as eatText3 handles output and
            // eatText2 handles priority.
            try {
                switch (state)
                {
                    case 1:
                        eatText1(value);
                        state = 2;
                        return ;
                        
                    case 4:
                        eatText3(value);
                        state = 5;
                        return ;
                        
                    case 7:
                        eatText2(value);
                        state = 8;
                        return ;
                    case 9:
                        revertToParentFromText(value);
                        break;
                    default:
                        // Text arriving in any other state, such as between elements, is dropped
                        // without effect.
                        break;
                }
            }
            catch (RuntimeException e) 
            {
                // A runtime failure while storing text is reported together with the text that
                // caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // The raw text is kept as is, so leading and trailing spaces inside the input
                // element survive.
                _Input = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                // Whitespace is collapsed before parsing, so text "  3.0\n" becomes "3.0" and then
                // a BigDecimal of 3.0; text such as "high" fails to parse and is handled below,
                // leaving the old priority in place.
                _Priority = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(value));
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try
            {
                // As with input, the output text is stored unchanged, without collapsing
                // whitespace.
                _Output = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

    }

}
