/*
 * Holds a disco#info identity as three optional string attributes (category, type and name) plus
 * the element's text in _Value, all null until set. serializeAttributes writes each non-null
 * attribute and serializeBody writes non-empty text; an enclosing element class supplies the tags
 * around them. The inner Unmarshaller never matches a tag itself. On its first event it takes the
 * three attributes from the context, then stores one text event as the value and returns every
 * other event to its parent.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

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

/**
 * A disco#info identity: category, type and name attributes.
 */
public class DiscoinfoidentityTypeImpl implements net.rim.protocol.jabber.DiscoinfoidentityType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _Category;

    protected String _Type;

    protected String _Name;

    /**
     * Text content; stays null when the element has no text event, and is serialized only when
     * non-empty.
     */
    protected String _Value;

    public final static Class version = JAXBVersion.class;

    public String getCategory() {
        return _Category;
    }

    public void setCategory(String value) {
        _Category = value;
    }

    public String getType() {
        return _Type;
    }

    public void setType(String value) {
        _Type = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        // Null and an empty string both write no text, so setValue("") serializes the same as an
        // unset value.
        if (_Value != null && _Value.length() != 0) {
            try {
                context.text(_Value, "Value");
            } catch (Exception e) {
                // Any Exception from the text conversion goes to
                // Util.handlePrintConversionException rather than propagating directly from here.
                Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    /**
     * Attributes go out in the fixed order category, type, name, all without a namespace, each
     * only when non-null; an empty string still gives an attribute with an empty value.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (_Category != null) {
            context.startAttribute("", "category");
            try {
                context.text(_Category, "Category");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            // Sits outside the try, so when the Util handler returns normally the attribute is
            // still closed and the start and end calls stay paired.
            context.endAttribute();
        }
        if (_Type != null) {
            context.startAttribute("", "type");
            try {
                context.text(_Type, "Type");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Name != null) {
            context.startAttribute("", "name");
            try {
                context.text(_Name, "Name");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.DiscoinfoidentityType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        // The exception is unchecked, so asking for a validator fails only at run time.
        throw new UnsupportedOperationException("no schema fragment for DiscoinfoidentityType");
    }

    /**
     * State 0 reads the attributes of the element, 1 takes its text; from state 2 on every event
     * goes back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return DiscoinfoidentityTypeImpl.this;
        }

        /**
         * Looks up each attribute by empty namespace and local name; a negative index means absent
         * and leaves that field as it was. Moving to state 1 at the end means the attributes are
         * read at most once per handler.
         */
        private void eatAttributes() throws SAXException {
            int idx;
            idx = context.getAttribute("", "category");
            if (idx >= 0) {
                _Category = context.eatAttribute(idx);
            }
            idx = context.getAttribute("", "type");
            if (idx >= 0) {
                _Type = context.eatAttribute(idx);
            }
            idx = context.getAttribute("", "name");
            if (idx >= 0) {
                _Name = context.eatAttribute(idx);
            }
            state = 1;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            // Whatever the first event is, the attributes are read first; element and attribute
            // events are never consumed here and always return to the parent.
            if (state == 0) {
                eatAttributes();
            }
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            if (state == 0) {
                eatAttributes();
            }
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            if (state == 0) {
                eatAttributes();
            }
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            if (state == 0) {
                eatAttributes();
            }
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            if (state == 0) {
                eatAttributes();
            }
            // Example: for an identity element with category a and text hi, the text event arrives
            // in state 0, which reads the attributes and moves to state 1. The handler then stores
            // hi in _Value and moves to state 2. Any later text goes to the parent; with no text
            // event _Value stays null.
            if (state == 1) {
                _Value = value;
                state = 2;
                return;
            }
            revertToParentFromText(value);
        }
    }
}
