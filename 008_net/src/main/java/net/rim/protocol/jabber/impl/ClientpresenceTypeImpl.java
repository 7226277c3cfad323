/*
 * Maps a presence stanza in the jabber:client namespace to a Java object and back. The object
 * holds five string attributes, a mixed list of show, status and priority children, a list of
 * wildcard elements and an optional error child. Writing runs through an XMLSerializer in three
 * passes: serializeURIs declares namespaces, serializeAttributes writes the attribute values, and
 * serializeBody writes the children in the order list entries, wildcard elements, error. Reading
 * is done by the inner Unmarshaller, a state machine driven by SAX-style events. It first drains
 * the five attributes in a fixed order, then collects children, and in its last state hands
 * control back to the parent handler. Both directions share the protected fields, and the two
 * lists are created lazily, with null read as empty.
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

import net.rim.protocol.jabber.ClienterrorType;
import net.rim.protocol.jabber.ClientpresenceType;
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

public class ClientpresenceTypeImpl implements ClientpresenceType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Read through eatText5 with whitespace collapsed and written as the type attribute; null
     * leaves the attribute out.
     */
    protected String _Type;
    /**
     * Holds wildcard child elements from namespaces other than jabber:client and the empty one. It
     * is created on first access by _getAny, so null and empty both mean there are none.
     */
    protected ListImpl _Any;
    /**
     * Copied verbatim from the from attribute by eatText4, with no whitespace processing.
     */
    protected String _From;
    /**
     * Stored from xml:lang in the XML namespace. When it is non-null, serializeURIs also declares
     * that namespace.
     */
    protected String _Lang;
    /**
     * Optional error child. It is written either as its own element or wrapped in a jabber:client
     * error tag, depending on whether it implements Element.
     */
    protected ClienterrorType _Error;
    /**
     * Filled verbatim by eatText2 from the attribute looked up in state 6.
     */
    protected String _To;
    /**
     * Filled by eatText1, with whitespace collapsed, from the attribute looked up in state 3.
     */
    protected String _Id;
    /**
     * Mixed list of show, status and priority children kept in document order; it is created
     * lazily, like _Any.
     */
    protected ListImpl _ShowOrStatusOrPriority;
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Grammar shared by every instance; it is built on the first createRawValidator call and
     * reused after that.
     */
    private static Grammar schemaFragment;
    
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ClientpresenceType.class;
    }
    
    public String getType() {
        return _Type;
    }
    
    public void setType(String value) {
        _Type = value;
    }
    
    /**
     * Creates the backing list only on first use, so an instance with no wildcard children carries
     * no list. The serialize methods read the field directly and count null as size zero, so they
     * never trigger creation.
     */
    protected ListImpl _getAny() {
        if (_Any == null) {
            _Any = new ListImpl(new ArrayList());
        }
        return _Any;
    }
    
    /**
     * Returns the same ListImpl held in _Any, so entries added through it show up in later
     * serialization.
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
    
    public ClienterrorType getError() {
        return _Error;
    }
    
    public void setError(ClienterrorType value) {
        _Error = value;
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
    
    /**
     * Same lazy creation as _getAny. The Unmarshaller appends to this list through this method,
     * never through the field.
     */
    protected ListImpl _getShowOrStatusOrPriority() {
        if (_ShowOrStatusOrPriority == null) {
            _ShowOrStatusOrPriority = new ListImpl(new ArrayList());
        }
        return _ShowOrStatusOrPriority;
    }
    
    public List getShowOrStatusOrPriority() {
        return _getShowOrStatusOrPriority();
    }
    
    /**
     * Each call builds a fresh state machine bound to this instance, so parsed values land
     * directly in this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ClientpresenceTypeImpl.Unmarshaller(context);
    }
    
    /**
     * Body pass of the three-pass protocol. Children are written in the same order the
     * Unmarshaller accepts them: list entries, then wildcard elements, then the error.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx;
        int len;
        idx = 0;
        // Both lengths are taken once up front, and a null list counts as zero, so serializing
        // never creates a list.
        len = ((_Any == null)?0 :_Any.size());
        int idx_1;
        int len_1;
        idx_1 = 0;
        len_1 = ((_ShowOrStatusOrPriority == null)?0 :_ShowOrStatusOrPriority.size());
        // Each entry is cast to JAXBObject before being written; an entry of any other type would
        // throw ClassCastException here.
        while (idx_1!= len_1) {
            context.childAsBody(((JAXBObject) _ShowOrStatusOrPriority.get(idx_1++)), "ShowOrStatusOrPriority");
        }
        while (idx!= len) {
            context.childAsBody(((JAXBObject) _Any.get(idx++)), "Any");
        }
        // An Element already carries its own tag, so it is written directly. A bare type object
        // needs the surrounding jabber:client error tag built here.
        if (_Error!= null) {
            if ((_Error instanceof Element)) {
                context.childAsBody(((JAXBObject) _Error), "Error");
            } else {
                // The calls run in the serializer's element order: start tag, namespace URIs, end
                // of namespace declarations, attributes, end of attributes, content, end tag. Each
                // pass of the child runs inside the slot opened for it.
                context.startElement("jabber:client", "error");
                context.childAsURIs(((JAXBObject) _Error), "Error");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _Error), "Error");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _Error), "Error");
                context.endElement();
            }
        }
    }
    
    /**
     * Attribute pass. Each non-null string field becomes one attribute, in the same order the
     * Unmarshaller reads them. A conversion failure is passed to
     * Util.handlePrintConversionException with this object as the source.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx;
        int len;
        idx = 0;
        len = ((_Any == null)?0 :_Any.size());
        int idx_1;
        int len_1;
        idx_1 = 0;
        len_1 = ((_ShowOrStatusOrPriority == null)?0 :_ShowOrStatusOrPriority.size());
        // A null field is skipped, so an unset attribute produces nothing in the output.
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
            context.startAttribute("", "");
            try {
                context.text(_Id, "");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_To!= null) {
            context.startAttribute("", "");
            try {
                context.text(_To, "");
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
        // xml:lang belongs to the XML namespace, which serializeURIs declares whenever _Lang is
        // set, so the prefix resolves when this attribute is written.
        if (_Lang!= null) {
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            try {
                context.text(_Lang, "Lang");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Only the list entries and an Element-typed error may add attributes to this element's
        // start tag.
        while (idx_1!= len_1) {
            context.childAsAttributes(((JAXBObject) _ShowOrStatusOrPriority.get(idx_1++)), "ShowOrStatusOrPriority");
        }
        // This loop only advances the index, so wildcard elements add nothing in this pass.
        while (idx!= len) {
            idx += 1;
        }
        // A non-Element error writes its attributes on its own wrapper tag in serializeBody, so
        // only the Element case is handled at this level.
        if ((_Error!= null)&&(_Error instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _Error), "Error");
        }
    }
    
    /**
     * Namespace pass. It runs before the attribute and body passes and declares the namespaces
     * this element and its children need on the start tag.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx;
        int len;
        idx = 0;
        len = ((_Any == null)?0 :_Any.size());
        int idx_1;
        int len_1;
        idx_1 = 0;
        len_1 = ((_ShowOrStatusOrPriority == null)?0 :_ShowOrStatusOrPriority.size());
        // The XML namespace is declared only when xml:lang will actually be written.
        if (_Lang!= null) {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
        while (idx_1!= len_1) {
            context.childAsURIs(((JAXBObject) _ShowOrStatusOrPriority.get(idx_1++)), "ShowOrStatusOrPriority");
        }
        while (idx!= len) {
            idx += 1;
        }
        // Mirrors the attribute pass: a non-Element error declares its URIs inside the wrapper tag
        // built in serializeBody.
        if ((_Error!= null)&&(_Error instanceof Element)) {
            context.childAsURIs(((JAXBObject) _Error), "Error");
        }
    }
    
    public Class getPrimaryInterface() {
        return ClientpresenceType.class;
    }
    
    /**
     * The grammar is deserialized once into the static field and then reused, but each call still
     * returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * State machine that rebuilds a ClientpresenceTypeImpl from parse events. States 0, 3, 6, 9
     * and 12 each look for one attribute; 1, 4, 7, 10 and 13 wait for its text; 2, 5, 8, 11 and 14
     * wait for its end. States 15 to 17 read child elements, 18 and 19 handle an error given as
     * attributes, and 20 returns control to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------------------");
        }
        
        /**
         * Runs the public constructor first and then overrides the state, so a caller can resume
         * the machine partway through.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * Returns the enclosing instance, which is the object that the parsed values are written
         * into.
         */
        public Object owner() {
            return ClientpresenceTypeImpl.this;
        }
        
        /**
         * Each event first drains any pending attributes through states 0 to 12, so the five
         * attribute fields are filled whichever event arrives first. Only after that is the
         * element itself matched.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop runs again after each state change followed by continue. A return ends
            // handling, and a break hands the event to the base-class handler.
            while (true) {
                switch (state) {
                    case  0:
                        // getAttribute gives a negative index when the attribute is absent. The
                        // state advances either way, because every attribute here is optional.
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        // A hit here is stored through eatText1 into _Id with whitespace
                        // collapsed.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        // Same lookup shape as state 3, but the value goes through eatText2 into
                        // _To without whitespace processing.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        // Only an attribute in the XML namespace matches here; an unqualified lang
                        // attribute is not taken.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15:
                        // Names are compared with ==, which matches only when the parser hands
                        // over interned strings for both the local name and the URI.
                        if (("show" == ___local)&&("jabber:client" == ___uri)) {
                            // spawnChildFromEnterElement starts a child handler for this element
                            // and records 16 as the state to resume in after the child ends, so
                            // further list entries can follow.
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientshowImpl) spawnChildFromEnterElement((ClientshowImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("status" == ___local)&&("jabber:client" == ___uri)) {
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientstatusImpl) spawnChildFromEnterElement((ClientstatusImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("priority" == ___local)&&("jabber:client" == ___uri)) {
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientpriorityImpl) spawnChildFromEnterElement((ClientpriorityImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Any other element moves on to state 16, which accepts the same three
                        // names and adds the wildcard and error checks.
                        state = 16;
                        continue;
                    case  16:
                        if (("show" == ___local)&&("jabber:client" == ___uri)) {
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientshowImpl) spawnChildFromEnterElement((ClientshowImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("status" == ___local)&&("jabber:client" == ___uri)) {
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientstatusImpl) spawnChildFromEnterElement((ClientstatusImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("priority" == ___local)&&("jabber:client" == ___uri)) {
                            ClientpresenceTypeImpl.this._getShowOrStatusOrPriority().add(((ClientpriorityImpl) spawnChildFromEnterElement((ClientpriorityImpl.class), 16, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Another element in jabber:client or with no namespace ends the list and
                        // moves to the error check in state 17. An element in any other namespace
                        // is taken as a wildcard.
                        if (("" == ___uri)||("jabber:client" == ___uri)) {
                            state = 17;
                            continue;
                        }
                        {
                            // A wildcard child resumes in state 17, so once one is read, no
                            // further show, status or priority children are accepted. A null
                            // result adds nothing to _Any.
                            Element v = spawnWildcard(17, ___uri, ___local, ___qname, __atts);
                            if (v!= null) {
                                ClientpresenceTypeImpl.this._getAny().add(v);
                            }
                            return ;
                        }
                    case  17:
                        // In state 17, wildcard elements keep collecting into _Any until an
                        // element in jabber:client or with no namespace arrives.
                        if (("" == ___uri)||("jabber:client" == ___uri)) {
                            if (("error" == ___local)&&("jabber:client" == ___uri)) {
                                // An error element fills _Error with a full element object and
                                // resumes in state 20, so at most one error is read.
                                ClientpresenceTypeImpl.this._Error = ((ClienterrorImpl) spawnChildFromEnterElement((ClienterrorImpl.class), 20, ___uri, ___local, ___qname, __atts));
                                return ;
                            }
                            if (("error" == ___local)&&("jabber:client" == ___uri)) {
                                context.pushAttributes(__atts, false);
                                state = 18;
                                return ;
                            }
                            // Any other element is not presence content, so the machine finishes,
                            // and state 20 hands the same event to the parent.
                            state = 20;
                            continue;
                        }
                        {
                            Element v = spawnWildcard(17, ___uri, ___local, ___qname, __atts);
                            if (v!= null) {
                                ClientpresenceTypeImpl.this._getAny().add(v);
                            }
                            return ;
                        }
                    case  18:
                        // In state 18, a code or type attribute is consumed from the context, and
                        // the event is replayed on whichever handler is now current.
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  20:
                        // Gives control back to the parent handler together with this event, so
                        // the element that ended presence content is still processed by the
                        // parent.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        
        /**
         * Each eatText method stores one attribute value into the enclosing object and routes
         * conversion errors to handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                // collapse trims the value and folds inner whitespace runs into one space; for
                // example, "  a  b " becomes "a b".
                ClientpresenceTypeImpl.this._Id = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText2(String value)
            throws SAXException
        {
            try {
                // Stored verbatim, so surrounding whitespace is kept, unlike _Id.
                ClientpresenceTypeImpl.this._To = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText3(String value)
            throws SAXException
        {
            try {
                // Collapsed like _Id, so " en " is stored as "en".
                ClientpresenceTypeImpl.this._Lang = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText4(String value)
            throws SAXException
        {
            try {
                // Stored verbatim, like _To.
                ClientpresenceTypeImpl.this._From = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        private void eatText5(String value)
            throws SAXException
        {
            try {
                // Collapsed, so a value such as " x " is stored as "x".
                ClientpresenceTypeImpl.this._Type = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * End tags also drain pending attributes first. For an empty presence element, this is
         * where states 0 to 12 run and fill the fields before the machine reaches 20 and returns
         * to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    // No more children can follow an end tag, so states 15, 16 and 17 fall
                    // straight through to 20.
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 20;
                        continue;
                    case  18:
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // State 19 follows an error type object built from attributes. The closing
                    // error tag pops the attributes pushed in state 18 and moves to 20.
                    case  19:
                        if (("error" == ___local)&&("jabber:client" == ___uri)) {
                            context.popAttributes();
                            state = 20;
                            return ;
                        }
                        break;
                    case  20:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }
        
        /**
         * In states 0 to 12, an attribute event either claims the attribute and moves to the
         * matching waiting state, or skips forward to the next candidate. The field itself is
         * filled later by handleText.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        // An unmatched name advances to the next attribute state, so attributes
                        // are matched only in the order of states 0, 3, 6, 9 and 12.
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9:
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12:
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    // An attribute arriving after the attribute states means presence content is
                    // done, so the machine runs on to 20 and gives the attribute to the parent.
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 20;
                        continue;
                    case  18:
                        if (("code" == ___local)&&("" == ___uri)) {
                            // In state 18, either a code or a type attribute starts an error type
                            // child that resumes in state 19.
                            ClientpresenceTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterAttribute((ClienterrorTypeImpl.class), 19, ___uri, ___local, ___qname));
                            return ;
                        }
                        if (("type" == ___local)&&("" == ___uri)) {
                            ClientpresenceTypeImpl.this._Error = ((ClienterrorTypeImpl) spawnChildFromEnterAttribute((ClienterrorTypeImpl.class), 19, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  20:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        
        /**
         * States 2, 5, 8, 11 and 14 are the ones waiting for an attribute end. A matching name
         * advances to the next attribute check; anything else falls to the base-class handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  2:
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  5:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  8:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  11:
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  14:
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  0:
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText4(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  9:
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            eatText5(context.eatAttribute(attIdx));
                            state = 12;
                            continue;
                        }
                        state = 12;
                        continue;
                    case  12:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            eatText3(context.eatAttribute(attIdx));
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15:
                        state = 16;
                        continue;
                    case  16:
                        state = 17;
                        continue;
                    case  17:
                        state = 20;
                        continue;
                    case  18:
                        attIdx = context.getAttribute("", "code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  20:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }
        
        /**
         * Text is stored when the machine is waiting inside an attribute (states 1, 4, 7, 10 or
         * 13). In other states it triggers the same attribute drain as the other handlers.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        // State 1 follows enterAttribute for from; the value is stored, and the
                        // machine then waits in state 2 for leaveAttribute.
                        case  1:
                            eatText4(value);
                            state = 2;
                            return ;
                        case  4:
                            eatText1(value);
                            state = 5;
                            return ;
                        case  7:
                            eatText2(value);
                            state = 8;
                            return ;
                        case  10:
                            eatText5(value);
                            state = 11;
                            return ;
                        case  13:
                            eatText3(value);
                            state = 14;
                            return ;
                        case  0:
                            attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatText4(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  3:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  6:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  9:
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                eatText5(context.eatAttribute(attIdx));
                                state = 12;
                                continue;
                            }
                            state = 12;
                            continue;
                        case  12:
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                eatText3(context.eatAttribute(attIdx));
                                state = 15;
                                continue;
                            }
                            state = 15;
                            continue;
                        case  15:
                            state = 16;
                            continue;
                        case  16:
                            state = 17;
                            continue;
                        case  17:
                            state = 20;
                            continue;
                        case  18:
                            attIdx = context.getAttribute("", "code");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            // With neither code nor type present, the text in state 18 is dropped.
                            return ;
                        case  20:
                            revertToParentFromText(value);
                            return ;
                        // States not listed, such as 2, 5 or 19, ignore the text.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // RuntimeExceptions from the handling above are reported through
                // handleUnexpectedTextException along with the text that caused them, while
                // SAXExceptions pass through unchanged.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
