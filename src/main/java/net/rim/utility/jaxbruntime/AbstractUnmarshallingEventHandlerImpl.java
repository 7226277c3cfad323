/*
 * Supplies the default behaviour for the generated unmarshalling automata. Every element,
 * attribute or text event is rejected with a validation event sent through the shared
 * UnmarshallingContext, so a subclass overrides only the events its states accept. The context
 * keeps a stack of handlers. The spawn methods push a child handler with a memento and replay the
 * triggering event to it, while the revertToParent methods pop the current handler and replay the
 * event to the one beneath. The public state field, read against stateTextTypes, decides whether
 * incoming text is split into list tokens.
 */
package net.rim.utility.jaxbruntime;

import java.util.StringTokenizer;

import javax.xml.bind.Element;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the generated state machines. Events that a state does not expect are reported as
 * errors; the spawn and revert methods hand events to child handlers and back.
 */
public abstract class AbstractUnmarshallingEventHandlerImpl implements UnmarshallingEventHandler {
    /**
     * Shared with every handler spawned from this one; it owns the handler stack and receives the
     * reported errors.
     */
    public final UnmarshallingContext context;

    /** One character per state; 'L' marks a state whose text is a whitespace-separated list. */
    private final String stateTextTypes;

    /** Current state of this automaton. */
    public int state;

    /**
     * _stateTextTypes is indexed by state number, and any state beyond its end counts as non-list.
     */
    public AbstractUnmarshallingEventHandlerImpl(UnmarshallingContext _ctxt, String _stateTextTypes) {
        this.context = _ctxt;
        this.stateTextTypes = _stateTextTypes;
    }

