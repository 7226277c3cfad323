/*
 * Holds one option of a jabber:x:data form, a value string plus an optional label, and converts it
 * to and from XML through the jaxbruntime framework. On output, the label becomes an unqualified
 * attribute and the value becomes the text of a child "value" element in the jabber:x:data
 * namespace. On input, the inner Unmarshaller reacts to element, attribute and text events as a
 * small state machine and fills the same _Value and _Label fields that the setters use.
 * createRawValidator builds a grammar once and caches it in a static field shared by every
 * instance.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.DataoptionType;

public class DataoptionTypeImpl implements DataoptionType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text of the child value element, null until set or parsed; serializeBody passes it to
     * context.text without checking for null.
     */
    protected String _Value;
    /**
     * Optional label; when null, serializeAttributes writes no label attribute at all.
     */
    protected String _Label;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.DataoptionType.class;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public String getLabel() {
        return _Label;
    }

    public void setLabel(String value) {
        _Label = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.DataoptionTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The namespace declarations and attributes must both be closed before the body text is
        // written, so the two end calls come before text.
        context.startElement("jabber:x:data", "value");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure goes to Util.handlePrintConversionException rather than
            // straight out of this method.
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // A null label is left out of the output, so a parsed option without a label serializes
        // the same way.
        if (_Label!= null) {
            context.startAttribute("", "label");
            try {
                context.text(_Label, "Label");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Declares nothing here, because the namespace is passed directly to startElement in
     * serializeBody.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.DataoptionType.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and then reused by later calls and by
        // other instances.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;


    /**
     * States: 0 is the start, 1 is inside the label attribute, 2 means the label text is read, 3
     * means the attributes are done, 4 is inside the value element, 5 means the value text is
     * read, and 6 means finished, where events go back to the parent handler.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of at the start.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        public java.lang.Object owner() {
            // Returns the enclosing instance, so the fields assigned in eatLabel and eatValue
            // belong to it.
            return net.rim.protocol.jabber.impl.DataoptionTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                // An element arriving in state 0 means the attributes are over. For example, with
                // label="Red" pending, eatLabel("Red") runs, the state becomes 3, and a
                // jabber:x:data "value" element then moves it to 4.
                case  0 :
                    idx = context.getAttribute("", "label");
                    if (idx >= 0) {
                        eatLabel(context.eatAttribute(idx));
                        state = 3;
                        if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                            // Saves the value element's attributes; leaveElement pops them in
                            // state 5, so each push is matched by one pop.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    }
                    state = 3;
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case  3 :
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    // After the value element has closed, any further element belongs to the
                    // parent, so control is handed back to it.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any other state or element falls to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatLabel(String $value$)
            throws org.xml.sax.SAXException
        {
            // A plain assignment, wrapped so that any exception goes through
            // handleParseConversionException.
            try {
                _Label = $value$;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                // The parent closing in state 0 still consumes a pending label, then moves to
                // state 3 and falls through to the base handler.
                case  0 :
                    idx = context.getAttribute("", "label");
                    if (idx >= 0) {
                        eatLabel(context.eatAttribute(idx));
                        state = 3;
                        break;
                    }
                    state = 3;
                    break;
                case  5 :
                    // Closing value after its text leaves state 5 for state 6 and restores the
                    // attributes pushed in enterElement.
                    if (("value" == ___local)&&("jabber:x:data" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // A label attribute moves to state 1 so that handleText reads its text; any
                    // other attribute skips to state 3.
                    if (("label" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    state = 3;
                    break;
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case  0 :
                    idx = context.getAttribute("", "label");
                    if (idx >= 0) {
                        eatLabel(context.eatAttribute(idx));
                        state = 3;
                        break;
                    }
                    state = 3;
                    break;
                case  2 :
                    // The label attribute closing after its text has been read (state 2) returns
                    // to state 3, ready for the value element.
                    if (("label" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws org.xml.sax.SAXException {
            try {
                int idx;
                switch (state) {
                    // Text in state 0 first settles the label from the pending attributes, then
                    // leaves the state at 3 without storing the text.
                    case  0 :
                        idx = context.getAttribute("", "label");
                        if (idx >= 0) {
                            eatLabel(context.eatAttribute(idx));
                            state = 3;
                            break;
                        }
                        state = 3;
                        break;
                    case  1 :
                        // In state 1 the text is the label attribute's value.
                        eatLabel(value);
                        state = 2;
                        return ;
                    case  4 :
                        // In state 4 the text is the content of the value element; one text event
                        // fills the value and moves to state 5.
                        eatValue(value);
                        state = 5;
                        return ;
                    case  6 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure anywhere above is reported with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatValue(String $value$)
            throws org.xml.sax.SAXException
        {
            // Mirrors eatLabel for the element content.
            try {
                _Value = $value$;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
