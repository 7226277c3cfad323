/*
 * Builds an HttpCodebook from codebook XML as a SAX ContentHandler. A stack of integer states
 * tracks which element is open. startElement checks that the element is allowed inside the current
 * state and pushes the element's state. characters collects text for version and escapeValue
 * elements. endElement pops the state, records what the element defined and pushes the parent's
 * state back. Header names, value type names and escaped text types are gathered into lists and a
 * name-to-codec map. Only when the root element closes does buildCodebook resolve every type name
 * and install the header and message line codecs on the codebook, so one instance builds exactly
 * one codebook.
 */
package net.rim.ippp.http.headers;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import net.rim.ippp.http.headers.codec.DateCodec;
import net.rim.ippp.http.headers.codec.IntegerCodec;
import net.rim.ippp.http.headers.codec.TextCodec;
import net.rim.ippp.http.headers.codec.TokenCodec;
import net.rim.ippp.http.headers.codec.ValueCodec;
import net.rim.shared.SharedLogger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A ContentHandler that builds HTTP header codebooks from XML. This parser must
 * be used serially to build a single codebook.
 */
public class CodebookXmlParser implements ContentHandler, HttpHeaderCodebook
{
    /** The maximum number of escapes supported in an escaped text type. */
    private static final int STATE_ESCAPE_LIMIT = 31;
    /** The maximum number of headers supported in a codebook. */
    private static final int HEADER_LIMIT = 128;

    /** The state of this parser that has not yet encountered any tags. */
    private static final int STATE_START = 1;
    /** A parser state that is never entered. */
    private static final int STATE_UNUSED = 11;

    /** The state of this parser while parsing the codebook element. */
    private static final int STATE_CODEBOOK = 2;
    /** The state of this parser while parsing the version element. */
    private static final int STATE_VERSION = 3;
    /** The state of this parser while parsing the headers element. */
    private static final int STATE_HEADERS = 4;
    /** The state of this parser while parsing a given header element. */
    private static final int STATE_HEADER = 5;
    /** The state of this parser while parsing the value types element. */
    private static final int STATE_VALUE_TYPES = 6;
    /** The state of this parser while parsing an escaped text type element. */
    private static final int STATE_ESCAPED_TEXT_TYPE = 7;
    /** The state of this parser while parsing an escape value element. */
    private static final int STATE_ESCAPE_VALUE = 8;
    /** The state of this parser while parsing the message line element. */
    private static final int STATE_MESSAGE_LINE = 9;

    /** The state of this parser once parsing is finished. */
    private static final int STATE_DONE = 10;

    /** The stack of states used by this parser to track its context. */
    private StateStack stateStack;
    /** The Locator used to provide feedback on problems in the XML passed in. */
    private Locator locator;

    // data used during parsing
    /** The text representing the version number of the set of headers. */
    private StringBuffer versionText;
    /**
     * If an escaped text type is being defined, whether its escapes are case
     * sensitive.
     */
    private boolean caseSensitive;
    /**
     * If an escaped text value type or header is being defined, its name.
     * Otherwise, <code>null</code>.
     */
    private String currentName;
    /**
     * The name of the value type of the header currently being defined.
     * Otherwise, <code>null</code>.
     */
    private String currentValueType;
    /** The text used for the value of an escape value in an escaped text type. */
    private StringBuffer escapeText;
    /** The name of the value type used by the message line of this codebook. */
    private String messageLineValueType;
    /** The escape values contained by an escaped text type, in order. */
    private ArrayList escapeValues;
    /** The headers supported in this codebook, in order. */
    private ArrayList headerNames;
    /** The value types used by the headers of this codebook, in order. */
    private ArrayList headerValueTypes;
    /** Maps names to their defined value types. */
    private Map valueTypesByName;
    /** The codebook being built by this parser. */
    private HttpCodebook codebook;

