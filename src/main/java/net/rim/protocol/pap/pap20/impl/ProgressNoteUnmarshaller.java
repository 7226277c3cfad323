/*
 * Fills a ProgressNoteImpl from a stream of element, attribute and text events for a progress-note
 * element in the empty namespace, using the integer state field as a small automaton. enterElement
 * on that element pushes its attributes onto the shared UnmarshallingContext and moves to state 1.
 * The time, note and stage values are then taken in that order, either by eating them from the
 * pushed attributes or through attribute and text events (states 2 to 9). leaveElement in state 10
 * pops the attributes and reaches state 11, after which each event is handed back to the parent
 * handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProgressNoteUnmarshaller extends AbstractUnmarshallingEventHandlerImpl {

    /**
     * Starts in state 0, waiting for the progress-note start tag.
     */
    public ProgressNoteUnmarshaller(ProgressNoteImpl target, UnmarshallingContext context) {
        super(context, "------------");
        progressNote = target;
    }

    /**
     * Starts the automaton at the given state instead of 0.
     */
    public ProgressNoteUnmarshaller(ProgressNoteImpl target, UnmarshallingContext context, int cookie) {
        this(target, context);
        this.state = cookie;
    }

    public Object owner() {
        return progressNote;
    }

    public void enterElement(String $__ns, String $__local, String $__qname, Attributes $attrs) throws SAXException {
        int $ai;
        switch (state) {
        case 0:
            // Names are compared with ==, so they match only when the event strings are the same
            // instances as these literals; equal but distinct strings go to the base handler.
            if (("progress-note" == $__local) && ("" == $__ns)) {
                // The attributes stay on the context stack until leaveElement pops them in state
                // 10, so the time, note and stage lookups below can read them.
                context.pushAttributes($attrs, false);
                state = 1;
                return;
            }
            break;
        // states 1, 4 and 7 consume the time, note and stage attributes in turn
        case 1:
            $ai = context.getAttribute("", "time");
            if ($ai >= 0) {
                parseTime(context.eatAttribute($ai));
            }
            state = 4;
            /* fall through */
        case 4:
            $ai = context.getAttribute("", "note");
            if ($ai >= 0) {
                parseNote(context.eatAttribute($ai));
            }
            state = 7;
            /* fall through */
        case 7:
            $ai = context.getAttribute("", "stage");
            // Without a stage attribute the state stays 7 and the event goes to the base handler;
            // with one, all three values are set and state 10 waits for the end tag.
            if ($ai < 0) {
                break;
            }
            parseStage(context.eatAttribute($ai));
            state = 10;
            break;
        case 11:
            revertToParentFromEnterElement($__ns, $__local, $__qname, $attrs);
            return;
        }
        super.enterElement($__ns, $__local, $__qname, $attrs);
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space, so
     * "a\tb" is stored as "a b"; any exception goes to handleParseConversionException.
     */
    private void parseTime(String $value) throws SAXException {
        try {
            progressNote.time = WhiteSpaceProcessor.replace($value);
            return;
        } catch (Exception $e) {
            handleParseConversionException($e);
        }
    }

    private void parseStage(String $value) throws SAXException {
        try {
            progressNote.stage = WhiteSpaceProcessor.replace($value);
            return;
        } catch (Exception $e) {
            handleParseConversionException($e);
        }
    }

    private void parseNote(String $value) throws SAXException {
        try {
            progressNote.note = WhiteSpaceProcessor.replace($value);
            return;
        } catch (Exception $e) {
            handleParseConversionException($e);
        }
    }

    public void leaveElement(String $__ns, String $__local, String $__qname) throws SAXException {
        int $ai;
        switch (state) {
        // An end tag in states 1 to 7 first drains any attributes still pushed, in the same time,
        // note, stage order as enterElement, before the end-tag check of state 10.
        case 1:
            $ai = context.getAttribute("", "time");
            if ($ai >= 0) {
                parseTime(context.eatAttribute($ai));
            }
            state = 4;
            /* fall through */
        case 4:
            $ai = context.getAttribute("", "note");
            if ($ai >= 0) {
                parseNote(context.eatAttribute($ai));
            }
            state = 7;
            /* fall through */
        case 7:
            $ai = context.getAttribute("", "stage");
            if ($ai < 0) {
                break;
            }
            parseStage(context.eatAttribute($ai));
            state = 10;
            /* fall through */
        case 10:
            // Only the matching progress-note end tag pops the attribute frame pushed in
            // enterElement.
            if (("progress-note" == $__local) && ("" == $__ns)) {
                context.popAttributes();
                state = 11;
                return;
            }
            break;
        case 11:
            revertToParentFromLeaveElement($__ns, $__local, $__qname);
            return;
        }
        super.leaveElement($__ns, $__local, $__qname);
    }

    public void enterAttribute(String $__ns, String $__local, String $__qname) throws SAXException {
        switch (state) {
        case 1:
            // An attribute that is not the expected one skips ahead, so a note attribute seen in
            // state 1 passes through 4 and lands in 5; after stage comes first, later note or time
            // events find no matching state.
            if (("time" == $__local) && ("" == $__ns)) {
                state = 2;
                return;
            }
            state = 4;
            /* fall through */
        case 4:
            if (("note" == $__local) && ("" == $__ns)) {
                state = 5;
                return;
            }
            state = 7;
            /* fall through */
        case 7:
            if (("stage" == $__local) && ("" == $__ns)) {
                state = 8;
                return;
            }
            break;
        case 11:
            revertToParentFromEnterAttribute($__ns, $__local, $__qname);
            return;
        }
        super.enterAttribute($__ns, $__local, $__qname);
    }

    public void leaveAttribute(String $__ns, String $__local, String $__qname) throws SAXException {
        int $ai;
        switch (state) {
        // States 3, 6 and 9 follow the text of time, note and stage; the matching end of that
        // attribute moves to the next start state, 4, 7 or 10.
        case 3:
            if (("time" == $__local) && ("" == $__ns)) {
                state = 4;
                return;
            }
            break;
        case 6:
            if (("note" == $__local) && ("" == $__ns)) {
                state = 7;
                return;
            }
            break;
        case 9:
            if (("stage" == $__local) && ("" == $__ns)) {
                state = 10;
                return;
            }
            break;
        case 11:
            revertToParentFromLeaveAttribute($__ns, $__local, $__qname);
            return;
        // In states 1, 4 and 7 no attribute is open, so the pushed attributes are drained as in
        // enterElement.
        case 1:
            $ai = context.getAttribute("", "time");
            if ($ai >= 0) {
                parseTime(context.eatAttribute($ai));
            }
            state = 4;
            /* fall through */
        case 4:
            $ai = context.getAttribute("", "note");
            if ($ai >= 0) {
                parseNote(context.eatAttribute($ai));
            }
            state = 7;
            /* fall through */
        case 7:
            $ai = context.getAttribute("", "stage");
            if ($ai < 0) {
                break;
            }
            parseStage(context.eatAttribute($ai));
            state = 10;
            break;
        }
        super.leaveAttribute($__ns, $__local, $__qname);
    }

    public void handleText(String $value) throws SAXException {
        try {
            int $ai;
            switch (state) {
            // States 2, 5 and 8 are reached only from enterAttribute, so this text is that
            // attribute's value; it is stored and the state moves to the matching leave state.
            case 2:
                parseTime($value);
                state = 3;
                return;
            case 5:
                parseNote($value);
                state = 6;
                return;
            case 8:
                parseStage($value);
                state = 9;
                return;
            case 11:
                revertToParentFromText($value);
                return;
            // Text in states 1 to 7 first eats the remaining pushed attributes; text in states 0,
            // 3, 6, 9 or 10 is ignored.
            case 1:
                $ai = context.getAttribute("", "time");
                if ($ai >= 0) {
                    parseTime(context.eatAttribute($ai));
                }
                state = 4;
                /* fall through */
            case 4:
                $ai = context.getAttribute("", "note");
                if ($ai >= 0) {
                    parseNote(context.eatAttribute($ai));
                }
                state = 7;
                /* fall through */
            case 7:
                $ai = context.getAttribute("", "stage");
                if ($ai < 0) {
                    break;
                }
                parseStage(context.eatAttribute($ai));
                state = 10;
                break;
            }
            return;
        } catch (RuntimeException e) {
            handleUnexpectedTextException($value, e);
        }
    }

    /**
     * The object every parse method writes into and owner() returns; it is fixed at construction.
     */
    public final ProgressNoteImpl progressNote;

}
