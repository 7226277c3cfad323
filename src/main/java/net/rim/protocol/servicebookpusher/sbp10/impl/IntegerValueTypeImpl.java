/*
 * Holds an integer as element text together with a size attribute kept as a string.
 * serializeAttributes always writes size, and serializeBody writes the value in decimal through
 * DatatypeConverter; the element tags themselves come from elsewhere. The Unmarshaller is an inner
 * class, so each one created by createUnmarshaller writes directly into the fields of the instance
 * it came from. It reads size either from attribute events or from the context's pushed
 * attributes, then parses the first text event as the integer.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The value is a BigInteger, so parsed text has no fixed range. The size is kept as text and never
 * parsed here.
 */
public class IntegerValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.IntegerValueType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    protected java.math.BigInteger _Value;
    protected String _Size;
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);
    /**
     * Static, so it is shared by all instances. createRawValidator fills it on the first call and
     * reuses it afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public java.math.BigInteger getValue() {
        return _Value;
    }

    public void setValue(java.math.BigInteger value) {
        _Value = value;
    }

    public String getSize() {
        return _Size;
    }

    public void setSize(String value) {
        _Size = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new IntegerValueTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            // printInteger gives the decimal form, so a value of 42 is written as the text "42".
            context.text(DatatypeConverter.printInteger(_Value), "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Written on every call, in no namespace, whatever _Size holds.
        context.startAttribute("", "size");
        try {
            context.text(_Size, "Size");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.IntegerValueType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        // Each call wraps the shared grammar in a new declaration.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads the "size" attribute into size and the element text into value. State 0 expects the
     * attribute, 1 its text, 2 its end, and 3 the element text. State 4 returns every event to the
     * parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller choose the start state. Starting at 3 skips the size attribute and parses
         * the first text as the value.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // The enclosing instance, whose fields this handler sets directly.
            return IntegerValueTypeImpl.this;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            switch (state) {
                case  4 :
                    // After the value is parsed, a start tag belongs to the enclosing handler and
                    // is handed back.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                    return ;
                // If a different event comes before the attribute events, the pending "size" is taken
                // straight from the pushed attributes and parsing jumps to state 3. The event then
                // goes to the superclass in that state.
                case  0 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            setRawValue(context.eatAttribute($attIdx));
                            state = 3;
                            break;
                        }
                    }
            }
            // Start tags in states 1 to 3, or in state 0 with no pending size, also end up here.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        /**
         * Stores the attribute text unchanged, with no trimming or conversion.
         */
        private void setRawValue(String value)
            throws SAXException
        {
            try {
                _Size = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  4 :
                    // The end of the enclosing element normally arrives here, after the text has
                    // been parsed.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            setRawValue(context.eatAttribute($attIdx));
                            state = 3;
                            break;
                        }
                    }
            }
            // An empty element with a pushed size reaches this in state 3, with size set and the
            // value left as it was.
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  4 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    // Only an unqualified size is accepted. The == tests compare references, so
                    // the names passed in must be the interned instances of these literals. Any
                    // other attribute in state 0 goes to the base handler.
                    if ((("size" == ___local)&&("" == ___uri))) {
                        state = 1;
                        return ;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  4 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // The end of size in state 2 moves on to the text. Any other attribute end in
                    // that state falls to the base handler.
                    if ((("size" == ___local)&&("" == ___uri))) {
                        state = 3;
                        return ;
                    }
                    break;
                case  0 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        // Same pending-size step as in enterElement, so an attribute end for
                        // something other than size still lets size be taken from the context
                        // first.
                        if ($attIdx >= 0) {
                            setRawValue(context.eatAttribute($attIdx));
                            state = 3;
                            break;
                        }
                    }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
            throws SAXException
        {
            // The loop repeats only when state 0 reaches state 3 by continue. Every other path returns
            // or hits the final break, so a caught exception ends the call after one report.
            do {
                try {
                    switch (state) {
                        case  1 :
                            // The first text inside size is its value, stored unparsed.
                            setRawValue(value);
                            state = 2;
                            return ;
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  3 :
                            // Runs only after size was set, either through states 1 and 2 or directly
                            // from state 0.
                            setParsedValue(value);
                            // After this, every further event in this handler goes back to the
                            // parent.
                            state = 4;
                            return ;
                        case  0 :
                            {
                                int $attIdx;
                                // Worked trace with pushed attributes size "8" and text " 42 ":
                                // size is eaten into _Size as "8" and the state becomes 3. The
                                // loop then runs again, and setParsedValue stores 42, leaving
                                // state 4.
                                $attIdx = context.getAttribute("", "size");
                                if ($attIdx >= 0) {
                                    // take the size from the pushed attributes, then handle the text again in state 3
                                    setRawValue(context.eatAttribute($attIdx));
                                    state = 3;
                                    continue;
                                }
                            }
                    }
                } catch (RuntimeException e) {
                    // The report carries the text that was being handled.
                    handleUnexpectedTextException(value, e);
                }
                break;
            } while (true);
        }

        /**
         * Whitespace is collapsed before parsing, so " 42 " yields 42. Text that is not an integer,
         * such as "4x", goes to handleParseConversionException, and this call leaves value unassigned.
         */
        private void setParsedValue(String value)
            throws SAXException
        {
            try {
                // Collapsing also folds inner runs, so " 4  2 " becomes "4 2", which still fails
                // to parse.
                _Value = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
