package net.rim.protocol.http.content.transcoder.html;

/**
 * Dynamically resizeable array of characters. getBuffer returns the internal
 * buffer, whose size may be larger than the count of characters in use.
 * <p>
 * This class is not thread-safe.
 */
public final class TextBuffer {
    /**
     * Number of characters currently in this text buffer.
     */
    private int count;

    /**
     * The underlying characters in this text buffer.
     */
    private char[] buffer;

    /**
     * Flag denoting whether any characters above 0xFF have been appended to
     * this text buffer.
     */
    private boolean unicode;

    /**
     * Flag denoting that there is a newline character waiting to be written
     * before the next characters appended to the buffer. toString and charAt
     * do not see a pending newline.
     */
    private boolean pendingNewline;

    /**
     * Flag denoting whether newlines are deferred when collapsing whitespace.
     */
    private boolean deferNewlines = true;

    /**
     * Flags whether Unicode object replacement character (0xFFFC) should be
     * replaced with Unicode zero width space (0x200B).
     */
    private boolean replaceObjectChars;

    /**
     * Constructs a text buffer.
     */
    public TextBuffer() {
        // Starts with room for 50 characters; ensureCapacity grows it.
        buffer = new char[50];
    }

    public void setReplaceObjectChars(boolean flag) {
        replaceObjectChars = flag;
    }

    /**
     * Accesses the number of characters in this text buffer.
     * @return The current length of the text buffer.
     */
    public int getLength() {
        return count;
    }

    /**
     * Sets the number of characters in the text buffer.
     * @param l the number of characters to set
     */
    public void setLength(int l) {
        // Only moves the count: there is no bounds check, the unicode flag is unchanged, and
        // characters past the new count stay in the array.
        count = l;
    }

    /**
     * Resets this text buffer to be empty. The internal buffer is kept
     * allocated, but the number of characters stored is reset to zero.
     */
    public void reset() {
        // deferNewlines and replaceObjectChars are not reset.
        count = 0;
        unicode = false;
        pendingNewline = false;
    }

    /**
     * Sets whether or not newlines should be deferred. See
     * {@link TextBuffer#pendingNewline} for the side-effects of deferring
     * newlines.
     * @param flag <code>true</code> to defer newlines, <code>false</code> to
     *            not defer newlines
     */
    public void setDeferNewlines(boolean flag) {
        deferNewlines = flag;
    }

    /**
     * Accesses the internal buffer of this text buffer. The count denotes how
     * many of these characters are in use in this text buffer.
     * @return The internal buffer of this text buffer.
     */
    public char[] getBuffer() {
        // The array is live and only the first getLength() characters are valid. Later appends may
        // write into it or replace it.
        return buffer;
    }

    /**
     * Appends text to this text buffer.
     * @param characters A block of characters to append to this text buffer.
     * @param containsUnicode <code>true</code> if there are wide unicode
     *            characters in the characters parameter or not
     */
    public void appendChars(char[] characters, boolean containsUnicode) {
        appendRaw(characters, characters.length, containsUnicode);
    }

    /**
     * Appends another text buffer to this text buffer.  It is assumed that
     * {@link #setDeferNewlines(boolean)} has been called appropriately on both
     * text buffers.
     * @param textBuffer the text buffer to append
     */
    public void appendBuffer(TextBuffer textBuffer) {
        // Copies only the other buffer's counted characters; its pending newline is not carried
        // over.
        appendRaw(textBuffer.buffer, textBuffer.getLength(), textBuffer.unicode);
    }

    /**
     * Without collapse, a space is always appended, and a newline replaces a trailing blank or is
     * added (or deferred). With collapse, the trailing whitespace run is reduced. Examples:
     * "a\t\t" plus ' ' gives "a\t". "a \n " plus '\n' gives "a\n", and plus ' ' gives "a \n".
     */
    public void appendCollapsed(char addChar, boolean collapse) {
        if (deferNewlines) {
            /*
             * Append any pending newline before doing anything else.
             */
            if (pendingNewline) {
                pendingNewline = false;
                append('\n');
            }
        }

        // Classify whitespace; any other character is appended as is
        boolean newline;
        switch (addChar) {
        case '\u00a0':
        case ' ':
        case '\t':
            newline = false;
            break;
        case '\n':
        case '\r':
        case '\f':
            newline = true;
            break;
        default:
            append(addChar);
            return;
        }

        /*
         * If the buffer is empty, appending whitespace is always redundant.
         */
        if (count == 0) {
            return;
        }

        if (!collapse) {
            if (!newline) {
                append(' ');
            } else {
                int index = count - 1;
                /*
                 * If the last character is a space, replace it with the
                 * newline.
                 */
                switch (buffer[index]) {
                case '\u00a0':
                case ' ':
                case '\t':
                    buffer[index] = '\n';
                    break;
                default:
                    if (deferNewlines) {
                        pendingNewline = true;
                        break;
                    }
                    append('\n');
                    break;
                }
            }
            return;
        }

        // Find where the trailing whitespace starts and its first newline
        int end = count;
        int firstSeenNewline = -1;

        for (int i = count - 1; i >= 0; i--) {
            char lastChar = buffer[i];
            if (lastChar == '\n'
                    || lastChar == '\r'
                    || lastChar == '\f') {
                firstSeenNewline = i;
                end--;
            } else if (lastChar == ' '
                    || lastChar == '\t'
                    || lastChar == '\u00a0') {
                end--;
            } else {
                break;
            }
        }

        if (end == count) {
            if (newline) {
                if (deferNewlines) {
                    pendingNewline = true;
                } else {
                    append('\n');
                }
            } else {
                append(' ');
            }
            return;
        }

        if (newline) {
            buffer[end] = '\n';
            count = end + 1;
        } else {
            // A space keeps the run up to its first newline, or one existing whitespace character
            // if the run has no newline.
            count = (firstSeenNewline != -1) ? firstSeenNewline + 1 : end + 1;
        }
    }

