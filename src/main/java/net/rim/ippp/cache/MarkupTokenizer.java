package net.rim.ippp.cache;

import java.io.IOException;
import java.io.Reader;

/**
 * <p>Table-driven scanning loop for markup.  It owns the character buffer,
 * the position/limit cursors, the current state, and the
 * transition/default-action tables; the grammar itself is supplied by
 * subclasses through {@link #onTransition}.
 *
 * <p>{@link #scan(Reader)} drives the loop:
 * <ol>
 *   <li>reads a chunk and walks characters,</li>
 *   <li>classifies each character into a class,</li>
 *   <li>looks up the matching transition, or the state's default action,</li>
 *   <li>invokes the hook {@link #onTransition}, whose returned state becomes
 *       the current state.</li>
 * </ol>
 */
public abstract class MarkupTokenizer {
    /**
     * Table value meaning "no match in this state for this character".
     */
    public static final int UNMATCHED = -1;

    public static final char DASH_CHAR = '-';

    // Column indexes of the transition table, by character class
    public static final int CLASS_OTHER = 0;
    public static final int CLASS_SPACE = 1;
    public static final int CLASS_LT = 2;
    public static final int CLASS_GT = 3;
    public static final int CLASS_BANG = 4;
    public static final int CLASS_EQUALS = 5;
    public static final int CLASS_SINGLE_QUOTE = 6;
    public static final int CLASS_DOUBLE_QUOTE = 7;
    public static final int CLASS_QUESTION = 8;
    public static final int CLASS_DASH = 9;
    public static final int CLASS_SLASH = 10;
    public static final int CLASS_EXTRA = 11;

    /**
     * Rows are indexed by state and columns by the CLASS_* constants, up to CLASS_SLASH. Each
     * state used also needs an entry in defaultActions.
     */
    private int[][] transitions;
    private int[] defaultActions;
    private int initialState;

    private int state;
    /**
     * readUntil and readScriptContent may swap this for a larger array when they push text back.
     * Reads always ask for at most 100 chars.
     */
    private char[] buffer = new char[100];
    private int bufferPos;
    private int bufferLimit;

    public MarkupTokenizer(int[][] transitions, int[] defaultActions, int initialState) {
        this.initialState = initialState;
        this.transitions = transitions;
        this.defaultActions = defaultActions;
    }

    /**
     * Packs two values into one table entry.  Layout:
     * <pre>
     *   bits  0..15  action
     *   bits 16..31  nextState
     * </pre>
     */
    public static int pack(int nextState, int action) {
        // scan keeps only the low 8 bits of the action, so actions must stay within 0..255. For
        // example, pack(3, 5) = 0x00030005, which gives action 5 and next state 3.
        return (nextState << 16) | action;
    }

    /**
     * Main scanner.  This is the entire tokenization loop.
     */
    public void scan(Reader reader) throws IOException, ParseException2 {
        // All cursors are reset, so the same instance can scan another reader.
        state = initialState;
        bufferPos = 0;
        bufferLimit = 0;

        while (true) {
            // refill the buffer once it has been drained
            if (bufferPos >= bufferLimit) {
                bufferLimit = reader.read(buffer, 0, 100);
                bufferPos = 0;
                if (bufferLimit < 0) {
                    finish(state, reader);
                    return;
                }
            }
            while (bufferPos < bufferLimit) {
                // The cursor moves past the character before the hook runs. skipMatch, readUntil
                // and readScriptContent share these cursors, so when the hook calls one of them,
                // it continues from the next character.
                char c = buffer[bufferPos++];
                int[] transitionState = transitions[state];
                int temp;

                switch (c) {
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                    temp = transitionState[CLASS_SPACE];
                    break;
                case '!':
                    temp = transitionState[CLASS_BANG];
                    break;
                case '"':
                    temp = transitionState[CLASS_DOUBLE_QUOTE];
                    break;
                case '\'':
                    temp = transitionState[CLASS_SINGLE_QUOTE];
                    break;
                case '-':
                    temp = transitionState[CLASS_DASH];
                    break;
                case '/':
                    temp = transitionState[CLASS_SLASH];
                    break;
                case '<':
                    temp = transitionState[CLASS_LT];
                    break;
                case '=':
                    temp = transitionState[CLASS_EQUALS];
                    break;
                case '>':
                    temp = transitionState[CLASS_GT];
                    break;
                case '?':
                    temp = transitionState[CLASS_QUESTION];
                    break;
                // Letters, digits and all other characters go straight to the state's default
                // action.
                default:
                    temp = UNMATCHED;
                    break;
                }

                // A table cell holding UNMATCHED falls through to the default action, just like an
                // unlisted character.
                if (temp == UNMATCHED) {
                    temp = defaultActions[state];
                }

                // The hook's return value becomes the state, and it may differ from nextState. The
                // inner loop rereads bufferLimit on every pass, so text pushed back by the hook is
                // scanned next.
                state = onTransition(c, state, 0xff & temp, temp >> 16, reader);
            }
        }
    }

