/*
 * Maps a jabber:x:event element to five optional string fields (offline, delivered, displayed,
 * composing, id) and back. Serialization writes each non-null field as a child element in
 * namespace jabber:x:event, in a fixed order. Parsing goes through the inner Unmarshaller, a state
 * machine driven by SAX-style enter/leave/text callbacks that writes straight into the fields of
 * the enclosing instance. That shared object is the only state passed between the parser and the
 * serializer. A parsed object can therefore be serialized directly, although element order may
 * differ from the input.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.protocol.jabber.EventxType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each getter and setter reads or writes one field directly with no checks, so null is allowed
 * everywhere and means "element absent" to serializeBody.
 */
public class EventxTypeImpl implements EventxType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * All five fields start as null and stay null unless a setter or the matching unmarshaller
     * text step assigns them.
     */
    protected String _Composing;
    protected String _Displayed;
    protected String _Delivered;
    protected String _Offline;
    protected String _Id;
    /**
     * Refers to the JAXBVersion class of this package and is not read anywhere in this class.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * Returns the same interface class as getPrimaryInterface and is not called anywhere in this
     * class.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return (EventxType.class);
    }

    public String getComposing()
    {
        return _Composing;
    }

    public void setComposing(String _Composing)
    {
        this._Composing = _Composing;
    }

    public String getDisplayed()
    {
        return _Displayed;
    }

    public void setDisplayed(String _Displayed)
    {
        this._Displayed = _Displayed;
    }

    public String getDelivered()
    {
        return _Delivered;
    }

    public void setDelivered(String _Delivered)
    {
        this._Delivered = _Delivered;
    }

    public String getOffline()
    {
        return _Offline;
    }

    public void setOffline(String _Offline)
    {
        this._Offline = _Offline;
    }

    public String getId()
    {
        return _Id;
    }

    public void setId(String _Id)
    {
        this._Id = _Id;
    }

    /**
     * Each call returns a fresh Unmarshaller bound to this instance, so parsing fills this object
     * rather than creating a new one.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new EventxTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits children in the order offline, delivered, displayed, composing, id, skipping any field
     * that is null. An empty string is not null, so it still produces an element with empty text.
     * A conversion failure inside text() is passed to Util.handlePrintConversionException, and the
     * element is still closed afterwards.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Each block follows the serializer's required sequence: start element, end namespace
        // declarations, end attributes, text, end element. None of these children carry
        // attributes.
        if (null != _Offline) 
        {
            context.startElement("jabber:x:event", "offline");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Offline, "Offline");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (null != _Delivered) 
        {
            context.startElement("jabber:x:event", "delivered");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Delivered, "Delivered");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (null != _Displayed) 
        {
            context.startElement("jabber:x:event", "displayed");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Displayed, "Displayed");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (null != _Composing) 
        {
            context.startElement("jabber:x:event", "composing");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Composing, "Composing");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Id is written as stored; the whitespace collapsing applied during parsing is not
        // repeated here.
        if (null != _Id) 
        {
            context.startElement("jabber:x:event", "id");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Id, "Id");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * This type has no attributes and no namespace URIs of its own, so these two hooks write
     * nothing.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Reports the public interface rather than this implementation class, so callers see the
     * object as an EventxType.
     */
    public java.lang.Class getPrimaryInterface()
    {
        return (EventxType.class);
    }

    /**
     * Builds the grammar on first use and caches it in the static field, so later calls reuse it.
     * Each call still returns a new REDocumentDeclaration wrapper around that grammar. The lazy
     * check is unsynchronized, so concurrent first calls may each build it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Shared by every instance; written only by createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * An inner, non-static class, so each parser writes the fields of the EventxTypeImpl that
     * created it.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * The string passed to the base class is kept exactly as written.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------");
        }

        /**
         * Lets a parser resume in a given state instead of the initial state 0 set up by the
         * public constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the base class the object being filled, which is the enclosing instance.
         */
        public Object owner() {
            return (net.rim.protocol.jabber.impl.EventxTypeImpl.this);
        }

        /**
         * Only state 0 (between children) accepts a new child. Each child has an open state (odd:
         * offline 1, delivered 3, displayed 5, composing 7, id 9) and a closing state one higher.
         * Children can arrive in any order and any number of times, and a repeat overwrites the
         * earlier value. Names are compared with ==, so a match needs the same String instances as
         * these literals, such as interned strings.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int action0 = 0;
            while (true) {
                switch (state) {
                    case  0 :
                        // Pushing the attributes keeps the context's attribute stack aligned with
                        // the popAttributes call made when this element closes.
                        if (("id" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 9;
                            return ;
                        }
                        if (("composing" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        if (("displayed" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 5;
                            return ;
                        }
                        if (("delivered" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 3;
                            return ;
                        }
                        if (("offline" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        // An element that is not one of the five children ends this object, and
                        // the event goes back to the parent handler.
                        action0 = 0;
                        break;
                    // An element start inside a child (states 1 to 10) is not expected, so the
                    // base class handles it.
                    default:
                        action0 = 1;
                        break;
                }
                switch (action0) {
                    case  0 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  1 :
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * Example: <composing>hi</composing> enters state 7, the text moves it to 8, and the end
         * tag here pops the attributes and returns to state 0, ready for the next child.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action0 = 0;
            while (true) {
                switch (state) {
                    // A closing tag seen between children is taken as the end of the enclosing
                    // element and goes to the parent.
                    case  0 :
                        action0 = 0;
                        break;
                    // Only the even "text consumed" states accept an end tag. An end tag in an odd
                    // state, as for an element that got no text event, falls through to the
                    // default case and the base class.
                    case  2 :
                        if (("offline" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        action0 = 1;
                        break;
                    case  4 :
                        if (("delivered" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        action0 = 1;
                        break;
                    case  6 :
                        if (("displayed" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        action0 = 1;
                        break;
                    case  8 :
                        if (("composing" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        action0 = 1;
                        break;
                    case  10 :
                        if (("id" == ___local)&&("jabber:x:event" == ___uri)) {
                            context.popAttributes();
                            state = 0;
                            return ;
                        }
                        action0 = 1;
                        break;
                    // This also covers end tags whose name does not match the open child.
                    default:
                        action0 = 1;
                        break;
                }
                switch (action0) {
                    case  0 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * None of the children accept attributes. In state 0 attribute events go to the parent; in
         * any other state the base class handles them.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        /**
         * Text is accepted only in the odd open states. Each such state stores the value and moves
         * to the matching even state, so a second text event for the same element reaches the base
         * class. Any RuntimeException goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            int action0 = 0;
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            action0 = 0;
                            break;
                        // Setting action0 to 1 here only leads to a return, the same result as the
                        // direct returns in the other cases.
                        case  1 :
                            eatText5(value);
                            state = 2;
                            action0 = 1;
                            break;
                        case  3 :
                            eatText4(value);
                            state = 4;
                            return ;
                        case  5 :
                            eatText3(value);
                            state = 6;
                            return ;
                        case  7 :
                            eatText2(value);
                            state = 8;
                            return ;
                        case  9 :
                            eatText1(value);
                            state = 10;
                            return ;
                        // This covers text in the even states and any unknown state, such as text
                        // after a child's content but before its end tag.
                        default:
                            action0 = 1;
                            break;
                    }
                    switch (action0) {
                        case  0 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Only id has its whitespace collapsed: runs are reduced to single spaces and the ends
         * trimmed, so "  a \n b " becomes "a b". The other four helpers store the text exactly as
         * received.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Id = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A plain assignment like this cannot throw, so its catch is kept only to match the other
         * conversion steps.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Composing = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Displayed = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(String value)
            throws SAXException
        {
            try {
                _Delivered = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText5(String value)
            throws SAXException
        {
            try {
                _Offline = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
