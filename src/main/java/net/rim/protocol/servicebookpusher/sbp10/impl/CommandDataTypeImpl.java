/*
 * Maps a command-data XML element to an object and back: an optional hex-encoded ByteBlock
 * followed by any number of DataSegment entries held in one lazily created list. The serialize
 * methods write that state through an XMLSerializer: the byte block first, then each list entry.
 * The inner Unmarshaller is a state machine driven by SAX-style events. It fills the same fields
 * and hands each DataSegment to a child handler that adds its result to the list. Validation
 * builds a grammar once and caches it in a static field shared by all instances.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import net.rim.protocol.servicebookpusher.sbp10.CommandDataType;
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

public class CommandDataTypeImpl implements CommandDataType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    /**
     * Created on first access by _getDataSegment; the serialize methods read it directly and treat
     * null as an empty list, so serializing never allocates it.
     */
    protected ListImpl _DataSegment;
    protected byte[] _ByteBlock;
    public final static java.lang.Class version = (JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return CommandDataType.class;
    }

    /**
     * Every unmarshalling path adds to the list through this method, so segments parsed into a
     * fresh object never hit a null list.
     */
    protected ListImpl _getDataSegment() {
        if (_DataSegment == null) {
            _DataSegment = new ListImpl(new java.util.ArrayList());
        }
        return _DataSegment;
    }

    /**
     * The returned list is the live backing list, so entries added by callers are serialized in
     * list order after the byte block.
     */
    public java.util.List getDataSegment() {
        return this._getDataSegment();
    }

    public byte[] getByteBlock() {
        return _ByteBlock;
    }

    public void setByteBlock(byte[] value) {
        _ByteBlock = value;
    }

    /**
     * Each call builds a new handler bound to this instance, so unmarshalled data lands in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CommandDataTypeImpl.Unmarshaller(context);
    }

    /**
     * XMLSerializer expects, for each element, startElement, then endNamespaceDecls, then
     * endAttributes, then content, then endElement; both branches below keep that order.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        final int len = (_DataSegment == null) ? 0 : _DataSegment.size();
        // A null byte block writes no ByteBlock element at all, which the unmarshaller's state 0
        // accepts by skipping straight to the segments.
        if ((_ByteBlock != null)) {
            context.startElement("http://www.blackberry.net", "ByteBlock");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // The bytes are written as hex text, two digits per byte, so a two-byte block
                // becomes four characters; an encoding failure is reported through Util instead of
                // aborting the loop.
                context.text(com.sun.msv.datatype.xsd.HexBinaryType.save(_ByteBlock), "ByteBlock");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // idx is advanced only inside the calls that consume an entry, so each list item is
        // visited exactly once and the loop ends when idx reaches the size read before the loop.
        while (idx != len) {
            // Items that are javax.xml.bind.Element carry their own element name and write it
            // themselves; any other item is wrapped in a DataSegment element built here.
            if (_DataSegment.get(idx) instanceof javax.xml.bind.Element) {
                context.childAsBody(((JAXBObject) _DataSegment.get(idx++)), "DataSegment");
            } else {
                {
                    context.startElement("http://www.blackberry.net", "DataSegment");
                    {
                        // The wrapper's namespace declarations and attributes come from the child
                        // itself, read at the same index before the body call advances idx.
                        final int idx_ = idx;
                        context.childAsURIs(((JAXBObject) _DataSegment.get(idx_)), "DataSegment");
                    }
                    context.endNamespaceDecls();
                    {
                        final int idx_ = idx;
                        context.childAsAttributes(((JAXBObject) _DataSegment.get(idx_)), "DataSegment");
                    }
                    context.endAttributes();
                    context.childAsBody(((JAXBObject) _DataSegment.get(idx++)), "DataSegment");
                    context.endElement();
                }
            }
        }
    }

    /**
     * Only Element items contribute here; attributes of the other items go onto the wrapper
     * element written inside serializeBody, so they are skipped to avoid emitting them twice.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        final int len = (_DataSegment == null) ? 0 : _DataSegment.size();
        while (idx != len) {
            if (_DataSegment.get(idx) instanceof javax.xml.bind.Element) {
                context.childAsAttributes(((JAXBObject) _DataSegment.get(idx++)), "DataSegment");
            } else {
                idx += 1;
            }
        }
    }

    /**
     * Mirrors serializeAttributes: namespace URIs of non-Element items are declared on their
     * wrapper in serializeBody instead.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx = 0;
        final int len = (_DataSegment == null) ? 0 : _DataSegment.size();
        while (idx != len) {
            if (_DataSegment.get(idx) instanceof javax.xml.bind.Element) {
                context.childAsURIs(((JAXBObject) _DataSegment.get(idx++)), "DataSegment");
            } else {
                idx += 1;
            }
        }
    }

    public Class getPrimaryInterface() {
        return (CommandDataType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and then reused by every instance through
        // the static field.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States: 0 before anything is read, 1 inside ByteBlock awaiting text, 2 after that text
     * awaiting its end tag, 3 and 6 ready for DataSegment entries, 4 and 5 handling a DataSegment
     * through a nested type. Any unmatched event falls through to the superclass handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Allows a parent handler to resume this machine from a given state instead of from 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return CommandDataTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    default:
                        break outer;
                    case (0):
                        // The == tests compare against string literals, so they only match when
                        // the incoming names are interned strings.
                        if (("ByteBlock" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        }
                        // ByteBlock is optional: any other element moves to state 3 and the loop
                        // re-examines the same event there.
                        state = 3;
                        continue;
                    case (6):
                        if (("DataSegment" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            // The child handler parses the whole DataSegment element and returns
                            // control in state 6, which accepts further segments or gives the
                            // event back to the parent.
                            CommandDataTypeImpl.this._getDataSegment().add(((DataSegmentImpl) spawnChildFromEnterElement((DataSegmentImpl.class), (6), ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        if (("DataSegment" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return;
                        }
                        // Anything that is not a DataSegment ends this object, so the event is
                        // passed back to the parent handler to process.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case (4):
                        // A pending name attribute is consumed and the same event is replayed to
                        // whichever handler is now current, which processes the attribute first.
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if (("TypeByteCode" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            // A TypeByteCode element starts a DataSegmentTypeImpl child whose
                            // return state 5 then waits for the enclosing DataSegment end tag.
                            CommandDataTypeImpl.this._getDataSegment().add(((DataSegmentTypeImpl) spawnChildFromEnterElement((DataSegmentTypeImpl.class), (5), ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case (3):
                        if (("DataSegment" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            CommandDataTypeImpl.this._getDataSegment().add(((DataSegmentImpl) spawnChildFromEnterElement((DataSegmentImpl.class), (6), ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        if (("DataSegment" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    default:
                        break outer;
                    case (0):
                        // An end tag while still in state 0 means no ByteBlock was present, so
                        // state 3 takes over the same event.
                        state = 3;
                        continue;
                    case (3):
                    case (6):
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case (5):
                        // Closes the DataSegment wrapper opened in state 4; the attributes pushed
                        // there are popped so the context stack stays balanced.
                        if (("DataSegment" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case (4):
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case (2):
                        if (("ByteBlock" == ___local)
                                && ("http://www.blackberry.net" == ___uri)) {
                            // Pops the attributes pushed when ByteBlock started, then moves on to
                            // the segments.
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            outer:
            while (true) {
                switch (state) {
                    default:
                        break outer;
                    case (3):
                    case (6):
                        // States 3 and 6 expect no attributes of their own, so the attribute
                        // belongs to the parent and is handed back.
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case (0):
                        state = 3;
                        continue;
                    case (4):
                        if (("name" == ___local)
                                && ("" == ___uri)) {
                            // A name attribute alone also starts a DataSegmentTypeImpl child,
                            // returning in state 5 just as the TypeByteCode element does.
                            CommandDataTypeImpl.this._getDataSegment().add(((DataSegmentTypeImpl) spawnChildFromEnterAttribute((DataSegmentTypeImpl.class), (5), ___uri, ___local, ___qname)));
                            return;
                        }
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    default:
                        break outer;
                    case (3):
                    case (6):
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case (4):
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case (0):
                        state = 3;
                        continue;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
                throws SAXException {
            try {
                outer:
                while (true) {
                    switch (state) {
                        default:
                            break outer;
                        case (1):
                            // The only text this object consumes is the ByteBlock content; once it
                            // is parsed, state 2 waits for the end tag.
                            eatText1(value);
                            state = 2;
                            return;
                        case (3):
                        case (6):
                            revertToParentFromText(value);
                            return;
                        case (0):
                            state = 3;
                            continue;
                        case (4):
                            int attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            break;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value) throws SAXException {
            try {
                // Whitespace is collapsed before decoding, so " 0aFF\n" becomes "0aFF" and yields
                // two bytes; on a parse error the field keeps its previous value and the error
                // goes to the conversion handler.
                _ByteBlock = com.sun.msv.datatype.xsd.HexBinaryType.load(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}
