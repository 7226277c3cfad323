package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * HtmlParser implements an HTML state machine. This parser tokenizes HTML into a stream of events that describe the HTML token stream.
 */
public final class HtmlParser extends HtmlStateMachine
{
    /**
     * The number of states in this state machine
     */
    private static final int STATE_COUNT = 19;

    // Parser states (rows of the transition table)
    private static final int STATE_DATA = 0;
    /**
     * State values index TRANSITIONS and ACTIONS and must stay below STATE_COUNT; each state needs
     * its own row in the static block.
     */
    private static final int STATE_TAG_OPEN = 1;
    private static final int STATE_END_TAG_OPEN = 2;
    private static final int STATE_TAG_NAME = 3;
    private static final int STATE_BEFORE_ATTR = 4;
    private static final int STATE_ATTR_NAME = 5;
    private static final int STATE_AFTER_ATTR_NAME = 6;
    private static final int STATE_ATTR_VALUE = 7;
    private static final int STATE_QUOTED_VALUE = 8;
    private static final int STATE_UNQUOTED_VALUE = 9;
    private static final int STATE_SCRIPT = 10;
    private static final int STATE_SCRIPT_END = 11;
    private static final int STATE_STYLE = 12;
    private static final int STATE_COMMENT = 13;
    private static final int STATE_DECLARATION = 14;
    private static final int STATE_PI = 15;
    private static final int STATE_CDATA = 16;
    private static final int STATE_ENTITY = 17;
    private static final int STATE_SKIP = 18;

    /**
     * No action is performed on the current character
     */
    private static final int ACTION_NONE = 0;

    /**
     * Reset the text buffer and set the pendingBreak flag
     */
    private static final int ACTION_RESET = 1;

    /**
     * Add the current character verbatim to the character buffer.
     */
    private static final int ACTION_APPEND = 2;

    /**
     * Add the lowercase variant of the current character to the character buffer.
     */
    private static final int ACTION_APPEND_LOWER = 3;

    /**
     * While whitespace is collapsed, store a single space for a run of whitespace; otherwise store the character.
     */
    private static final int ACTION_APPEND_SPACE = 4;

    /**
     * Store the sequence '&lt; '
     */
    private static final int ACTION_APPEND_LT_SPACE = 5;

    /**
     * Store the sequence '&lt;&gt;'
     */
    private static final int ACTION_APPEND_LT_GT = 6;

    /**
     * Store the sequence '&lt;-'
     */
    private static final int ACTION_APPEND_LT_DASH = 7;

    /**
     * Flush characters from the buffer to the output, if characters exist in the buffer, and set the pendingBreak flag.
     */
    private static final int ACTION_FLUSH_CHARS = 8;

    /**
     * Flush characters from the buffer as a start tag name, if characters exist in the buffer.
     */
    private static final int ACTION_FLUSH_TAG = 9;

    /**
     * Flush characters from the buffer as an end-tag name, if characters exist in the buffer
     */
    private static final int ACTION_FLUSH_END_TAG = 10;

    /**
     * Flush characters from the buffer as a start tag name, if characters exist in the buffer, then call the handler's directive
     * callback
     */
    private static final int ACTION_FLUSH_DECL = 11;

    /**
     * Flush characters from the buffer to onText, if characters exist in the buffer
     */
    private static final int ACTION_FLUSH_TEXT = 12;

    /**
     * Flush the buffer to onSkippedText
     */
    private static final int ACTION_FLUSH_STYLE = 13;

    /**
     * Flush characters from the buffer to onText, if any, then call the handler's directive callback
     */
    private static final int ACTION_FLUSH_OPEN = 14;

    /**
     * Flush characters from the buffer to onSkippedText, if any, then call the handler's directive callback
     */
    private static final int ACTION_FLUSH_SCRIPT = 15;

    /**
     * Clear the pendingBreak flag
     */
    private static final int ACTION_CLEAR_FLAG = 16;

    /**
     * Store a '&lt;' and flush the buffer to the output as text
     */
    private static final int ACTION_APPEND_LT_FLUSH = 17;

