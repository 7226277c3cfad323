/*
 * Feeds SAX events into the generated state machines. It keeps parallel stacks: handlers with
 * mementos that are given back to the handler below when one is popped, and per-element attribute
 * frames with consumed flags and a collect-text flag; namespace bindings from startPrefixMapping
 * go in a flat list. At the first start tag the grammar picks the root handler, whose owner
 * becomes the result. Text is buffered while the innermost frame wants it and handed over before
 * the next start or end tag. Parser and state-machine errors go through the unmarshaller's event
 * handler, which decides whether parsing goes on.
 */
package net.rim.utility.jaxbruntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Turns SAX events into the events of the generated state machines: it keeps the stack of
 * handlers, the attributes of the open elements and the in-scope namespaces. Element and
 * attribute names are interned, since the generated code compares them with ==.
 */
public class SAXUnmarshallerHandlerImpl implements UnmarshallerHandler, UnmarshallingContext, ErrorHandler {
    private final UnmarshallerImpl parent;

    private final GrammarInfo grammarInfo;

    /** The root object, set at the first start tag. */
    private Object result;

    /** Set when the event handler asked to stop. */
    private boolean aborted = false;

    /**
     * Empty locator, used until setDocumentLocator supplies the parser's; getBaseUri and error
     * reports read it.
     */
    private Locator locator = new LocatorImpl();

    // handler stack
    private UnmarshallingEventHandler[] handlers = new UnmarshallingEventHandler[16];

    /**
     * mementos[i] belongs to handlers[i]; when that handler is popped the value goes to the
     * handler below it through leaveChild.
     */
    private int[] mementos = new int[16];

    private int handlerLen = 0;

    // attribute stack
    private AttributesImpl[] attStack = new AttributesImpl[16];

    /**
     * consumed[i] has one flag per attribute of attStack[i], so getAttribute never hands out an
     * attribute twice.
     */
    private boolean[][] consumed = new boolean[16][];

    /**
     * collectText[i] tells whether characters are buffered while frame i is the innermost one.
     */
    private boolean[] collectText = new boolean[16];

    private int attStackSize = 0;

    /** Text of the current element, collected while its state machine wants text. */
    private final StringBuffer buffer = new StringBuffer();

    /** In-scope namespace bindings as prefix, URI pairs, innermost last. */
    private final List nsBind = new ArrayList();

    public SAXUnmarshallerHandlerImpl(UnmarshallerImpl parent, GrammarInfo grammarInfo) {
        this.parent = parent;
        this.grammarInfo = grammarInfo;
    }

    public GrammarInfo getGrammarInfo() {
        return grammarInfo;
    }

    /**
     * Resets the per-document state, so a handler can serve another parse; the attribute objects
     * are kept for reuse.
     */
    public void startDocument() throws SAXException {
        result = null;
        handlerLen = 0;
        attStackSize = 0;
        aborted = false;
        nsBind.clear();
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // work with parsers that do not support namespaces, too
        if (uri == null) {
            uri = "";
        }
        if (local == null || local.length() == 0) {
            local = qname;
        }
        if (qname == null || qname.length() == 0) {
            qname = local;
        }
        uri = uri.intern();
        local = local.intern();
        qname = qname.intern();
        // A null result means no start tag has been seen yet, so this one is the root.
        if (result == null) {
            // the root element
            UnmarshallingEventHandler unmarshaller = grammarInfo.createUnmarshaller(uri, local, this);
            if (unmarshaller == null) {
                throw new SAXParseException("Unexpected root element {" + uri + "}" + local + ". Expected elements are "
                        + expectedRootElements(), getLocator());
            }
            result = unmarshaller.owner();
            pushContentHandler(unmarshaller, 0);
        }
        // Whitespace-only text before a child start tag is dropped; text before an end tag is
        // passed even if blank, so a value of "  " survives.
        processText(true);
        getCurrentHandler().enterElement(uri, local, qname, atts);
    }

    public final void endElement(String uri, String local, String qname) throws SAXException {
        if (uri == null) {
            uri = "";
        }
        if (local == null || local.length() == 0) {
            local = qname;
        }
        if (qname == null || qname.length() == 0) {
            qname = local;
        }
        processText(false);
        getCurrentHandler().leaveElement(uri.intern(), local.intern(), qname.intern());
    }

    private String expectedRootElements() {
        StringBuffer buf = new StringBuffer();
        String[] probePoints = grammarInfo.getProbePoints();
        for (int i = 0; i < probePoints.length; i += 2) {
            if (buf.length() != 0) {
                buf.append(',');
            }
            // E.g. probe points "urn:a", "root", "urn:a", "doc" give "{urn:a}root,{urn:a}doc".
            buf.append('{').append(probePoints[i]).append('}').append(probePoints[i + 1]);
        }
        return buf.toString();
    }

    public Object getResult() throws UnmarshalException {
        // A result is thrown away if the event handler refused to go on, even when an object was
        // built.
        if (result == null || aborted) {
            throw new UnmarshalException("Unmarshalling did not produce a result");
        }
        return result;
    }

