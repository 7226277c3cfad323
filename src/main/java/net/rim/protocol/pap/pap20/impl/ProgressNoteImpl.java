/*
 * Binds the progress-note element to three string fields, time, stage and note, each with a getter
 * and setter. serializeBody writes the element as attributes only, with no child content.
 * createUnmarshaller hands parsing to a ProgressNoteUnmarshaller bound to this object.
 * createRawValidator builds a validator over a schema grammar that is deserialized once and then
 * shared by all instances.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap20.ProgressNote;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class ProgressNoteImpl implements ProgressNote, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String time;
    public String stage;
    public String note;
    public final static Class jaxbVersion;

    static {
        jaxbVersion = JAXBVersion.class;
    }

    private static final Class progressNoteInterface() {
        return ProgressNote.class;
    }

    public ProgressNoteImpl() {
        super();
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "progress-note";
    }

    public String getTime() {
        return time;
    }

    public void setTime(String value) {
        time = value;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String value) {
        stage = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = value;
    }

    /**
     * Each call creates a new handler that writes into this object, so the handler and this object
     * share the three fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ProgressNoteUnmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "progress-note");
        context.endNamespaceDecls();
        // Only time and note are optional here. Attributes come out in the order time, note,
        // stage, which differs from the field order.
        if (time != null) {
            context.startAttribute("", "time");
            try {
                context.text(time, "Time");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (note != null) {
            context.startAttribute("", "note");
            try {
                context.text(note, "Note");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // stage is written with no null check, so this attribute is emitted on every call whatever
        // the field holds.
        context.startAttribute("", "stage");
        try {
            context.text(stage, "Stage");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // The element carries only attributes, so endElement follows straight after the attribute
        // list is closed.
        context.endAttributes();
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return ProgressNote.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field below. Every
     * later call, from any instance, wraps that same grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    private static Grammar grammar;

}
