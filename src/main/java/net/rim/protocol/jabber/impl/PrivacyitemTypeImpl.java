/*
 * Maps an item in the jabber:iq:privacy namespace between XML and a Java object. The item has four
 * attributes (action, order, type, value) and up to four text-only child elements (iq, message,
 * presence-in, presence-out). The serialize methods write the object out: attributes through
 * serializeAttributes, children through serializeBody. The nested Unmarshaller rebuilds the object
 * from parser events with a numbered state machine that fixes the order in which attributes and
 * children are accepted. Both sides share the outer fields, and has_Order records whether order
 * was ever set, because a long cannot be null.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.PrivacyitemType;

/**
 * Holds the item's values. The same instance is filled by its inner Unmarshaller and read by the
 * serialize methods, so a round trip passes only through these fields.
 */
public class PrivacyitemTypeImpl implements PrivacyitemType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public static final java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * Text of the optional iq child; null means the element is absent, and serializeBody skips it.
     * _Message, _PresenceIn and _PresenceOut follow the same rule.
     */
    protected java.lang.String _Iq;
    protected java.lang.String _Type;
    protected java.lang.String _Value;
    protected java.lang.String _PresenceIn;
    /**
     * Written as an attribute whether or not it is null, unlike _Type and _Value, which are
     * skipped when null.
     */
    protected java.lang.String _Action;
    /**
     * Defaults to 0 when never set, so only has_Order can tell an unset order from an explicit 0.
     */
    protected long _Order;
    /**
     * Set to true by setOrder and by the unmarshaller's eatOrder, and never reset to false. Each
     * serialize method reports Order as missing while this is false.
     */
    protected boolean has_Order;
    protected java.lang.String _PresenceOut;
    protected java.lang.String _Message;
    /**
     * Parsed grammar for validation. It is built on the first createRawValidator call and then
     * shared by every instance, because the field is static.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment = null;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {return PrivacyitemType.class;}

    public java.lang.String getIq() {
        return _Iq;
    }

    public void setIq(java.lang.String value) {
        _Iq = value;
    }

    public java.lang.String getType() {
        return _Type;
    }

    public void setType(java.lang.String value) {
        _Type = value;
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public java.lang.String getPresenceIn() {
        return _PresenceIn;
    }

    public void setPresenceIn(java.lang.String value) {
        _PresenceIn = value;
    }

    public java.lang.String getAction() {
        return _Action;
    }

    public void setAction(java.lang.String value) {
        _Action = value;
    }

    /**
     * Returns 0 before any setOrder call or parsed order attribute, which looks the same here as
     * an explicit 0.
     */
    public long getOrder() {
        return _Order;
    }

    public void setOrder(long value) {
        _Order = value;
        // Marks order as present so the serialize methods stop reporting it missing; setOrder(0)
        // counts as well.
        has_Order = true;
    }

    public java.lang.String getPresenceOut() {
        return _PresenceOut;
    }

    public void setPresenceOut(java.lang.String value) {
        _PresenceOut = value;
    }

    public java.lang.String getMessage() {
        return _Message;
    }

    public void setMessage(java.lang.String value) {
        _Message = value;
    }

    /**
     * Returns a new state-machine handler bound to this object, so parsed values land in this
     * instance's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the children in the order iq, message, presence-in, presence-out, the same order the
     * Unmarshaller accepts them. Each element carries only text, so its namespace declarations and
     * attributes are closed at once.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        // The missing-order check is repeated in all three serialize methods, so whichever pass
        // the serializer runs reports it. The method carries on writing after the report.
        if(!has_Order)
            context.reportError(
                com.sun.xml.bind.serializer.Util.createMissingObjectError(this,"Order"));

        // A child is written only when its field is non-null; an empty string still produces an
        // empty element.
        if(_Iq!=null) {
            context.startElement("jabber:iq:privacy","iq");
            context.endNamespaceDecls();
            context.endAttributes();
            // A conversion failure goes to the runtime's handler, and endElement still runs
            // afterwards, keeping the start and end calls balanced.
            try {
                context.text(_Iq, "Iq");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endElement();
        }
        if(_Message!=null) {
            context.startElement("jabber:iq:privacy","message");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Message,"Message" );
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endElement();
        }
        if(_PresenceIn!=null) {
            context.startElement("jabber:iq:privacy","presence-in");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_PresenceIn,"PresenceIn" );
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endElement();
        }
        if(_PresenceOut!=null) {
            context.startElement("jabber:iq:privacy","presence-out");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_PresenceOut,"PresenceOut" );
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endElement();
        }
    }

    /**
     * Writes action and order unconditionally, and type and value only when non-null. This matches
     * the unmarshaller, which requires the first two and treats the others as optional.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        if(!has_Order)
            context.reportError(
                com.sun.xml.bind.serializer.Util.createMissingObjectError(this,"Order"));

        // Attribute names use the empty namespace, the same "" URI the unmarshaller compares
        // against.
        context.startAttribute("","action");
        try {
            context.text(_Action,"Action" );
        } catch( java.lang.Exception e ) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
        }
        context.endAttribute();
        context.startAttribute("","order");
        try {
            // printLong renders the long in XML Schema lexical form, for example 42 becomes "42".
            // When has_Order is false, this still prints _Order's default of 0 after the error
            // above.
            context.text(javax.xml.bind.DatatypeConverter.printLong(_Order),"Order" );
        } catch( java.lang.Exception e ) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
        }
        context.endAttribute();
        if(_Type!=null) {
            context.startAttribute("","type");
            try {
                context.text(_Type,"Type" );
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endAttribute();
        }
        if(_Value!=null) {
            context.startAttribute("","value");
            try {
                context.text(_Value,"Value" );
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
            }
            context.endAttribute();
        }
    }

    /**
     * Declares no namespace URIs itself; it only repeats the missing-order check.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        if(!has_Order)
            context.reportError(
                com.sun.xml.bind.serializer.Util.createMissingObjectError(this,"Order"));

    }

    /**
     * States form a fixed chain: 0 action, 3 order, 6 type, 9 value, each followed by two inner
     * states while the attribute text is read. Then come 12 iq, 15 message, 18 presence-in and 21
     * presence-out, each with a text state and an end state, and finally 24, where control returns
     * to the parent handler. Action and order must be present; any other step is skipped by
     * jumping to the next checkpoint.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller( net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context,"-------------------------");
        }

        /**
         * Lets a caller resume at a known state instead of the start, for instance 12 to go
         * straight to the child elements.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The outer instance whose fields the eat methods fill.
         */
        public java.lang.Object owner() {
            return PrivacyitemTypeImpl.this;
        }

        /**
         * Before matching a child, the loop drains the attributes still held by the context.
         * Example: <item action="deny" order="1"><message>… First action is eaten (0→3), then
         * order (3→6). Type and value are absent (6→9→12). "message" fails the iq test (12→15) and
         * matches at 15, where its attributes are pushed and the state becomes 16 to await its
         * text.
         */
        public void enterElement(
            java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int attIdx;
            outer:
            while( true ) {
                switch( state ) {
                case  0  :
                    // If action is missing, the loop breaks out to the base handler, since no
                    // later state can be reached without it. The same holds for order at state 3.
                    attIdx = context.getAttribute("","action");
                    if( attIdx>=0 ) {
                        eatAction( context.eatAttribute(attIdx) );
                        state = 3;
                        continue outer;
                    }
                    break;
                case  3  :
                    attIdx = context.getAttribute("","order");
                    if( attIdx>=0 ) {
                        eatOrder( context.eatAttribute(attIdx) );
                        state = 6;
                        continue outer;
                    }
                    break;
                case  6  :
                    attIdx = context.getAttribute("","type");
                    if( attIdx>=0 ) {
                        eatType( context.eatAttribute(attIdx) );
                        state = 9;
                        continue outer;
                    }
                    // Type is optional, so its absence just moves on to the value check.
                    state = 9;
                    continue outer;
                case  9  :
                    attIdx = context.getAttribute("","value");
                    if( attIdx>=0 ) {
                        eatValue( context.eatAttribute(attIdx) );
                        state = 12;
                        continue outer;
                    }
                    state = 12;
                    continue outer;
                case  12  :
                    // Names are compared by reference with ==, so a match relies on the incoming
                    // strings being the very same instances as these literals, as with interned
                    // strings.
                    if( (("iq" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        // The child's own attributes are pushed so the context scope matches this
                        // element; leaveElement pops them when the child ends.
                        context.pushAttributes(__atts, true);
                        state = 13;
                        break outer;
                    }
                    // No iq here, so the next optional child is tried instead.
                    state = 15;
                    continue outer;
                case  15  :
                    if( (("message" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.pushAttributes(__atts, true);
                        state = 16;
                        break outer;
                    }
                    state = 18;
                    continue outer;
                case  18  :
                    if( (("presence-in" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.pushAttributes(__atts, true);
                        state = 19;
                        break outer;
                    }
                    state = 21;
                    continue outer;
                case  21  :
                    if( (("presence-out" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.pushAttributes(__atts, true);
                        state = 22;
                        break outer;
                    }
                    state = 24;
                    continue outer;
                case  24  :
                    // Every child is done or absent, so this element belongs to the enclosing
                    // handler, which takes over from here.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Reached only from states that break, such as a missing required attribute or a
                // state with no case here; the base class decides how to react.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        private void eatValue( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Value = value;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace before parsing, so " 42 " yields 42. A non-numeric value such as
         * "x" throws and goes to handleParseConversionException, leaving has_Order as it was.
         */
        private void eatOrder( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Order = javax.xml.bind.DatatypeConverter.parseLong(
                    com.sun.xml.bind.WhiteSpaceProcessor.collapse( value ));
                has_Order = true;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        /**
         * Type and action are whitespace-collapsed, so "  jid " becomes "jid". Value and the child
         * texts are stored exactly as received.
         */
        private void eatType( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Type = com.sun.xml.bind.WhiteSpaceProcessor.collapse( value );
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        private void eatAction( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Action = com.sun.xml.bind.WhiteSpaceProcessor.collapse( value );
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        /**
         * Drains attributes like enterElement does, for an element that ends with attributes still
         * pending. States 14, 17, 20 and 23 await a child's end tag: a match pops the attributes
         * pushed on entry and moves on to the next child's check. States 12, 15, 18 and 21 step
         * over absent children until 24 hands the end tag to the parent.
         */
        public void leaveElement(
            java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int attIdx;
            outer:
            while( true ) {
                switch( state ) {
                case  0  :
                    attIdx = context.getAttribute("","action");
                    if( attIdx>=0 ) {
                        eatAction( context.eatAttribute(attIdx) );
                        state = 3;
                        continue outer;
                    }
                    break;
                case  3  :
                    attIdx = context.getAttribute("","order");
                    if( attIdx>=0 ) {
                        eatOrder( context.eatAttribute(attIdx) );
                        state = 6;
                        continue outer;
                    }
                    break;
                case  6  :
                    attIdx = context.getAttribute("","type");
                    if( attIdx>=0 ) {
                        eatType( context.eatAttribute(attIdx) );
                        state = 9;
                        continue outer;
                    }
                    state = 9;
                    continue outer;
                case  9  :
                    attIdx = context.getAttribute("","value");
                    if( attIdx>=0 ) {
                        eatValue( context.eatAttribute(attIdx) );
                        state = 12;
                        continue outer;
                    }
                    state = 12;
                    continue outer;
                case  12  :
                    state = 15;
                    continue outer;
                case  14  :
                    // Any other end tag in this state breaks out to the base handler.
                    if( (("iq" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.popAttributes();
                        state = 15;
                        break outer;
                    }
                    break;
                case  15  :
                    state = 18;
                    continue outer;
                case  17  :
                    if( (("message" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.popAttributes();
                        state = 18;
                        break outer;
                    }
                    break;
                case  18  :
                    state = 21;
                    continue outer;
                case  20  :
                    if( (("presence-in" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.popAttributes();
                        state = 21;
                        break outer;
                    }
                    break;
                case  21  :
                    state = 24;
                    continue outer;
                case  23  :
                    if( (("presence-out" == ___local)&&("jabber:iq:privacy" == ___uri)) ) {
                        context.popAttributes();
                        state = 24;
                        break outer;
                    }
                    break;
                case  24  :
                    // This end tag closes the item itself, so control goes back to the parent
                    // handler.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Handles attributes that arrive as separate events. The expected name moves to an odd
         * state (1, 4, 7, 10), where handleText reads its value. A missing action or order goes to
         * the base handler. A non-matching name at 6 or 9, and every element state, steps forward
         * to 24 and returns to the parent.
         */
        public void enterAttribute(
            java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            outer:
            while( true ) {
                switch( state ) {
                case  0  :
                    if( (("action" == ___local)&&("" == ___uri)) ) {
                        state = 1;
                        break outer;
                    }
                    break;
                case  3  :
                    if( (("order" == ___local)&&("" == ___uri)) ) {
                        state = 4;
                        break outer;
                    }
                    break;
                case  6  :
                    if( (("type" == ___local)&&("" == ___uri)) ) {
                        state = 7;
                        break outer;
                    }
                    state = 9;
                    continue outer;
                case  9  :
                    if( (("value" == ___local)&&("" == ___uri)) ) {
                        state = 10;
                        break outer;
                    }
                    state = 12;
                    continue outer;
                case  12  :
                    state = 15;
                    continue outer;
                case  15  :
                    state = 18;
                    continue outer;
                case  18  :
                    state = 21;
                    continue outer;
                case  21  :
                    state = 24;
                    continue outer;
                case  24  :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * States 2, 5, 8 and 11 close the attribute whose text was just read and move to the next
         * attribute's check. The other states mirror the draining and skipping in the other
         * handlers.
         */
        public void leaveAttribute(
            java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int attIdx;
            outer:
            while( true ) {
                switch( state ) {
                case  0  :
                    attIdx = context.getAttribute("","action");
                    if( attIdx>=0 ) {
                        eatAction( context.eatAttribute(attIdx) );
                        state = 3;
                        continue outer;
                    }
                    break;
                case  2  :
                    if( (("action" == ___local)&&("" == ___uri)) ) {
                        state = 3;
                        break outer;
                    }
                    break;
                case  3  :
                    attIdx = context.getAttribute("","order");
                    if( attIdx>=0 ) {
                        eatOrder( context.eatAttribute(attIdx) );
                        state = 6;
                        continue outer;
                    }
                    break;
                case  5  :
                    if( (("order" == ___local)&&("" == ___uri)) ) {
                        state = 6;
                        break outer;
                    }
                    break;
                case  6  :
                    attIdx = context.getAttribute("","type");
                    if( attIdx>=0 ) {
                        eatType( context.eatAttribute(attIdx) );
                        state = 9;
                        continue outer;
                    }
                    state = 9;
                    continue outer;
                case  8  :
                    if( (("type" == ___local)&&("" == ___uri)) ) {
                        state = 9;
                        break outer;
                    }
                    break;
                case  9  :
                    attIdx = context.getAttribute("","value");
                    if( attIdx>=0 ) {
                        eatValue( context.eatAttribute(attIdx) );
                        state = 12;
                        continue outer;
                    }
                    state = 12;
                    continue outer;
                case  11  :
                    if( (("value" == ___local)&&("" == ___uri)) ) {
                        state = 12;
                        break outer;
                    }
                    break;
                case  12  :
                    state = 15;
                    continue outer;
                case  15  :
                    state = 18;
                    continue outer;
                case  18  :
                    state = 21;
                    continue outer;
                case  21  :
                    state = 24;
                    continue outer;
                case  24  :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text in states 1, 4, 7 and 10 is an attribute value, and text in 13, 16, 19 and 22 is a
         * child's content. Each eat call stores the text and moves to the matching end state.
         * Unlike the other handlers, an unmatched state, including 0 or 3 without its required
         * attribute, simply returns and drops the text instead of calling the base class.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {
            int attIdx;
            // The whole state walk is guarded, so a runtime failure in any eat call or attribute
            // lookup is reported together with the text instead of escaping.
            try {
                outer:
                while( true ) {
                    switch( state ) {
                    case  0  :
                        attIdx = context.getAttribute("","action");
                        if( attIdx>=0 ) {
                            eatAction( context.eatAttribute(attIdx) );
                            state = 3;
                            continue outer;
                        }
                        return;
                    case  1  :
                        eatAction(value);
                        state = 2;
                        break outer;
                    case  3  :
                        attIdx = context.getAttribute("","order");
                        if( attIdx>=0 ) {
                            eatOrder( context.eatAttribute(attIdx) );
                            state = 6;
                            continue outer;
                        }
                        return;
                    case  4  :
                        // Example: text "7" in state 4 sets _Order to 7 and has_Order to true,
                        // then state 5 waits for the order attribute to close.
                        eatOrder(value);
                        state = 5;
                        break outer;
                    case  6  :
                        attIdx = context.getAttribute("","type");
                        if( attIdx>=0 ) {
                            eatType( context.eatAttribute(attIdx) );
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  7  :
                        eatType(value);
                        state = 8;
                        break outer;
                    case  9  :
                        attIdx = context.getAttribute("","value");
                        if( attIdx>=0 ) {
                            eatValue( context.eatAttribute(attIdx) );
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  10  :
                        eatValue(value);
                        state = 11;
                        break outer;
                    case  12  :
                        state = 15;
                        continue outer;
                    case  13  :
                        eatIq(value);
                        state = 14;
                        break outer;
                    case  15  :
                        state = 18;
                        continue outer;
                    case  16  :
                        eatMessage(value);
                        state = 17;
                        break outer;
                    case  18  :
                        state = 21;
                        continue outer;
                    case  19  :
                        eatPresenceIn(value);
                        state = 20;
                        break outer;
                    case  21  :
                        state = 24;
                        continue outer;
                    case  22  :
                        eatPresenceOut(value);
                        state = 23;
                        break outer;
                    case  24  :
                        // Text after the last child belongs to the parent handler.
                        revertToParentFromText(value);
                        return;
                    }
                    return;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the iq text unchanged; an empty or whitespace-only string is kept as is, so
         * serializeBody writes the element back.
         */
        private void eatIq( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Iq = value;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        private void eatPresenceOut( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _PresenceOut = value;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        private void eatPresenceIn( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _PresenceIn = value;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

        private void eatMessage( java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _Message = value;
            } catch( java.lang.Exception e ) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Returns the same interface as PRIMARY_INTERFACE_CLASS.
     */
    public java.lang.Class getPrimaryInterface() {
        return PrivacyitemType.class;
    }

    /**
     * Only the first call deserializes the grammar into the static field. Every call then wraps
     * that shared grammar in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if( schemaFragment == null ) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}