    // handler stack

    public void pushContentHandler(UnmarshallingEventHandler handler, int memento) {
        // Both arrays grow together so a handler and its memento keep the same index.
        if (handlerLen == handlers.length) {
            UnmarshallingEventHandler[] h = new UnmarshallingEventHandler[handlerLen * 2];
            int[] m = new int[handlerLen * 2];
            System.arraycopy(handlers, 0, h, 0, handlerLen);
            System.arraycopy(mementos, 0, m, 0, handlerLen);
            handlers = h;
            mementos = m;
        }
        handlers[handlerLen] = handler;
        mementos[handlerLen] = memento;
        handlerLen++;
    }

    public void popContentHandler() throws SAXException {
        handlerLen--;
        handlers[handlerLen] = null;
        // The popped handler's memento goes to the handler now on top, so a handler must remain
        // below the popped one.
        getCurrentHandler().leaveChild(mementos[handlerLen]);
    }

    public UnmarshallingEventHandler getCurrentHandler() {
        return handlers[handlerLen - 1];
    }

    // text

    public final void characters(char[] buf, int start, int len) {
        // Text outside any frame, or where the frame does not collect text, is discarded.
        if (shouldCollectText()) {
            buffer.append(buf, start, len);
        }
    }

    public final void ignorableWhitespace(char[] buf, int start, int len) {
        // Counted as text so that whitespace reaches a frame that collects text.
        characters(buf, start, len);
    }

    private boolean shouldCollectText() {
        return attStackSize != 0 && collectText[attStackSize - 1];
    }

    /**
     * Passes the collected text on; text before a start tag that is only whitespace is dropped.
     */
    private void processText(boolean ignorable) throws SAXException {
        if (shouldCollectText() && (!ignorable || !isWhiteSpace(buffer))) {
            getCurrentHandler().text(buffer.toString());
        }
        buffer.setLength(0);
    }