    /**
     * Grammar / side-effect hook, called once per character read by
     * {@link #scan(Reader)}.
     *
     * @param c         the char being processed
     * @param fromState the state the scanner was in when this char arrived
     * @param action    the low byte of the table entry
     * @param nextState the table entry shifted right by 16 bits
     * @return the state the scanner should store <em>before</em> reading the
     *         next char
     */
    public abstract int onTransition(char c, int fromState, int action, int nextState, Reader reader) throws IOException, ParseException2;

    /**
     * Called when the input is exhausted, with the state reached.
     */
    public abstract void finish(int finalState, Reader reader) throws IOException;

    /**
     * Returns the result of the scan.
     */
    public abstract Object getResult();

    /**
     * Returns how many chars of {@code token} are matched once {@code c}
     * follows a mismatch after {@code matched} matched chars.
     */
    private static int fallback(char[] token, int matched, char c) {
        for (int j = matched; j > 0; j--) {
            int k = 0;
            while (k < j - 1 && token[k] == token[matched - j + 1 + k]) {
                k++;
            }
            if (k == j - 1 && token[j - 1] == c) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Advances past the first case-insensitive occurrence of {@code marker}
     * in the input, or to the end of input.
     */
    public void skipMatch(Reader reader, char[] marker) throws IOException {
        // The marker must be lower-case, because only the input is lower-cased. The marker itself
        // is consumed and not pushed back. An empty marker returns at once.
        char markerChar;
        int matchIndex = 0;

        while (true) {
            while (matchIndex < marker.length) {

                if (bufferPos >= bufferLimit) {
                    bufferLimit = reader.read(buffer, 0, 100);
                    bufferPos = 0;

                    if (bufferLimit < 0) {
                        return;
                    }
                }
                markerChar = buffer[bufferPos++];

                if ((Character.toLowerCase(markerChar)) == marker[matchIndex]) {
                    matchIndex++;
                } else {
                    matchIndex = fallback(marker, matchIndex, Character.toLowerCase(markerChar));
                }
            }

            // The outer loop never repeats; it returns once the whole marker has matched.
            return;
        }

    }

    /**
     * Reads up to the case-insensitive end token, optionally collapsing
     * whitespace runs to one space, and pushes the end token back into the
     * buffer.  Returns the text before the token, or null at end of input.
     */
    public char[] readUntil(Reader reader, String endTokenS, boolean pad) throws IOException {
        // The end token must be lower-case, because only the input is lower-cased before
        // comparison.
        char[] endToken = endTokenS.toCharArray();
        char c;
        TextBuffer cont = new TextBuffer();
        int tokenMatch = 0;
        // This is the length of the text before the current partial match of the end token. It is
        // where the result is cut.
        int tokenStart = 0;
        while (tokenMatch < endToken.length) {
            // refill the buffer once it has been drained
            if (bufferPos >= bufferLimit) {
                bufferLimit = reader.read(buffer, 0, 100);
                bufferPos = 0;
                if (bufferLimit < 0) {
                    return null;  // end of input before the end token
                }
            }
            c = buffer[bufferPos++];
            // with pad, whitespace is stored as a single space
            if (pad && (c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == '\f')) {
                // A whitespace char is dropped when the char before the current match start is
                // already whitespace. For example, "a  \n b" becomes "a b", and leading whitespace
                // becomes one space.
                if (tokenStart > 0) {
                    switch (cont.charAt(tokenStart - 1)) {
                    case ' ':
                    case '\n':
                    case '\t':
                    case '\r':
                    case '\f':
                        break;
                    default:
                        cont.append(' ');
                    }
                } else {
                    cont.append(' ');
                }
            } else {
                cont.append(c);
            }
            if ((Character.toLowerCase(c)) != endToken[tokenMatch]) {
                tokenMatch = fallback(endToken, tokenMatch, Character.toLowerCase(c));
                tokenStart = cont.length() - tokenMatch;
                continue;
            }
            tokenMatch++;
        }
        // Builds a new array from the end token followed by the unread rest of the buffer, so the
        // next scan sees the token again. With 30 unread chars and "</title>", the limit is 38 in
        // a 100-char array. The token goes back lower-cased.
        int pushback_length = bufferLimit - bufferPos;
        int newBufferSize = pushback_length + endToken.length;
        char[] newBuffer = new char[Math.max(newBufferSize, 100)];
        System.arraycopy(endToken, 0, newBuffer, 0, endToken.length);
        System.arraycopy(buffer, bufferPos, newBuffer, endToken.length, pushback_length);
        buffer = newBuffer;
        bufferPos = 0;
        bufferLimit = newBufferSize;
        // Drops the end-token chars that were already appended.
        cont.setLength(tokenStart);
        cont.trimToSize();
        return cont.getBuffer();
    }

    /**
     * Reads script text up to a {@code </script>} that is outside string
     * literals and block comments, and pushes that end tag back into the
     * buffer.  Returns an empty array at end of input.
     */
    public char[] readScriptContent(Reader reader) throws IOException {
        char[] token = "</script>".toCharArray();
        char c;
        TextBuffer sb = new TextBuffer();
        // sas counts the chars appended, sat is the length to keep, and sac is the progress
        // through the end tag.
        int sas = 0;
        int sac = 0;
        int sat = 0;
        // ss values: 0 code, 1 after '/', 2 line comment (also entered by "<!--"), 3 block
        // comment, 4 '*' inside a block comment, 5/6 single-quoted string and escape, 7/8
        // double-quoted string and escape, 9 after '<', 10 after "<!", 11 after "<!-".
        int ss = 0;
        while (sac < token.length) {
            // refill the buffer once it has been drained
            if (bufferPos >= bufferLimit) {
                bufferLimit = reader.read(buffer, 0, 100);
                bufferPos = 0;
                if (bufferLimit < 0) {
                    // Unlike readUntil, this returns an empty array rather than null at end of
                    // input.
                    return new char[0];
                }
            }
            c = buffer[bufferPos++];
            sb.append(c);
            sas++;
            char lc = Character.toLowerCase(c);
            switch (ss) {
            case 0:
                switch (lc) {
                case '<':
                    ss = 9;
                    break;
                case '/':
                    ss = 1;
                    break;
                case '\'':
                    ss = 5;
                    break;
                case '"':
                    ss = 7;
                    break;
                }
                break;
            case 1:
                switch (lc) {
                case '/':
                    ss = 2;
                    break;
                case '*':
                    ss = 3;
                    break;
                default:
                    ss = 0;
                }
                break;
            case 2:
                switch (lc) {
                case '\r':
                case '\n':
                    ss = 0;
                }
                break;
            case 3:
                switch (lc) {
                case '*':
                    ss = 4;
                }
                break;
            case 4:
                switch (lc) {
                case '/':
                    ss = 0;
                    break;
                case '*':
                    break;
                default:
                    ss = 3;
                    break;
                }
                break;
            case 5:
                switch (lc) {
                case '\\':
                    ss = 6;
                    break;
                case '\'':
                    ss = 0;
                    break;
                }
                break;
            case 6:
                ss = 5;
                break;
            case 7:
                switch (lc) {
                case '\\':
                    ss = 8;
                    break;
                case '"':
                    ss = 0;
                    break;
                }
                break;
            case 8:
                ss = 7;
                break;
            case 9:
                switch (lc) {
                case '<':
                    break;
                case '!':
                    ss = 10;
                    break;
                default:
                    ss = 0;
                    break;
                }
                break;
            case 10:
                switch (lc) {
                case '-':
                    ss = 11;
                    break;
                default:
                    ss = 0;
                    break;
                }
                break;
            case 11:
                switch (lc) {
                case '-':
                    ss = 2;
                    break;
                default:
                    ss = 0;
                    break;
                }
                break;
            }
            // The end tag is matched only in states 0, 2 and 9. A "</script>" inside a line
            // comment or after "<!--" still ends the script; one inside a string or a block
            // comment does not.
            if ((ss != 0) && (ss != 2) && (ss != 9)) {
                sac = 0;
                sat = sas;
            } else {
                if ((lc) != token[sac]) {
                    sac = fallback(token, sac, lc);
                    sat = sas - sac;
                    continue;
                }
                sac++;
            }
        }

        int pushback_length = bufferLimit - bufferPos;
        int newBufferSize = pushback_length + token.length;
        char[] newBuffer = new char[Math.max(newBufferSize, 100)];
        System.arraycopy(token, 0, newBuffer, 0, token.length);
        System.arraycopy(buffer, bufferPos, newBuffer, token.length, pushback_length);
        buffer = newBuffer;
        bufferPos = 0;
        bufferLimit = newBufferSize;
        // Drops the end-tag chars that were already appended.
        sb.setLength(sat);
        sb.trimToSize();
        return sb.getBuffer();
    }

}
