/*
 * Holds the attributes and wildcard child elements of a presence element, fills them from SAX
 * events through the inner Unmarshaller state machine, and writes them back through an
 * XMLSerializer. On input, each event handler scans for the from, id, to, type and xml:lang
 * attributes in that fixed order (states 0, 3, 6, 9, 12), then collects child elements into the
 * Any list (states 15 and 16) until the element closes. States 1, 4, 7, 10 and 13 take an
 * attribute's text, and states 2, 5, 8, 11 and 14 wait for that attribute to end. On output,
 * serializeURIs declares the XML namespace when Lang is set, serializeAttributes writes each
 * non-null attribute, and serializeBody writes each Any entry as a child. The lazily created Any
 * list is the state shared by unmarshalling, the public getter and serialization.
 */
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

import javax.xml.bind.Element;

import net.rim.protocol.jabber.ClientpresenceType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientpresenceTypeImpl implements ClientpresenceType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Whitespace-collapsed by eatText4 when unmarshalled; null means the type attribute is absent,
     * and serializeAttributes then omits it.
     */
    protected String _Type;
    /**
     * Wildcard children; stays null until _getAny is first called, and both serialize methods
     * treat null as an empty list.
     */
    protected ListImpl _Any;
    /**
     * Stored verbatim by eatText1, with no whitespace processing, unlike Id and Type.
     */
    protected String _From;
    /**
     * Set from xml:lang: collapsed by eatText5 when the text is valid as a language value,
     * otherwise stored verbatim by eatText6 when it is valid as a string.
     */
    protected String _Lang;
    protected String _To;
    protected String _Id;

    public String getType() {
        return _Type;
    }

    public void setType(String value) {
        _Type = value;
    }

    /**
     * Creates the backing list on first use, so getAny never returns null, and repeated calls
     * return the same list object.
     */
    protected ListImpl _getAny() {
        if (_Any == null) {
            _Any = new ListImpl(new ArrayList());
        }
        return _Any;
    }

    /**
     * Returns the live list, so entries a caller adds or removes here change what serializeBody
     * later writes.
     */
    public List getAny() {
        return _getAny();
    }

    public String getFrom() {
        return _From;
    }

    public void setFrom(String value) {
        _From = value;
    }

    public String getLang() {
        return _Lang;
    }

    public void setLang(String value) {
        _Lang = value;
    }

    public String getTo() {
        return _To;
    }

    public void setTo(String value) {
        _To = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public static final Class version = JAXBVersion.class;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ClientpresenceType.class;
    }

    /**
     * Drives unmarshalling through the inherited state field; every event method repeats the same
     * forward attribute scan, so each attribute is picked up whichever SAX event happens to arrive
     * first. States only move forward, and any state a method does not handle falls through to the
     * base class.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------");
        }

        /**
         * this(context) runs first so that the base class is set up before the start state
         * replaces the default of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the runtime the enclosing instance as the object this handler is filling.
         */
        public Object owner() {
            return ClientpresenceTypeImpl.this;
        }

        /**
         * Example: for a presence with from="a", type="b" and one child element, state 0 eats from
         * and goes to 3, id and to are absent so the scan moves through 6 to 9, type is eaten and
         * the scan goes on through 12 to 15, and the child is then spawned and added to Any,
         * leaving state at 16.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // getAttribute returns a negative index when the attribute is missing, and
                        // eatAttribute removes it from the context so a later scan cannot read it
                        // twice.
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  12 :
                        // xml:lang is not eaten directly; consumeAttribute hands it back to the
                        // context to be fed through the attribute handlers (states 13 and 14).
                        // This same element event is then re-sent to the current handler, so the
                        // scan resumes from whatever state those attribute events left.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 15;
                        continue outer;
                    case  15 :
                        {
                            // spawnWildcard is given 16 as the state to continue in, and a null
                            // result adds nothing; since state 16 spawns again, any number of
                            // children are collected in document order.
                            Element wc = spawnWildcard(16, ___uri, ___local, ___qname, __atts);
                            if (wc!= null) {
                                _getAny().add(wc);
                            }
                        }
                        return ;
                    case  16 :
                        {
                            Element wc = spawnWildcard(16, ___uri, ___local, ___qname, __atts);
                            if (wc!= null) {
                                _getAny().add(wc);
                            }
                        }
                        return ;
                }
                // Reached only for states the switch does not list (the attribute-text and
                // attribute-end states), which the base class then handles.
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Any exception from the assignment goes to handleParseConversionException rather than
         * escaping from the handler.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._From = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * WhiteSpaceProcessor.collapse trims the value and turns each run of whitespace into one
         * space; for example, "  a   b " becomes "a b".
         */
        private void eatText2(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._Id = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._To = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._Type = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Closing the presence element runs the same attribute scan. State 15 moves straight to
         * 16, so an element with no children is still accepted, and state 16 reverts to the parent
         * handler, which ends this object.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  12 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // As in enterElement, the attribute is fed through the attribute
                            // handlers before this end-element event is re-sent to the current
                            // handler.
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 15;
                        continue outer;
                    case  15 :
                        state = 16;
                        continue outer;
                    case  16 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Called when attributes arrive as events. A matching name moves to that attribute's text
         * state and returns; a non-matching one moves on to the next attribute in the fixed order.
         * The names are compared with ==, so they must be the same String instances as the
         * literals; an equal but distinct String would not match.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15 :
                        state = 16;
                        continue;
                    case  16 :
                        // An attribute that matches none of the five is passed back to the parent
                        // handler from state 16, ending this object.
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * States 2, 5, 8, 11 and 14 expect the end of the attribute whose text was just stored,
         * then move to the next attribute's scan state. A name that does not match breaks out of
         * the switch to the base class.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue outer;
                        }
                        state = 3;
                        continue outer;
                    case  2 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "id");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  5 :
                        if (("id" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  8 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 12;
                            continue outer;
                        }
                        state = 12;
                        continue outer;
                    case  11 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // xml:lang is fed through the attribute handlers, then this event is
                            // re-sent to the current handler.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 15;
                        continue outer;
                    case  14 :
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  15 :
                        state = 16;
                        continue outer;
                    case  16 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * The attribute-text states store the value through the matching eatText method and then
         * wait for the attribute's end. The scan states also run here, so text arriving before the
         * attributes are handled still triggers the attribute pickup first.
         */
        public void handleText(final String value)
            throws SAXException
        {
            int attIdx;
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue outer;
                            }
                            state = 3;
                            continue outer;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "id");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 6;
                                continue outer;
                            }
                            state = 6;
                            continue outer;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 9;
                                continue outer;
                            }
                            state = 9;
                            continue outer;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        case  9 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                eatText4(context.eatAttribute(attIdx));
                                state = 12;
                                continue outer;
                            }
                            state = 12;
                            continue outer;
                        case  10 :
                            eatText4(value);
                            state = 11;
                            return ;
                        case  12 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                // The text event is re-sent to the current handler once xml:lang
                                // has been fed through states 13 and 14.
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 15;
                            continue outer;
                        case  13 :
                            // The language check runs before the string check, so a value such as
                            // "en-US" is stored whitespace-collapsed. A value that fails the
                            // language check but passes the string check is stored verbatim. If
                            // both checks fail, the text is dropped and the state stays at 13.
                            if (datatype0 .isValid(value, null)) {
                                eatText5(value);
                                state = 14;
                                return ;
                            }
                            if (datatype1 .isValid(value, null)) {
                                eatText6(value);
                                state = 14;
                                return ;
                            }
                            return ;
                        case  15 :
                            state = 16;
                            continue outer;
                        // Text after the children have started, or past the last attribute, goes
                        // back to the parent handler.
                        case  16 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Used only when the value passed datatype0's check at state 13.
         */
        private void eatText5(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._Lang = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Fallback for xml:lang values that passed only datatype1's check; keeps the text as
         * given.
         */
        private void eatText6(final String value)
            throws SAXException
        {
            try {
                ClientpresenceTypeImpl.this._Lang = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Each call returns a fresh handler bound to this instance and starting at state 0.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the Any entries as children in list order; the size is read once before the loop.
     * Each entry is cast to JAXBObject, so an entry of any other type throws ClassCastException.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = (_Any == null)?0 :_Any.size();
        final int len_1 = len;
        while (idx!= len_1) {
            context.childAsBody(((JAXBObject) _Any.get(idx ++)), "Any");
        }
    }

    /**
     * Writes from, id, to, type and xml:lang in that order, each only when its field is non-null.
     * A conversion failure is reported through Util.handlePrintConversionException, and
     * endAttribute still runs afterwards, so each startAttribute call keeps its matching end.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = (_Any == null)?0 :_Any.size();
        if (_From!= null) {
            context.startAttribute("", "from");
            try {
                context.text(_From, "From");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Id!= null) {
            context.startAttribute("", "id");
            try {
                context.text(_Id, "Id");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_To!= null) {
            context.startAttribute("", "to");
            try {
                context.text(_To, "To");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Type!= null) {
            context.startAttribute("", "type");
            try {
                context.text(_Type, "Type");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Lang!= null) {
            // xml:lang is written in the XML namespace, which serializeURIs declares under the
            // same non-null condition.
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            if (_Lang instanceof String) {
                try {
                    context.text(_Lang, "Lang");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (_Lang instanceof String) {
                    try {
                        context.text(_Lang, "Lang");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "Lang", _Lang);
                }
            }
            context.endAttribute();
        }
        while (idx!= len) {
            idx += 1;
        }
    }

    /**
     * Declares the XML namespace in the serializer's namespace context exactly when Lang is
     * non-null, which is the same case in which serializeAttributes writes xml:lang. Nothing is
     * declared for the Any children here.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = (_Any == null)?0 :_Any.size();
        if (_Lang!= null) {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
        while (idx!= len) {
            idx += 1;
        }
    }

    /**
     * Returns the generated interface this class implements, so the runtime can map this instance
     * to that type.
     */
    public Class getPrimaryInterface() {
        return ClientpresenceType.class;
    }

    private static Grammar schemaFragment;
    /**
     * Deserializes the schema grammar on the first call and caches it in a static field shared by
     * every instance. Each call then wraps the cached grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(""
             );
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Checked first at state 13 to decide whether xml:lang text is stored whitespace-collapsed.
     */
    private final static Datatype datatype0 = net.rim.utility.jaxbruntime.Util.createDatatype("language");

    /**
     * Checked at state 13 only after datatype0 rejects the text; a pass stores the text unchanged.
     */
    private final static Datatype datatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("string", "");

}
