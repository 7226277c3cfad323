package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Parses HTML pages passed as a stream of characters and reports them to a MarkupContentHandler.
 * Does not unescape HTML entities; understands <pre> just enough to know not to treat successive
 * spaces as a single one; skips comments and other metadata tags (&lt;! &gt;).
 */
public final class HTMLParser
extends Parser
{
    /**
     * Must equal the highest S_ value plus one, since each state indexes one row of STATE_TABLE.
     */
    private static final int NUMBER_OF_STATES = 19;

    //The parser starts here, and returns here between successive elements.
    private static final int S_START = 0;
    /**
     * Collecting text between tags; a '<' reports the text and moves to S_TAG_START.
     */
    private static final int S_TEXT = 1;
    //The parser has just seen a '<'.
    private static final int S_TAG_START = 2;
    //The parser is reading an element's name; upon success, it transitions to S_TAG_BETWEEN_NAME_AND_ATTRIBUTES or
    //back to S_START.
    private static final int S_TAG_OPENING_NAME = 3;
    //The parser is reading a closing tag's name; upon success, it transitions to S_TAG_CLOSING_WAITING_FOR_END.
    private static final int S_TAG_CLOSING_NAME = 4;
    //The parser has read a closing tag's name and is waiting for a '>'.
    private static final int S_TAG_CLOSING_WAITING_FOR_END = 5;
    /**
     * Reached after an opening tag's name and whitespace, or after a quoted attribute value;
     * whitespace is skipped until an attribute name, '/' or '>'.
     */
    private static final int S_TAG_BETWEEN_NAME_AND_ATTRIBUTES = 6;
    //Reading the name of the next attribute.
    private static final int S_TAG_ATTRIBUTE_NAME = 7;
    //After reading the name of an attribute, the tag has seen whitespace and is now waiting for '='.
    private static final int S_TAG_WAITING_FOR_EQUALS = 8;
    //After reading = as part of an attribute, waiting for an attribute value.
    private static final int S_TAG_WAITING_FOR_ATTRIBUTE_VALUE = 9;
    //Reading an attribute value enclosed in double quotes.
    private static final int S_TAG_ATTRIBUTE_VALUE_VIA_DOUBLE_QUOTES = 10;
    //Reading an attribute value enclosed in single quotes.
    private static final int S_TAG_ATTRIBUTE_VALUE_VIA_SINGLE_QUOTES = 11;
    //Reading an unquoted attribute value; whitespace ends it.
    private static final int S_TAG_ATTRIBUTE_VALUE_WITH_NO_QUOTES = 12;
    //After reading '<!'; this can start a comment '<!--' or another metadata tag.
    private static final int S_METADATA_START = 13;
    //Skips a non-comment metadata tag up to its end.
    private static final int S_METADATA_CONSUME_AS_NORMAL_TAG = 14;
    //After reading '<!-'.
    private static final int S_METADATA_COMMENT_START = 15;
    //In comment.
    private static final int S_METADATA_COMMENT_CONTENT = 16;
    //After reading '-' within comment.
    private static final int S_METADATA_COMMENT_END_A = 17;
    //After reading '--' within comment.
    private static final int S_METADATA_COMMENT_END_B = 18;

    //All actions are shared among states.

    private static final int A_NOOP = 0;
    //Reset the buffer.
    private static final int A_CLEAR_BUFFER = 1;
    //Add ch as-is.
    private static final int A_APPEND = 2;
    //Add ch, converted to lower case.
    private static final int A_APPEND_IN_LOWERCASE = 3;
    //Add whitespace; while compressing, successive whitespace becomes a single space.
    private static final int A_APPEND_WHITESPACE = 4;
    //Add a '< '.
    private static final int A_APPEND_LT_AND_WHITESPACE = 5;
    //Add a '<>'.
    private static final int A_APPEND_LT_AND_GT = 6;
    //Add a '<-'.
    private static final int A_APPEND_LT_AND_DASH = 7;
    //Report the buffered text.
    private static final int A_INTERPRET_AS_TEXT = 8;
    //Report the buffer as the name of an opening tag.
    private static final int A_INTERPRET_AS_OPENING_TAG_NAME = 9;
    //Report the buffer as the name of a closing tag.
    private static final int A_INTERPRET_AS_CLOSING_TAG_NAME = 10;
    //The current tag should be interpreted as a tag without attributes.
    private static final int A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES = 11;
    //Add the Tag Attribute Name (in the buffer).
    private static final int A_INTERPRET_AS_TAG_ATTRIBUTE_NAME = 12;
    //Assumes that a Tag Attribute is in the buffer.
    private static final int A_INTERPRET_AS_TAG_ATTRIBUTE_VALUE = 13;
    //A tag attribute has been added without a value; this is the last attribute in the tag.
    private static final int A_INTERPRET_AS_LAST_ATTRIBUTE_WITH_NO_VALUE = 14;
    //A tag attribute has been added with a value; this is the last attribute in the tag.
    private static final int A_INTERPRET_AS_VALUE_OF_LAST_ATTRIBUTE = 15;
    //The tag has no content; the buffer is discarded.
    private static final int A_INTERPRET_AS_TAG_NO_CONTENT = 16;
    /**
     * Emits a lone '<' as text, e.g. the first '<' of "<<", while staying ready for a tag.
     */
    private static final int A_APPEND_LT = 17;

    /**
     * One row per state and one int per character class; each int packs an action and a next state
     * via createActionStateInt.
     */
    private static final int[][] STATE_TABLE;
    private static final int[] DEFAULT_TABLE;
    /**
     * Flat copy of STATE_TABLE: the entry for state s and class c sits at s * 11 + c, e.g. state
     * 3, class 1 at 34.
     */
    public static final int[] MASTER_TABLE;

    /**
     * Only compared with opening tag names, which are already lowercased.
     */
    private static final char[] PRE = new char[] {'p', 'r', 'e'};

    private final CharArrayHelper _buffer;

    private final MarkupContentHandler _handler;

    /**
     * True outside <pre>, where runs of whitespace become one space.
     */
    private boolean _compress;

    public HTMLParser(final MarkupContentHandler handler)
    {
        super(STATE_TABLE,DEFAULT_TABLE,S_START);

        _handler = handler;
        _buffer = new CharArrayHelper();
    }

    /**
     * Resetting here lets a reused parser start compressing with an empty buffer, even after an
     * unclosed <pre> or an exception. If super.parse throws, endDocument is not called.
     */
    public void parse(final Reader di) throws IOException, IncorrectEncodingException
    {
        //By default, whitespace compression is enabled.
        _compress = true;
        _buffer.reset();
        _handler.startDocument();
        super.parse(di);
        _handler.endDocument();
    }

    public Object getResult()
    {
        return _handler.getDocument();
    }

    //Return the actual next state.
    protected int process(final char ch, final int state, final int nextState, final int action, final Reader reader)
    throws IOException, IncorrectEncodingException
    {
        int result = nextState;

        switch (action)
        {
        case A_NOOP:
            break;

        case A_CLEAR_BUFFER:
            _buffer.reset();
            break;

        case A_APPEND:
            _buffer.append(ch);
            break;

        case A_APPEND_IN_LOWERCASE:
            //Recognize the character ranges A-Z, À-Ö and Ø-Þ and convert to lower case.
            if ('A' <= ch && ch <= 'Z'
                || 'À' <= ch && ch <= 'Ö'
                || 'Ø' <= ch && ch <= 'Þ')
            {
                _buffer.append(Character.toLowerCase(ch));
            }
            else
            {
                // Characters outside these ranges, including U+00D7 between Ö and Ø, are appended
                // unchanged.
                _buffer.append(ch);
            }
            break;

        case A_APPEND_WHITESPACE:
            // When compressing, any whitespace character becomes ' '. On an empty buffer one space
            // is still added, so text that starts with whitespace keeps a single space.
            if (_compress)
            {
                final int length = _buffer.getLength();
                if (length > 0)
                {
                    switch (_buffer.charAt(length - 1))
                    {
                    case '\t': //$FALL-THROUGH$
                    case '\f': //$FALL-THROUGH$
                    case '\r': //$FALL-THROUGH$
                    case '\n': //$FALL-THROUGH$
                    case ' ':
                        //If last character was whitespace already, don't add another.
                        return result;
                    default:
                        _buffer.append(' ');
                    }
                }
                else
                {
                    _buffer.append(' ');
                }
            }
            else
            {
                // Inside <pre> the character is kept as it is, e.g. a tab or newline.
                _buffer.append(ch);
            }
            break;

        // A '<' followed by whitespace is not a tag. Both go to the text, and the whitespace
        // always becomes a single ' '.
        case A_APPEND_LT_AND_WHITESPACE:
            _buffer.append('<');
            _buffer.append(' ');
            break;

        // An empty "<>" is kept as text.
        case A_APPEND_LT_AND_GT:
            _buffer.append('<');
            _buffer.append('>');
            break;

        // "<-" is kept as text; '-' only starts a comment after "<!".
        case A_APPEND_LT_AND_DASH:
            _buffer.append('<');
            _buffer.append('-');
            break;

        // Empty text produces no characters event.
        case A_INTERPRET_AS_TEXT:
            if (_buffer.getLength() > 0)
            {
                _handler.characters(_buffer.getContents(), 0, _buffer.getLength());
                _buffer.reset();
            }
            break;

        // Used by S_TAG_OPENING_NAME, where the buffer holds the name, and by the attribute states
        // on '>'. There the buffer is empty because the name was already reported, so only
        // endElement is called.
        case A_INTERPRET_AS_OPENING_TAG_NAME: //$FALL-THROUGH$
        case A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES:
        {
            final int length = _buffer.getLength();
            if (length > 0)
            {
                _buffer.trim();
                final char[] contents = _buffer.getContents();
                // Names arrive lowercased, so "<PRE>" also turns compression off until the next
                // closing pre.
                if (length==3 && Arrays.equals(contents,PRE))
                {
                    _compress = false;
                }
                _handler.startOpeningElement(contents);
                _buffer.reset();
            }
            if (action == A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES)
            {
                // The handler gets this parser and the reader; an IncorrectEncodingException it
                // throws ends parse.
                _handler.endElement(this, reader);
            }
            break;
        }

        case A_INTERPRET_AS_CLOSING_TAG_NAME:
        {
            final int length = _buffer.getLength();
            if (length > 0)
            {
                _buffer.trim();
                final char[] contents = _buffer.getContents();
                // Case-insensitive match for "pre". Compression resumes at the first closing pre,
                // even when pre elements are nested.
                if (length==3
                && (contents[0] == 'P' || contents[0] == 'p')
                && (contents[1] == 'r' || contents[1] == 'R')
                && (contents[2] == 'e' || contents[2] == 'E'))
                {
                    _compress = true;
                }
                _handler.startClosingElement(contents);
                _buffer.reset();
            }
            break;
        }

        //_buffer contains the name of the attribute.
        case A_INTERPRET_AS_TAG_ATTRIBUTE_NAME:
            if (_buffer.getLength() > 0)
            {
                _handler.attributeName(_buffer.getContents(), 0, _buffer.getLength());
                _buffer.reset();
            }
            break;

        case A_INTERPRET_AS_TAG_ATTRIBUTE_VALUE:
            // Reported even when empty, so value="" still yields an attributeValue event.
            _handler.attributeValue(_buffer.getContents(), 0, _buffer.getLength());
            _buffer.reset();
            break;

        //The buffer holds the name of the last attribute.
        case A_INTERPRET_AS_LAST_ATTRIBUTE_WITH_NO_VALUE:
            if (_buffer.getLength() > 0)
            {
                _handler.attributeName(_buffer.getContents(), 0, _buffer.getLength());
                _buffer.reset();
            }
            _handler.endElement(this, reader);
            break;

        case A_INTERPRET_AS_VALUE_OF_LAST_ATTRIBUTE:
            if (_buffer.getLength() > 0)
            {
                _handler.attributeValue(_buffer.getContents(), 0, _buffer.getLength());
                _buffer.reset();
            }
            _handler.endElement(this, reader);
            break;

        // Reached on '/' after the name or attributes, as in "<br />". The slash is dropped, and
        // no separate event marks the element as self-closing.
        case A_INTERPRET_AS_TAG_NO_CONTENT:
            _buffer.reset();
            break;

        case A_APPEND_LT:
            _buffer.append('<');
            // The buffer is empty on entry to S_TAG_START, so this reports just "<".
            _handler.characters(_buffer.getContents(), 0, _buffer.getLength());
            _buffer.reset();
            break;

        default:
            // Only reached if a table entry holds an action outside 0 to 17.
            throw new IOException(TranscoderLogger.getResource("UNKNOWN_ACTION") + " " +
            action + " " + TranscoderLogger.getResource("IN_STATE") + " " + state + " " +
            TranscoderLogger.getResource("ON_CHAR") + " 0x" + Integer.toHexString(ch));
        }

        return result;
    }

    //When EOF is reached, a parser can complete previous actions and transitions.
    protected void processEOF(final int state, final Reader reader) throws IOException
    {
        // Only pending text is flushed; a tag cut off by end of input, such as a trailing "<b", is
        // dropped with no event.
        switch (state)
        {
        case S_TEXT:
            if (_buffer.getLength() > 0)
            {
                _handler.characters(_buffer.getContents(), 0, _buffer.getLength());
                _buffer.reset();
            }
        default:
        }
    }

    static
    {
        STATE_TABLE = new int[NUMBER_OF_STATES][];

        //The action and next state used for characters that have no specific entry in a state's row.
        DEFAULT_TABLE = new int[STATE_TABLE.length];

        //Each state's row holds one entry per character class of the Parser.
        int state = S_START;
        // The row width of 11 matches the Parser's character classes; here class 1 is whitespace
        // and class 2 is '<'.
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND, S_TEXT);
        // Fill with the default first; the specific entries below overwrite it, so this order must
        // stay.
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][1] = createActionStateInt(A_APPEND_WHITESPACE, S_TEXT);
        STATE_TABLE[state][2] = createActionStateInt(A_CLEAR_BUFFER, S_TAG_START);


        state = S_METADATA_START;
        STATE_TABLE[state] = new int[11];
        // Class 3 is '>' and class 9 is '-'. "<!>" ends at once, "<!-" may start a comment, and
        // anything else is skipped up to '>'.
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_CONSUME_AS_NORMAL_TAG);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_NOOP, S_START);
        STATE_TABLE[state][9] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_START);

        state = S_METADATA_CONSUME_AS_NORMAL_TAG;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_CONSUME_AS_NORMAL_TAG);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_NOOP, S_START);

        state = S_METADATA_COMMENT_START;
        STATE_TABLE[state] = new int[11];
        // A '>' right after "<!-" ends the tag; a second '-' enters the comment.
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_CONSUME_AS_NORMAL_TAG);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_NOOP, S_START);
        STATE_TABLE[state][9] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_CONTENT);

        state = S_METADATA_COMMENT_CONTENT;
        STATE_TABLE[state] = new int[11];
        // Inside a comment a '>' has no effect; only "--" followed by '>' ends it.
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_CONTENT);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][9] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_END_A);

        state = S_METADATA_COMMENT_END_A;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_CONTENT);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][9] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_END_B);

        state = S_METADATA_COMMENT_END_B;
        STATE_TABLE[state] = new int[11];
        // Extra dashes keep this state, so "--->" and "<!---->" both end the comment.
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_CONTENT);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][9] = createActionStateInt(A_NOOP, S_METADATA_COMMENT_END_B);
        STATE_TABLE[state][3] = createActionStateInt(A_NOOP, S_START);


        state = S_TAG_ATTRIBUTE_NAME;
        STATE_TABLE[state] = new int[11];
        // Class 5 is '='. The name is reported on whitespace, '=' or '/', or together with endElement
        // on '>'.
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_ATTRIBUTE_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]); //Remain in attribute names state.
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_LAST_ATTRIBUTE_WITH_NO_VALUE,S_START);
        STATE_TABLE[state][1] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_NAME,S_TAG_WAITING_FOR_EQUALS);
        STATE_TABLE[state][5] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_NAME,S_TAG_WAITING_FOR_ATTRIBUTE_VALUE);
        STATE_TABLE[state][10] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_NAME,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);

        state = S_TAG_WAITING_FOR_EQUALS;
        STATE_TABLE[state] = new int[11];
        // Any other character starts a new attribute name, leaving the previous one without a
        // value, as in "<input checked disabled>".
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_ATTRIBUTE_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES,S_START);
        STATE_TABLE[state][1] = createActionStateInt(A_NOOP,S_TAG_WAITING_FOR_EQUALS);
        STATE_TABLE[state][5] = createActionStateInt(A_NOOP,S_TAG_WAITING_FOR_ATTRIBUTE_VALUE);
        STATE_TABLE[state][10] = createActionStateInt(A_INTERPRET_AS_TAG_NO_CONTENT,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);

        state = S_TAG_WAITING_FOR_ATTRIBUTE_VALUE;
        STATE_TABLE[state] = new int[11];
        // Classes 6 and 7 open single- and double-quoted values; any other character starts an
        // unquoted value.
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND,S_TAG_ATTRIBUTE_VALUE_WITH_NO_QUOTES);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        // A '>' right after '=' ends the tag; the attribute name was reported but no value is.
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES,S_START);
        STATE_TABLE[state][1] = createActionStateInt(A_NOOP,S_TAG_WAITING_FOR_ATTRIBUTE_VALUE);
        STATE_TABLE[state][6] = createActionStateInt(A_NOOP,S_TAG_ATTRIBUTE_VALUE_VIA_SINGLE_QUOTES);
        STATE_TABLE[state][7] = createActionStateInt(A_NOOP,S_TAG_ATTRIBUTE_VALUE_VIA_DOUBLE_QUOTES);

        state = S_TAG_ATTRIBUTE_VALUE_VIA_SINGLE_QUOTES;
        STATE_TABLE[state] = new int[11];
        // Quoted values keep '>', '<' and whitespace as they are; only the matching quote ends
        // them.
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND,S_TAG_ATTRIBUTE_VALUE_VIA_SINGLE_QUOTES);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][6] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_VALUE,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);

        state = S_TAG_ATTRIBUTE_VALUE_VIA_DOUBLE_QUOTES;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND,S_TAG_ATTRIBUTE_VALUE_VIA_DOUBLE_QUOTES);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][7] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_VALUE,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);

        state = S_TAG_ATTRIBUTE_VALUE_WITH_NO_QUOTES;
        STATE_TABLE[state] = new int[11];
        // Quotes inside an unquoted value are kept. Whitespace ends the value, and '>' ends both
        // the value and the tag.
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND,S_TAG_ATTRIBUTE_VALUE_WITH_NO_QUOTES);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][1] = createActionStateInt(A_INTERPRET_AS_TAG_ATTRIBUTE_VALUE,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_VALUE_OF_LAST_ATTRIBUTE,S_START);

        state = S_TAG_START;
        STATE_TABLE[state] = new int[11];
        // Class 10 is '/', which starts a closing tag, and class 4 is '!', which starts a metadata
        // tag. Class 8 is skipped up to '>' like a metadata tag.
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_OPENING_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][2] = createActionStateInt(A_APPEND_LT,S_TAG_START);
        STATE_TABLE[state][3] = createActionStateInt(A_APPEND_LT_AND_GT,S_TEXT);
        STATE_TABLE[state][1] = createActionStateInt(A_APPEND_LT_AND_WHITESPACE,S_TEXT);
        STATE_TABLE[state][8] = createActionStateInt(A_NOOP,S_METADATA_CONSUME_AS_NORMAL_TAG);
        STATE_TABLE[state][4] = createActionStateInt(A_NOOP,S_METADATA_START);
        STATE_TABLE[state][9] = createActionStateInt(A_APPEND_LT_AND_DASH,S_TEXT);
        STATE_TABLE[state][10] = createActionStateInt(A_NOOP,S_TAG_CLOSING_NAME);

        state = S_TAG_OPENING_NAME;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_OPENING_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES,S_START);
        STATE_TABLE[state][1] = createActionStateInt(A_INTERPRET_AS_OPENING_TAG_NAME, S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);
        // A '/' inside the name is dropped, so "<br/>" reports "br".
        STATE_TABLE[state][10] = createActionStateInt(A_NOOP,S_TAG_OPENING_NAME);

        state = S_TAG_CLOSING_NAME;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_CLOSING_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_CLOSING_TAG_NAME,S_START);
        // Whitespace after the name waits for '>'; anything before it, as in "</p x>", is ignored.
        STATE_TABLE[state][1] = createActionStateInt(A_NOOP,S_TAG_CLOSING_WAITING_FOR_END);

        //For tags of the form </   x  >.
        state = S_TAG_CLOSING_WAITING_FOR_END;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_NOOP,S_TAG_CLOSING_WAITING_FOR_END);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_CLOSING_TAG_NAME,S_START);

        state = S_TAG_BETWEEN_NAME_AND_ATTRIBUTES;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND_IN_LOWERCASE,S_TAG_ATTRIBUTE_NAME);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][3] = createActionStateInt(A_INTERPRET_AS_TAG_NAME_WITH_NO_ATTRIBUTES,S_START);
        STATE_TABLE[state][1] = createActionStateInt(A_NOOP,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);
        STATE_TABLE[state][10] = createActionStateInt(A_INTERPRET_AS_TAG_NO_CONTENT,S_TAG_BETWEEN_NAME_AND_ATTRIBUTES);

        state = S_TEXT;
        STATE_TABLE[state] = new int[11];
        DEFAULT_TABLE[state] = createActionStateInt(A_APPEND,S_TEXT);
        Arrays.fill(STATE_TABLE[state], DEFAULT_TABLE[state]);
        STATE_TABLE[state][1] = createActionStateInt(A_APPEND_WHITESPACE,S_TEXT);
        // Text is reported before the tag that follows it, which keeps the events in document
        // order.
        STATE_TABLE[state][2] = createActionStateInt(A_INTERPRET_AS_TEXT, S_TAG_START);

        // Every state must have a row by now; a missing one makes arraycopy fail during class
        // initialization.
        MASTER_TABLE = new int[STATE_TABLE.length * 11];
        for (int i = 0; i < STATE_TABLE.length; ++i)
        {
            System.arraycopy(STATE_TABLE[i], 0, MASTER_TABLE, i * 11, 11);
        }
    }
}