    /**
     * The element, attribute and text defaults all reject the event with a recoverable report;
     * generated subclasses override the ones their states accept.
     */
    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        unexpectedEnterElement(qname);
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        unexpectedLeaveElement(qname);
    }

    /**
     * Final so that list splitting always happens before a subclass sees the text; subclasses
     * override handleText instead.
     */
    public final void text(String text) throws SAXException {
        if (isListState()) {
            StringTokenizer tokens = new StringTokenizer(text);
            // A single token passes the original text through untouched, so " 5 " reaches
            // handleText as " 5 ". Whitespace-only text has zero tokens, so the loop below
            // delivers nothing.
            if (tokens.countTokens() == 1) {
                handleText(text);
            } else {
                // For example, "1 2 3" becomes three separate text calls, each routed through the
                // context rather than straight to this handler.
                while (tokens.hasMoreTokens()) {
                    // the handler can change while the tokens are processed
                    context.getCurrentHandler().text(tokens.nextToken());
                }
            }
        } else {
            handleText(text);
        }
    }

    /**
     * The hook for non-list text and for a list holding one token; the default rejects it.
     */
    protected void handleText(String s) throws SAXException {
        unexpectedText(s);
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
        unexpectedEnterAttribute(qname);
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
        unexpectedLeaveAttribute(qname);
    }

    /**
     * Moves this automaton to nextState without checking the value.
     */
    public void leaveChild(int nextState) throws SAXException {
        this.state = nextState;
    }

    protected final boolean isListState() {
        // Checking the length first means a state beyond the string is never a list state and
        // never raises an index error.
        return state < stateTextTypes.length() && stateTextTypes.charAt(state) == 'L';
    }

    /** Called when a RuntimeException is thrown while a text is converted. */
    protected void handleUnexpectedTextException(String text, RuntimeException e) throws SAXException {
        // Recoverable, so it is reported as ValidationEvent.ERROR with the conversion exception
        // attached.
        reportError("Unexpected text \"" + text + "\"", e, true);
    }

    /** Last resort when something goes wrong within the unmarshaller. */
    protected void handleGenericException(Exception e) throws SAXException {
        // Not recoverable, so it is reported as FATAL_ERROR; the message is the exception's own
        // and can be null.
        reportError(e.getMessage(), e, false);
    }

    /** A value that could not be converted to its Java type. */
    protected void handleParseConversionException(Exception e) throws SAXException {
        // A runtime failure becomes a recoverable error whose message falls back to toString when
        // getMessage is null; checked exceptions take the fatal path.
        if (e instanceof RuntimeException) {
            reportError(e.getMessage() != null ? e.getMessage() : e.toString(), e, true);
        } else {
            handleGenericException(e);
        }
    }

    /**
     * A debug aid that writes the current state to standard error.
     */
    protected final void dump() {
        System.err.println("state is :" + state);
    }

    private void reportError(String msg, boolean canRecover) throws SAXException {
        reportError(msg, null, canRecover);
    }

    private void reportError(String msg, Exception nested, boolean canRecover) throws SAXException {
        // canRecover chooses between ERROR and FATAL_ERROR and is also passed to the context. The
        // locator records the parser's position at the time of the report.
        context.handleEvent(new ValidationEventImpl(canRecover ? ValidationEvent.ERROR : ValidationEvent.FATAL_ERROR, msg,
                new ValidationEventLocatorImpl(context.getLocator()), nested), canRecover);
    }

    /**
     * The unexpected* helpers are final so that every generated state reports the same messages;
     * the qualified name is wrapped in braces.
     */
    protected final void unexpectedEnterElement(String str) throws SAXException {
        reportError("Unexpected element {" + str + "}", true);
    }

    protected final void unexpectedLeaveElement(String str) throws SAXException {
        reportError("Unexpected end of element {" + str + "}", true);
    }

    protected final void unexpectedEnterAttribute(String str) throws SAXException {
        reportError("Unexpected attribute {" + str + "}", true);
    }

    protected final void unexpectedLeaveAttribute(String str) throws SAXException {
        reportError("Unexpected end of attribute {" + str + "}", true);
    }

    protected final void unexpectedText(String str) throws SAXException {
        // make the message a bit more readable
        str = str.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
        // For example, the text "\n  abc\t" is reported as "abc".
        reportError("Unexpected text \"" + str + "\"", true);
    }

    protected final void unexpectedLeaveChild() throws SAXException {
        // This is the only unexpected* report that is not recoverable, so it is raised as
        // FATAL_ERROR.
        reportError("Unexpected end of a child", false);
    }

    /** Creates an instance of the class and pushes its handler. */
    protected final UnmarshallingEventHandler spawnChild(Class clazz, int memento) {
        UnmarshallableObject child;
        try {
            // Reflection needs an accessible no-argument constructor. The checked reflection
            // failures are rethrown as linkage errors, which are unchecked, so the method declares
            // no exceptions.
            child = (UnmarshallableObject) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new InstantiationError(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
        // The new object builds its own handler over the same context, and the handler is pushed
        // with the memento before any event reaches it.
        UnmarshallingEventHandler handler = child.createUnmarshaller(context);
        context.pushContentHandler(handler, memento);
        return handler;
    }

    /**
     * Each spawnChildFrom* method pushes the child, replays the event that started it, and returns
     * the child handler's owner for the parent to keep.
     */
    protected final Object spawnChildFromEnterElement(Class clazz, int memento, String uri, String local, String qname,
            Attributes atts) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.enterElement(uri, local, qname, atts);
        return ueh.owner();
    }

    protected final Object spawnChildFromEnterAttribute(Class clazz, int memento, String uri, String local, String qname)
            throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.enterAttribute(uri, local, qname);
        return ueh.owner();
    }

    protected final Object spawnChildFromText(Class clazz, int memento, String value) throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.text(value);
        return ueh.owner();
    }

    protected final Object spawnChildFromLeaveElement(Class clazz, int memento, String uri, String local, String qname)
            throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.leaveElement(uri, local, qname);
        return ueh.owner();
    }

    protected final Object spawnChildFromLeaveAttribute(Class clazz, int memento, String uri, String local, String qname)
            throws SAXException {
        UnmarshallingEventHandler ueh = spawnChild(clazz, memento);
        ueh.leaveAttribute(uri, local, qname);
        return ueh.owner();
    }

    /**
     * Unmarshals a wildcard element with the class its name maps to; an element that maps to no
     * class is skipped and null is returned.
     */
    protected final Element spawnWildcard(int memento, String uri, String local, String qname, Attributes atts)
            throws SAXException {
        // The grammar maps the element's uri and local name to a handler; null means no class
        // matches the name.
        UnmarshallingEventHandler ueh = context.getGrammarInfo().createUnmarshaller(uri, local, context);
        if (ueh != null) {
            context.pushContentHandler(ueh, memento);
            ueh.enterElement(uri, local, qname, atts);
            // The cast means a wildcard handler's owner must be an Element; any other owner throws
            // ClassCastException.
            return (Element) ueh.owner();
        }
        // discard the sub-tree
        context.pushContentHandler(new Discarder(context), memento);
        // getCurrentHandler now returns the Discarder that was just pushed.
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
        return null;
    }

    /**
     * The spawnHandlerFrom* methods do the same as spawnChildFrom* for a handler the caller
     * already holds, and they return nothing.
     */
    protected final void spawnHandlerFromEnterElement(UnmarshallingEventHandler unm, int memento, String uri, String local,
            String qname, Attributes atts) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.enterElement(uri, local, qname, atts);
    }

    protected final void spawnHandlerFromEnterAttribute(UnmarshallingEventHandler unm, int memento, String uri, String local,
            String qname) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.enterAttribute(uri, local, qname);
    }

    protected final void spawnHandlerFromText(UnmarshallingEventHandler unm, int memento, String value) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.text(value);
    }

    protected final void spawnHandlerFromLeaveElement(UnmarshallingEventHandler unm, int memento, String uri, String local,
            String qname) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.leaveElement(uri, local, qname);
    }

    protected final void spawnHandlerFromLeaveAttribute(UnmarshallingEventHandler unm, int memento, String uri, String local,
            String qname) throws SAXException {
        context.pushContentHandler(unm, memento);
        unm.leaveAttribute(uri, local, qname);
    }

    /**
     * The revertToParentFrom* methods end this handler on an event it does not own: they pop it
     * and re-deliver the same event to the handler below, which may in turn revert further.
     */
    protected final void revertToParentFromEnterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException {
        // The pop must come first, or the event would reach this handler again.
        context.popContentHandler();
        context.getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    protected final void revertToParentFromLeaveElement(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveElement(uri, local, qname);
    }

    protected final void revertToParentFromEnterAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().enterAttribute(uri, local, qname);
    }

    protected final void revertToParentFromLeaveAttribute(String uri, String local, String qname) throws SAXException {
        context.popContentHandler();
        context.getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    protected final void revertToParentFromText(String value) throws SAXException {
        context.popContentHandler();
        // The text is re-sent whole, so a parent in a list state splits it again through its own
        // text method.
        context.getCurrentHandler().text(value);
    }
}