    /**
     * Creates a new CodebookXmlParser that will build the codebook passed in.
     * Do not mix calls to this parser and methods on the codebook until a
     * codebook is finished.
     * 
     * @param codebook the HttpCodebook to build.
     */
    public CodebookXmlParser(HttpCodebook codebook)
    {
        // The codebook is touched only at the end of the root element, through its setters.
        this.codebook = codebook;

        stateStack = new StateStack();
        // START is the bottom state, and only an HttpHeaderCodebook root element is accepted from
        // it.
        stateStack.push(STATE_START);
        // Prepares empty collectors and registers the built-in value types before any element
        // arrives.
        resetState();
    }

    /**
     * @see org.xml.sax.ContentHandler#setDocumentLocator(Locator)
     */
    public void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement(String, String, String,
     *      Attributes)
     */
    public void startElement(String namespaceURI, String localName,
        String name, Attributes atts) throws SAXException
    {
        // Element names are compared by localName only; namespace URI and qualified name play no
        // part.
        int state = stateStack.peek();

        // handle state transition
        switch (state) {
            case STATE_START:
                if ("HttpHeaderCodebook".equals(localName))
                {
                    stateStack.push(STATE_CODEBOOK);
                }
                else
                {
                    // Any other root element fails the parse.
                    throw new SAXException("");
                }
                break;
            // Children of the root may appear in any order and more than once; each one returns to
            // CODEBOOK when closed.
            case STATE_CODEBOOK:
                if ("version".equals(localName))
                {
                    stateStack.push(STATE_VERSION);
                }
                else if ("headers".equals(localName))
                {
                    stateStack.push(STATE_HEADERS);
                }
                else if ("messageLine".equals(localName))
                {
                    stateStack.push(STATE_MESSAGE_LINE);
                    // Only this attribute is used. A messageLine without valueType leaves null,
                    // which makes buildCodebook fail, and a later messageLine replaces an earlier
                    // one.
                    messageLineValueType = atts.getValue("valueType");
                }
                else if ("valueTypes".equals(localName))
                {
                    stateStack.push(STATE_VALUE_TYPES);
                }
                else
                {
                    throw new SAXException(SharedLogger
                        .getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
                }
                break;
            case STATE_HEADERS:
                if ("header".equals(localName))
                {
                    stateStack.push(STATE_HEADER);
                    // Attributes are held until the header element closes; an absent attribute
                    // gives null.
                    currentName = atts.getValue("name");
                    currentValueType = atts.getValue("valueType");
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            // Only escapedTextType definitions are allowed inside valueTypes.
            case STATE_VALUE_TYPES:
                if ("escapedTextType".equals(localName))
                {
                    stateStack.push(STATE_ESCAPED_TEXT_TYPE);
                    currentName = atts.getValue("name");

                    String caseSens = atts.getValue("caseSensitive");
                    // A missing attribute, or any value other than "true" in any case, means
                    // case-insensitive; HttpCodebook.configure defaults the other way.
                    caseSensitive = "true".equalsIgnoreCase(caseSens);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_ESCAPED_TEXT_TYPE:
                if ("escapeValue".equals(localName))
                {
                    // escapeValue collects its text in escapeText until it closes.
                    stateStack.push(STATE_ESCAPE_VALUE);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            default:
                // Rejects any child of version, header, escapeValue or messageLine, and any
                // element after the root has closed (DONE).
                throw new SAXException("");
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#endElement(String, String, String)
     */
    public void endElement(String namespaceURI, String localName, String name)
        throws SAXException
    {
        // Pops the state of the element being closed, and each branch then pushes the parent's
        // state, so the top always names the enclosing element. The parent entry beneath is not
        // removed, so the stack gets one entry deeper for each closed element.
        int state = stateStack.pop();

        // handle state transition
        switch (state) {
            case STATE_CODEBOOK:
                if ("HttpHeaderCodebook".equals(localName))
                {
                    // DONE makes any further element fail in startElement, and the codebook is
                    // built only here, after every section has been read.
                    stateStack.push(STATE_DONE);
                    buildCodebook();
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_VERSION:
                if ("version".equals(localName))
                {
                    stateStack.push(STATE_CODEBOOK);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_HEADERS:
                if ("headers".equals(localName))
                {
                    stateStack.push(STATE_CODEBOOK);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_HEADER:
                if ("header".equals(localName))
                {
                    stateStack.push(STATE_HEADERS);
                    // IDs must fit in the seven bits HeaderCodec writes after its marker bit, so
                    // at most 128 headers (IDs 0 to 127) are allowed and the 129th fails the
                    // parse.
                    if (headerNames.size() >= HEADER_LIMIT)
                    {
                        throw new SAXException("");
                    }
                    headerNames.add(currentName);
                    headerValueTypes.add(currentValueType);
                    currentName = "";
                    currentValueType = "";
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_VALUE_TYPES:
                if ("valueTypes".equals(localName))
                {
                    stateStack.push(STATE_CODEBOOK);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_ESCAPED_TEXT_TYPE:
                if ("escapedTextType".equals(localName))
                {
                    stateStack.push(STATE_VALUE_TYPES);

                    // Escape values keep their document order in the TokenCodec array.
                    String[] escapes =
                        (String[]) escapeValues.toArray(new String[0]);
                    TokenCodec valueType =
                        new TokenCodec(escapes, caseSensitive);

                    // Registered by name, so a later type with the same name, including Integer,
                    // Date or Text-value, replaces the earlier codec for every header resolved in
                    // buildCodebook.
                    valueTypesByName.put(currentName, valueType);
                    // Reset per type so the escape values and case flag do not carry into the next
                    // escapedTextType.
                    escapeValues.clear();
                    caseSensitive = false;
                    currentName = "";
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_ESCAPE_VALUE:
                if ("escapeValue".equals(localName))
                {
                    stateStack.push(STATE_ESCAPED_TEXT_TYPE);
                    // At most 31 escape values per type are allowed; the 32nd fails the parse.
                    if (escapeValues.size() >= STATE_ESCAPE_LIMIT)
                    {
                        throw new SAXException("");
                    }
                    // Text may arrive over several characters calls; it is joined in escapeText
                    // and taken here untrimmed, so surrounding whitespace becomes part of the
                    // value.
                    escapeValues.add(escapeText.toString());
                    escapeText.setLength(0);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            case STATE_MESSAGE_LINE:
                if ("messageLine".equals(localName))
                {
                    stateStack.push(STATE_CODEBOOK);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
            default:
                throw new SAXException("");
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // Text is kept only inside version and escapeValue, and text or whitespace elsewhere is
        // dropped.
        int state = stateStack.peek();

        // determine which field to append to
        switch (state) {
            case STATE_VERSION:
                versionText.append(ch, start, length);
                break;
            case STATE_ESCAPE_VALUE:
                escapeText.append(ch, start, length);
                break;
            default:
                break;
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#startPrefixMapping(String, String)
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#endPrefixMapping(String)
     */
    public void endPrefixMapping(String prefix) throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#processingInstruction(String, String)
     */
    public void processingInstruction(String target, String data)
        throws SAXException
    {
        // do nothing
    }

    /**
     * @see org.xml.sax.ContentHandler#skippedEntity(String)
     */
    public void skippedEntity(String name) throws SAXException
    {
        // do nothing
    }

    /**
     * Resets the application-specific state of this parser.
     */
    private void resetState()
    {
        // Fresh collectors for a single codebook build; only the constructor calls this.
        versionText = new StringBuffer();
        caseSensitive = false;
        currentName = null;
        currentValueType = null;
        escapeText = new StringBuffer();
        messageLineValueType = null;

        escapeValues = new ArrayList();
        headerNames = new ArrayList();
        headerValueTypes = new ArrayList();
        valueTypesByName = new HashMap();

        // predefined value types
        valueTypesByName.put("Integer", IntegerCodec.getInstance());
        // Built-in names that header and messageLine valueType attributes can use without defining
        // them.
        valueTypesByName.put("Date", DateCodec.getInstance());
        valueTypesByName.put("Text-value", TextCodec.getInstance());
    }

    /**
     * Builds the final codebook structures from the collected data.
     * 
     * @throws SAXException if a problem occurs parsing the codebook
     */
    private void buildCodebook() throws SAXException
    {
        // Type names are resolved here, so valueTypes may come before or after headers and
        // messageLine in the document.
        String[] names = (String[]) headerNames.toArray(new String[0]);
        int length = names.length;
        ValueCodec[] codes = new ValueCodec[length];

        for (int i = 0; i < length; i++)
        {
            // headerValueTypes runs parallel to headerNames, so codes[i] is the codec for names[i]
            // and for header ID i.
            ValueCodec vc =
                (ValueCodec) valueTypesByName.get(headerValueTypes.get(i));

            // An undefined or missing value type fails the codebook before its header codec is
            // set.
            if (vc == null)
            {
                throw new SAXException("");
            }
            codes[i] = vc;
        }
        codebook.setHeaderCodec(new HeaderCodec(names, codes));

        // A missing messageLine leaves the type null, which is not in the map, so the codebook
        // fails here after its header codec has already been set.
        ValueCodec vc = (ValueCodec) valueTypesByName.get(messageLineValueType);

        if (vc == null)
        {
            throw new SAXException("");
        }
        codebook.setMessageLineCodec(new MessageLineCodec(vc));

        // now clean up the parser state
        escapeValues.clear();
        headerNames.clear();
        headerValueTypes.clear();
        // With the lists and map nulled this parser cannot build again; a second root element is
        // already refused by the DONE state.
        headerValueTypes = null;
        headerNames = null;

        valueTypesByName.clear();
        valueTypesByName = null;
    }

    /**
     * A stack of integers that grows using a governed growth algorithm.
     */
    private static class StateStack
    {
        /** The initial number of integers represented by this stack. */
        private static final int INITIAL_CAPACITY = 10;
        /** The factor used to increase the capacity after overflow. */
        private static final double GROWTH_FACTOR = 1.5;

        /** The integer values contained by this stack. */
        public int[] values = new int[INITIAL_CAPACITY];

        /** The index of the top element on the stack. */
        public int top;

        /**
         * Returns whether this stack is empty.
         * 
         * @return <code>true</code> if this stack contains no elements;
         *         <code>false</code> if it contains elements
         */
        public boolean isEmpty()
        {
            // Empty only after top drops below 0, which takes one more pop than there were pushes.
            return top < 0;
        }

        /**
         * Returns the integer currently at the top of this stack.
         * 
         * @return the top element of this stack
         * @throws EmptyStackException if this stack is empty
         */
        public int peek()
        {
            if (top < 0)
            {
                throw new EmptyStackException();
            }
            return values[top];
        }

        /**
         * Removes and returns the integer at the top of this stack.
         * 
         * @return the top element of this stack
         * @throws EmptyStackException if this stack is empty
         */
        public int pop()
        {
            if (top < 0)
            {
                throw new EmptyStackException();
            }
            // Post-decrement returns the element at top and then moves top down.
            return (values[top--]);
        }

        /**
         * Pushes the given integer onto the top of this stack.
         * 
         * @param i the integer to be pushed onto the stack
         */
        public void push(int i)
        {
            // grow when stack capacity is close to exhaustion
            if (top == (values.length - 1))
            {
                // Grows when the last slot is in use, to 1.5 times the length truncated: 10
                // becomes 15, then 22, then 33.
                grow((int) (values.length * GROWTH_FACTOR));
            }
            // Pre-increment leaves top on the newest element; since top starts at 0, the first
            // push fills index 1 and index 0 keeps its default.
            values[++top] = i;
        }

        /**
         * Increases the capacity of this stack to the given capacity.
         * 
         * @param newCapacity the new capacity for the stack
         */
        public void grow(int newCapacity)
        {
            int[] newValues = new int[newCapacity];
            // Copies the shorter of the two lengths, so a smaller capacity would drop the upper
            // entries; push only ever passes a larger one.
            int size = Math.min(values.length, newValues.length);

            System.arraycopy(values, 0, newValues, 0, size);
            values = newValues;
        }
    }

}
