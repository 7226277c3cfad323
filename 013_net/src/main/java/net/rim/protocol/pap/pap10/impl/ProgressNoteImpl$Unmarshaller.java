/*
 * Reads a progress-note XML element into a ProgressNoteImpl with a state machine driven by
 * SAX-style callbacks, copying its time, note and stage attributes into the object's fields.
 * enterElement matches the start tag and pushes its attributes onto the shared context. The
 * attribute states then look each name up in that context in the fixed order time, note, stage, or
 * accept it as a separate enterAttribute, handleText, leaveAttribute sequence. leaveElement
 * matches the end tag and pops the attributes, after which every callback hands control back to
 * the parent handler. Element and attribute events that no state accepts go to the base class.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshalling event handler for the progress-note element.
 */
public class ProgressNoteImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressNote, UnmarshallingContext context) {
        super(context, "------------");
        // The target object is fixed for this handler's life and is the object owner returns.
        this.progressNote = progressNote;
    }

    /**
     * Runs the normal constructor and then overrides the starting state, so the machine can begin
     * at any of its states instead of the one the base class sets.
     */
    protected ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressNote, UnmarshallingContext context, int startState) {
        this(progressNote, context);
        state = startState;
    }

    public Object owner() {
        return progressNote;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // states advance through the optional "time", "note" and "stage" attributes
        while (true) {
            switch (state) {
                case  0:
                    // Names are compared with ==, so a match needs the same String instance as the
                    // literal, as with interned names; the empty URI means no namespace.
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        // Pushing the attributes lets states 1, 4 and 7 find them by name later
                        // through getAttribute; leaveElement pops them again in state 10.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1:
                    attIdx = context.getAttribute("", "time");
                    // A negative index means the attribute is absent; since time is optional,
                    // state 4 is entered either way and continue re-runs the switch with the same
                    // event.
                    if (attIdx >= 0) {
                        setTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case  4:
                    attIdx = context.getAttribute("", "note");
                    if (attIdx >= 0) {
                        setNote(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                // Unlike time and note, a missing stage leaves the state at 7, and the break
                // passes the event to the base class.
                case  7:
                    attIdx = context.getAttribute("", "stage");
                    if (attIdx >= 0) {
                        setStage(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    break;
                // State 11 means the closing tag has been seen, so this event belongs to the
                // parent handler.
                case  11:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached only through a break, when the current state cannot take this element.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                // Here an attribute arrives as its own event rather than from the pushed set; a
                // matching name moves to 2, 5 or 8 to wait for its value in handleText, and any
                // other name skips ahead to test the next optional attribute.
                case  1:
                    if (("time" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue;
                case  4:
                    if (("note" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    }
                    state = 7;
                    continue;
                case  7:
                    if (("stage" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    }
                    break;
                case  11:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                // States 1, 4 and 7 repeat the lookups from enterElement because any callback can
                // be the first one after the start tag.
                case  1:
                    attIdx = context.getAttribute("", "time");
                    if (attIdx >= 0) {
                        setTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                // States 3, 6 and 9 follow a value set by handleText; the matching end of the
                // attribute advances to the next attribute's state, or to 10 after stage.
                case  3:
                    if (("time" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  4:
                    attIdx = context.getAttribute("", "note");
                    if (attIdx >= 0) {
                        setNote(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  6:
                    if (("note" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  7:
                    attIdx = context.getAttribute("", "stage");
                    if (attIdx >= 0) {
                        setStage(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    break;
                case  9:
                    if (("stage" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case  11:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (state) {
                // For <progress-note time="t" stage="s"/>, this call arrives in state 1: time is
                // found and set and the state moves to 4, 4 finds no note and moves to 7, 7 sets
                // stage and moves to 10, and 10 matches the end tag.
                case  1:
                    attIdx = context.getAttribute("", "time");
                    if (attIdx >= 0) {
                        setTime(context.eatAttribute(attIdx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case  4:
                    attIdx = context.getAttribute("", "note");
                    if (attIdx >= 0) {
                        setNote(context.eatAttribute(attIdx));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  7:
                    attIdx = context.getAttribute("", "stage");
                    if (attIdx >= 0) {
                        setStage(context.eatAttribute(attIdx));
                        state = 10;
                        continue;
                    }
                    break;
                case  10:
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        // Popping here balances the push made in state 0 before control passes to
                        // the parent.
                        context.popAttributes();
                        state = 11;
                        return ;
                    }
                    break;
                case  11:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        int attIdx;
        try {
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "time");
                        if (attIdx >= 0) {
                            setTime(context.eatAttribute(attIdx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Text in state 2, 5 or 8 is the value of the attribute named in
                    // enterAttribute; the state then moves to 3, 6 or 9 to wait for
                    // leaveAttribute.
                    case  2:
                        setTime(value);
                        state = 3;
                        return ;
                    case  4:
                        attIdx = context.getAttribute("", "note");
                        if (attIdx >= 0) {
                            setNote(context.eatAttribute(attIdx));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  5:
                        setNote(value);
                        state = 6;
                        return ;
                    case  7:
                        attIdx = context.getAttribute("", "stage");
                        if (attIdx >= 0) {
                            setStage(context.eatAttribute(attIdx));
                            state = 10;
                            continue;
                        }
                        break;
                    case  8:
                        setStage(value);
                        state = 9;
                        return ;
                    case  11:
                        revertToParentFromText(value);
                        return ;
                }
                // Text in any other state, including state 7 with no stage attribute, is dropped
                // without error.
                return ;
            }
        } catch (RuntimeException e) {
            // Runtime failures from the lookups or setters are passed to
            // handleUnexpectedTextException together with the text that caused them.
            handleUnexpectedTextException(value, e);
        }
    }

    private void setTime(String value)
        throws SAXException
    {
        try {
            // WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a
            // space, so "a\tb" is stored as "a b" and the length does not change.
            progressNote.time = WhiteSpaceProcessor.replace(value);
            return ;
        } catch (Exception e) {
            // Any exception from the conversion or assignment is handed to
            // handleParseConversionException.
            handleParseConversionException(e);
        }
    }

    private void setStage(String value)
        throws SAXException
    {
        try {
            // Applies the same whitespace replacement as setTime, written to the stage field.
            progressNote.stage = WhiteSpaceProcessor.replace(value);
            return ;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setNote(String value)
        throws SAXException
    {
        try {
            // Applies the same whitespace replacement as setTime, written to the note field.
            progressNote.note = WhiteSpaceProcessor.replace(value);
            return ;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    /**
     * The object being filled; the setters write its fields directly.
     */
    private final ProgressNoteImpl progressNote;

}
