package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;

/**
 * Decodes a chunk of text into a TextBuffer, resolving named, decimal and
 * hexadecimal HTML entities. A carriage return is turned into a newline,
 * a carriage return followed by a newline into a single newline.
 */
public final class EntityDecoder {
    /**
     * Decoded output text.
     */
    private final TextBuffer text = new TextBuffer();

    /**
     * The index in the output text of the ampersand that started the current
     * entity, or -1 when there is none. A resolved entity replaces the text
     * from this index on.
     */
    private int ampersandIndex;

    /**
     * pending carriage return while parsing
     */
    private boolean pendingCarriageReturn;

    /**
     * current state of the decoder
     */
    private int state;

    /**
     * this text buffer contains the potential entity, for later comparision
     * against known entities.
     */
    private final TextBuffer entityBuffer = new TextBuffer();

    /**
     * decoder state: plain text
     */
    private static final int STATE_TEXT = 0;

    /**
     * decoder state: encountered an ampersand
     */
    private static final int STATE_AMPERSAND = 1;

    /**
     * decoder state: encountered an ampersand with alphabetic character
     */
    private static final int STATE_NAMED_ENTITY = 2;

    /**
     * decoder state: hexadecimal char encoding
     */
    private static final int STATE_HEX_ENTITY = 3;

    /**
     * decoder state: decimal char encoding
     */
    private static final int STATE_DEC_ENTITY = 4;

    /**
     * decoder state: encountered start of a numeric encoding
     */
    private static final int STATE_NUMERIC_START = 5;

    /**
     * Constructor
     */
    public EntityDecoder() {
        // U+FFFC becomes U+200B in both buffers, so entity text copied back into the output is
        // mapped as well.
        text.setReplaceObjectChars(true);
        entityBuffer.setReplaceObjectChars(true);
    }

    /**
     * Call this method with a raw channel of text to decode. The decoded text
     * is output onto the text object when decoding is completed
     * 
     * @param chunkText
     *            the raw text data
     * @param chunkStart
     *            beginning of chunk
     * @param chunkEnd
     *            end of chunk
     */
    public synchronized void decode(char[] chunkText, int chunkStart, int chunkEnd) throws IOException {

        /*
         * Make sure the text and entity buffers are zero'ed - this decoder
         * allows reuse
         */
        text.reset();
        // Each call stands alone: an entity split across two calls is never joined, and the
        // previous output is discarded.
        entityBuffer.reset();

        // Reset all stateful parameters before beginning an iteration over
        // the characters.
        ampersandIndex = -1;
        pendingCarriageReturn = false;
        state = STATE_TEXT;

        // chunkStart is inclusive and chunkEnd exclusive.
        for (int i = chunkStart; i < chunkEnd; i++) {
            switch (state) {
            case STATE_TEXT:
                handleText(chunkText[i]);
                break;

            case STATE_AMPERSAND:
                handleAmpersand(chunkText[i]);
                break;

            case STATE_NAMED_ENTITY:
                handleNamedEntity(chunkText[i]);
                break;

            case STATE_NUMERIC_START:
                handleNumericStart(chunkText[i]);
                break;

            case STATE_HEX_ENTITY:
                handleHexEntity(chunkText[i]);
                break;

            case STATE_DEC_ENTITY:
                handleDecEntity(chunkText[i]);
                break;

            default:
                return;
            }
        }

        // An entity cut off by chunkEnd is resolved as if terminated. Otherwise its characters are
        // kept as text. A carriage return that is the last character writes no newline.
        if (entityBuffer.getLength() > 0) {
            switch (state) {
            case STATE_NAMED_ENTITY:
                resolveNamedEntity();
                break;

            case STATE_HEX_ENTITY:
                convertNumericEntity(16);
                break;

            case STATE_DEC_ENTITY:
                convertNumericEntity(10);
                break;

            default:
                ampersandIndex = -1;
                text.appendBuffer(entityBuffer);
                entityBuffer.reset();
                break;
            }
        }
    }

    /**
     * Handles a character of input while a normal character is expected
     * 
     * @param c
     *            the character to decipher
     */
    private void handleText(char c) {
        // "\r\n" becomes one '\n'. A lone '\r' becomes '\n' once the next character arrives. This
        // applies only in the text state.
        if (pendingCarriageReturn) {
            pendingCarriageReturn = false;

            if (c != '\n') {
                text.append('\n');
            }
        }

        if (c == '&') {
            state = STATE_AMPERSAND;
            startEntity(c);
        } else if (c == '\r') {
            pendingCarriageReturn = true;
        } else if (c != '\r') {
            state = STATE_TEXT;
            text.append(c);
        }
    }