    private static boolean isWhiteSpace(CharSequence s) {
        // Only space, tab, line feed and carriage return count; an empty buffer counts as
        // whitespace.
        for (int i = s.length() - 1; i >= 0; i--) {
            char ch = s.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r') {
                return false;
            }
        }
        return true;
    }

    // attributes

    public void pushAttributes(Attributes atts, boolean collectText) {
        // All three arrays grow together so one index addresses the same frame in each.
        if (attStack.length == attStackSize) {
            AttributesImpl[] a = new AttributesImpl[attStackSize * 2];
            boolean[][] c = new boolean[attStackSize * 2][];
            boolean[] t = new boolean[attStackSize * 2];
            System.arraycopy(attStack, 0, a, 0, attStackSize);
            System.arraycopy(consumed, 0, c, 0, attStackSize);
            System.arraycopy(this.collectText, 0, t, 0, attStackSize);
            attStack = a;
            consumed = c;
            this.collectText = t;
        }
        // AttributesImpl objects are reused by later elements at the same depth; the consumed
        // flags are always new.
        AttributesImpl a = attStack[attStackSize];
        if (a == null) {
            attStack[attStackSize] = a = new AttributesImpl();
        } else {
            a.clear();
        }
        for (int i = 0; i < atts.getLength(); i++) {
            String auri = atts.getURI(i);
            String alocal = atts.getLocalName(i);
            String aqname = atts.getQName(i);
            String avalue = atts.getValue(i);
            if (auri == null) {
                auri = "";
            }
            if (alocal == null || alocal.length() == 0) {
                alocal = aqname;
            }
            if (aqname == null || aqname.length() == 0) {
                aqname = alocal;
            }
            // Catches declarations that a parser reports as attributes, by their qualified name.
            if (aqname.equals("xmlns") || aqname.startsWith("xmlns:")) {
                continue; // namespace declarations are no attributes
            }
            // xsi:nil="false" says nothing; drop it
            if (auri.equals(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI) && alocal.equals("nil")) {
                // Trimmed, so " false " is dropped as well; "true" or "1" stays as an attribute.
                String v = avalue.trim();
                if (v.equals("false") || v.equals("0")) {
                    continue;
                }
            }
            a.addAttribute(auri.intern(), alocal.intern(), aqname.intern(), atts.getType(i), avalue);
        }
        // Sized after filtering, so flag indices match the indices in a.
        consumed[attStackSize] = new boolean[a.getLength()];
        this.collectText[attStackSize] = collectText;
        attStackSize++;
    }

    public void popAttributes() {
        attStackSize--;
    }

    public int getAttribute(String uri, String local) {
        AttributesImpl a = attStack[attStackSize - 1];
        boolean[] c = consumed[attStackSize - 1];
        // Returns -1 when no unconsumed attribute has this URI and local name.
        for (int i = a.getLength() - 1; i >= 0; i--) {
            if (!c[i] && a.getURI(i).equals(uri) && a.getLocalName(i).equals(local)) {
                return i;
            }
        }
        return -1;
    }

    public Attributes getUnconsumedAttributes() {
        AttributesImpl a = attStack[attStackSize - 1];
        boolean[] c = consumed[attStackSize - 1];
        AttributesImpl r = new AttributesImpl();
        for (int i = 0; i < a.getLength(); i++) {
            if (!c[i]) {
                r.addAttribute(a.getURI(i), a.getLocalName(i), a.getQName(i), a.getType(i), a.getValue(i));
            }
        }
        return r;
    }

    /**
     * The attribute is marked used, then replayed to the current handler as enter, text and leave
     * events, the way an element's content is fed.
     */
    public void consumeAttribute(int idx) throws SAXException {
        AttributesImpl a = attStack[attStackSize - 1];
        consumed[attStackSize - 1][idx] = true;
        String uri = a.getURI(idx);
        String local = a.getLocalName(idx);
        String qname = a.getQName(idx);
        String value = a.getValue(idx);
        getCurrentHandler().enterAttribute(uri, local, qname);
        getCurrentHandler().text(value);
        getCurrentHandler().leaveAttribute(uri, local, qname);
    }

    /**
     * Unlike consumeAttribute, the value is returned without sending any events.
     */
    public String eatAttribute(int idx) throws SAXException {
        consumed[attStackSize - 1][idx] = true;
        return attStack[attStackSize - 1].getValue(idx);
    }

    // namespaces

    public void startPrefixMapping(String prefix, String uri) {
        nsBind.add(prefix);
        nsBind.add(uri);
    }

    public void endPrefixMapping(String prefix) {
        // Removes the last pair with this prefix, the innermost binding, so an outer binding of
        // the same prefix shows again.
        for (int i = nsBind.size() - 2; i >= 0; i -= 2) {
            if (nsBind.get(i).equals(prefix)) {
                nsBind.remove(i + 1);
                nsBind.remove(i);
                return;
            }
        }
    }

    public String getNamespaceURI(String prefix) {
        if (prefix.equals(XMLConstants.XML_NS_PREFIX)) {
            return XMLConstants.XML_NS_URI;
        }
        for (int i = nsBind.size() - 2; i >= 0; i -= 2) {
            if (nsBind.get(i).equals(prefix)) {
                return (String) nsBind.get(i + 1);
            }
        }
        // An unbound empty prefix means no namespace, so it yields "" rather than null.
        return prefix.length() == 0 ? "" : null;
    }

    public String getPrefix(String uri) {
        Iterator itr = getPrefixes(uri);
        return itr.hasNext() ? (String) itr.next() : null;
    }

    public Iterator getPrefixes(String uri) {
        List r = new ArrayList();
        if (uri.equals(XMLConstants.XML_NS_URI)) {
            r.add(XMLConstants.XML_NS_PREFIX);
        }
        for (int i = nsBind.size() - 2; i >= 0; i -= 2) {
            String p = (String) nsBind.get(i);
            // Unlike the marshaller's context, "" is listed only when it was bound explicitly;
            // shadowed prefixes are left out.
            if (nsBind.get(i + 1).equals(uri) && getNamespaceURI(p).equals(uri) && !r.contains(p)) {
                r.add(p);
            }
        }
        return Collections.unmodifiableList(r).iterator();
    }

    public String resolveNamespacePrefix(String prefix) {
        return getNamespaceURI(prefix);
    }

    public String getBaseUri() {
        return locator.getSystemId();
    }

    public boolean isUnparsedEntity(String name) {
        return true;
    }

    public boolean isNotation(String name) {
        return true;
    }

    // other SAX events

    public void skippedEntity(String name) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void setDocumentLocator(Locator loc) {
        this.locator = loc;
    }

    public Locator getLocator() {
        return locator;
    }

    // errors

    public void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException {
        ValidationEventHandler eventHandler;
        try {
            // Without an event handler the parse cannot go on, so the failure is wrapped and
            // thrown.
            eventHandler = parent.getEventHandler();
        } catch (JAXBException e) {
            throw new SAXException(e);
        }
        boolean recover = eventHandler.handleEvent(event);
        if (!recover) {
            // Marks the result unusable, so getResult throws even if parsing were to continue.
            aborted = true;
        }
        // E.g. a fatal event throws even when the handler says go on; a recoverable one throws
        // only when the handler refuses.
        if (!canRecover || !recover) {
            throw new SAXParseException(event.getMessage(), locator, new UnmarshalException(event.getMessage(),
                    event.getLinkedException()));
        }
    }

    public void warning(SAXParseException e) throws SAXException {
        report(ValidationEvent.WARNING, e);
    }

    public void error(SAXParseException e) throws SAXException {
        report(ValidationEvent.ERROR, e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
        report(ValidationEvent.FATAL_ERROR, e);
    }

    private void report(int severity, SAXParseException e) throws SAXException {
        // Fatal parser errors can never be recovered; warnings and errors can, if the event
        // handler agrees.
        handleEvent(new ValidationEventImpl(severity, e.getMessage(), new ValidationEventLocatorImpl(e), e),
                severity != ValidationEvent.FATAL_ERROR);
    }
}
