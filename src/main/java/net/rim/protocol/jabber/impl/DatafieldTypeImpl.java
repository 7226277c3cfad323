/*
 * Holds one data-form field (label, type and var attributes, optional desc and required texts, a
 * list of value strings and a list of option objects) and converts it to and from XML in the
 * jabber:x:data namespace. Output is written in three separate passes, serializeURIs,
 * serializeAttributes and serializeBody, which walk the value and option lists the same way, so
 * each option is visited in the same order by every pass. Input goes through the inner
 * Unmarshaller, a numbered state machine fed by element, attribute and text events. It writes
 * straight into the enclosing object's fields through its eatText helpers and spawns child
 * handlers for options. The two lists are created lazily, so a null list field means no entries.
 */
package net.rim.protocol.jabber.impl;

public class DatafieldTypeImpl implements net.rim.protocol.jabber.DatafieldType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Raw type attribute. Null means it was never set: getType then reports text-single, but
     * serializeAttributes leaves the attribute out of the output.
     */
    protected java.lang.String _Type;
    /**
     * Value strings in document order. The field stays null until _getValue first runs, and every
     * serializer treats null as zero entries.
     */
    protected com.sun.xml.bind.util.ListImpl _Value;
    /**
     * Text of the required child element, stored as given. Null suppresses that element when
     * serializing.
     */
    protected java.lang.String _Required;
    /**
     * Option children. Entries are cast to JAXBObject on output. Entries that are
     * javax.xml.bind.Element write their own element tags, and the others are wrapped in an option
     * element.
     */
    protected com.sun.xml.bind.util.ListImpl _Option;
    protected java.lang.String _Var;
    protected java.lang.String _Label;
    protected java.lang.String _Desc;
    
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    
    /**
     * Grammar shared by every instance. It is built on the first createRawValidator call and
     * reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.DatafieldType.class;
    }
    

    /**
     * Falls back to text-single when no type was set, so callers never receive null from here.
     * Calling setType(null) brings the default back.
     */
    public java.lang.String getType() {
        if (_Type == null) {
            return "text-single";
        } else {
            return _Type;
        }
    }
    

    public void setType(java.lang.String value) {
        _Type = value;
    }
    

    /**
     * Creates the backing list on first use and returns the same instance afterwards, so getValue
     * and the unmarshaller's eatText4 append to one shared list.
     */
    protected com.sun.xml.bind.util.ListImpl _getValue() {
        if (_Value == null) {
            _Value = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Value;
    }
    

    /**
     * Returns the field's own list rather than a copy, so adding to it changes what serializeBody
     * writes.
     */
    public java.util.List getValue() {
        return _getValue();
    }
    

    public java.lang.String getRequired() {
        return _Required;
    }
    

    public void setRequired(java.lang.String value) {
        _Required = value;
    }
    

    /**
     * Same lazy pattern as _getValue: the unmarshaller adds option handlers here, and getOption
     * exposes the same instance.
     */
    protected com.sun.xml.bind.util.ListImpl _getOption() {
        if (_Option == null) {
            _Option = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _Option;
    }
    

    public java.util.List getOption() {
        return _getOption();
    }
    

    public java.lang.String getVar() {
        return _Var;
    }
    

    public void setVar(java.lang.String value) {
        _Var = value;
    }
    

    public java.lang.String getLabel() {
        return _Label;
    }
    

    public void setLabel(java.lang.String value) {
        _Label = value;
    }
    

    public java.lang.String getDesc() {
        return _Desc;
    }
    

    public void setDesc(java.lang.String value) {
        _Desc = value;
    }
    

    /**
     * Each call returns a fresh handler bound to this object, so everything it parses lands in
     * this instance's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.DatafieldTypeImpl.Unmarshaller(context);
    }
    

    /**
     * Writes the child elements in the order desc, required, values, then options. This matches
     * the unmarshaller's state sequence, which only accepts desc before required, required before
     * value, and value before option.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Lengths are captured once up front. They are zero when a list was never created, so the
        // loops below never dereference a null list.
        int idx_2 = 0;
        int len_2 = (_Value == null)?0 :_Value.size();
        int idx_3 = 0;
        int len_3 = (_Option == null)?0 :_Option.size();
        if (_Desc!= null) {
            context.startElement("jabber:x:data", "desc");
            context.endNamespaceDecls();
            context.endAttributes();
            // A conversion failure goes to Util.handlePrintConversionException instead of being
            // thrown from here. If that handler returns normally, endElement still closes the
            // element.
            try {
                context.text(_Desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_Required!= null) {
            context.startElement("jabber:x:data", "required");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Required, "Required");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Each value string becomes its own value element with no attributes. idx_2 advances only
        // inside the text call, so with two values the loop writes two elements and stops when
        // idx_2 reaches 2.
        while (idx_2!= len_2) {
            context.startElement("jabber:x:data", "value");
            int idx_11 = idx_2;
            try {
                idx_11 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            int idx_12 = idx_2;
            try {
                idx_12 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try {
                // Entries are cast to String. A non-String added through getValue throws here, and
                // that exception is passed to the conversion handler like any other.
                context.text(((java.lang.String) _Value.get(idx_2 ++)), "Value");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        while (idx_3!= len_3) {
            // An item that is a javax.xml.bind.Element emits its whole element through
            // childAsBody, so no option wrapper is written around it.
            if ((_Option.get(idx_3)instanceof javax.xml.bind.Element)) {
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Option.get(idx_3++)), "Option");
            } else {
                context.startElement("jabber:x:data", "option");
                // idx_4 and idx_5 are copies, so the URI and attribute calls read the same item.
                // Only the final childAsBody call advances idx_3 to the next option.
                int idx_4 = idx_3;
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Option.get(idx_4++)), "Option");
                context.endNamespaceDecls();
                int idx_5 = idx_3;
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Option.get(idx_5++)), "Option");
                context.endAttributes();
                context.childAsBody(((com.sun.xml.bind.JAXBObject) _Option.get(idx_3++)), "Option");
                context.endElement();
            }
        }
    }
    

    /**
     * Writes label, type and var as unqualified attributes, each only when its field is non-null.
     * Because of this, the text-single default reported by getType is never written out.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx_2 = 0;
        int len_2 = (_Value == null)?0 :_Value.size();
        int idx_3 = 0;
        int len_3 = (_Option == null)?0 :_Option.size();
        if (_Label!= null) {
            context.startAttribute("", "label");
            try {
                context.text(_Label, "Label");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Type!= null) {
            context.startAttribute("", "type");
            try {
                context.text(_Type, "Type");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Var!= null) {
            context.startAttribute("", "var");
            try {
                context.text(_Var, "Var");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx_2!= len_2) {
            try {
                idx_2 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
        }
        // Element options contribute their own attributes at this level. Other options are only
        // stepped over, because their attributes go on the option wrapper inside serializeBody.
        while (idx_3!= len_3) {
            if ((_Option.get(idx_3)instanceof javax.xml.bind.Element)) {
                context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _Option.get(idx_3++)), "Option");
            } else {
                idx_3 += 1;
            }
        }
    }
    

    /**
     * Only Element options report namespace URIs at this level. The rest report theirs inside the
     * option wrapper that serializeBody writes.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx_2 = 0;
        int len_2 = (_Value == null)?0 :_Value.size();
        int idx_3 = 0;
        int len_3 = (_Option == null)?0 :_Option.size();
        while (idx_2!= len_2) {
            try {
                idx_2 += 1;
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
        }
        while (idx_3!= len_3) {
            if ((_Option.get(idx_3)instanceof javax.xml.bind.Element)) {
                context.childAsURIs(((com.sun.xml.bind.JAXBObject) _Option.get(idx_3++)), "Option");
            } else {
                idx_3 += 1;
            }
        }
    }
    

    /**
     * Reports DatafieldType as the interface this object implements, the same class
     * PRIMARY_INTERFACE_CLASS returns.
     */
    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.DatafieldType.class);
    }
    

    /**
     * Validators share the static grammar, but each call returns a new REDocumentDeclaration
     * wrapped around it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    

    // Parses a datafield element as a state machine driven by SAX events.
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in state 0, where the label attribute is looked for first.
         */
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----------------------");
        }
        

        /**
         * Lets a caller resume parsing at a chosen state instead of 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        

        /**
         * The enclosing DatafieldTypeImpl is the object this handler fills.
         */
        public java.lang.Object owner() {
            return (net.rim.protocol.jabber.impl.DatafieldTypeImpl.this);
        }
        

        /**
         * States 0, 3 and 6 pull the label, type and var attributes out of the context and fall
         * through without consuming the event. States 9, 12 and 15 accept desc, required and
         * value. State 18 accepts more values or an option, and state 19 accepts options or hands
         * the event back to the parent. Example: for a value element while the context holds a
         * label attribute, state 0 eats label and moves to 3, states 3 and 6 find nothing, states
         * 9 and 12 don't match, and state 15 pushes the attributes and stops at 16.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int idx_1;
            int idx;
// continue OUTER reruns the switch with the new state on the same event. A break, or a state with
// no case, falls through to the superclass handler.
OUTER:
            while (true) {
                switch (state) {
                    case  6 :
                        idx = context.getAttribute("", "var");
                        if (idx >= 0) {
                            eatText3(context.eatAttribute(idx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue OUTER ;
                    case  18 :
                        // Names are compared by reference, so these matches succeed only if the
                        // context passes the same String instances as these literals.
                        if ((("value" == ___local)&&("jabber:x:data" == ___uri))) {
                            // The pushed attributes stay on the context until leaveElement in
                            // state 17 sees the end of value and pops them.
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        if ((("option" == ___local)&&("jabber:x:data" == ___uri))) {
                            // A DataoptionImpl child takes over the option element and is added to
                            // the option list at once. It is passed 19, the state that accepts
                            // further options.
                            _getOption().add(((net.rim.protocol.jabber.impl.DataoptionImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DataoptionImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("option" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 20;
                            return ;
                        }
                        // Any other element ends the run of values and is retried in state 19 as
                        // an option, or handed back from there.
                        state = 19;
                        continue OUTER ;
                    case  12 :
                        if ((("required" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue OUTER ;
                    case  19 :
                        if ((("option" == ___local)&&("jabber:x:data" == ___uri))) {
                            _getOption().add(((net.rim.protocol.jabber.impl.DataoptionImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DataoptionImpl.class), 19, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if ((("option" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 20;
                            return ;
                        }
                        // An element that is not an option belongs to the surrounding content, so
                        // control returns to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  15 :
                        if ((("value" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue OUTER ;
                    case  3 :
                        idx = context.getAttribute("", "type");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 6;
                        } else {
                            state = 6;
                        }
                        continue OUTER ;
                    case  0 :
                        idx = context.getAttribute("", "label");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue OUTER ;
                    case  9 :
                        if ((("desc" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue OUTER ;
                    case  20 :
                        // Inside an option wrapper, a label attribute found in the context is
                        // consumed and the event is forwarded to the current handler. Otherwise a
                        // value child starts a DataoptionTypeImpl, which is added to the option
                        // list and passed 21, the state in which the closing option tag is
                        // matched.
                        idx_1 = context.getAttribute("", "label");
                        if (idx_1 >= 0) {
                            context.consumeAttribute(idx_1);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            if ((("value" == ___local)&&("jabber:x:data" == ___uri))) {
                                _getOption().add(((net.rim.protocol.jabber.impl.DataoptionTypeImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.DataoptionTypeImpl.class), 21, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                            break;
                        }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        

        /**
         * Only states 17, 14, 11 and 21 close an element. Each checks for the end of value,
         * required, desc or option, pops the attributes pushed on entry, and moves to 18, 15, 12
         * or 19. The other states skip forward, so a field with no children, starting in 0, walks
         * 0, 3, 6, 9, 12, 15 and 18 to 19 on its own end tag and reverts to the parent.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx_2;
            int idx_1;
            int idx;
OUTER:
            while (true) {
                switch (state) {
                    case  18 :
                        state = 19;
                        continue OUTER ;
                    case  12 :
                        state = 15;
                        continue OUTER ;
                    case  19 :
                        // Reaching 19 means all children are done, so the end tag is passed back
                        // to the parent handler.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  15 :
                        state = 18;
                        continue OUTER ;
                    case  20 :
                        idx_1 = context.getAttribute("", "label");
                        if (idx_1 >= 0) {
                            context.consumeAttribute(idx_1);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    case  17 :
                        if ((("value" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    case  0 :
                        idx_2 = context.getAttribute("", "label");
                        if (idx_2 >= 0) {
                            eatText1(context.eatAttribute(idx_2));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue OUTER ;
                    case  9 :
                        state = 12;
                        continue OUTER ;
                    case  14 :
                        if ((("required" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  21 :
                        // Closing the option wrapper returns to state 19, where another option or
                        // the end of the field may follow.
                        if ((("option" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.popAttributes();
                            state = 19;
                            return ;
                        }
                        break;
                    case  3 :
                        idx = context.getAttribute("", "type");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 6;
                        } else {
                            state = 6;
                        }
                        continue OUTER ;
                    case  11 :
                        if ((("desc" == ___local)&&("jabber:x:data" == ___uri))) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  6 :
                        idx = context.getAttribute("", "var");
                        if (idx >= 0) {
                            eatText3(context.eatAttribute(idx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue OUTER ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }
        

        /**
         * In states 0, 3 and 6, an unqualified label, type or var attribute moves to 1, 4 or 7,
         * where handleText stores its value. leaveAttribute in 2, 5 or 8 then resumes the
         * sequence. Any other attribute lets the state skip forward.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
OUTER:
            while (true) {
                switch (state) {
                    case  19 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  15 :
                        state = 18;
                        continue OUTER ;
                    case  12 :
                        state = 15;
                        continue OUTER ;
                    case  20 :
                        // An unqualified label attribute inside an option wrapper starts a
                        // DataoptionTypeImpl child to read it.
                        if ((("label" == ___local)&&("" == ___uri))) {
                            _getOption().add(((net.rim.protocol.jabber.impl.DataoptionTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.DataoptionTypeImpl.class), 21, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  3 :
                        if ((("type" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue OUTER ;
                    case  0 :
                        if ((("label" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue OUTER ;
                    case  18 :
                        state = 19;
                        continue OUTER ;
                    case  9 :
                        state = 12;
                        continue OUTER ;
                    case  6 :
                        if ((("var" == ___local)&&("" == ___uri))) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue OUTER ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        

        /**
         * Closes the attribute opened in enterAttribute. States 2, 5 and 8 require the matching
         * name and move on to 3, 6 or 9. The remaining cases skip forward the same way
         * leaveElement does.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx_1;
            int idx;
OUTER:
            while (true) {
                switch (state) {
                    case  19 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  18 :
                        state = 19;
                        continue OUTER ;
                    case  12 :
                        state = 15;
                        continue OUTER ;
                    case  15 :
                        state = 18;
                        continue OUTER ;
                    case  20 :
                        idx_1 = context.getAttribute("", "label");
                        if (idx_1 >= 0) {
                            context.consumeAttribute(idx_1);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break;
                        }
                    case  5 :
                        if ((("type" == ___local)&&("" == ___uri))) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  0 :
                        idx = context.getAttribute("", "label");
                        if (idx >= 0) {
                            eatText1(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue OUTER ;
                    case  2 :
                        if ((("label" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue OUTER ;
                    case  3 :
                        idx = context.getAttribute("", "type");
                        if (idx >= 0) {
                            eatText2(context.eatAttribute(idx));
                            state = 6;
                        } else {
                            state = 6;
                        }
                        continue OUTER ;
                    case  6 :
                        idx = context.getAttribute("", "var");
                        if (idx >= 0) {
                            eatText3(context.eatAttribute(idx));
                            state = 9;
                        } else {
                            state = 9;
                        }
                        continue OUTER ;
                    case  8 :
                        if ((("var" == ___local)&&("" == ___uri))) {
                            state = 9;
                            return ;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        

        /**
         * Text in states 1, 4 and 7 is an attribute value, and text in 10, 13 and 16 is the body
         * of desc, required or value. Each is stored by an eatText helper, and the state moves one
         * step to wait for the matching leave event. For example, text in state 16 is appended to
         * the value list and the state becomes 17, where only the end of value is accepted.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int idx_1;
OUTER:
            while (true) {
                try {
                    switch (state) {
                        case  18 :
                            state = 19;
                            continue OUTER ;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  0 :
                            idx_1 = context.getAttribute("", "label");
                            if (idx_1 >= 0) {
                                eatText1(context.eatAttribute(idx_1));
                                state = 3;
                            } else {
                                state = 3;
                            }
                            continue OUTER ;
                        case  13 :
                            eatText6(value);
                            state = 14;
                            return ;
                        case  12 :
                            state = 15;
                            continue OUTER ;
                        case  16 :
                            eatText4(value);
                            state = 17;
                            return ;
                        case  20 :
                            idx_1 = context.getAttribute("", "label");
                            // In an option wrapper, text is forwarded to the current handler only
                            // once a label attribute has been consumed. Otherwise the event is
                            // dropped.
                            if (idx_1 >= 0) {
                                context.consumeAttribute(idx_1);
                                context.getCurrentHandler().text(value);
                            }
                            return ;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        case  19 :
                            revertToParentFromText(value);
                            return ;
                        case  15 :
                            state = 18;
                            continue OUTER ;
                        case  10 :
                            eatText5(value);
                            state = 11;
                            return ;
                        case  3 :
                            idx_1 = context.getAttribute("", "type");
                            if (idx_1 >= 0) {
                                eatText2(context.eatAttribute(idx_1));
                                state = 6;
                            } else {
                                state = 6;
                            }
                            continue OUTER ;
                        case  9 :
                            state = 12;
                            continue OUTER ;
                        case  6 :
                            idx_1 = context.getAttribute("", "var");
                            if (idx_1 >= 0) {
                                eatText3(context.eatAttribute(idx_1));
                                state = 9;
                            } else {
                                state = 9;
                            }
                            continue OUTER ;
                    }
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                return ;
            }
        }
        

        /**
         * Appends instead of replacing, so each value element adds one entry. _getValue creates
         * the list on the first one.
         */
        private void eatText4(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _getValue().add(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        

        /**
         * Stores the desc body as given. A second desc would overwrite the first, but the state
         * sequence accepts desc only once.
         */
        private void eatText5(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Desc = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        

        /**
         * Stores the required body as given. Its presence alone makes serializeBody write the
         * element back.
         */
        private void eatText6(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Required = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        

        /**
         * Stores label as given. Used both by the attribute-event path in state 1 and by the
         * states that pull label straight from the context.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Label = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        

        /**
         * Only type is whitespace-collapsed, so "  text-single " is stored as text-single. Label,
         * var and the element texts keep their spacing.
         */
        private void eatText2(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Type = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        

        /**
         * Stores var as given, from either the attribute-event path in state 7 or the direct
         * context lookup in state 6.
         */
        private void eatText3(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Var = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}
