/*
 * Builds a ProgressNoteImpl from SAX-style events for a progress-note element with no namespace,
 * copying its time, note and stage attributes into the target object's fields. The state field
 * drives the event methods. State 0 waits for the start tag, and states 1, 4 and 7 take time, note
 * and stage from the attributes pushed on the context. Even states 2, 5 and 8 take attribute text,
 * and odd states 3, 6 and 9 wait for that attribute to end. State 10 waits for the end tag, and
 * state 11 hands every later event back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a progress-note element and its
 * time, note and stage attributes.
 */
public class ProgressNoteImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds this handler to the object it fills; the handler starts in state 0, expecting the
     * opening tag.
     */
    public ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressnote, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "------------");
        progressNote = progressnote;
    }

    /**
     * Lets a caller resume the machine at a chosen state instead of state 0.
     */
    protected ProgressNoteImpl$Unmarshaller(ProgressNoteImpl progressnote, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(progressnote, unmarshallingcontext);
        state = i;
    }

    /**
     * Returns the object under construction, so the context can tell which object these events
     * fill.
     */
    public Object owner()
    {
        return progressNote;
    }

    /**
     * Each event method loops so that one event can pass through several attribute-consuming
     * states: a "continue" re-runs the switch with the new state. A "break" leaves the switch, and
     * the event goes to the base handler.
     */
    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 0:
                // Names are compared by reference with ==, so a match needs the exact literal
                // instance, not just equal text.
                if(s1 == "progress-note" && s == "")
                {
                    // Pushing the attributes lets states 1, 4 and 7 look them up by name on the
                    // context and consume them with eatAttribute.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;

            case 1:
            {
                // Time is optional: with or without it the machine moves to state 4, so a missing
                // time leaves the field untouched.
                int i = context.getAttribute("", "time");
                if(i >= 0)
                {
                    setTime(context.eatAttribute(i));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;
            }

            case 4:
            {
                int j = context.getAttribute("", "note");
                if(j >= 0)
                {
                    setNote(context.eatAttribute(j));
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }

            case 7:
            {
                // Stage is the only attribute without a fallback step; if it is absent in state 7
                // the event reaches the base handler rather than advancing to state 10.
                int k = context.getAttribute("", "stage");
                if(k >= 0)
                {
                    setStage(context.eatAttribute(k));
                    state = 10;
                    continue;
                }
                break;
            }

            case 11:
                // Once the element has closed, a following sibling or parent event belongs to the
                // parent handler, so control is handed back.
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;
            }
            super.enterElement(s, s1, s2, attributes);
            return;
        }
    }

    /**
     * All three setters apply XML Schema whiteSpace "replace", turning each tab, line feed and
     * carriage return into a space before storing the value. Any conversion exception goes to
     * handleParseConversionException instead of escaping.
     */
    private void setTime(String s)
        throws SAXException
    {
        try
        {
            progressNote.time = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    private void setStage(String s)
        throws SAXException
    {
        try
        {
            progressNote.stage = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    private void setNote(String s)
        throws SAXException
    {
        try
        {
            progressNote.note = WhiteSpaceProcessor.replace(s);
        }
        catch(Exception exception)
        {
            handleParseConversionException(exception);
        }
    }

    /**
     * Trace for <progress-note time="t" stage="s"/>: the start tag sets state 1. The end tag then
     * finds time (state 4), skips the absent note (state 7), takes stage (state 10), matches the
     * name, pops the attributes and ends in state 11.
     */
    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
            {
                int i = context.getAttribute("", "time");
                if(i >= 0)
                {
                    setTime(context.eatAttribute(i));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;
            }

            case 4:
            {
                int j = context.getAttribute("", "note");
                if(j >= 0)
                {
                    setNote(context.eatAttribute(j));
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }

            case 7:
            {
                int k = context.getAttribute("", "stage");
                if(k >= 0)
                {
                    setStage(context.eatAttribute(k));
                    state = 10;
                    continue;
                }
                break;
            }

            case 10:
                if(s1 == "progress-note" && s == "")
                {
                    // Popping here balances the push in enterElement; the context's attribute
                    // stack stays paired per element.
                    context.popAttributes();
                    state = 11;
                    return;
                }
                break;

            case 11:
                revertToParentFromLeaveElement(s, s1, s2);
                return;
            }
            super.leaveElement(s, s1, s2);
            return;
        }
    }

    /**
     * This is the path for attributes sent as separate events: a matching name moves 1→2, 4→5 or
     * 7→8, so handleText knows which field the text fills. A non-matching name skips forward to
     * the next attribute's state.
     */
    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
                if(s1 == "time" && s == "")
                {
                    state = 2;
                    return;
                }
                state = 4;
                continue;

            case 4:
                if(s1 == "note" && s == "")
                {
                    state = 5;
                    return;
                }
                state = 7;
                continue;

            case 7:
                if(s1 == "stage" && s == "")
                {
                    state = 8;
                    return;
                }
                break;

            case 11:
                revertToParentFromEnterAttribute(s, s1, s2);
                return;
            }
            super.enterAttribute(s, s1, s2);
            return;
        }
    }

    /**
     * States 3, 6 and 9 close the attribute opened in states 2, 5 and 8 and advance to the next
     * attribute's state. States 1, 4 and 7 again try the pushed attributes first.
     */
    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        while(true)
        {
            switch(state)
            {
            case 1:
            {
                int i = context.getAttribute("", "time");
                if(i >= 0)
                {
                    setTime(context.eatAttribute(i));
                    state = 4;
                    continue;
                }
                state = 4;
                continue;
            }

            case 3:
                if(s1 == "time" && s == "")
                {
                    state = 4;
                    return;
                }
                break;

            case 4:
            {
                int j = context.getAttribute("", "note");
                if(j >= 0)
                {
                    setNote(context.eatAttribute(j));
                    state = 7;
                    continue;
                }
                state = 7;
                continue;
            }

            case 6:
                if(s1 == "note" && s == "")
                {
                    state = 7;
                    return;
                }
                break;

            case 7:
            {
                int k = context.getAttribute("", "stage");
                if(k >= 0)
                {
                    setStage(context.eatAttribute(k));
                    state = 10;
                    continue;
                }
                break;
            }

            case 9:
                if(s1 == "stage" && s == "")
                {
                    state = 10;
                    return;
                }
                break;

            case 11:
                revertToParentFromLeaveAttribute(s, s1, s2);
                return;
            }
            super.leaveAttribute(s, s1, s2);
            return;
        }
    }

    /**
     * Text in states 2, 5 and 8 is the value of the attribute just entered, and states 3, 6 and 9
     * then wait for its end. Text in any state not listed, or in state 7 without a stage, is
     * dropped without error. A RuntimeException thrown inside is reported through
     * handleUnexpectedTextException together with the offending text.
     */
    public void handleText(String s)
        throws SAXException
    {
        try
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int i = context.getAttribute("", "time");
                    if(i >= 0)
                    {
                        setTime(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                case 2:
                    setTime(s);
                    state = 3;
                    return;

                case 4:
                {
                    int j = context.getAttribute("", "note");
                    if(j >= 0)
                    {
                        setNote(context.eatAttribute(j));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                }

                case 5:
                    setNote(s);
                    state = 6;
                    return;

                case 7:
                {
                    int k = context.getAttribute("", "stage");
                    if(k >= 0)
                    {
                        setStage(context.eatAttribute(k));
                        state = 10;
                        continue;
                    }
                    break;
                }

                case 8:
                    setStage(s);
                    state = 9;
                    return;

                case 11:
                    revertToParentFromText(s);
                    return;

                default:
                    break;
                }
                return;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    /**
     * The target object; the setters write its time, note and stage fields directly.
     */
    private final ProgressNoteImpl progressNote;

}
