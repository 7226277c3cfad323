package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType;
import net.rim.protocol.http.content.transcoder.configuration.TranscoderType;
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

public class TranscoderTypeImpl implements TranscoderType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Optional; written as next-transcoder-class after the mapping priorities only when non-null,
     * and filled by the unmarshaller from the text seen in state 13.
     */
    protected String _NextTranscoderClass;
    /**
     * Either an Element implementation that writes its own tag, or a bare type that serializeBody
     * wraps in a device-profile-pattern element; null means the element is omitted.
     */
    protected DeviceProfilePatternType _DeviceProfilePattern;
    /**
     * Optional; init-param is written only when this is non-null, and the unmarshaller may skip it
     * entirely.
     */
    protected String _InitParam;
    /**
     * Written unconditionally as the first child element; the unmarshaller requires
     * transcoder-name before anything else.
     */
    protected String _TranscoderName;
    /**
     * Stays null until _getMappingPriority runs; the serialize methods treat null as an empty
     * list. The unmarshaller adds MappingPriorityImpl entries for complete elements and
     * MappingPriorityTypeImpl entries for content read inside a wrapper.
     */
    protected ListImpl _MappingPriority;
    /**
     * Written unconditionally after transcoder-name; the unmarshaller requires transcoder-class as
     * the second element.
     */
    protected String _TranscoderClass;
    public final static java.lang.Class version = (net.rim.protocol.http.content.transcoder.configuration.impl.JAXBVersion.class);
    /**
     * Shared by all instances; createRawValidator fills it on its first call and reuses it
     * afterwards.
     */
    private static Grammar schemaFragment;
    
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return (TranscoderType.class);
    }
    
    public String getNextTranscoderClass()
    {
        return _NextTranscoderClass;
    }
    
    public void setNextTranscoderClass(String value)
    {
        _NextTranscoderClass = value;
    }
    
    public DeviceProfilePatternType getDeviceProfilePattern()
    {
        return _DeviceProfilePattern;
    }
    
    public void setDeviceProfilePattern(DeviceProfilePatternType value)
    {
        _DeviceProfilePattern = ((DeviceProfilePatternType) value);
    }
    
    public String getInitParam()
    {
        return _InitParam;
    }
    
    public void setInitParam(String value)
    {
        _InitParam = value;
    }
    
    public String getTranscoderName()
    {
        return _TranscoderName;
    }
    
    public void setTranscoderName(String value)
    {
        _TranscoderName = value;
    }
    
    /**
     * Creates the backing list on first use, so callers never see null; later calls return the
     * same instance.
     */
    protected ListImpl _getMappingPriority()
    {
        if (_MappingPriority == null) {
            _MappingPriority = new ListImpl(new ArrayList());
        }
        return _MappingPriority;
    }
    
    /**
     * Returns the live backing list rather than a copy, so entries that callers add or remove are
     * what serializeBody writes; there is no setter.
     */
    public List getMappingPriority()
    {
        return _getMappingPriority();
    }
    
    public String getTranscoderClass()
    {
        return _TranscoderClass;
    }
    
    public void setTranscoderClass(String value)
    {
        _TranscoderClass = value;
    }
    
    /**
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land
     * directly in this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new TranscoderTypeImpl.Unmarshaller(context);
    }
    
    /**
     * Writes the children in the order transcoder-name, transcoder-class, init-param, every
     * mapping priority, next-transcoder-class, device-profile-pattern, which is also the only
     * order the Unmarshaller accepts. Changing the order here requires the same change to the
     * state machine below. Conversion failures in text output go to
     * Util.handlePrintConversionException instead of propagating directly.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The length is read once, so the loop assumes the list is not resized while this method
        // runs.
        int idx2 = 0;
        int len2;
        if (_MappingPriority == null) {
            len2 = 0;
        } else {
            len2 = _MappingPriority.size();
        }
        context.startElement("http://www.blackberry.net", "transcoder-name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_TranscoderName, "TranscoderName");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("http://www.blackberry.net", "transcoder-class");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_TranscoderClass, "TranscoderClass");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Omitted entirely when null, which the unmarshaller allows because state 6 falls through
        // to 9.
        if (_InitParam != null) {
            context.startElement("http://www.blackberry.net", "init-param");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_InitParam, "InitParam");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Each branch advances idx2 by exactly one, so the loop ends when idx2 reaches len2. For a
        // list [Element e, type t], e is written through childAsBody alone because it emits its
        // own tag. t is wrapped in a mapping-priority element, with its URIs, attributes and body
        // written inside.
        while (idx2 != len2) {
            if (_MappingPriority.get(idx2) instanceof Element) {
                context.childAsBody(((JAXBObject) _MappingPriority.get(idx2++)), "MappingPriority");
            } else {
                context.startElement("http://www.blackberry.net", "mapping-priority");
                // idx and idx_0 are throwaway copies, so childAsURIs and childAsAttributes see the
                // same entry and only the final childAsBody moves idx2 forward.
                int idx = idx2;
                context.childAsURIs(((JAXBObject) _MappingPriority.get(idx++)), "MappingPriority");
                context.endNamespaceDecls();
                int idx_0 = idx2;
                context.childAsAttributes(((JAXBObject) _MappingPriority.get(idx_0++)), "MappingPriority");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _MappingPriority.get(idx2++)), "MappingPriority");
                context.endElement();
            }
        }
        if (_NextTranscoderClass != null) {
            context.startElement("http://www.blackberry.net", "next-transcoder-class");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_NextTranscoderClass, "NextTranscoderClass");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Uses the same split as the list: an Element writes its own tag, while a bare type is
        // wrapped in device-profile-pattern with its URIs, attributes and body.
        if (_DeviceProfilePattern!= null) {
            if (_DeviceProfilePattern instanceof Element) {
                context.childAsBody(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
            } else {
                context.startElement("http://www.blackberry.net", "device-profile-pattern");
                context.childAsURIs(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
                context.endNamespaceDecls();
                context.childAsAttributes(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
                context.endAttributes();
                context.childAsBody(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
                context.endElement();
            }
        }
    }
    
    /**
     * Forwards attributes only from children that are Element instances. Non-Element entries are
     * skipped here because serializeBody writes their attributes inside their own wrapper element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx2 = 0;
        int len2;
        if (_MappingPriority == null) {
            len2 = 0;
        } else {
            len2 = _MappingPriority.size();
        }
        while (idx2 != len2) {
            // Both branches advance idx2 by one, so every entry is visited once whether or not it
            // contributes attributes.
            if (_MappingPriority.get(idx2) instanceof Element) {
                context.childAsAttributes(((JAXBObject) _MappingPriority.get(idx2++)), "MappingPriority");
            } else {
                idx2 += 1;
            }
        }
        if ((_DeviceProfilePattern!= null)&&(_DeviceProfilePattern instanceof Element)) {
            context.childAsAttributes(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
        }
    }
    
    /**
     * Mirrors serializeAttributes for namespace URIs: only Element children contribute, and the
     * wrapped types declare theirs inside their wrapper in serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx2 = 0;
        int len2;
        if (_MappingPriority == null) {
            len2 = 0;
        } else {
            len2 = _MappingPriority.size();
        }
        while (idx2 != len2) {
            if (_MappingPriority.get(idx2) instanceof Element) {
                context.childAsURIs(((JAXBObject) _MappingPriority.get(idx2++)), "MappingPriority");
            } else {
                idx2 += 1;
            }
        }
        if ((_DeviceProfilePattern!= null)&&(_DeviceProfilePattern instanceof Element)) {
            context.childAsURIs(((JAXBObject) _DeviceProfilePattern), "DeviceProfilePattern");
        }
    }
    
    public java.lang.Class getPrimaryInterface()
    {
        return (TranscoderType.class);
    }
    
    /**
     * The first call deserializes the schema fragment into the shared static Grammar. Every call
     * wraps that cached grammar in a new REDocumentDeclaration, so callers get separate validator
     * roots over one grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(""
+"");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States run 0 to 18. States 0–2 read transcoder-name, 3–5 transcoder-class and 6–8 the
     * optional init-param. States 9–12 read mapping priorities, with 10–11 inside a bare
     * mapping-priority wrapper. States 13–14 read next-transcoder-class, 15 and 17–18 the optional
     * device-profile-pattern, and 16 means the content is finished. Each state says what the next
     * event must be.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        /**
         * Starts in state 0, which expects transcoder-name.
         */
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------------------");
        }
        
        /**
         * Lets a caller resume parsing at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
        
        /**
         * Returns the enclosing instance that this handler fills.
         */
        public Object owner()
        {
            return TranscoderTypeImpl.this;
        }
        
        /**
         * The loop with continue lets an optional state hand the same event on without consuming
         * it. For example, a mapping-priority start seen in state 6 sets state 9, loops, and
         * spawns a child there. Names are compared with ==, so they match only when the incoming
         * strings are the same instances as these literals, for example interned strings.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        if (("transcoder-name" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // Saves this element's attributes on the context; leaveElement pops
                            // them when the same element closes in state 2.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case 3:
                        if (("transcoder-class" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case 6:
                        if (("init-param" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        // init-param is optional, so any other element is re-examined as a
                        // possible mapping priority.
                        state = 9;
                        continue;
                    case 9:
                        if (("mapping-priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // The child handler parses the whole mapping-priority element and
                            // resumes this handler at state 12, where another mapping priority or
                            // next-transcoder-class may follow.
                            _getMappingPriority().add(((MappingPriorityImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityImpl.class), 12, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("mapping-priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        // No mapping priority is present, so the event is retried against
                        // next-transcoder-class and later elements.
                        state = 12;
                        continue;
                    case 10:
                        if (("input" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // Inside a wrapper, input starts a MappingPriorityTypeImpl child that
                            // returns to state 11, where the wrapper's end tag pops the attributes
                            // pushed for it.
                            _getMappingPriority().add(((MappingPriorityTypeImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityTypeImpl.class), 11, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case 12:
                        if (("mapping-priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _getMappingPriority().add(((MappingPriorityImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityImpl.class), 12, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("mapping-priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        if (("next-transcoder-class" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case 15:
                        if (("device-profile-pattern" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            // A complete device-profile-pattern element is parsed by a child that
                            // resumes at state 16, after which only the parent's content may
                            // follow.
                            _DeviceProfilePattern = ((DeviceProfilePatternImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternImpl.class), 16, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("device-profile-pattern" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 17;
                            return ;
                        }
                        state = 16;
                        continue;
                    case 16:
                        // All of this type's content is done, so the event is handed back to the
                        // parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case 17:
                        if (("accept" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("reject" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Any other element inside the wrapper still starts a
                        // DeviceProfilePatternTypeImpl child, which then handles or rejects it
                        // itself.
                        _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromEnterElement((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname, __atts));
                        return ;
                    default:
                        break;
                }
                // Events that no state accepts go to the base handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        
        /**
         * End tags let optional states fall through. For a transcoder with only a name and a
         * class, the parent's end tag arrives in state 6 and moves through 9, 12 and 15 to 16,
         * which returns control to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 2:
                        if (("transcoder-name" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case 5:
                        if (("transcoder-class" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        state = 9;
                        continue;
                    case 8:
                        if (("init-param" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case 9:
                        state = 12;
                        continue;
                    case 11:
                        // Closes a bare mapping-priority wrapper after its input child and pops
                        // the attributes saved in state 10 or 12.
                        if (("mapping-priority" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case 12:
                        state = 15;
                        continue;
                    case 14:
                        if (("next-transcoder-class" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case 17:
                        // The wrapper closed before any child element, so an empty
                        // DeviceProfilePatternTypeImpl child is still created and given the end
                        // tag.
                        _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromLeaveElement((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname));
                        return ;
                    case 18:
                        // Pops the wrapper attributes pushed in state 15 and then waits for the
                        // parent's content to end.
                        if (("device-profile-pattern" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 16;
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
         * Attributes are not expected in the optional states, so they fall through to 16 and go
         * back to the parent. In state 17 they start the wrapped device profile child, and
         * anything else is left to the base handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 6:
                        state = 9;
                        continue;
                    case 9:
                        state = 12;
                        continue;
                    case 12:
                        state = 15;
                        continue;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case 17:
                        _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname));
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }
        
        /**
         * Follows the same fall-through chain as enterAttribute, for the end of an attribute.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 6:
                        state = 9;
                        continue;
                    case 9:
                        state = 12;
                        continue;
                    case 12:
                        state = 15;
                        continue;
                    case 15:
                        state = 16;
                        continue;
                    case 16:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case 17:
                        _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromLeaveAttribute((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, ___uri, ___local, ___qname));
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }
        
        /**
         * Text is stored only in states 1, 4, 7 and 13, the bodies of the four simple elements,
         * and each stores it and then moves to the matching end-tag state. Text arriving in any
         * other unlisted state, such as a second chunk in state 2, hits default and is dropped
         * without error.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case 1:
                            // eatText4 stores the transcoder name; the eatText numbering does not
                            // follow the state order.
                            eatText4(value);
                            state = 2;
                            return ;
                        case 4:
                            eatText1(value);
                            state = 5;
                            return ;
                        case 6:
                            state = 9;
                            continue;
                        case 7:
                            eatText2(value);
                            state = 8;
                            return ;
                        case 9:
                            state = 12;
                            continue;
                        case 12:
                            state = 15;
                            continue;
                        case 13:
                            eatText3(value);
                            state = 14;
                            return ;
                        case 15:
                            state = 16;
                            continue;
                        case 16:
                            revertToParentFromText(value);
                            return ;
                        case 17:
                            // Text directly inside a device-profile-pattern wrapper starts the
                            // wrapped child type, which returns to state 18.
                            _DeviceProfilePattern = ((DeviceProfilePatternTypeImpl) spawnChildFromText((net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl.class), 18, value));
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures raised while handling text are reported through the base
                // handler's handleUnexpectedTextException instead of escaping as unchecked
                // exceptions.
                handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * Stores the transcoder-class text as received, with no trimming or type conversion.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _TranscoderClass = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Stores the init-param text as received, with no trimming or type conversion.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _InitParam = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Stores the next-transcoder-class text as received, with no trimming or type conversion.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _NextTranscoderClass = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Stores the transcoder-name text as received, with no trimming or type conversion.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                _TranscoderName = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
}
