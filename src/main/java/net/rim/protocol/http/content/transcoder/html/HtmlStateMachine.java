/*
 * Drives a table-driven HTML tokenizer over a Reader. parse pulls input in blocks of up to 100
 * characters into a shared buffer, looks up each character's column in the current state's row,
 * and hands the decoded action and next state to the subclass's nextState, which returns the state
 * to continue from. Subclasses supply the tables, nextState, handleEof and getResult. The read
 * buffer, its offset and its count are shared by parse, skipUntil, readUntil and
 * readUntilScriptEnd, so calls to the helpers consume input that parse would otherwise see.
 * readUntil and readUntilScriptEnd push the matched close tag back, so parse reads it next.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Table-driven parser. Each state maps a character class to a packed entry
 * holding the next state in the upper bits and an action in the low byte.
 */
public abstract class HtmlStateMachine {

    /**
     * Initial value of parse's unused previous-state tracker; parse checks table entries for the
     * literal -1, which means "no transition".
     */
    public static final int NO_STATE = -1;

    public static final char DASH_CHAR = '-';

    /**
     * Column indexes into a row of the transition table. parse never reads the CHAR_OTHER column:
     * characters outside the listed ones go straight to the state's default action.
     */
    public static final int CHAR_OTHER = 0;
    public static final int CHAR_WHITESPACE = 1;
    public static final int CHAR_LT = 2;
    public static final int CHAR_GT = 3;
    public static final int CHAR_BANG = 4;
    public static final int CHAR_EQUALS = 5;
    public static final int CHAR_APOS = 6;
    public static final int CHAR_QUOTE = 7;
    public static final int CHAR_QUESTION = 8;
    public static final int CHAR_DASH = 9;
    public static final int CHAR_SLASH = 10;

    public static final int CHAR_CLASS_COUNT = 11;

    /**
     * Indexed [state][character class]. Each entry is a packed value from pack, or -1 to fall back
     * to defaultActions.
     */
    private int[][] transitions;

    /**
     * Packed entry per state, used whenever the row's entry for a character is -1 or the character
     * is in no listed class.
     */
    private int[] defaultActions;

    private int initialState;

    private int currentState;

    /**
     * Shared read buffer. readUntil and readUntilScriptEnd may replace it with a larger array, so
     * the parse loop reads this field on every character rather than keeping a local copy.
     */
    private char[] _characters = new char[100];

    private int _offset;

    /**
     * Count of valid characters in _characters; negative once the reader reports end of stream.
     */
    private int charsAvailable;

    public HtmlStateMachine(int[][] transitions, int[] defaultActions, int initialState) {
        this.initialState = initialState;
        this.transitions = transitions;
        this.defaultActions = defaultActions;
    }

    /**
     * Packs a next state and an action into one table entry.
     */
    protected static int pack(int nextState, int action) {
        // Example: pack(3, 7) gives 0x30007, which parse splits back into action 7 (& 0xFF) and
        // next state 3 (>> 16). Actions must fit in 0..255 to survive that split.
        return ((nextState << 16) | action);
    }

    public void parse(Reader reader) throws IOException {
        char c;
        int[] actionsAndNextStates;
        int actionOrNextState;
        @SuppressWarnings("unused")
        int previousState = NO_STATE;
        @SuppressWarnings("unused")
        int previousActionOrNextState = 0;
        @SuppressWarnings("unused")
        int pos = 0;

        // Each call restarts from the initial state with an empty buffer, so any characters left
        // over from an earlier call are dropped.
        currentState = initialState;

        _offset = 0;
        charsAvailable = 0;

        while (true) {
            if (_offset >= charsAvailable) {
                charsAvailable = reader.read(_characters, 0, 100);
                _offset = 0;
                // A negative count is end of stream. It stays negative, so later helper calls try
                // to read again and also see the end.
                if (charsAvailable < 0) {
                    break;
                }
            }
            while (_offset < charsAvailable) {
                c = _characters[_offset++];
                actionsAndNextStates = transitions[currentState];
                switch (c) {
                case ' ':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                    actionOrNextState = actionsAndNextStates[CHAR_WHITESPACE];
                    break;
                case '<':
                    actionOrNextState = actionsAndNextStates[CHAR_LT];
                    break;
                case '>':
                    actionOrNextState = actionsAndNextStates[CHAR_GT];
                    break;
                case '!':
                    actionOrNextState = actionsAndNextStates[CHAR_BANG];
                    break;
                case '=':
                    actionOrNextState = actionsAndNextStates[CHAR_EQUALS];
                    break;
                case '\'':
                    actionOrNextState = actionsAndNextStates[CHAR_APOS];
                    break;
                case '\"':
                    actionOrNextState = actionsAndNextStates[CHAR_QUOTE];
                    break;
                case '?':
                    actionOrNextState = actionsAndNextStates[CHAR_QUESTION];
                    break;
                case DASH_CHAR:
                    actionOrNextState = actionsAndNextStates[CHAR_DASH];
                    break;
                case '/':
                    actionOrNextState = actionsAndNextStates[CHAR_SLASH];
                    break;
                default:
                    // Forces the default action for every character with no class of its own, such
                    // as letters and digits.
                    actionOrNextState = -1;
                    break;
                }

                // Check if we got a real action or just an invalid state
                // transition
                if (actionOrNextState == -1) {
                    // Invalid transition, get default action for current state
                    actionOrNextState = defaultActions[currentState];
                }

                // The fourth argument is the next state from the table entry. The returned value,
                // not that entry, becomes the state for the next character.
                currentState = nextState(c, currentState, actionOrNextState
                        & 0xFF, actionOrNextState >> 0x10, reader);
            }
        }

        // Called once, after the reader reports end of stream, with the state the last character
        // left.
        handleEof(currentState, reader);
    }

