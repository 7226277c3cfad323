/*
 * Fills a ProgressNoteImpl from parser events by running a numbered state machine over one
 * progress-note element and its time, note and stage attributes. Each handler switches on the
 * inherited state field. States 1, 4 and 7 look their attribute up in the context's pushed
 * attribute set. Attributes delivered as separate enterAttribute, handleText and leaveAttribute
 * events instead step through the paired states 2-3, 5-6 and 8-9. Events no state accepts go to
 * the superclass handler, and state 11 hands them back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine unmarshalling a <progress-note> element; states that consume an
// attribute move on and re-dispatch the same event.
public class ProgressNoteImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target object; the three setters write its time, stage and note fields directly.
     */
    private final ProgressNoteImpl progressNote;

    public ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressNote, UnmarshallingContext context) {
        super(context, "------------");
        this.progressNote = progressNote;
    }

    /**
     * Lets a handler start partway through, at the given state rather than the one left by the
     * two-argument constructor.
     */
    protected ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressNote, UnmarshallingContext context, int state) {
        this(progressNote, context);
        this.state = state;
    }

    /**
     * Returns the object being filled, not this handler.
     */
    public Object owner() {
        return progressNote;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // States only move forward (1 to 4 to 7 to 10), and every path ends in return or break. So
        // a loop driven by continue always stops after a few passes.
        while (true) {
            switch (state) {
                case 1:
                    // time and note are optional: found or not, the state advances, 1 to 4 and 4
                    // to 7.
                    int i = context.getAttribute("", "time");
                    if (i >= 0) {
                        setTime(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 0:
                    // Names are compared with ==, so this matches only when the passed strings are
                    // the same instances as these literals, as with interned names. The pushed
                    // attributes are what states 1, 4 and 7 later consume.
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case 7:
                    // stage is required: if it is absent, break sends the event to the superclass
                    // handler instead of advancing to 10.
                    int i2 = context.getAttribute("", "stage");
                    if (i2 >= 0) {
                        setStage(context.eatAttribute(i2));
                        state = 10;
                        continue;
                    }
                    break;
                case 4:
                    int i1 = context.getAttribute("", "note");
                    if (i1 >= 0) {
                        setNote(context.eatAttribute(i1));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case 11:
                    // State 11 means this element is finished, so the event belongs to the
                    // enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached by any break or by a state with no case here, such as 0 on a wrong element
            // or 10.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    private void setTime(String value) throws SAXException {
        try {
            // WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a
            // space. Any exception goes to reportException, which may raise it as a SAXException.
            progressNote.time = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportException(e);
        }
    }

    private void setStage(String value) throws SAXException {
        try {
            progressNote.stage = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportException(e);
        }
    }

    private void setNote(String value) throws SAXException {
        try {
            progressNote.note = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Example: for <progress-note stage="a"/>, enterElement leaves state 1. This end tag then
     * walks 1 to 4 with no time and 4 to 7 with no note. It eats stage, setting it to "a", and
     * reaches 10. Case 10 then pops the attributes and ends in state 11.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                    int i = context.getAttribute("", "time");
                    if (i >= 0) {
                        setTime(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 10:
                    // Popping balances the push made in enterElement's state 0. The end tag is
                    // accepted only after state 10 is reached, which needs a stage value.
                    if (("progress-note" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 11;
                        return ;
                    }
                    break;
                case 7:
                    int i2 = context.getAttribute("", "stage");
                    if (i2 >= 0) {
                        setStage(context.eatAttribute(i2));
                        state = 10;
                        continue;
                    }
                    break;
                case 4:
                    int i1 = context.getAttribute("", "note");
                    if (i1 >= 0) {
                        setNote(context.eatAttribute(i1));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case 11:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * A matching attribute name moves to the state that waits for its text (2, 5 or 8). A
     * different name skips the optional time or note and retries. In state 7 any name other than
     * stage goes to the superclass.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 7:
                    if (("stage" == ___local)&&("" == ___uri)) {
                        state = 8;
                        return ;
                    }
                    break;
                case 4:
                    if (("note" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    }
                    state = 7;
                    continue;
                case 11:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case 1:
                    if (("time" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                    int i = context.getAttribute("", "time");
                    if (i >= 0) {
                        setTime(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 7:
                    int i2 = context.getAttribute("", "stage");
                    if (i2 >= 0) {
                        setStage(context.eatAttribute(i2));
                        state = 10;
                        continue;
                    }
                    break;
                case 4:
                    int i1 = context.getAttribute("", "note");
                    if (i1 >= 0) {
                        setNote(context.eatAttribute(i1));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                // States 3, 6 and 9 wait for the end of the attribute whose text was just stored,
                // then resume at the next attribute's state.
                case 9:
                    if (("stage" == ___local)&&("" == ___uri)) {
                        state = 10;
                        return ;
                    }
                    break;
                case 6:
                    if (("note" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case 3:
                    if (("time" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case 11:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    /**
     * Text in states 2, 5 and 8 is the value of the attribute just entered. States 1, 4 and 7
     * first consume any pushed attributes. Text arriving in state 7 with no stage attribute, or in
     * a state without a case, is dropped by returning.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (state) {
                    case 11:
                        revertToParentFromText(value);
                        return ;
                    case 8:
                        setStage(value);
                        state = 9;
                        return ;
                    case 7:
                        int i = context.getAttribute("", "stage");
                        if (i >= 0) {
                            setStage(context.eatAttribute(i));
                            state = 10;
                            continue;
                        }
                        // Unlike the element handlers, a missing stage here does not reach the
                        // superclass; the text is ignored and the state stays 7.
                        return ;
                    case 5:
                        setNote(value);
                        state = 6;
                        return ;
                    case 4:
                        int i2 = context.getAttribute("", "note");
                        if (i2 >= 0) {
                            setNote(context.eatAttribute(i2));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case 1:
                        int i1 = context.getAttribute("", "time");
                        if (i1 >= 0) {
                            setTime(context.eatAttribute(i1));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case 2:
                        setTime(value);
                        state = 3;
                        return ;
                }
                return ;
            }
        } catch (RuntimeException e) {
            // The setters already catch their own exceptions, so this mainly covers runtime
            // failures from the context calls. These are passed on together with the offending
            // text.
            handleUnexpectedTextException(value, e);
        }
    }

}
