/*
 * Holds one service book element's data, a decimal schema version, a data format version string
 * and a list of ServiceRecord children, and converts it to and from XML through the JAXB runtime.
 * Serialization runs in three passes (URIs, attributes, body); each pass walks the record list in
 * order and hands each record to the XMLSerializer. Unmarshalling is done by the inner
 * Unmarshaller. It is a state machine that reads dataFormatVersion, then schemaVersion, then one
 * or more ServiceRecord children, writing each value straight into the enclosing instance's
 * fields. Validation builds a document declaration from a grammar that is loaded once and cached
 * in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.ServiceBookType;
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

public class ServiceBookTypeImpl implements ServiceBookType, JAXBObject, UnmarshallableObject, XMLSerializable,
        ValidatableObject {
    
    /**
     * Null until set or parsed; the attribute pass prints it through
     * DatatypeConverter.printDecimal.
     */
    protected BigDecimal _SchemaVersion;
    /**
     * May stay null when no caller ever asked for the list; the serialize methods treat null as an
     * empty list.
     */
    protected ListImpl _ServiceRecord;
    protected String _DataFormatVersion;
    public final static Class version = (JAXBVersion.class);
    /**
     * Shared by all instances, filled on the first createRawValidator call and reused afterwards.
     */
    private static Grammar schemaFragment;
    
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (ServiceBookType.class);
    }
    
    public BigDecimal getSchemaVersion() {
        return _SchemaVersion;
    }
    
    public void setSchemaVersion(BigDecimal value) {
        _SchemaVersion = value;
    }
    
    /**
     * Creates the backing list on first use, so getServiceRecord never returns null and callers
     * receive the live list; records added to it become part of this object.
     */
    protected ListImpl _getServiceRecord() {
        if (_ServiceRecord == null)
            _ServiceRecord = new ListImpl(new ArrayList());
        return _ServiceRecord;
    }
    
    public List getServiceRecord() {
        return this._getServiceRecord();
    }
    
    public String getDataFormatVersion() {
        return _DataFormatVersion;
    }
    
    public void setDataFormatVersion(String value) {
        _DataFormatVersion = value;
    }
    
    /**
     * Each call returns a fresh handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ServiceBookTypeImpl.Unmarshaller(context);
    }
    
    /**
     * Writes each record as a child element in list order; with two records, idx goes 0, 1 and the
     * loop stops when idx equals len at 2.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        int idx = 0;
        // Reads the field rather than _getServiceRecord so that serializing an object with no
        // records does not allocate a list.
        int len = this._ServiceRecord == null ? 0 : this._ServiceRecord.size();
        if (len != idx) {
            do
                context.childAsBody(((JAXBObject) this._ServiceRecord.get(idx++)),
                        "ServiceRecord");
            while (len != idx);
        }
    }
    
    /**
     * Emits dataFormatVersion before schemaVersion, then lets each record add its own attributes.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = this._ServiceRecord == null ? 0 : this._ServiceRecord.size();
        // Each attribute is always started and ended; a conversion failure is passed to
        // Util.handlePrintConversionException, and the attribute is still closed afterwards.
        context.startAttribute("", "dataFormatVersion");
        try {
            context.text(this._DataFormatVersion, "DataFormatVersion");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "schemaVersion");
        try {
            context.text(DatatypeConverter
                            .printDecimal(this._SchemaVersion),
                    "SchemaVersion");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (len != idx) {
            do
                context.childAsAttributes(((JAXBObject) this._ServiceRecord.get(idx++)),
                        "ServiceRecord");
            while (len != idx);
        }
    }
    
    /**
     * Lets each record declare the namespace URIs it needs before any element is written.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = this._ServiceRecord == null ? 0 : this._ServiceRecord.size();
        if (len != idx) {
            do
                context.childAsURIs(((JAXBObject) this._ServiceRecord.get(idx++)),
                        "ServiceRecord");
            while (len != idx);
        }
    }
    
    public Class getPrimaryInterface() {
        return (ServiceBookType.class);
    }
    
    /**
     * Only the first call deserializes the grammar; later calls wrap the cached grammar in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer
                    .deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States: 0 waits for dataFormatVersion, 1 and 2 are inside it, 3 waits for schemaVersion, 4
     * and 5 are inside it, 6 requires the first ServiceRecord, and 7 accepts further records or
     * returns control to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }
        
        /**
         * Runs the public constructor first, then overrides the state so a handler can resume
         * partway through the element.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public Object owner() {
            return ServiceBookTypeImpl.this;
        }
        
        /**
         * An element start can arrive while attributes are still unread in the context. The loop
         * consumes them and re-runs the switch, so one call can move 0 to 3 to 6 and then handle
         * the ServiceRecord.
         */
        public void enterElement(String ___uri, String ___local, String ___qname,
                                 Attributes __atts)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    // Each record's child handler is spawned with 7 as its return state, so
                    // control comes back here after the record ends. Any other element means the
                    // list is over and is handed to the parent.
                    case (7):
                        // Names are compared with ==, so a match requires the very String
                        // instances these literals produce, as with interned names.
                        if (("ServiceRecord" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            _getServiceRecord()
                                    .add(((ServiceRecordImpl) spawnChildFromEnterElement(
                                            ServiceRecordImpl.class, 7, ___uri,
                                            ___local, ___qname, __atts)));
                            return;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    // Only a ServiceRecord start is handled in this state; any other element
                    // breaks out to the base class handler.
                    case (6):
                        if (("ServiceRecord" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            _getServiceRecord()
                                    .add(((ServiceRecordImpl) spawnChildFromEnterElement(
                                            ServiceRecordImpl.class, 7, ___uri,
                                            ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    // Takes dataFormatVersion from the buffered attributes when present; otherwise
                    // falls through to the base class.
                    case (0):
                        attIdx = context.getAttribute("", "dataFormatVersion");
                        if (attIdx >= 0) {
                            eatDataFormatVersion(
                                    context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case (3):
                        attIdx = context.getAttribute("", "schemaVersion");
                        if (attIdx >= 0) {
                            eatSchemaVersion(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                }
                // Reached for every state and event not handled above.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }
        
        /**
         * Stores the text as given, with no whitespace processing.
         */
        private void eatDataFormatVersion(String value)
                throws SAXException {
            try {
                _DataFormatVersion = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Collapses whitespace before parsing, so " 1.0 " becomes "1.0" and then BigDecimal 1.0;
         * parse failures go to handleParseConversionException.
         */
        private void eatSchemaVersion(String value)
                throws SAXException {
            try {
                _SchemaVersion = DatatypeConverter.parseDecimal(WhiteSpaceProcessor
                        .collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
        
        /**
         * Performs the same attribute catch-up as enterElement; only state 7 ends the element by
         * reverting to the parent, and in any other state the end falls through to the base class.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case (0):
                        attIdx = context.getAttribute("", "dataFormatVersion");
                        if (attIdx >= 0) {
                            eatDataFormatVersion(
                                    context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    case (3):
                        attIdx = context.getAttribute("", "schemaVersion");
                        if (attIdx >= 0) {
                            eatSchemaVersion(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case (7):
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Accepts dataFormatVersion only in state 0 and schemaVersion only in state 3, so on this
         * path the two must arrive in that order.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                default:
                    break;
                case (7):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case (0):
                    if (("dataFormatVersion" == ___local) && ("" == ___uri)) {
                        state = 1;
                        return;
                    }
                    break;
                case (3):
                    if (("schemaVersion" == ___local) && ("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        /**
         * States 2 and 5 close the attribute whose text was just read and move on to 3 and 6.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case (0):
                        attIdx = context.getAttribute("", "dataFormatVersion");
                        if (attIdx >= 0) {
                            eatDataFormatVersion(
                                    context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        break;
                    // The name check guards against closing a different attribute than the one
                    // opened in state 1.
                    case (2):
                        if (("dataFormatVersion" == ___local) && ("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case (3):
                        attIdx = context.getAttribute("", "schemaVersion");
                        if (attIdx >= 0) {
                            eatSchemaVersion(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        break;
                    case (5):
                        if (("schemaVersion" == ___local) && ("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case (7):
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * In states 1 and 4 the text is the attribute value. In the default case text such as
         * whitespace between records is ignored without error.
         */
        public void handleText(String value)
                throws SAXException {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        default:
                            return;
                        case (1):
                            eatDataFormatVersion(value);
                            state = 2;
                            return;
                        case (4):
                            eatSchemaVersion(value);
                            state = 5;
                            return;
                        case (7):
                            revertToParentFromText(value);
                            return;
                        // Mirrors the element handlers: buffered attributes are consumed before
                        // the text is judged, and the loop continues from the new state.
                        case (0):
                            attIdx = context.getAttribute("", "dataFormatVersion");
                            if (attIdx >= 0) {
                                eatDataFormatVersion(
                                        context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            return;
                        case (3):
                            attIdx = context.getAttribute("", "schemaVersion");
                            if (attIdx >= 0) {
                                eatSchemaVersion(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }
    
}