    protected abstract int nextState(char c, int currentState, int action,
            int actionOrNextState, Reader input) throws IOException;

    protected abstract void handleEof(int currentState, Reader input);

    public abstract Object getResult();

    /**
     * Consumes input until closeTag has been matched in full, or the stream ends. Input is
     * lowercased before comparing, so a lowercase closeTag like "</style>" also matches
     * "</STYLE>". A mismatch resets the count to zero, and the matched tag is consumed, not pushed
     * back.
     */
    public void skipUntil(Reader reader, char[] closeTag) throws IOException {
        int length = closeTag.length;
        int foundChars = 0;

        while (true) {
            if (foundChars == length) {
                break;
            }

            if (_offset >= charsAvailable) {
                charsAvailable = reader.read(_characters, 0, 100);
                _offset = 0;
                if (charsAvailable < 0) {
                    break;
                }
            }

            char c = _characters[_offset++];
            foundChars = Character.toLowerCase(c) == closeTag[foundChars] ? foundChars + 1
                    : 0;
        }
    }

    /**
     * Returns the characters before the close tag as an exactly sized array, or null if the stream
     * ends first. Example with "</title>" and input "Hi</title>": lastValidLength ends at 2, so
     * the result is "Hi".
     */
    public char[] readUntil(Reader reader, String tag, boolean collapse)
            throws IOException {
        char[] closeTag = tag.toCharArray();
        TextBuffer output = new TextBuffer();
        int foundChars = 0;
        int sl = closeTag.length;
        int lastValidLength = 0;

        outerloop: while (true) {
            if (foundChars == sl) {
                break;
            }

            if (_offset >= charsAvailable) {
                charsAvailable = reader.read(_characters, 0, 100);
                _offset = 0;
                if (charsAvailable < 0) {
                    return null;
                }
            }

            char c = _characters[_offset++];

            // With collapse set, each whitespace run becomes one space. The space is skipped when
            // the output already ends in one.
            if (collapse
                    && (c == ' '
                            || c == '\n'
                            || c == '\u200b'
                            || c == '\t'
                            || c == '\r' || c == '\f')) {
                int currentLength = output.getLength();
                if (currentLength <= 0
                        || output.charAt(currentLength - 1) != ' ') {
                    output.append(' ');
                }
            } else {
                output.append(c);
            }
            char lc = Character.toLowerCase(c);
            if (lc == closeTag[foundChars]) {
                foundChars++;
            } else {
                boolean ws = (lc == ' '
                        || lc == '\n'
                        || lc == '\u200b'
                        || lc == '\t'
                        || lc == '\r' || lc == '\f');
                // Allows whitespace before the tag's last character, so "</title >" still matches.
                // The loop continues without resetting the count.
                if (foundChars + 1 == sl && ws) {
                    continue outerloop;
                }
                // A mismatching '<' may begin a new match. lastValidLength is set to the output
                // length minus that partial match, so it excludes the characters that might belong
                // to the tag.
                foundChars = lc == closeTag[0] ? 1 : 0;
                lastValidLength = output.getLength() - foundChars;
            }
        }

        // Pushes the close tag back ahead of the unread input, so parse next sees the tag. The tag
        // is pushed back in the lowercase form it was given.
        int used = charsAvailable - _offset;
        int avail = used + closeTag.length;

        // Keeps the array at least 100 long, because refills read up to 100 characters into it.
        char[] newChars = new char[Math.max(avail, 100)];
        System.arraycopy(closeTag, 0, newChars, 0, closeTag.length);
        System.arraycopy(_characters, _offset, newChars, closeTag.length, used);
        _characters = newChars;
        _offset = 0;
        charsAvailable = avail;

        // Cuts off the matched close tag and any partial match. trim then sizes the array exactly,
        // so getBuffer returns just the content.
        output.setLength(lastValidLength);
        output.trim();

        return output.getBuffer();
    }

