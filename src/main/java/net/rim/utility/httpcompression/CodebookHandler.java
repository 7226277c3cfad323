/*
 * Turns the SAX events of a codebook document into a HeaderCoder and a MessageLineCoder and
 * installs them on the Codebook it was built for. An IntStack of state codes tracks where the
 * parser is. startElement checks the top state and pushes the child's state; endElement pops it,
 * checks the closing tag and pushes the parent's state back; characters collects text only for the
 * states that need it. Header names, their value-type names and escaped-text coders are gathered
 * during the parse and resolved against each other in fin only when the root closes, so valueTypes
 * may come before or after headers. Any element out of place raises SAXException.
 */
package net.rim.utility.httpcompression;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import net.rim.shared.SharedLogger;
import net.rim.utility.httpcompression.coders.Coder;
import net.rim.utility.httpcompression.coders.DateCoder;
import net.rim.utility.httpcompression.coders.EscapedTextCoder;
import net.rim.utility.httpcompression.coders.IntegerCoder;
import net.rim.utility.httpcompression.coders.TextCoder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * An implementation of the <code>ContentHandler</code> that builds the coders
 * of a <code>Codebook</code> from its XML description.
 */
public class CodebookHandler
    implements ContentHandler, CodebookConstants
{
    /**
     * The 32nd escapeValue inside one escapedTextType is rejected.
     */
    private static final int MAX_ESCAPE_VALUE_COUNT = 31;
    /**
     * HeaderCoder writes a known header as its index XOR 0x80, so indexes 0 to 127 fit in one byte
     * with the high bit set; a 129th header is rejected.
     */
    private static final int MAX_HEADER_TOKEN_COUNT = 128;  // 0x80 w/ MSB stripped.

    /**
     * State codes kept on the stack, each matching the element the parser is inside; DONE_STATE
     * follows the closed root, so any later element fails.
     */
    private static final int INITIAL_STATE = 1;
    private static final int PARSING_DOCUMENT_STATE = 11;
    private static final int PARSING_CODEBOOK_STATE = 2;
    private static final int PARSING_VERSION_STATE = 3;
    private static final int PARSING_HEADERS_STATE = 4;
    private static final int PARSING_HEADER_STATE = 5;
    private static final int PARSING_VALUE_TYPES_STATE = 6;
    private static final int PARSING_ESCAPED_TYPE_STATE = 7;
    private static final int PARSING_ESCAPED_VALUE_STATE = 8;
    private static final int PARSING_MESSAGE_LINE_STATE = 9;
    private static final int DONE_STATE = 10;

    /** The state stack. */    
    private IntStack _stateStack;
    
    /** The document location. */
    private Locator _locator;

    /** The version string. */
    private StringBuffer _version;
    /** Case sensitivity. */
    private boolean _isCaseSensitive;
    /** Name/Id. */
    private String _name;
    /** Value(http/messageLine header value) types. */
    private String _valueType;
    /** The escape value. */
    private StringBuffer _escapeValue;
    /** The message line header value type. */
    private String _msgLineValueType;
    
    /** String array that maps the index of an escape value code to the String value. */
    private ArrayList _code2EscapeValueMap;
    /** List that maps the header code to the header name. */
    private ArrayList _code2HdrMap;
    /** List that maps the header code to the name of its value type. */
    private ArrayList _hdrCode2ValueTypeMap;
   
    /**
     * Maps value-type names to coders, starting with the three built-ins; each escapedTextType
     * adds one, and one with a built-in's name replaces it.
     */
    private Map _coders;
   
    private Codebook _codebook;
    
    public CodebookHandler(Codebook codebook)
    {
        _codebook = codebook;
        _stateStack = new IntStack();
        // INITIAL_STATE must be on top before the first startElement, which accepts only the
        // HttpHeaderCodebook root.
        _stateStack.push(INITIAL_STATE);
        init();        
    }

    public void setDocumentLocator(Locator locator)
    {
        _locator = locator;
    }

    public void startDocument() throws SAXException
    {}

    public void startElement(String uri, 
            String localName,
            String qName,
            Attributes attrs) throws SAXException
    {
        // Only the top state matters. The version, header, escapeValue and messageLine states, and
        // DONE_STATE, list no children, so they fall to the default and reject any nested element.
        switch(_stateStack.peek())
        {
            case INITIAL_STATE:
                if(CODEBOOK_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_CODEBOOK_STATE);
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_CODEBOOK_STATE:
                if(VERSION_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_VERSION_STATE);
                }
                else if(HEADERS_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_HEADERS_STATE);
                }
                else if(MESSAGELINE_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_MESSAGE_LINE_STATE);
                    // The message line's value type comes only from this attribute; it is resolved
                    // in fin.
                    _msgLineValueType = attrs.getValue(VALUE_TYPE_ATTR);
                }
                else if(VALUE_TYPES_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_VALUE_TYPES_STATE);
                }
                else 
                {
                    throw new SAXException(SharedLogger.getResource("INVALID_HTTP_CODEBOOK_FORMAT"));
                }   
                break;
            
            case PARSING_VALUE_TYPES_STATE:
                if(ESCAPEDTEXT_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_ESCAPED_TYPE_STATE);
                    _name = attrs.getValue(NAME_ATTR);
                    // Case sensitivity is true only when the caseSensitive attribute equals true
                    // in any letter case; when the attribute is absent it is false, unlike the
                    // Properties path, where it defaults to true.
                    _isCaseSensitive = ("true".equalsIgnoreCase(attrs.getValue(CASE_SENSITIVE_ATTR)));
                }
                else
                {
                    throw new SAXException("");
                }
                break;
                
            case PARSING_ESCAPED_TYPE_STATE:
                if(ESCAPEVALUE_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_ESCAPED_VALUE_STATE);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
                
            case PARSING_HEADERS_STATE:
                if(HEADER_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_HEADER_STATE);
                    // Name and value type are held until the closing tag, where they are appended
                    // as the next header code.
                    _name = attrs.getValue(NAME_ATTR);
                    _valueType = attrs.getValue(VALUE_TYPE_ATTR);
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

    public void endElement(String uri, String localName, String qName) 
        throws SAXException
    {
        // Popping removes the element's own state, and the parent's state is pushed again rather
        // than uncovered. The stack therefore grows by one entry per closed element and relies on
        // IntStack resizing.
        switch(_stateStack.pop())
        {
            case PARSING_CODEBOOK_STATE:
                if(CODEBOOK_TAG.equals(localName))
                {
                    _stateStack.push(DONE_STATE);
                    // Everything collected is resolved only here, once the whole root has been
                    // read.
                    fin();
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_VERSION_STATE:
                if(VERSION_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_CODEBOOK_STATE);
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_HEADERS_STATE:
                if(HEADERS_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_CODEBOOK_STATE);
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_HEADER_STATE:
                if(HEADER_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_HEADERS_STATE);
                    // The check runs before adding, so the list holds at most 128 names, codes 0
                    // to 127. A header listed twice gets two codes, and the name lookup in
                    // HeaderCoder keeps the later one.
                    if(_code2HdrMap.size() >= MAX_HEADER_TOKEN_COUNT)
                    {
                        throw new SAXException("");
                    }
                    _code2HdrMap.add(_name);                    
                    _hdrCode2ValueTypeMap.add(_valueType);
                    _name = "";
                    _valueType = "";
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_VALUE_TYPES_STATE:
                if(VALUE_TYPES_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_CODEBOOK_STATE);
                }
                else
                {
                    throw new SAXException("");
                }   
                break;
                
            case PARSING_ESCAPED_TYPE_STATE:
                if(ESCAPEDTEXT_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_VALUE_TYPES_STATE);                    
                    // The array keeps document order, so the first escapeValue is at index 0. The
                    // list, flag and name are then reset so the next escapedTextType starts empty.
                    String[] values = (String[])_code2EscapeValueMap.toArray(new String[0]);
                    EscapedTextCoder coder = new EscapedTextCoder(values, _isCaseSensitive);
                    _coders.put(_name, coder);
                    _code2EscapeValueMap.clear();
                    _isCaseSensitive = false;
                    _name = "";
                }
                else
                {
                    throw new SAXException("");
                }
                break;
                
            case PARSING_ESCAPED_VALUE_STATE:
                if(ESCAPEVALUE_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_ESCAPED_TYPE_STATE);
                    if(_code2EscapeValueMap.size() >= MAX_ESCAPE_VALUE_COUNT)
                    {
                        throw new SAXException("");
                    }
                    // Text may arrive over several characters calls, so it is collected in
                    // _escapeValue, taken only here, then cleared for the next value.
                    _code2EscapeValueMap.add(_escapeValue.toString());
                    _escapeValue.setLength(0);
                }
                else
                {
                    throw new SAXException("");
                }
                break;
                 
            case PARSING_MESSAGE_LINE_STATE:
                if(MESSAGELINE_TAG.equals(localName))
                {
                    _stateStack.push(PARSING_CODEBOOK_STATE);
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
    
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        // Text in any other state, including whitespace between elements, is ignored; only version
        // and escapeValue content is kept.
        switch(_stateStack.peek())
        {
            case PARSING_VERSION_STATE:
                _version.append(ch, start, length);
                break;
                
            case PARSING_ESCAPED_VALUE_STATE:
                _escapeValue.append(ch, start, length);
                break;
        }
    }
    
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {}

    public void processingInstruction(String target, String data)
        throws SAXException
    {}

    public void skippedEntity(String name) throws SAXException
    {}

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {}

    public void endPrefixMapping(String prefix) throws SAXException
    {}
  
    public void endDocument() throws SAXException
    {}

    /**
     * Resets all collected state; the three built-in coders are registered first so header value
     * types can name them.
     */
    private void init()
    {
        _version = new StringBuffer();
        _isCaseSensitive = false;
        _name = null; 
        _valueType = null;
        _escapeValue = new StringBuffer();
        _msgLineValueType = null;
        _code2EscapeValueMap = new ArrayList();
        _code2HdrMap = new ArrayList();
        _hdrCode2ValueTypeMap = new ArrayList();
        _coders = new HashMap();
        _coders.put(INTEGER_TYPE, IntegerCoder.getInstance());
        _coders.put(DATE_TYPE, DateCoder.getInstance());
        _coders.put(TEXT_TYPE, TextCoder.getInstance());
    }
    
    private void fin() throws SAXException
    {
        // Header code i is the i-th header in the document. Its value-type name from the parallel
        // list must resolve in _coders, or SAXException is thrown; for example, a header typed
        // Date gets DateCoder.
        String[] headers = (String[])_code2HdrMap.toArray(new String[0]);
        int len = headers.length;
        Coder[] coders = new Coder[len];
        Coder coder = null;
        for(int i = 0; i < len; i++)
        {
            coder = (Coder)_coders.get(_hdrCode2ValueTypeMap.get(i));
            if (coder == null)
            {
                throw new SAXException("");
            }
            coders[i] = coder;
        }
        _codebook.setHeaderCoder( new HeaderCoder(headers, coders));

        // A missing messageLine element leaves the type null, which resolves to no coder and
        // throws.
        coder = (Coder)_coders.get(_msgLineValueType);
        if(coder == null)
        {
            throw new SAXException("");
        }       
        _codebook.setMessageLineCoder(new MessageLineCoder(coder));
        
        // After this the coder map is null and DONE_STATE is on top, so the handler cannot process
        // another document.
        _code2EscapeValueMap.clear();
        _code2HdrMap.clear();
        _hdrCode2ValueTypeMap.clear();
        _hdrCode2ValueTypeMap = null;
        _code2HdrMap = null;
        _hdrCode2ValueTypeMap = null;
        _coders.clear();
        _coders = null;
    }
    
    /**
     * Growable stack of ints holding parser states; pop and peek throw EmptyStackException when
     * _top is below zero.
     */
    static class IntStack
    {
        private static final int DEFAULT_SIZE = 10;
        private static final double RESIZE_FACTOR = 1.5;
        int[] _stack;
        int _top;

        IntStack()
        {
            _stack = new int[DEFAULT_SIZE];
        }

        boolean isEmpty()
        {
            return _top < 0;
        }

        int peek()
        {
            if (_top < 0)
            {
                throw new EmptyStackException();
            }
            return _stack[_top];
        }

        int pop()
        {
            if (_top < 0)
            {
                throw new EmptyStackException();
            }
            return _stack[_top--];
        }

        void push(int i)
        {
            // Pushing when the last slot is taken first grows the array by a factor of 1.5,
            // truncated, so 10 slots become 15, then 22, then 33, with existing entries copied
            // over.
            if (_top == _stack.length - 1)
            {
                // actually creating a new stack and copying the data
                resize((int)(_stack.length * RESIZE_FACTOR));
            }
            _stack[++_top] = i;
        }

        void resize(int len)
        {
            int[] newStack = new int[len];
            int min = Math.min(_stack.length, newStack.length);
            System.arraycopy(_stack, 0, newStack, 0, min);
            _stack = newStack;
        }
    }
}