    /**
     * Handles the character successive to the ampersand.
     * 
     * @param c
     *            the character to decipher
     */
    private void handleAmpersand(char c) {
        // '#' (and later 'x') go straight to the output while the digits collect in entityBuffer.
        // A failed entity therefore still shows its prefix, and a successful one is cut back to
        // the ampersand. Example: "&#65;" leaves "&#" in the output and "65" in entityBuffer, then
        // becomes 'A'.
        if (c == '#') {
            state = STATE_NUMERIC_START;
            text.append(c);
        } else if (((c >= 'A') && (c <= 'Z'))
                || ((c >= 'a') && (c <= 'z'))) {
            // Letters collect only in entityBuffer; the output holds just the '&'.
            state = STATE_NAMED_ENTITY;
            entityBuffer.append(c);
        } else if (c == '&') {
            state = STATE_AMPERSAND;
            startEntity(c);
        } else {
            state = STATE_TEXT;
            abandonEntity(c);
        }
    }

    /**
     * Handles the character directly after the pound/octothorp/number sign
     * 
     * @param c
     *            the character to decipher
     */
    private void handleNumericStart(char c) {
        if (c == 'x' || c == 'X') {
            state = STATE_HEX_ENTITY;
            text.append(c); // use the output buffered into the text if this
            // turns out to be a bad entity
        } else if ((c >= '0')
                && (c <= '9')) {
            state = STATE_DEC_ENTITY;
            entityBuffer.append(c);
        } else if (c == '&') {
            state = STATE_AMPERSAND;
            // For "&#&", nothing has been collected, so "&#" stays as text and a new entity
            // starts.
            endNumericEntity(c, 10);
        } else {
            state = STATE_TEXT;
            abandonEntity(c);
        }
    }

    /**
     * Handles a character of a named entity
     * 
     * @param c
     *            the character to decipher
     */
    private void handleNamedEntity(char c) {
        if (c == ';') {
            // Entity terminated with a semicolon
            state = STATE_TEXT;
            endNamedEntity(c);
        } else if (((c >= 'A') && (c <= 'Z'))
                || ((c >= 'a') && (c <= 'z'))
                || ((c >= '0') && (c <= '9'))) {
            // Continue processing named entities
            state = STATE_NAMED_ENTITY;
            entityBuffer.append(c);
        } else if (c == '&') {
            // Dump out the val we have, and start a new entity
            state = STATE_AMPERSAND;
            endNamedEntity(c);
        } else {
            // Dump out the val we have, and return to plain text
            state = STATE_TEXT;
            // A name ended by another character, e.g. a space, is still looked up, and that
            // character follows the result.
            resolveNamedEntity();
            abandonEntity(c);
        }
    }

    /**
     * Handles a character of a decimal entity
     * 
     * @param c
     *            the character to decipher
     */
    private void handleDecEntity(char c) {
        if (c == ';') {
            state = STATE_TEXT;
            endNumericEntity(c, 10);
        } else if (c == '&') {
            state = STATE_AMPERSAND;
            endNumericEntity(c, 10);
        } else if ((c >= '0')
                && (c <= '9')) {
            state = STATE_DEC_ENTITY;
            entityBuffer.append(c);
        } else {
            state = STATE_TEXT;

            // In the hex state this can be empty, e.g. "&#xg" is kept as text.
            if (entityBuffer.getLength() > 0) {
                convertNumericEntity(10);
                text.append(c);
            } else {
                abandonEntity(c);
            }
        }
    }

    /**
     * Handles a character of a hexadecimal entity
     * 
     * @param c
     *            the character to decipher
     */
    private void handleHexEntity(char c) {
        if (c == ';') {
            state = STATE_TEXT;
            endNumericEntity(c, 16);
        } else if (c == '&') {
            state = STATE_AMPERSAND;
            endNumericEntity(c, 16);
        } else if (((c >= 'a') && (c <= 'f'))
                || ((c >= 'A') && (c <= 'F'))
                || ((c >= '0') && (c <= '9'))) {
            state = STATE_HEX_ENTITY;
            entityBuffer.append(c);
        } else {
            state = STATE_TEXT;

            if (entityBuffer.getLength() > 0) {
                convertNumericEntity(16);
                text.append(c);
            } else {
                abandonEntity(c);
            }
        }
    }

    /**
     * Returns the buffer holding the decoded text.
     * 
     * @return text buffer
     */
    public TextBuffer getOutput() {
        return text;
    }

    /**
     * Returns the decoded text as a String.
     * 
     * @return text from the buffer
     */
    public String getText() {
        return text.toString();
    }

    public boolean hasUnicode() {
        return text.hasUnicode();
    }

    /**
     * Clears the text and entity buffers.
     */
    @SuppressWarnings("unused")
    private void reset() {
        text.reset();
        entityBuffer.reset();
    }

    /**
     * Starts an entity, tracking where it started
     * 
     * @param c
     *            char to buffer
     */
    private void startEntity(char c) {
        // Everything from this index on is replaced when the entity resolves.
        ampersandIndex = text.getLength();
        text.append(c);
    }

    /**
     * Ends accumulating characters for an entity. The entity proved to not be
     * one, so the collected characters are written out as plain text.
     * 
     * @param c
     *            char to buffer
     */
    private void abandonEntity(char c) {
        // The collected name or digits never entered the output, so they are written after the
        // prefix already there.
        ampersandIndex = -1;
        text.appendBuffer(entityBuffer);
        text.append(c);
        entityBuffer.reset();
    }

