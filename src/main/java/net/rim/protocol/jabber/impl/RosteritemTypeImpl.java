/*
 * Holds one roster item as plain string fields plus a lazily created list of group entries, and
 * converts it to and from XML. Writing runs through three methods: serializeURIs declares the
 * google:roster namespace when an extension attribute is set, serializeAttributes writes the
 * item's attributes in a fixed order, and serializeBody writes one group child element per list
 * entry. Reading is done by the nested Unmarshaller, a state machine driven by element, attribute
 * and text callbacks. It walks the same fixed attribute order, stores each value straight into the
 * enclosing instance's fields, and then collects group text into the list. Both directions use the
 * same fields, so the values the Unmarshaller stores are the ones the serialize methods later
 * write.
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

import net.rim.protocol.jabber.RosteritemType;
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
 * Each instance is both the target the Unmarshaller fills and the source the serialize methods
 * read. The fields are protected, and the inner class writes them directly rather than going
 * through the setters.
 */
public class RosteritemTypeImpl implements RosteritemType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Written as the jid attribute on every serialization, with no null check, while every other
     * attribute is written only when non-null. Parsing likewise treats jid as the one attribute
     * that cannot be skipped.
     */
    protected String _Jid;
    /**
     * _W, _Mc, _T, _Emc and _AliasFor map to attributes in the google:roster namespace. If any one
     * of them is non-null, serializeURIs declares that namespace.
     */
    protected String _W;
    protected String _Mc;
    protected String _T;
    protected String _Emc;
    protected String _AliasFor;
    /**
     * Like _Ask, this is whitespace-collapsed when parsed, so an attribute value of " both " is
     * stored as "both". A value passed to setSubscription is stored exactly as given.
     */
    protected String _Subscription;
    protected String _Name;
    /**
     * Stays null until _getGroup first runs. Every serialize method treats null as an empty list,
     * so an item whose groups were never touched writes no group elements.
     */
    protected ListImpl _Group;
    protected String _Ask;
    public static final Class version = JAXBVersion.class;
    /**
     * Shared by all instances. It is filled by createRawValidator while it is still null, and
     * reused after that.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface class that getPrimaryInterface returns, but from a static
     * context.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return RosteritemType.class;
    }

    public String getJid() {
        return _Jid;
    }

    /**
     * No validation happens here. A null jid still reaches serializeAttributes, which passes it to
     * the serializer's text call.
     */
    public void setJid(String value) {
        _Jid = value;
    }

    public String getW() {
        return _W;
    }

    public void setW(String value) {
        _W = value;
    }

    public String getMc() {
        return _Mc;
    }

    public void setMc(String value) {
        _Mc = value;
    }

    public String getT() {
        return _T;
    }

    public void setT(String value) {
        _T = value;
    }

    public String getEmc() {
        return _Emc;
    }

    public void setEmc(String value) {
        _Emc = value;
    }

    public String getAliasFor() {
        return _AliasFor;
    }

    public void setAliasFor(String value) {
        _AliasFor = value;
    }

    public String getSubscription() {
        return _Subscription;
    }

    public void setSubscription(String value) {
        _Subscription = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Creates the backing list on first access. Callers of getGroup and the Unmarshaller's group
     * handling therefore add into one shared ListImpl, and repeated calls return that same object.
     */
    protected ListImpl _getGroup() {
        if (_Group == null) {
            _Group = new ListImpl(new ArrayList());
        }
        return _Group;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes what
     * serializeBody writes. serializeBody writes text only for String and RostergroupImpl entries.
     */
    public List getGroup() {
        return _getGroup();
    }

    public String getAsk() {
        return _Ask;
    }

    public void setAsk(String value) {
        _Ask = value;
    }

    /**
     * Each call makes a new Unmarshaller bound to this instance, so everything it parses lands in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes one group element in the jabber:iq:roster namespace per list entry, in list order. A
     * null or empty list writes nothing.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx2 = 0;
        // The size is read once before the loop, so the loop runs len2 times. For example, a list
        // holding "Friends" and "Work" yields two group elements, in that order.
        int len2 = (_Group == null)?0:_Group.size();
        while (idx2!= len2) {
            // Each element is opened and closed within one iteration. endNamespaceDecls and
            // endAttributes are called with nothing written in between, so the group element
            // carries no declarations or attributes of its own.
            context.startElement("jabber:iq:roster", "group");
            int idx_0 = idx2;
            try {
                idx_0 += 1;
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            int idx_1 = idx2;
            try {
                idx_1 += 1;
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try {
                // The index advances while the argument to get is evaluated, before the entry is
                // read or written. So if reading or writing throws, the exception goes to
                // Util.handlePrintConversionException and the next iteration moves on to the
                // following entry, unless that handler itself throws.
                java.lang.Object value2 = _Group.get(idx2 ++);
                // A String entry is written as is, and a RostergroupImpl entry contributes its
                // _Value field. An entry of any other type produces an empty group element with no
                // text.
                if (value2 instanceof String) {
                    String value3 = ((String) value2);
                    context.text(value3, "Group");
                } else {
                    if (value2 instanceof RostergroupImpl) {
                        RostergroupImpl value4 = ((RostergroupImpl) value2);
                        context.text(value4._Value, "Group");
                    }
                }
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Writes attributes in a fixed order: ask, jid, name and subscription with no namespace, then
     * alias-for, emc, mc, t and w in google:roster. Every attribute except jid is skipped when its
     * field is null.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx3 = 0;
        int len3 = (_Group == null)?0:_Group.size();
        if (_Ask!= null) {
            context.startAttribute("", "ask");
            // If converting the value throws, Util.handlePrintConversionException receives the
            // exception and endAttribute still runs afterward, keeping each startAttribute paired
            // with its end.
            try {
                context.text(_Ask, "Ask");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Jid is started and ended unconditionally. Every output therefore contains a jid
        // attribute, whatever text the serializer produces for a null value.
        context.startAttribute("", "jid");
        try {
            context.text(_Jid, "Jid");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (_Name!= null) {
            context.startAttribute("", "name");
            try {
                context.text(_Name, "Name");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Subscription!= null) {
            context.startAttribute("", "subscription");
            try {
                context.text(_Subscription, "Subscription");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_AliasFor!= null) {
            // The extension attributes use the google:roster URI. serializeURIs declares that URI
            // under the same five null checks, so the two methods agree on when the namespace is
            // in use.
            context.startAttribute("google:roster", "alias-for");
            try {
                context.text(_AliasFor, "AliasFor");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Emc!= null) {
            context.startAttribute("google:roster", "emc");
            try {
                context.text(_Emc, "Emc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Mc!= null) {
            context.startAttribute("google:roster", "mc");
            try {
                context.text(_Mc, "Mc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_T!= null) {
            context.startAttribute("google:roster", "t");
            try {
                context.text(_T, "T");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_W!= null) {
            context.startAttribute("google:roster", "w");
            try {
                context.text(_W, "W");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx3!= len3) {
            try {
                idx3 += 1;
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    /**
     * Requests the google:roster declaration once for each non-null extension field, rather than
     * stopping at the first match. With alias-for, mc and w set, the same call is made three times
     * with identical arguments.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx4 = 0;
        int len4 = (_Group == null)?0:_Group.size();
        if (_AliasFor!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        if (_Emc!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        if (_Mc!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        if (_T!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        if (_W!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        while (idx4!= len4) {
            try {
                idx4 += 1;
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    /**
     * Reports the bound interface, the same class that PRIMARY_INTERFACE_CLASS returns.
     */
    public Class getPrimaryInterface() {
        return RosteritemType.class;
    }

    /**
     * The grammar is deserialized only while the cached static field is null, and later calls
     * reuse it. Each call still builds a new REDocumentDeclaration around that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // State machine reading the roster item's attributes followed by its group elements.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * createRunmarshaller calls this constructor. The state logic in this class starts its
         * attribute sequence at state 0, which checks for ask.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------------------");
        }

        /**
         * Runs the normal constructor first, then overwrites the state, so a caller can start the
         * machine partway. For example, starting at state 27 reads only group elements.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing RosteritemTypeImpl, the object whose fields the eatText methods
         * fill.
         */
        public Object owner() {
            return RosteritemTypeImpl.this;
        }

        /**
         * State map used by every handler here. Base states 0, 3, 6, ... 24 each test one
         * attribute, and the two states above each base track an attribute delivered as separate
         * events. State 27 ends the attributes, 28 and 29 are inside a group element, and 30 waits
         * for another group or the end of the item. When a child element starts, any attributes
         * not yet read are first drained from the context, and then group elements are matched.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // Worked trace for an item with jid and name attributes and one group child.
                    // On the group start tag the loop goes from 0 (no ask) to 3 (jid stored) to 6
                    // (name stored). It then passes through 9, 12, 15, 18, 21 and 24 (all absent)
                    // to 27, where group matches and the state becomes 28.
                    case  27:
                        // Names and URIs are compared with ==, which tests reference identity. A
                        // match therefore requires the caller to pass the very String instances
                        // these literals denote, such as interned strings.
                        if (("group" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            // The group element's attributes are pushed so the context holds them
                            // while inside it. leaveElement pops them when the group closes,
                            // keeping the push and pop paired.
                            context.pushAttributes(__atts, true);
                            state = 28;
                            return ;
                        }
                        // Not a group element, so the machine moves to state 30. There the same
                        // element is tested once more and otherwise handed back to the parent
                        // handler.
                        state = 30;
                        continue;
                    case  30:
                        if (("group" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 28;
                            return ;
                        }
                        // Any element other than group ends this roster item, so the event and
                        // control return to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // Each base state looks its attribute up in the pushed attribute set. If
                    // present, the value is consumed and stored; either way the machine moves to
                    // the next base without returning. A single event can therefore read every
                    // remaining attribute in one pass.
                    case  0:
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatText8(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        // Jid has no skip path. With no jid attribute the loop breaks and the
                        // event goes to the superclass handler instead of moving on toward the
                        // group elements.
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "subscription");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        attIdx = context.getAttribute("google:roster", "alias-for");
                        if (attIdx >= 0) {
                            eatText6(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15:
                        attIdx = context.getAttribute("google:roster", "emc");
                        if (attIdx >= 0) {
                            eatText9(context.eatAttribute(attIdx));
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    case  18:
                        attIdx = context.getAttribute("google:roster", "mc");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 21;
                            continue;
                        }
                        state = 21;
                        continue;
                    case  21:
                        attIdx = context.getAttribute("google:roster", "t");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 24;
                            continue;
                        }
                        state = 24;
                        continue;
                    case  24:
                        attIdx = context.getAttribute("google:roster", "w");
                        if (attIdx >= 0) {
                            eatText7(context.eatAttribute(attIdx));
                            state = 27;
                            continue;
                        }
                        state = 27;
                        continue;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Collapses whitespace before storing, as eatText5 does for ask. Every other eatText
         * method stores its value unchanged.
         */
        private void eatText1(String value)
            throws SAXException
        {
            // An exception during conversion or storing is passed to
            // handleParseConversionException rather than thrown straight out of this method.
            try {
                RosteritemTypeImpl.this._Subscription = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the mc value raw, so leading, trailing or repeated spaces are kept, unlike
         * subscription and ask.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._Mc = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._T = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Collapses whitespace for ask, so a value such as " subscribe " is stored as "subscribe".
         */
        private void eatText5(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._Ask = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText6(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._AliasFor = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText7(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._W = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText8(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._Jid = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText9(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._Emc = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A closing tag also drains any pending attributes first, which covers an item with no
         * children. Its end tag walks 0 through 24, stores whatever attributes are present,
         * reaches 27, moves to 30 and is passed to the parent handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // State 29 means the group text has been read. Only the matching group end tag
                    // pops the attributes pushed on entry and returns to 30, where another group
                    // may follow; any other end tag breaks to the superclass handler.
                    case  29:
                        if (("group" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            context.popAttributes();
                            state = 30;
                            return ;
                        }
                        break;
                    case  30:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  0:
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatText8(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "subscription");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        attIdx = context.getAttribute("google:roster", "alias-for");
                        if (attIdx >= 0) {
                            eatText6(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15:
                        attIdx = context.getAttribute("google:roster", "emc");
                        if (attIdx >= 0) {
                            eatText9(context.eatAttribute(attIdx));
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    case  18:
                        attIdx = context.getAttribute("google:roster", "mc");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 21;
                            continue;
                        }
                        state = 21;
                        continue;
                    case  21:
                        attIdx = context.getAttribute("google:roster", "t");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 24;
                            continue;
                        }
                        state = 24;
                        continue;
                    case  24:
                        attIdx = context.getAttribute("google:roster", "w");
                        if (attIdx >= 0) {
                            eatText7(context.eatAttribute(attIdx));
                            state = 27;
                            continue;
                        }
                        state = 27;
                        continue;
                    // 27 has no work of its own; it forwards to 30, which ends this item.
                    case  27:
                        state = 30;
                        continue;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes that arrive as separate events rather than through the pushed set. A
         * matching name at a base state moves to the state just above and returns to wait for the
         * value text. A non-matching name skips that optional slot and retries at the next base.
         * An attribute that comes after a later one has already matched passes through 27 and 30
         * and goes to the parent handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        if (("ask" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3:
                        // Jid cannot be skipped here either: any other attribute name at state 3
                        // breaks out to the superclass handler.
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9:
                        if (("subscription" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12:
                        if (("alias-for" == ___local)&&("google:roster" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15:
                        if (("emc" == ___local)&&("google:roster" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue;
                    case  18:
                        if (("mc" == ___local)&&("google:roster" == ___uri)) {
                            state = 19;
                            return ;
                        }
                        state = 21;
                        continue;
                    case  21:
                        if (("t" == ___local)&&("google:roster" == ___uri)) {
                            state = 22;
                            return ;
                        }
                        state = 24;
                        continue;
                    case  24:
                        if (("w" == ___local)&&("google:roster" == ___uri)) {
                            state = 25;
                            return ;
                        }
                        state = 27;
                        continue;
                    // With every attribute slot passed, the event falls to 30 and on to the parent
                    // handler.
                    case  27:
                        state = 30;
                        continue;
                    case  30:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States two above a base (2, 5, 8, ... 26) mean the value text has been read, and the
         * matching attribute end moves to the next base. Base states reached here drain the pushed
         * attribute set, as in enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // Example for name arriving as events: enterAttribute at 6 gives 7, handleText
                    // stores the name and gives 8, and this end event gives 9, ready for
                    // subscription. A mismatched end name breaks to the superclass handler.
                    case  8:
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    // A base state reached on an attribute end still reads the pushed attribute
                    // set, so a mix of event-delivered and pushed attributes lands in the same
                    // fields.
                    case  6:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  11:
                        if (("subscription" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  9:
                        attIdx = context.getAttribute("", "subscription");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  14:
                        if (("alias-for" == ___local)&&("google:roster" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  12:
                        attIdx = context.getAttribute("google:roster", "alias-for");
                        if (attIdx >= 0) {
                            eatText6(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  17:
                        if (("emc" == ___local)&&("google:roster" == ___uri)) {
                            state = 18;
                            return ;
                        }
                        break;
                    case  15:
                        attIdx = context.getAttribute("google:roster", "emc");
                        if (attIdx >= 0) {
                            eatText9(context.eatAttribute(attIdx));
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    case  20:
                        if (("mc" == ___local)&&("google:roster" == ___uri)) {
                            state = 21;
                            return ;
                        }
                        break;
                    case  18:
                        attIdx = context.getAttribute("google:roster", "mc");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 21;
                            continue;
                        }
                        state = 21;
                        continue;
                    case  23:
                        if (("t" == ___local)&&("google:roster" == ___uri)) {
                            state = 24;
                            return ;
                        }
                        break;
                    case  21:
                        attIdx = context.getAttribute("google:roster", "t");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 24;
                            continue;
                        }
                        state = 24;
                        continue;
                    case  26:
                        if (("w" == ___local)&&("google:roster" == ___uri)) {
                            state = 27;
                            return ;
                        }
                        break;
                    case  24:
                        attIdx = context.getAttribute("google:roster", "w");
                        if (attIdx >= 0) {
                            eatText7(context.eatAttribute(attIdx));
                            state = 27;
                            continue;
                        }
                        state = 27;
                        continue;
                    // Closing jid moves on to 6. As in the other post-value states, a mismatched
                    // name breaks to the superclass handler.
                    case  5:
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatText8(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case  0:
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2:
                        if (("ask" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    // After the last attribute slot, 27 falls into 30, which passes the end event
                    // to the parent handler.
                    case  27:
                        state = 30;
                        continue;
                    case  30:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * How text is stored depends on the state. In a post-enter state (1, 4, 7, ... 25) it is
         * an attribute value; in 28 it is a group name. A base state first drains the pushed
         * attributes and then re-examines the same text, and text in 30 goes to the parent
         * handler.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  30:
                            revertToParentFromText(value);
                            return ;
                        // The value of an event-delivered w attribute is stored, and state 26 then
                        // waits for that attribute's end.
                        case  25:
                            eatText7(value);
                            state = 26;
                            return ;
                        case  24:
                            attIdx = context.getAttribute("google:roster", "w");
                            if (attIdx >= 0) {
                                eatText7(context.eatAttribute(attIdx));
                                state = 27;
                                continue;
                            }
                            state = 27;
                            continue;
                        case  22:
                            eatText3(value);
                            state = 23;
                            return ;
                        case  21:
                            attIdx = context.getAttribute("google:roster", "t");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 24;
                                continue;
                            }
                            state = 24;
                            continue;
                        case  19:
                            eatText2(value);
                            state = 20;
                            return ;
                        case  18:
                            attIdx = context.getAttribute("google:roster", "mc");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 21;
                                continue;
                            }
                            state = 21;
                            continue;
                        case  16:
                            eatText9(value);
                            state = 17;
                            return ;
                        case  15:
                            attIdx = context.getAttribute("google:roster", "emc");
                            if (attIdx >= 0) {
                                eatText9(context.eatAttribute(attIdx));
                                state = 18;
                                continue;
                            }
                            state = 18;
                            continue;
                        case  13:
                            eatText6(value);
                            state = 14;
                            return ;
                        case  12:
                            attIdx = context.getAttribute("google:roster", "alias-for");
                            if (attIdx >= 0) {
                                eatText6(context.eatAttribute(attIdx));
                                state = 15;
                                continue;
                            }
                            state = 15;
                            continue;
                        case  10:
                            eatText1(value);
                            state = 11;
                            return ;
                        case  9:
                            attIdx = context.getAttribute("", "subscription");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case  7:
                            eatText4(value);
                            state = 8;
                            return ;
                        case  6:
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                eatText4(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  4:
                            eatText8(value);
                            state = 5;
                            return ;
                        case  3:
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                eatText8(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            // Unlike the other handlers, text at state 3 with no jid attribute is
                            // dropped by returning, rather than passed to a superclass method.
                            return ;
                        case  28:
                            // The group element's text becomes one list entry, and state 29 then
                            // waits for the group end tag. State 29 has no case here, so if the
                            // text arrives in several pieces, only the first is added and later
                            // pieces are ignored.
                            eatText10(value);
                            state = 29;
                            return ;
                        case  1:
                            eatText5(value);
                            state = 2;
                            return ;
                        case  0:
                            attIdx = context.getAttribute("", "ask");
                            if (attIdx >= 0) {
                                eatText5(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  27:
                            state = 30;
                            continue;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Appends through _getGroup, creating the list on the first group, so an item with no
         * group elements keeps _Group null. Duplicates are not checked, so two group elements with
         * the same text produce two equal entries.
         */
        private void eatText10(String value)
            throws SAXException
        {
            try {
                RosteritemTypeImpl.this._getGroup().add(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