    /**
     * required is the number of characters to add, so a single growth always suffices. Example:
     * length 50, count 48, required 10 gives a new length of 160.
     */
    private void ensureCapacity(int required) {
        if (required > buffer.length - count) {
            char[] newBuffer = new char[buffer.length + required
                    + 100];
            System.arraycopy(buffer, 0, newBuffer, 0, count);
            buffer = newBuffer;
        }
    }

    private void appendRaw(char[] characters, int length, boolean containsUnicode) {
        if (containsUnicode) {
            unicode = true;
        }

        // The extra slot is for a pending newline written first.
        ensureCapacity(length + 1);

        if (deferNewlines) {
            if (pendingNewline) {
                buffer[count++] = '\n';
                pendingNewline = false;
            }
        }

        System.arraycopy(characters, 0, buffer, count, length);
        count += length;
    }

    /**
     * Appends a single character to this text buffer.
     * @param c the character to append
     */
    public void append(char c) {
        // The flag is set before U+FFFC is replaced, so U+FFFC still marks the buffer as Unicode.
        if (c > 0xFF) {
            // Characters beyond Latin-1 mark the buffer as containing Unicode
            unicode = true;
        }

        if (replaceObjectChars && (c == '\ufffc')) {
            c = '\u200b';
        }

        // Room for the character and a possible pending newline
        ensureCapacity(10);

        /*
         * A deferred newline is written before the next character.
         */
        if (deferNewlines) {
            if (pendingNewline) {
                buffer[count++] = '\n';
                pendingNewline = false;
            }
        }

        buffer[count++] = c;
    }

    /**
     * Accesses a specific character of this text buffer by its index.
     * @param index The index of the character to access (where 0 refers to the
     *            first character).
     * @return The character in this text buffer at the specified position.
     */
    public char charAt(int index) {
        // No check against the count; callers must pass an index below getLength().
        return buffer[index];
    }

    /**
     * Modifies a specific character of this text buffer by its index.
     * @param index The index of the character to modify (where 0 refers to the
     *            first character).
     * @param c The new value for the character at the specified position.
     */
    public void setCharAt(int index, char c) {
        buffer[index] = c;
    }

    /**
     * Converts this text buffer to a String. The result is only the characters
     * included in the text buffer (at index 0 through "count-1"). This does not
     * include the unused or extrenuous characters at index "count" through the
     * end of the array.
     * @return A String with the current contents of the text buffer.
     */
    @Override
    public String toString() {
        return new String(buffer, 0, count);
    }

    /**
     * Shrinks the internal buffer to exactly the number of characters in use.
     */
    public void trim() {
        // After trimming there is no spare room, so the next append reallocates.
        char[] newBuffer = new char[count];
        System.arraycopy(buffer, 0, newBuffer, 0, count);
        buffer = newBuffer;
    }

    /**
     * Removes leading whitespace, leaving an exactly sized internal buffer.
     */
    public void stripLeadingWhitespace() {
        // U+00A0 and U+200B are not stripped. An all-whitespace buffer becomes empty, with an
        // array of length 0.
        int n;
        loop: for (n = 0; n < count; n++) {
            switch (buffer[n]) {
            case ' ':
            case '\n':
            case '\t':
            case '\r':
            case '\f':
                continue loop;

            default:
                break loop;
            }
        }
        char[] newBuffer = new char[count - n];
        System.arraycopy(buffer, n, newBuffer, 0, newBuffer.length);
        buffer = newBuffer;
        count = newBuffer.length;
    }

    public boolean hasUnicode() {
        return unicode;
    }
}
