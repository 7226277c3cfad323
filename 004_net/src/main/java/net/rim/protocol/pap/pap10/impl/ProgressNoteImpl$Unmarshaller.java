/*
 * Fills a ProgressNoteImpl from unmarshalling events for a "progress-note" element with an empty
 * namespace, reading its optional time, note and stage values. Every event method drives the same
 * state machine through the inherited state field. State 0 waits for the element start. States 1,
 * 4 and 7 look the three values up in the attribute set pushed by the context. States 2–3, 5–6 and
 * 8–9 take the same values when they arrive as separate attribute events carrying text. State 10
 * waits for the element end, and state 11 hands control back to the parent handler. Events a state
 * does not accept fall through to the superclass handlers.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProgressNoteImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * The object being built; the parse methods write its time, note and stage fields directly,
     * and owner returns it.
     */
    private final ProgressNoteImpl progressNote;

    public ProgressNoteImpl$Unmarshaller(ProgressNoteImpl impl, UnmarshallingContext context)
    {
        super(context, "------------");
        this.progressNote = impl;
    }

    protected ProgressNoteImpl$Unmarshaller(ProgressNoteImpl impl, UnmarshallingContext context, int state)
    {
        this(impl, context);
        // Sets the state after the main constructor runs, so the handler can resume partway; for
        // example, state 4 skips the time lookup and starts with note.
        this.state = state;
    }

    public Object owner()
    {
        return this.progressNote;
    }

    // States 1, 4 and 7 pick up the optional "time", "note" and "stage" attributes in turn.
    public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
    {
        // Some states consume nothing. They change state and use continue to rerun the switch with
        // the same event, and only a return or the fall-through to super ends the loop. For
        // example, with only note present, state 1 finds no time and moves to 4, state 4 parses
        // note and moves to 7, and state 7 finds no stage, so the event goes to
        // super.enterElement.
        while (true) {
            switch (this.state) {
                case 0:
                    if (("progress-note" == local) && ("" == uri)) {
                        // Pushes the element's attributes so that states 1, 4 and 7 can find them
                        // by name; they are popped again in leaveElement at state 10.
                        this.context.pushAttributes(atts, false);
                        this.state = 1;
                        return;
                    }
                    break;
                case 1:
                    {
                        int index = this.context.getAttribute("", "time");
                        if (index >= 0) {
                            // Whether or not time is present, the state moves to 4, so note is
                            // always checked next.
                            parseTime(this.context.eatAttribute(index));
                            this.state = 4;
                            continue;
                        }
                        this.state = 4;
                        continue;
                    }
                case 4:
                    {
                        int index = this.context.getAttribute("", "note");
                        if (index >= 0) {
                            parseNote(this.context.eatAttribute(index));
                            this.state = 7;
                            continue;
                        }
                        this.state = 7;
                        continue;
                    }
                case 7:
                    {
                        int index = this.context.getAttribute("", "stage");
                        if (index >= 0) {
                            parseStage(this.context.eatAttribute(index));
                            this.state = 10;
                            continue;
                        }
                        // Without a stage attribute the state stays at 7, and the event is passed
                        // to the superclass handler.
                        break;
                    }
                case 11:
                    // Once the element has closed, any further event belongs to the parent, so
                    // control and the event are handed back.
                    revertToParentFromEnterElement(uri, local, qname, atts);
                    return;
                default:
                    break;
            }
            super.enterElement(uri, local, qname, atts);
            return;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, CR and LF into a space without collapsing runs,
     * so "10:00\t\n" becomes "10:00" followed by two spaces. Exceptions go to
     * handleGenericException rather than propagating from here.
     */
    private void parseTime(String value)
            throws SAXException
    {
        try {
            this.progressNote.time = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e) {
            handleGenericException(e);
        }
    }

    /**
     * Same normalization as parseTime, stored as the note; failures go to handleGenericException.
     */
    private void parseNote(String value)
            throws SAXException
    {
        try {
            this.progressNote.note = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e) {
            handleGenericException(e);
        }
    }

    /**
     * Same normalization as parseTime, stored as the stage; failures go to handleGenericException.
     */
    private void parseStage(String value)
            throws SAXException
    {
        try {
            this.progressNote.stage = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e) {
            handleGenericException(e);
        }
    }

    /**
     * An end tag that arrives while states 1, 4 or 7 are pending, such as an empty progress-note,
     * first drains the pushed attributes. Only when the state reaches 10 does a matching end tag
     * pop them and move to 11. If stage is missing, the loop stops at 7 and the end tag goes to
     * super.leaveElement.
     */
    public void leaveElement(String uri, String local, String qname)
            throws SAXException
    {
        while (true) {
            switch (this.state) {
                case 1:
                    {
                        int index = this.context.getAttribute("", "time");
                        if (index >= 0) {
                            parseTime(this.context.eatAttribute(index));
                            this.state = 4;
                            continue;
                        }
                        this.state = 4;
                        continue;
                    }
                case 4:
                    {
                        int index = this.context.getAttribute("", "note");
                        if (index >= 0) {
                            parseNote(this.context.eatAttribute(index));
                            this.state = 7;
                            continue;
                        }
                        this.state = 7;
                        continue;
                    }
                case 7:
                    {
                        int index = this.context.getAttribute("", "stage");
                        if (index >= 0) {
                            parseStage(this.context.eatAttribute(index));
                            this.state = 10;
                            continue;
                        }
                        break;
                    }
                case 10:
                    // Only the matching end tag with an empty namespace finishes this element; any
                    // other end tag at state 10 goes to the superclass.
                    if (("progress-note" == local) && ("" == uri)) {
                        this.context.popAttributes();
                        this.state = 11;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;
                default:
                    break;
            }
            super.leaveElement(uri, local, qname);
            return;
        }
    }

    /**
     * Attribute events are accepted in the order time, note, stage. A name that does not match at
     * state 1 or 4 skips forward, so an event for "note" at state 1 moves 1 to 4 and then 4 to 5.
     * At state 7, any name other than stage is passed to super.
     */
    public void enterAttribute(String uri, String local, String qname)
            throws SAXException
    {
        while (true) {
            switch (this.state) {
                case 1:
                    if (("time" == local) && ("" == uri)) {
                        this.state = 2;
                        return;
                    }
                    this.state = 4;
                    continue;
                case 4:
                    if (("note" == local) && ("" == uri)) {
                        this.state = 5;
                        return;
                    }
                    this.state = 7;
                    continue;
                case 7:
                    if (("stage" == local) && ("" == uri)) {
                        this.state = 8;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return;
                default:
                    break;
            }
            super.enterAttribute(uri, local, qname);
            return;
        }
    }

    /**
     * States 3, 6 and 9 close the attribute whose text has just been parsed and move on to the
     * next lookup state; closing stage at 9 reaches 10. States 1, 4 and 7 repeat the
     * pushed-attribute lookups, as in the other handlers.
     */
    public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
    {
        while (true) {
            switch (this.state) {
                case 1:
                    {
                        int index = this.context.getAttribute("", "time");
                        if (index >= 0) {
                            parseTime(this.context.eatAttribute(index));
                            this.state = 4;
                            continue;
                        }
                        this.state = 4;
                        continue;
                    }
                case 3:
                    // A leave event for a different attribute name at this point is passed to the
                    // superclass instead of advancing.
                    if (("time" == local) && ("" == uri)) {
                        this.state = 4;
                        return;
                    }
                    break;
                case 4:
                    {
                        int index = this.context.getAttribute("", "note");
                        if (index >= 0) {
                            parseNote(this.context.eatAttribute(index));
                            this.state = 7;
                            continue;
                        }
                        this.state = 7;
                        continue;
                    }
                case 6:
                    if (("note" == local) && ("" == uri)) {
                        this.state = 7;
                        return;
                    }
                    break;
                case 7:
                    {
                        int index = this.context.getAttribute("", "stage");
                        if (index >= 0) {
                            parseStage(this.context.eatAttribute(index));
                            this.state = 10;
                            continue;
                        }
                        break;
                    }
                case 9:
                    if (("stage" == local) && ("" == uri)) {
                        this.state = 10;
                        return;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;
                default:
                    break;
            }
            super.leaveAttribute(uri, local, qname);
            return;
        }
    }

    /**
     * States 2, 5 and 8 treat the text as the value of the attribute just entered. Unlike the
     * other handlers, this one never calls super: text at state 7 without stage, or in any
     * unlisted state, is dropped by returning. RuntimeExceptions that escape the loop are reported
     * through handleUnexpectedTextException together with the text.
     */
    public void handleText(String text)
            throws SAXException
    {
        try {
            while (true) {
                switch (this.state) {
                    case 1:
                        {
                            int index = this.context.getAttribute("", "time");
                            if (index >= 0) {
                                parseTime(this.context.eatAttribute(index));
                                this.state = 4;
                                continue;
                            }
                            this.state = 4;
                            continue;
                        }
                    case 2:
                        // The attribute value arrives as text; state 3 then waits for the matching
                        // leaveAttribute.
                        parseTime(text);
                        this.state = 3;
                        return;
                    case 4:
                        {
                            int index = this.context.getAttribute("", "note");
                            if (index >= 0) {
                                parseNote(this.context.eatAttribute(index));
                                this.state = 7;
                                continue;
                            }
                            this.state = 7;
                            continue;
                        }
                    case 5:
                        parseNote(text);
                        this.state = 6;
                        return;
                    case 7:
                        {
                            int index = this.context.getAttribute("", "stage");
                            if (index >= 0) {
                                parseStage(this.context.eatAttribute(index));
                                this.state = 10;
                                continue;
                            }
                            // The missing stage leaves the state at 7 and ignores the text.
                            return;
                        }
                    case 8:
                        parseStage(text);
                        this.state = 9;
                        return;
                    case 11:
                        revertToParentFromText(text);
                        return;
                    default:
                        // States 0, 3, 6, 9 and 10 do not expect text here, so it is discarded.
                        return;
                }
            }
        }
        catch (RuntimeException e) {
            handleUnexpectedTextException(text, e);
        }
    }

}