    /**
     * Flush characters from the buffer as a declaration, if characters exist in the buffer
     */
    private static final int ACTION_FLUSH_COMMENT = 18;

    /**
     * The state transition array: rows are states; columns are character classes; cells are packed action and next state
     */
    private static final int[][] TRANSITIONS;

    /**
     * The default transition of each state
     */
    private static final int[] ACTIONS;

    // all transitions in one array, one row of 11 cells after another
    public static final int[] FLAT_TRANSITIONS;

    /**
     * The three characters 'p', 'r', 'e'
     */
    private static final char[] PRE_TAG = { 'p', 'r', 'e' };

    /**
     * the text buffer used for assembling substrings while the parser is scanning.
     */
    private final TextBuffer buffer;

    /**
     * the content handler that is passed events from the stream
     */
    private final MarkupContentHandler handler;

    /**
     * flag set while whitespace is collapsed; cleared inside a &lt;pre&gt;...&lt;/pre&gt; block.
     */
    private boolean inPre;

    /**
     * This flag is set when a tag is opened or text is flushed, and cleared by ACTION_CLEAR_FLAG. It is passed to the handler's
     * directive callback.
     */
    private boolean pendingBreak = false;

    /**
     * Create a new {@link HtmlParser} that reports to the given {@link MarkupContentHandler}
     * 
     * @param handler
     *            the handler that will process callbacks from this instance of the parser.
     */
    public HtmlParser(final MarkupContentHandler handler)
    {
        // The tables are built by the static initializer; every parse starts in STATE_DATA.
        super(TRANSITIONS, ACTIONS, STATE_DATA);
        this.handler = handler;
        this.buffer = new TextBuffer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(final Reader stream) throws IOException
    {
        // Reset on every parse so a reused parser starts with whitespace collapsing on and an
        // empty buffer.
        inPre = true;
        buffer.reset();
        handler.startDocument();
        super.parse(stream);
        // Skipped when super.parse throws, so the handler then sees no endDocument.
        handler.endDocument();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getResult()
    {
        return handler.getOutput();
    }

    /**
     * Called on each read with the action and new state found in the table. This method processes the action and returns the new
     * state.
     * 
     * @param ch
     *            the character that was read from the stream
     * @param previousState
     *            the state the parser previously was in (the current state of the state machine)
     * @param newState
     *            the state that the parser will assume based on the current character
     * @param action
     *            the action to be performed prior to transitioning into the new state
     * @param stream
     *            the input stream being read
     * @return the state the parser will assume next iteration.
     * @throws IOException
     *             if the action is unknown
     */
    @Override
    protected int nextState(final char ch, final int previousState, final int newState, final int action, final Reader stream) throws IOException
    {
        // Every action keeps the next state from the table; none redirects it.
        int state = newState;

        switch (action)
        {
            case ACTION_NONE:
                break;

            case ACTION_RESET:
                pendingBreak = true;
                buffer.reset();
                break;

            case ACTION_APPEND:
                buffer.append(ch);
                break;

            case ACTION_APPEND_LOWER:
                // Lowercases ASCII A-Z and the Latin-1 capitals, leaving out U+00D7 between the
                // two ranges, which has no case. Other characters, including capitals outside
                // these ranges, are kept as they are.
                if ((('A' <= ch) && (ch <= 'Z')) || (('À' <= ch) && (ch <= 'Ö')) || (('Ø' <= ch) && (ch <= 'Þ')))
                {
                    buffer.append(Character.toLowerCase(ch));
                }
                else
                    buffer.append(ch);

                break;

            case ACTION_APPEND_SPACE:
                // inPre is true while whitespace is collapsed.
                if (inPre)
                {
                    int len = buffer.getLength();

                    // A whitespace character after buffered whitespace is dropped; otherwise a
                    // single space replaces it. Example: "a \t\n b" is stored as "a b".
                    if (len > 0)
                    {
                        switch (buffer.charAt(len - 1))
                        {
                            case ' ':
                            case '\t':
                            case '\n':
                            case '\f':
                            case '\r':
                                return state; // Previous space -- ignore

                            default:
                                buffer.append(' '); // Reduce sequence to just the space
                                break;
                        }

                        return state;
                    }

                    // Empty buffer: store a single space
                    buffer.append(' ');
                }
                else
                    buffer.append(ch);
                break;

            case ACTION_APPEND_LT_SPACE:
                buffer.append('<');
                buffer.append(' ');
                break;

            case ACTION_APPEND_LT_GT:
                buffer.append('<');
                buffer.append('>');
                break;

            case ACTION_APPEND_LT_DASH:
                buffer.append('<');
                buffer.append('-');
                break;

            case ACTION_FLUSH_CHARS:
                if (buffer.getLength() > 0)
                {
                    // flushes to the content handler if possible.
                    handler.characters(buffer.getBuffer(), 0, buffer.getLength());
                    buffer.reset();
                }

                pendingBreak = true;
                break;

            case ACTION_FLUSH_TAG:
            case ACTION_FLUSH_DECL:
            {
                int length = buffer.getLength();

                if (length > 0)
                {
                    buffer.trim();

                    char[] charArray = buffer.getBuffer();

                    // The name is already lowercase from ACTION_APPEND_LOWER, so only "pre" has to
                    // be matched. A start tag named pre turns collapsing off.
                    if ((length == 3) && java.util.Arrays.equals(charArray, PRE_TAG))
                    {
                        inPre = false;
                    }

                    handler.onStartElement(charArray);

                    // Resets the buffer for the next element.
                    buffer.reset();
                }

                // The declaration variant also hands the stream to the handler after the name,
                // together with the current pendingBreak.
                if (action == ACTION_FLUSH_DECL)
                {
                    handler.onDirective(this, stream, pendingBreak);
                }
                break;
            }

            case ACTION_FLUSH_END_TAG:
            {
                int length = buffer.getLength();

                if (length > 0)
                {
                    buffer.trim();

                    char[] charArray = buffer.getBuffer();

                    // Compared in either case; an end tag named pre turns collapsing back on.
                    if ((length == 3) && ((charArray[0] == 'P') || (charArray[0] == 'p')) && ((charArray[1] == 'r') || (charArray[1] == 'R'))
                        && ((charArray[2] == 'e') || (charArray[2] == 'E')))
                    {
                        inPre = true;
                    }

                    handler.onEndElement(charArray);

                    // Resets the buffer for the next element.
                    buffer.reset();
                }
                break;
            }

            case ACTION_FLUSH_TEXT:
                if (buffer.getLength() > 0)
                {
                    handler.onText(buffer.getBuffer(), 0, buffer.getLength());
                    buffer.reset();
                }
                break;

            // Unlike the other flushes, this one calls the handler even when the buffer is empty.
            case ACTION_FLUSH_STYLE:
                handler.onSkippedText(buffer.getBuffer(), 0, buffer.getLength());
                buffer.reset();
                break;

            case ACTION_FLUSH_OPEN:
                if (buffer.getLength() > 0)
                {
                    handler.onText(buffer.getBuffer(), 0, buffer.getLength());
                    buffer.reset();
                }

                // The directive callback runs whether or not any text was flushed.
                handler.onDirective(this, stream, pendingBreak);
                break;

            case ACTION_FLUSH_SCRIPT:
                if (buffer.getLength() > 0)
                {
                    handler.onSkippedText(buffer.getBuffer(), 0, buffer.getLength());
                    buffer.reset();
                }

                handler.onDirective(this, stream, pendingBreak);
                break;

            case ACTION_CLEAR_FLAG:
                pendingBreak = false;
                break;

            case ACTION_APPEND_LT_FLUSH:
                // emit the < character as text
                buffer.append('<');
                // Always delivers at least the appended '<', together with any text buffered
                // before it.
                handler.characters(buffer.getBuffer(), 0, buffer.getLength());
                buffer.reset();
                break;

            case ACTION_FLUSH_COMMENT:
                if (buffer.getLength() > 0)
                {
                    buffer.trim();

                    char[] array = buffer.getBuffer();

                    handler.onDeclaration(array);

                    // Resets the input buffer for the next element.
                    buffer.reset();
                }
                break;

            default:
                // Reported with the action, the state it came from and the character in hex.
                throw new IOException(TranscoderLogger.getResource("UNKNOWN_ACTION") + " " + action + " " + TranscoderLogger.getResource("IN_STATE") + " " + previousState + " " + TranscoderLogger.getResource("ON_CHAR") + " 0x"
                    + Integer.toHexString(ch));
        }

        return state;
    }

    /**
     * This method handles the EOF assignment at the end of the file - look for context that may have to be closed out.
     * 
     * @param previousState
     *            the state the parser was in when EOF was encountered
     */
    @Override
    protected void handleEof(final int previousState, Reader stream)
    {
        // Only text buffered in STATE_TAG_OPEN reaches the handler at EOF; text buffered in any
        // other state is dropped.
        switch (previousState)
        {
            case STATE_TAG_OPEN:
                // do default processing - put text onto the stream
                if (buffer.getLength() > 0)
                {
                    handler.characters(buffer.getBuffer(), 0, buffer.getLength());
                    buffer.reset();
                }
                break;
            default:
                break;
        }
    }

    // Pre-populate all the transitions and actions into a table
    static
    {
        // Each row is first filled with the state's default and then has specific columns
        // overridden. Rows must have 11 cells, which is the stride of FLAT_TRANSITIONS.
        TRANSITIONS = new int[STATE_COUNT][];
        ACTIONS = new int[STATE_COUNT];

        // STATE_DATA()
        TRANSITIONS[STATE_DATA] = new int[11];
        ACTIONS[STATE_DATA] = pack(ACTION_APPEND, STATE_TAG_OPEN);
        Arrays.fill(TRANSITIONS[STATE_DATA], ACTIONS[STATE_DATA]);
        // Both column 1 and the default lead into STATE_TAG_OPEN, where text is collected; column
        // 2 discards the buffer and sets pendingBreak.
        TRANSITIONS[STATE_DATA][1] = pack(ACTION_APPEND_SPACE, STATE_TAG_OPEN);
        TRANSITIONS[STATE_DATA][2] = pack(ACTION_RESET, STATE_END_TAG_OPEN);

        // STATE_COMMENT
        TRANSITIONS[STATE_COMMENT] = new int[11];
        ACTIONS[STATE_COMMENT] = pack(ACTION_APPEND, STATE_DECLARATION);
        Arrays.fill(TRANSITIONS[STATE_COMMENT], ACTIONS[STATE_COMMENT]);
        // Column 3 returns to data and column 9 goes on to STATE_PI. Any other character is
        // buffered and continues as a declaration.
        TRANSITIONS[STATE_COMMENT][3] = pack(ACTION_NONE, STATE_DATA);
        TRANSITIONS[STATE_COMMENT][9] = pack(ACTION_NONE, STATE_PI);

        // STATE_DECLARATION
        TRANSITIONS[STATE_DECLARATION] = new int[11];
        ACTIONS[STATE_DECLARATION] = pack(ACTION_APPEND, STATE_DECLARATION);
        Arrays.fill(TRANSITIONS[STATE_DECLARATION], ACTIONS[STATE_DECLARATION]);
        // Text collected here is delivered to onDeclaration when column 3 arrives.
        TRANSITIONS[STATE_DECLARATION][3] = pack(ACTION_FLUSH_COMMENT, STATE_DATA);

        // STATE_PI
        TRANSITIONS[STATE_PI] = new int[11];
        // The character that leaves PI for DECLARATION is not buffered.
        ACTIONS[STATE_PI] = pack(ACTION_NONE, STATE_DECLARATION);
        Arrays.fill(TRANSITIONS[STATE_PI], ACTIONS[STATE_PI]);
        TRANSITIONS[STATE_PI][3] = pack(ACTION_NONE, STATE_DATA);
        TRANSITIONS[STATE_PI][9] = pack(ACTION_NONE, STATE_CDATA);

        // STATE_CDATA
        TRANSITIONS[STATE_CDATA] = new int[11];
        // CDATA, ENTITY and SKIP buffer nothing. Two column-9 characters in a row reach SKIP, and
        // further column-9 characters stay there. Column 3 then returns to data, and anything else
        // falls back to CDATA.
        ACTIONS[STATE_CDATA] = pack(ACTION_NONE, STATE_CDATA);
        Arrays.fill(TRANSITIONS[STATE_CDATA], ACTIONS[STATE_CDATA]);
        TRANSITIONS[STATE_CDATA][9] = pack(ACTION_NONE, STATE_ENTITY);

        // STATE_ENTITY
        TRANSITIONS[STATE_ENTITY] = new int[11];
        ACTIONS[STATE_ENTITY] = pack(ACTION_NONE, STATE_CDATA);
        Arrays.fill(TRANSITIONS[STATE_ENTITY], ACTIONS[STATE_ENTITY]);
        TRANSITIONS[STATE_ENTITY][9] = pack(ACTION_NONE, STATE_SKIP);

        // STATE_SKIP
        TRANSITIONS[STATE_SKIP] = new int[11];
        ACTIONS[STATE_SKIP] = pack(ACTION_NONE, STATE_CDATA);
        Arrays.fill(TRANSITIONS[STATE_SKIP], ACTIONS[STATE_SKIP]);
        TRANSITIONS[STATE_SKIP][9] = pack(ACTION_NONE, STATE_SKIP);
        TRANSITIONS[STATE_SKIP][3] = pack(ACTION_NONE, STATE_DATA);

        // STATE_ATTR_VALUE()
        TRANSITIONS[STATE_ATTR_VALUE] = new int[11];
        ACTIONS[STATE_ATTR_VALUE] = pack(ACTION_APPEND_LOWER, STATE_ATTR_VALUE);
        Arrays.fill(TRANSITIONS[STATE_ATTR_VALUE], ACTIONS[STATE_ATTR_VALUE]);
        // Columns 1 and 5 flush the text collected so far before a value begins.
        TRANSITIONS[STATE_ATTR_VALUE][3] = pack(ACTION_FLUSH_OPEN, STATE_DATA);
        TRANSITIONS[STATE_ATTR_VALUE][1] = pack(ACTION_FLUSH_TEXT, STATE_QUOTED_VALUE);
        TRANSITIONS[STATE_ATTR_VALUE][5] = pack(ACTION_FLUSH_TEXT, STATE_UNQUOTED_VALUE);

        // STATE_QUOTED_VALUE()
        TRANSITIONS[STATE_QUOTED_VALUE] = new int[11];
        ACTIONS[STATE_QUOTED_VALUE] = pack(ACTION_APPEND_LOWER, STATE_ATTR_VALUE);
        Arrays.fill(TRANSITIONS[STATE_QUOTED_VALUE], ACTIONS[STATE_QUOTED_VALUE]);
        TRANSITIONS[STATE_QUOTED_VALUE][3] = pack(ACTION_FLUSH_DECL, STATE_DATA);
        TRANSITIONS[STATE_QUOTED_VALUE][1] = pack(ACTION_NONE, STATE_QUOTED_VALUE);
        TRANSITIONS[STATE_QUOTED_VALUE][5] = pack(ACTION_NONE, STATE_UNQUOTED_VALUE);

        // STATE_UNQUOTED_VALUE()
        TRANSITIONS[STATE_UNQUOTED_VALUE] = new int[11];
        ACTIONS[STATE_UNQUOTED_VALUE] = pack(ACTION_APPEND, STATE_STYLE);
        Arrays.fill(TRANSITIONS[STATE_UNQUOTED_VALUE], ACTIONS[STATE_UNQUOTED_VALUE]);
        TRANSITIONS[STATE_UNQUOTED_VALUE][3] = pack(ACTION_FLUSH_DECL, STATE_DATA);
        TRANSITIONS[STATE_UNQUOTED_VALUE][1] = pack(ACTION_NONE, STATE_UNQUOTED_VALUE);
        // SCRIPT_END and SCRIPT collect every character, column 3 included, until the same column
        // (6 or 7) occurs again. The collected text is then delivered as skipped text.
        TRANSITIONS[STATE_UNQUOTED_VALUE][6] = pack(ACTION_NONE, STATE_SCRIPT_END);
        TRANSITIONS[STATE_UNQUOTED_VALUE][7] = pack(ACTION_NONE, STATE_SCRIPT);

        // STATE_SCRIPT_END transitions
        TRANSITIONS[STATE_SCRIPT_END] = new int[11];
        ACTIONS[STATE_SCRIPT_END] = pack(ACTION_APPEND, STATE_SCRIPT_END);
        Arrays.fill(TRANSITIONS[STATE_SCRIPT_END], ACTIONS[STATE_SCRIPT_END]);
        TRANSITIONS[STATE_SCRIPT_END][6] = pack(ACTION_FLUSH_STYLE, STATE_AFTER_ATTR_NAME);

        // STATE_SCRIPT transitions
        TRANSITIONS[STATE_SCRIPT] = new int[11];
        ACTIONS[STATE_SCRIPT] = pack(ACTION_APPEND, STATE_SCRIPT);
        Arrays.fill(TRANSITIONS[STATE_SCRIPT], ACTIONS[STATE_SCRIPT]);
        TRANSITIONS[STATE_SCRIPT][7] = pack(ACTION_FLUSH_STYLE, STATE_AFTER_ATTR_NAME);

        // STATE_STYLE
        TRANSITIONS[STATE_STYLE] = new int[11];
        ACTIONS[STATE_STYLE] = pack(ACTION_APPEND, STATE_STYLE);
        Arrays.fill(TRANSITIONS[STATE_STYLE], ACTIONS[STATE_STYLE]);
        TRANSITIONS[STATE_STYLE][1] = pack(ACTION_FLUSH_STYLE, STATE_AFTER_ATTR_NAME);
        TRANSITIONS[STATE_STYLE][3] = pack(ACTION_FLUSH_SCRIPT, STATE_DATA);

        // STATE_END_TAG_OPEN()
        TRANSITIONS[STATE_END_TAG_OPEN] = new int[11];
        ACTIONS[STATE_END_TAG_OPEN] = pack(ACTION_APPEND_LOWER, STATE_TAG_NAME);
        Arrays.fill(TRANSITIONS[STATE_END_TAG_OPEN], ACTIONS[STATE_END_TAG_OPEN]);
        // Columns that do not lead into a tag store '<' together with the character read, then go
        // on collecting text in STATE_TAG_OPEN. Column 2 emits the '<' at once and stays here.
        TRANSITIONS[STATE_END_TAG_OPEN][2] = pack(ACTION_APPEND_LT_FLUSH, STATE_END_TAG_OPEN);
        TRANSITIONS[STATE_END_TAG_OPEN][3] = pack(ACTION_APPEND_LT_GT, STATE_TAG_OPEN);
        TRANSITIONS[STATE_END_TAG_OPEN][1] = pack(ACTION_APPEND_LT_SPACE, STATE_TAG_OPEN);
        TRANSITIONS[STATE_END_TAG_OPEN][8] = pack(ACTION_NONE, STATE_DECLARATION);
        TRANSITIONS[STATE_END_TAG_OPEN][4] = pack(ACTION_NONE, STATE_COMMENT);
        TRANSITIONS[STATE_END_TAG_OPEN][9] = pack(ACTION_APPEND_LT_DASH, STATE_TAG_OPEN);
        TRANSITIONS[STATE_END_TAG_OPEN][10] = pack(ACTION_NONE, STATE_BEFORE_ATTR);

        // STATE_TAG_NAME()
        TRANSITIONS[STATE_TAG_NAME] = new int[11];
        ACTIONS[STATE_TAG_NAME] = pack(ACTION_APPEND_LOWER, STATE_TAG_NAME);
        Arrays.fill(TRANSITIONS[STATE_TAG_NAME], ACTIONS[STATE_TAG_NAME]);
        TRANSITIONS[STATE_TAG_NAME][3] = pack(ACTION_FLUSH_DECL, STATE_DATA);
        TRANSITIONS[STATE_TAG_NAME][1] = pack(ACTION_FLUSH_TAG, STATE_AFTER_ATTR_NAME);
        // Column 10 only clears pendingBreak; the character itself is not buffered.
        TRANSITIONS[STATE_TAG_NAME][10] = pack(ACTION_CLEAR_FLAG, STATE_TAG_NAME);

        // STATE_BEFORE_ATTR()
        TRANSITIONS[STATE_BEFORE_ATTR] = new int[11];
        ACTIONS[STATE_BEFORE_ATTR] = pack(ACTION_APPEND_LOWER, STATE_BEFORE_ATTR);
        Arrays.fill(TRANSITIONS[STATE_BEFORE_ATTR], ACTIONS[STATE_BEFORE_ATTR]);
        TRANSITIONS[STATE_BEFORE_ATTR][3] = pack(ACTION_FLUSH_END_TAG, STATE_DATA);
        TRANSITIONS[STATE_BEFORE_ATTR][1] = pack(ACTION_NONE, STATE_ATTR_NAME);

        // STATE_ATTR_NAME()
        TRANSITIONS[STATE_ATTR_NAME] = new int[11];
        ACTIONS[STATE_ATTR_NAME] = pack(ACTION_NONE, STATE_ATTR_NAME);
        Arrays.fill(TRANSITIONS[STATE_ATTR_NAME], ACTIONS[STATE_ATTR_NAME]);
        TRANSITIONS[STATE_ATTR_NAME][3] = pack(ACTION_FLUSH_END_TAG, STATE_DATA);

        // STATE_AFTER_ATTR_NAME()
        TRANSITIONS[STATE_AFTER_ATTR_NAME] = new int[11];
        ACTIONS[STATE_AFTER_ATTR_NAME] = pack(ACTION_APPEND_LOWER, STATE_ATTR_VALUE);
        Arrays.fill(TRANSITIONS[STATE_AFTER_ATTR_NAME], ACTIONS[STATE_AFTER_ATTR_NAME]);
        TRANSITIONS[STATE_AFTER_ATTR_NAME][3] = pack(ACTION_FLUSH_DECL, STATE_DATA);
        TRANSITIONS[STATE_AFTER_ATTR_NAME][1] = pack(ACTION_NONE, STATE_AFTER_ATTR_NAME);
        TRANSITIONS[STATE_AFTER_ATTR_NAME][10] = pack(ACTION_CLEAR_FLAG, STATE_AFTER_ATTR_NAME);
        TRANSITIONS[STATE_AFTER_ATTR_NAME][2] = pack(ACTION_FLUSH_DECL, STATE_END_TAG_OPEN);

        // STATE_TAG_OPEN()
        TRANSITIONS[STATE_TAG_OPEN] = new int[11];
        ACTIONS[STATE_TAG_OPEN] = pack(ACTION_APPEND, STATE_TAG_OPEN);
        Arrays.fill(TRANSITIONS[STATE_TAG_OPEN], ACTIONS[STATE_TAG_OPEN]);
        TRANSITIONS[STATE_TAG_OPEN][1] = pack(ACTION_APPEND_SPACE, STATE_TAG_OPEN);
        // Column 2 hands the buffered text to characters() and sets pendingBreak before a tag may
        // begin.
        TRANSITIONS[STATE_TAG_OPEN][2] = pack(ACTION_FLUSH_CHARS, STATE_END_TAG_OPEN);

        // Rows are copied one after another, so cell (state, column) lands at state * 11 + column.
        // Example: STATE_TAG_NAME, column 10 is at 3 * 11 + 10 = 43. A state with no row makes
        // this copy fail and the class fail to initialize.
        FLAT_TRANSITIONS = new int[STATE_COUNT * 11];
        for (int i = 0; i < STATE_COUNT; i++)
        {
            System.arraycopy(TRANSITIONS[i], 0, FLAT_TRANSITIONS, i * 11, 11);
        }
    }

}
