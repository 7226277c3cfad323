/*
 * Binds a string value with a boolean nullTerminated attribute and a size attribute to and from
 * XML. Serialization writes nullTerminated and size as attributes and the value as element text.
 * It reports a missing-object error whenever the boolean was never set. Unmarshalling is done by
 * the inner Unmarshaller, an integer state machine driven by element, attribute and text events.
 * It fills the outer object's fields in a fixed order: nullTerminated, then size, then the body
 * text. The has_NullTerminated flag is shared by the setter, the unmarshaller and every serialize
 * method, and marks whether the required boolean was supplied.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.servicebookpusher.sbp10.StringValueType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringValueTypeImpl implements StringValueType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Needed because a primitive boolean cannot show that it was never assigned: false could be a
     * real value or the default. It becomes true only through setNullTerminated or a successful
     * parse in eatText1.
     */
    protected boolean has_NullTerminated = false;
    protected boolean _NullTerminated;
    /**
     * Both strings stay null until set or unmarshalled. Size is kept as raw text and is not parsed
     * as a number.
     */
    protected String _Value;
    protected String _Size;
    
    public boolean isNullTerminated() {
        return _NullTerminated;
    }
    
    public void setNullTerminated(boolean _NullTerminated) {
        this._NullTerminated = _NullTerminated;
        has_NullTerminated = true;
    }
    
    public String getValue() {
        return _Value;
    }
    
    public void setValue(String _Value) {
        this._Value = _Value;
    }
    
    public String getSize() {
        return _Size;
    }
    
    public void setSize(String _Size) {
        this._Size = _Size;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    /**
     * The missing-flag error is reported before the text is written, so the value is still emitted
     * when the boolean is absent.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        if (!has_NullTerminated) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "NullTerminated"));
        }
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            // Conversion failures are handed to the runtime helper rather than propagated
            // directly.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }
    
    /**
     * Attributes are written nullTerminated first, then size, matching the order the unmarshaller
     * expects.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (!has_NullTerminated) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "NullTerminated"));
        }
        context.startAttribute("", "nullTerminated");
        try {
            // printBoolean renders the field as its lexical form, for example true becomes "true".
            context.text(javax.xml.bind.DatatypeConverter.printBoolean(_NullTerminated), "NullTerminated");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "size");
        try {
            context.text(_Size, "Size");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }
    
    public void serializeURIs(XMLSerializer context) throws SAXException {
        if (!has_NullTerminated) {
            context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "NullTerminated"));
        }
    }
    
    public Class getPrimaryInterface() {
        return StringValueType.class;
    }
    
    /**
     * The grammar is deserialized on first use and cached in a static field. All instances then
     * share one schema fragment, and each call wraps it in a new validator declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return StringValueType.class;
    }
    
    /**
     * The states are: 0 expects nullTerminated; 1 takes its text; 2 waits for its end; 3 expects
     * size; 4 takes its text; 5 waits for its end; 6 takes the element body; 7 is finished and
     * hands later events back to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }
        
         /**
          * Lets the handler resume partway through the machine, for example starting at 3 to skip
          * the nullTerminated step.
          */
         protected Unmarshaller(UnmarshallingContext context, int startState) {
             this(context);
             state = startState;
        }
        
        public Object owner() {
            return StringValueTypeImpl.this;
        }
        
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // An attribute may already be in the context's attribute list rather than arriving as
            // separate events. States 0 and 3 consume it eagerly and loop with continue. With both
            // attributes present, the state goes 0 → 3 → 6. State 6 has no case, so the event
            // falls through to the superclass.
            int $attIdx;
            while (true) {
                switch (state) {
                    case 0:
                        $attIdx = context.getAttribute("", "nullTerminated");
                        if ($attIdx >= 0) {
                            eatText1(context.eatAttribute($attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case 3:
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            eatText2(context.eatAttribute($attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case 7:
                        // Once the body text has been read, any further element belongs to the
                        // parent, so control is returned along with the event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        
        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " true " becomes "true" and parses to
                // true. The has flag is set only if parsing did not throw.
                StringValueTypeImpl.this._NullTerminated = javax.xml.bind.DatatypeConverter.parseBoolean(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
                StringValueTypeImpl.this.has_NullTerminated = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText2(String value)
            throws SAXException
        {
            try {
                // Size is stored verbatim, with no whitespace collapsing, unlike nullTerminated.
                StringValueTypeImpl.this._Size = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // The same eager attribute consumption as in enterElement is done here. This covers an
            // element that closes without any nested events having advanced the state.
            int $attIdx;
            while (true) {
                switch (state) {
                    case 0:
                        $attIdx = context.getAttribute("", "nullTerminated");
                        if ($attIdx >= 0) {
                            eatText1(context.eatAttribute($attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case 3:
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            eatText2(context.eatAttribute($attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case 7:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 0:
                    // Names are compared by reference, so a match requires the caller to pass the
                    // same interned string instances.
                    if (("nullTerminated" == ___local)&&("" == ___uri)) {
                        // Entering the expected attribute only moves to the text-awaiting state.
                        // The value itself is taken later in handleText.
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    if (("size" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case 7:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            // An attribute that does not match the current state goes to the superclass.
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int $attIdx;
            while (true) {
                switch (state) {
                    case 0:
                        $attIdx = context.getAttribute("", "nullTerminated");
                        if ($attIdx >= 0) {
                            eatText1(context.eatAttribute($attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case 2:
                        // States 2 and 5 complete an attribute whose text has already been eaten.
                        // Leaving nullTerminated moves on to expect size, and leaving size moves
                        // on to expect the body.
                        if (("nullTerminated" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case 3:
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            eatText2(context.eatAttribute($attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case 5:
                        if (("size" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case 7:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        
        /**
         * Text is routed by state. In 1 and 4 it is an attribute's value, in 6 it is the element
         * body stored as Value, and in 7 it belongs to the parent. In other states it is silently
         * dropped.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int $attIdx;
                while (true) {
                    switch (state) {
                        case 0:
                            $attIdx = context.getAttribute("", "nullTerminated");
                            if ($attIdx >= 0) {
                                eatText1(context.eatAttribute($attIdx));
                                state = 3;
                                continue;
                            }
                            break;
                        case 1:
                            // After the text is consumed, state 2 waits for leaveAttribute to
                            // confirm the end of nullTerminated before size is accepted.
                            eatText1(value);
                            state = 2;
                            return ;
                        case 3:
                            $attIdx = context.getAttribute("", "size");
                            if ($attIdx >= 0) {
                                eatText2(context.eatAttribute($attIdx));
                                state = 6;
                                continue;
                            }
                            break;
                        case 4:
                            eatText2(value);
                            state = 5;
                            return ;
                        case 6:
                            // Only one text event is stored as the body. The move to state 7 means
                            // any further text is passed to the parent instead.
                            eatText3(value);
                            state = 7;
                            return ;
                        case 7:
                            revertToParentFromText(value);
                            return ;
                    }
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures during text handling are reported as unexpected text for this
                // value rather than escaping the handler.
                handleUnexpectedTextException(value, e);
            }
        }
        
        private void eatText3(String value)
            throws SAXException
        {
            try {
                // The body text is stored exactly as received, without whitespace processing.
                StringValueTypeImpl.this._Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
    /**
     * A public constant that references the JAXBVersion class.
     */
    public static final Class version = JAXBVersion.class;
    
}