    /**
     * Handles a named entity and checks for new entity beginnings as part of
     * the character buffering
     * 
     * @param c
     *            char to buffer
     */
    private void endNamedEntity(char c) {
        // On success a ';' is swallowed. On failure it is kept, so an unknown "&zzz;" stays as
        // written. A terminating '&' always starts a new entity.
        boolean finishedResolving = resolveNamedEntity();

        if (c == '&') {
            startEntity(c);
        } else if (finishedResolving) {
            // The terminating character is consumed by the entity
        } else {
            text.append(c);
        }
    }

    /**
     * Handles a numeric entity and checks for new entity beginnings as part of
     * the character buffering
     * 
     * @param c
     *            char to buffer
     * @param radix
     *            base for number computation
     */
    private void endNumericEntity(char c, int radix) {
        // Same rule for numeric entities: ';' is swallowed only on success.
        boolean finishedResolving = convertNumericEntity(radix);

        if (c == '&') {
            startEntity(c);
        } else if (finishedResolving) {
            // The terminating character is consumed by the entity
        } else {
            text.append(c);
        }
    }

    /**
     * Converts a numeric entity to its character and maps certain characters
     * to a proper Unicode value
     * 
     * @param radix
     *            base for number computation (e.g. hex, decimal)
     * @return true if resolution succeeded, false otherwise
     */
    private boolean convertNumericEntity(int radix) {
        boolean success = false;

        if ((entityBuffer.getLength() > 0) && (ampersandIndex != -1)) {
            String entityValue = entityBuffer.toString();

            try {
                // Map Windows-1252 code points 0x80-0x9F to Unicode
                int codePoint = Integer.parseInt(entityValue, radix);
                char entityChar = (char) codePoint;

                // Example: "&#150;" is 0x96 and becomes U+2013. Codes 0x81, 0x8D, 0x8F, 0x90 and
                // 0x9D keep their value.
                switch (entityChar) {
                case 0x0080:
                    entityChar = 0x20AC;
                    break;
                case 0x0082:
                    entityChar = 0x201A;
                    break;
                case 0x0083:
                    entityChar = 0x0192;
                    break;
                case 0x0084:
                    entityChar = 0x201E;
                    break;
                case 0x0085:
                    entityChar = 0x2026;
                    break;
                case 0x0086:
                    entityChar = 0x2020;
                    break;
                case 0x0087:
                    entityChar = 0x2021;
                    break;
                case 0x0088:
                    entityChar = 0x02C6;
                    break;
                case 0x0089:
                    entityChar = 0x2030;
                    break;
                case 0x008A:
                    entityChar = 0x0160;
                    break;
                case 0x008B:
                    entityChar = 0x2039;
                    break;
                case 0x008C:
                    entityChar = 0x0152;
                    break;
                case 0x008E:
                    entityChar = 0x017D;
                    break;
                case 0x0091:
                    entityChar = 0x2018;
                    break;
                case 0x0092:
                    entityChar = 0x2019;
                    break;
                case 0x0093:
                    entityChar = 0x201C;
                    break;
                case 0x0094:
                    entityChar = 0x201D;
                    break;
                case 0x0095:
                    entityChar = 0x2022;
                    break;
                case 0x0096:
                    entityChar = 0x2013;
                    break;
                case 0x0097:
                    entityChar = 0x2014;
                    break;
                case 0x0098:
                    entityChar = 0x02DC;
                    break;
                case 0x0099:
                    entityChar = 0x2122;
                    break;
                case 0x009A:
                    entityChar = 0x0161;
                    break;
                case 0x009B:
                    entityChar = 0x203A;
                    break;
                case 0x009C:
                    entityChar = 0x0153;
                    break;
                case 0x009E:
                    entityChar = 0x017E;
                    break;
                case 0x009F:
                    entityChar = 0x0178;
                    break;

                default:
                    // do nothing
                }

                // replace the entity text from the ampersand on with the
                // decoded character
                text.setLength(ampersandIndex);
                if (codePoint > 0xFFFF && Character.isValidCodePoint(codePoint)) {
                    char[] pair = Character.toChars(codePoint);
                    text.append(pair[0]);
                    text.append(pair[1]);
                } else {
                    text.append(entityChar);
                }

                success = true;
            } catch (NumberFormatException e) {
                // We had a bad entity, just pour the characters into the
                // text
                text.appendBuffer(entityBuffer);
                success = false;
            }
        }

        entityBuffer.reset();
        ampersandIndex = -1;

        return success;
    }

    /**
     * Resolves a named entity to a single character, if possible
     * 
     * @return true if entity found, false otherwise
     */
    private boolean resolveNamedEntity() {
        boolean success = false;

        if ((entityBuffer.getLength() > 0) && (ampersandIndex != -1)) {
            char entityChar = HtmlNames.lookup(entityBuffer.toString());

            if (entityChar != '\uffff') {
                // We had a good entity, output the char and skip the
                // entity
                text.setLength(ampersandIndex);
                text.append(entityChar);
                success = true;
            } else {
                // We had a bad entity, just pour the characters into the
                // text
                text.appendBuffer(entityBuffer);
                success = false;
            }
        }

        entityBuffer.reset();
        ampersandIndex = -1;

        return success;
    }
}
