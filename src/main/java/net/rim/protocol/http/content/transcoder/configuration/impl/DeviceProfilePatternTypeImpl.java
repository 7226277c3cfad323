/*
 * Holds an optional accept string and an optional reject string, writes them as XML elements in
 * the blackberry.net namespace, and reads them back through a nested state-machine unmarshaller.
 * Serialization emits accept before reject and skips any null value, and the unmarshaller expects
 * that same order, so both paths agree on layout. The unmarshaller writes straight into the
 * enclosing object's fields, so a parsed instance fills in as SAX events arrive. Validation uses a
 * grammar that is built lazily and cached in a static field shared by every instance.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType;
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
 * Базовая реализация интерфейса DeviceProfilePatternType.
 */
public class DeviceProfilePatternTypeImpl implements DeviceProfilePatternType, JAXBObject, UnmarshallableObject,
        XMLSerializable, ValidatableObject {
    
    /**
     * Text content of the reject element; null means the element is absent and serializeBody
     * writes nothing for it.
     */
    protected String _Reject;
    /**
     * Text content of the accept element; null means the element is absent and serializeBody
     * writes nothing for it.
     */
    protected String _Accept;
    
    public static final Class version = JAXBVersion.class;
    /**
     * Built on the first call to createRawValidator and reused by later calls, whichever instance
     * makes them.
     */
    private static Grammar schemaFragment;
    
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return DeviceProfilePatternType.class;
    }
    
    public String getReject() {
        return _Reject;
    }
    
    public void setReject(String value) {
        _Reject = value;
    }
    
    public String getAccept() {
        return _Accept;
    }
    
    public void setAccept(String value) {
        _Accept = value;
    }
    
    /**
     * Each call returns a new unmarshaller in state 0, bound to this instance so parsed text lands
     * in its fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(
            UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    /**
     * Accept is written before reject, matching the order the unmarshaller expects. Neither
     * element has attributes or namespace declarations, so those phases are closed at once.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        if (_Accept != null) {
            context.startElement("http://www.blackberry.net", "accept");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // A conversion failure goes to Util instead of propagating, and the element is
                // still closed afterwards.
                context.text(_Accept, "Accept");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_Reject != null) {
            context.startElement("http://www.blackberry.net", "reject");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Reject, "Reject");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }
    
    /**
     * This type has no attributes, so nothing is emitted.
     */
    public void serializeAttributes(XMLSerializer context) throws
            SAXException {
        
    }
    
    public void serializeURIs(XMLSerializer context) throws SAXException {
        
    }
    
    public Class getPrimaryInterface() {
        return (DeviceProfilePatternType.class);
    }
    
    /**
     * The grammar is deserialized only while the static field is null; later calls wrap the cached
     * fragment in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(
                    "");
        }
        return new REDocumentDeclaration(
                schemaFragment);
    }
    
    /**
     * States: 0 before accept, 1 inside accept awaiting text, 2 after accept text, 3 before
     * reject, 4 inside reject awaiting text, 5 after reject text, 6 finished. For example, enter
     * accept, text "a", leave accept, enter reject, text "r", leave reject moves through 0 to 6
     * and sets _Accept to "a" and _Reject to "r".
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }
        
        /**
         * Lets a caller start at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * Parsed values belong to the enclosing instance, not to the handler.
         */
        public Object owner() {
            return (DeviceProfilePatternTypeImpl.this);
        }
        
        public void enterElement(String ___uri, String ___local, String ___qname,
                                 Attributes __atts) throws SAXException {
            // state transitions re-dispatch the same event until it is consumed
            while (true) {
                switch (state) {
                    case 0:
                        // Uses reference equality, so a match needs the very same string instances
                        // as these literals.
                        if (((___local == "accept"))
                                && ((___uri == "http://www.blackberry.net"))) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        }
                        // Accept is optional: any other element moves to state 3, and the loop
                        // re-examines the same event as a possible reject.
                        state = 3;
                        continue;
                    case 3:
                        if (((___local == "reject"))
                                && ((___uri == "http://www.blackberry.net"))) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        // Reject is optional too; in state 6 this object's content is finished.
                        state = 6;
                        continue;
                    case 6:
                        // The element that did not match here is handed back to the parent
                        // handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    default:
                        // In states 1, 2, 4 and 5 an element nested inside accept or reject is
                        // left to the base class.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
            }
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            // An end tag in state 0 or 3 means the optional elements were absent, so the state
            // advances and the same tag is checked again; in state 6 it belongs to the parent.
            while (true) {
                switch (state) {
                    case 2:
                        if (((___local == "accept"))
                                && ((___uri == "http://www.blackberry.net"))) {
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        // A non-matching end tag here, like any state not listed, falls through to
                        // the base class call below.
                        break;
                    case 0:
                        state = 3;
                        continue;
                    case 5:
                        if (((___local == "reject"))
                                && ((___uri == "http://www.blackberry.net"))) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case 3:
                        state = 6;
                        continue;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            // No attribute belongs to this type, so an attribute event only skips past the
            // optional elements until state 6 passes it to the parent.
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        continue;
                    case 3:
                        state = 6;
                        continue;
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            // Same skipping as enterAttribute: states 0 and 3 advance, state 6 reverts to the
            // parent.
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        continue;
                    case 3:
                        state = 6;
                        continue;
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }
        
        public void handleText(String value) throws SAXException {
            try {
                while (true) {
                    switch (state) {
                        // Text before any accept element means neither optional element is open,
                        // so it skips ahead like the other events.
                        case 0:
                            state = 3;
                            continue;
                        case 3:
                            state = 6;
                            continue;
                        // Text inside accept is stored, and the state moves to 2 so the end tag
                        // can be matched.
                        case 1:
                            eatText1(value);
                            state = 2;
                            return;
                        case 4:
                            eatText2(value);
                            state = 5;
                            return;
                        case 6:
                            revertToParentFromText(value);
                            return;
                        // In states 2 and 5 further text in the same element reaches this case and
                        // is dropped.
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime errors from the steps above are reported through the base handler
                // together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * Stores the raw text in the enclosing object's field with no conversion.
         */
        private void eatText1(String value) throws SAXException {
            try {
                _Accept = value;
                
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Same as eatText1, but for the reject element's text.
         */
        private void eatText2(String value) throws SAXException {
            try {
                _Reject = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
}