    /**
     * Works like readUntil for "</script>" without collapsing, but skips matches inside "<!-- ...
     * -->" comments. It returns an empty array, not null, at end of stream.
     */
    public char[] readUntilScriptEnd(Reader reader) throws IOException {
        // 0 is plain script, 1 after '<', 2 after "<!", 3 after "<!-", 4 inside a comment, 5 after
        // one '-', 6 after "--". A '>' in state 6 closes the comment, and further dashes stay in
        // 6.
        int scriptState = 0;
        char[] closeTag = "</script>".toCharArray();
        TextBuffer output = new TextBuffer();
        int foundChars = 0;
        int sl = closeTag.length;
        int lastValidLength = 0;

        outerloop: while (true) {
            if (foundChars == sl) {
                break;
            }

            if (_offset >= charsAvailable) {
                charsAvailable = reader.read(_characters, 0, 100);
                _offset = 0;
                if (charsAvailable < 0) {
                    return new char[0];
                }
            }

            char c = _characters[_offset++];
            output.append(c);

            // Parse into script block comment states to see whether this tag
            // need to be excluded from matching
            char lc = Character.toLowerCase(c);

            switch (scriptState) {
            case 0:
                switch (lc) {
                case '<':
                    scriptState = 1;
                    break;
                }
                break;

            case 1:
                switch (lc) {
                case '!':
                    scriptState = 2;
                    break;
                default:
                    scriptState = 0;
                    break;
                }
                break;

            case 2:
                switch (lc) {
                case DASH_CHAR:
                    scriptState = 3;
                    break;
                default:
                    scriptState = 0;
                    break;
                }
                break;

            case 3:
                switch (lc) {
                case DASH_CHAR:
                    scriptState = 4;
                    break;
                default:
                    scriptState = 0;
                    break;
                }
                break;

            case 4:
                switch (lc) {
                case DASH_CHAR:
                    scriptState = 5;
                    break;
                default:
                    scriptState = 4;
                    break;
                }
                break;

            case 5:
                switch (lc) {
                case DASH_CHAR:
                    scriptState = 6;
                    break;
                default:
                    scriptState = 4;
                    break;
                }
                break;

            case 6:
                switch (lc) {
                case '>':
                    scriptState = 0;
                    break;
                case DASH_CHAR:
                    scriptState = 6;
                    break;
                default:
                    scriptState = 4;
                    break;
                }
                break;
            }

            // A '<' in state 1 is still matched when no partial match is in progress, because
            // "</script>" starts with '<'. Any character inside a comment or its opening resets
            // the match and is kept as content.
            boolean matchingIgnored = (scriptState != 0 && (foundChars != 0 || scriptState != 1));

            if (matchingIgnored) {
                foundChars = 0;
                lastValidLength = output.getLength();
            } else {
                if (lc == closeTag[foundChars]) {
                    foundChars++;
                } else {
                    boolean ws = (lc == ' '
                            || lc == '\n'
                            || lc == '\u200b'
                            || lc == '\t'
                            || lc == '\r' || lc == '\f');
                    if (foundChars + 1 == sl && ws) {
                        continue outerloop;
                    }
                    foundChars = lc == closeTag[0] ? 1 : 0;
                    lastValidLength = output.getLength() - foundChars;
                }
            }
        }

        int used = charsAvailable - _offset;
        int avail = used + closeTag.length;

        char[] newChars = new char[Math.max(avail, 100)];
        System.arraycopy(closeTag, 0, newChars, 0, closeTag.length);
        System.arraycopy(_characters, _offset, newChars, closeTag.length, used);
        _characters = newChars;
        _offset = 0;
        charsAvailable = avail;

        output.setLength(lastValidLength);
        output.trim();

        return output.getBuffer();
    }

}
