/*
 * Holds a roster query as a list of item children plus two optional string attributes, ext and
 * include, and converts it to and from XML through a JAXB-style runtime. Serializing is split into
 * three passes, serializeURIs, serializeAttributes and serializeBody, and each pass walks the same
 * _Item list. Unmarshalling goes through the inner Unmarshaller, a state machine fed by
 * enter/leave element, enter/leave attribute and text callbacks. States 0 to 5 read the two
 * attributes, 6 and 7 collect item children, and 8 and 9 handle an item element whose content is
 * unmarshalled as a RosteritemTypeImpl. The item list is created lazily, so _Item stays null until
 * it is first read or unmarshalled into.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.RosterqueryType;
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

public class RosterqueryTypeImpl implements RosterqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Null means no items; the serialize methods treat null as length zero instead of creating the
     * list.
     */
    protected ListImpl _Item;
    /**
     * Raw attribute string with no conversion; null means the attribute is left out on output, and
     * the same holds for _Include.
     */
    protected String _Ext;
    protected String _Include;
    public static final Class version = JAXBVersion.class;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return RosterqueryType.class;
    }

    /**
     * Creates the backing list on first call so getItem never returns null; callers get the live
     * list, so anything they add is picked up by the serialize methods.
     */
    protected ListImpl _getItem() {
        if (_Item == null) {
            _Item = new ListImpl(new ArrayList());
        }
        return _Item;
    }

    public List getItem() {
        return this._getItem();
    }

    public String getExt() {
        return _Ext;
    }

    public void setExt(String value) {
        _Ext = value;
    }

    public String getInclude() {
        return _Include;
    }

    public void setInclude(String value) {
        _Include = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land in
     * this object's fields rather than in a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RosterqueryTypeImpl.Unmarshaller(context);
    }

    /**
     * Items that are Element instances write their own tags, so only their body pass is called.
     * Any other item gets an item element in the jabber:iq:roster namespace written around it,
     * with the child's URI, attribute and body passes called between startElement,
     * endNamespaceDecls, endAttributes and endElement, in that order.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException
    {
        int idx = 0;
        // The length is read once; a null list gives 0 and the loop body never runs.
        int len = (_Item == null)? 0 :_Item.size();
        while (idx!= len) {
            if (_Item.get(idx) instanceof Element) {
                context.childAsBody((JAXBObject)_Item.get(idx++), "Item");
                continue;
            }
            context.startElement("jabber:iq:roster", "item");
            // idx_0 and idx_1 are throwaway copies, so the URI and attribute passes read the same
            // item without moving on; only the body call's idx++ advances. With two non-element
            // items the loop runs twice and writes two item elements.
            int idx_0 = idx;
            context.childAsURIs((JAXBObject)_Item.get((idx_0++)), "Item");
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes((JAXBObject)_Item.get((idx_1++)), "Item");
            context.endAttributes();
            context.childAsBody((JAXBObject)_Item.get((idx++)), "Item");
            context.endElement();
        }
    }

    /**
     * The two attributes are written only when non-null. Element items also get their attribute
     * pass here, while other items are stepped over because their attributes belong on the wrapper
     * element written in serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException
    {
        int idx = 0;
        int len = (_Item == null)? 0 :_Item.size();
        if (_Ext!= null) {
            context.startAttribute("google:roster", "ext");
            // A conversion failure goes to Util.handlePrintConversionException instead of
            // propagating directly, and endAttribute still runs afterwards so the attribute is
            // closed.
            try {
                context.text(_Ext, "Ext");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Include!= null) {
            context.startAttribute("google:roster", "include");
            try {
                context.text(_Include, "Include");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx!= len) {
            if (_Item.get(idx) instanceof Element) {
                context.childAsAttributes((JAXBObject)_Item.get(idx++), "Item");
                continue;
            }
            idx += 1;
        }
    }

    /**
     * When both attributes are set, the same namespace is declared twice, once per non-null
     * attribute. As in serializeAttributes, non-element items are skipped because serializeBody
     * declares their namespaces inside their wrapper.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException
    {
        int idx = 0;
        int len = (_Item == null)? 0 :_Item.size();
        if (_Ext!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        if (_Include!= null) {
            context.getNamespaceContext().declareNamespace("google:roster", null, true);
        }
        while (idx!= len) {
            if (_Item.get(idx) instanceof Element) {
                context.childAsURIs((JAXBObject)_Item.get(idx++), "Item");
                continue;
            }
            idx += 1;
        }
    }

    public Class getPrimaryInterface() {
        return (RosterqueryType.class);
    }

    private static Grammar schemaFragment;

    /**
     * The grammar is deserialized on the first call and cached in the static field; every call
     * then wraps the cached grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * The base class holds the current state. State 1 awaits the ext text and 2 awaits the end of
     * that attribute; 4 and 5 do the same for include. State 8 is inside an item element whose
     * attributes were pushed, and 9 follows the spawning of a RosteritemTypeImpl child.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller start the machine in a given state rather than the one the one-argument
         * constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object this handler fills in.
         */
        public Object owner() {
            return RosterqueryTypeImpl.this;
        }

        /**
         * An element start means no more attribute events will come for this element, so states 0
         * and 3 first take ext and include from the attributes the context already holds, then
         * fall through. In states 6 and 7 an item element spawns a RosteritemImpl child that
         * resumes this handler in state 7, so repeated items loop there. State 6 falling through
         * to 7 makes the item list optional.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
                throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("google:roster", "ext");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("google:roster", "include");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        // Names are compared by reference, which relies on the caller passing
                        // interned strings; equal but separate strings would not match.
                        if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            _getItem().add(((RosteritemImpl) spawnChildFromEnterElement((RosteritemImpl.class), 7, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 8;
                            return ;
                        }
                        state = 7;
                        continue;
                    case  7:
                        if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            _getItem().add(((RosteritemImpl) spawnChildFromEnterElement((RosteritemImpl.class), 7, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 8;
                            return ;
                        }
                        // In state 7 any element other than an item ends this object and the event
                        // goes back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  8:
                        // If the pushed attributes hold ask or jid, the attribute is consumed and
                        // this event is re-delivered to whatever handler the context then reports
                        // as current.
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                // Events that match no branch are passed to the base class implementation.
                super.enterElement(___uri, ___local, ___qname, attrs);
                return ;
            }
        }

        /**
         * Stores the raw string; an exception in the assignment is routed to
         * handleParseConversionException, and eatText2 does the same for include.
         */
        private void eatText1(String value)
                throws SAXException
        {
            try {
                _Ext = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value)
                throws SAXException
        {
            try {
                _Include = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 0 and 3 pick up the attributes from the context as in enterElement. State 7 hands
         * the end tag back to the parent, which closes this object.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        int attIdx = context.getAttribute("google:roster", "ext");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("google:roster", "include");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  8:
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  9:
                        // Closing an item element in state 9 pops the attributes pushed in state 8
                        // and returns to state 7, ready for another item.
                        if (("item" == ___local)&&("jabber:iq:roster" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In state 0 an ext attribute moves to state 1 to await its text; any other attribute
         * falls through to 3, where include is checked the same way, then to 6 and 7, where the
         * event goes to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        if (("ext" == ___local)&&("google:roster" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3:
                        if (("include" == ___local)&&("google:roster" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  8:
                        // An ask or jid attribute in state 8 spawns a RosteritemTypeImpl child
                        // that will resume this handler in state 9, and the child is added to the
                        // item list.
                        if (("ask" == ___local)&&("" == ___uri)) {
                            _getItem().add(((RosteritemTypeImpl) spawnChildFromEnterAttribute((RosteritemTypeImpl.class), 9, ___uri, ___local, ___qname)));
                            return ;
                        }
                        if (("jid" == ___local)&&("" == ___uri)) {
                            _getItem().add(((RosteritemTypeImpl) spawnChildFromEnterAttribute((RosteritemTypeImpl.class), 9, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 2 and 5 close the ext and include attributes after their text has been stored,
         * moving on to states 3 and 6.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        int attIdx = context.getAttribute("google:roster", "ext");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2:
                        if (("ext" == ___local)&&("google:roster" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("google:roster", "include");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5:
                        if (("include" == ___local)&&("google:roster" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  8:
                        attIdx = context.getAttribute("", "ask");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Trace for ext="x": enterAttribute in state 0 moves to 1, this method stores "x" through
         * eatText1 and moves to 2, and leaveAttribute moves to 3. Include follows the same path
         * through states 4 and 5.
         */
        public void handleText(String value)
                throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0:
                            int attIdx = context.getAttribute("google:roster", "ext");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1:
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3:
                            attIdx = context.getAttribute("google:roster", "include");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  4:
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6:
                            state = 7;
                            continue;
                        case  7:
                            revertToParentFromText(value);
                            return ;
                        // With neither ask nor jid present, state 8 drops the text and returns
                        // instead of calling the base class. Text in a state with no case is
                        // dropped the same way.
                        case  8:
                            attIdx = context.getAttribute("", "ask");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        default:
                            return ;
                    }
                }

            } catch (RuntimeException e) {
                // A RuntimeException raised in any state is reported through
                // handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
            return ;
        }

    }

}
