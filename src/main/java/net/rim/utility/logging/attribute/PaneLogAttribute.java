package net.rim.utility.logging.attribute;

/**
 * Class to coalecse pane appends into a set of comma separated values.
 */
public class PaneLogAttribute extends LogAttribute
{
    private final int initialCapacity = 256;

    private final StringBuilder buffer = new StringBuilder(initialCapacity);

    /**
     * Set by newLine so the next entry does not begin the new line with ", ". Every entry clears
     * it.
     */
    private boolean newLinePending;

    public PaneLogAttribute() {
    }

    /**
 * Construct an object for coalescing a single pane with a single line.
     *
     * @param text The initial text, without names, for this pane.
     */
    public PaneLogAttribute(String text)
    {
        this();
        // The raw text adds no separator, but the first entry after it is preceded by ", ".
        appendRaw(text);
    }

    /**
     * Add an array of chars to the pane
     *
     * @param name the name of the appended value
     * @param chars the char array to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendChars(String name, char[] chars) {
        addEntry(name, String.valueOf(chars));
        return this;
    }

    /**
     * Add a range of chars from an array to the pane
     *
     * @param name the name of the appended value
     * @param chars the char array to add
     * @param offset the starting offset of the range
     * @param length the length of the range
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendCharRange(String name, char[] chars, int offset, int length) {
        addEntry(name, String.valueOf(chars, offset, length));
        return this;
    }

    /**
     * Add a char to the pane
     *
     * @param name the name of the appended value
     * @param c the character to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendChar(String name, char c) {
        addEntry(name, String.valueOf(c));
        return this;
    }

    /**
     * Add a double to the pane
     *
     * @param name the name of the appended value
     * @param d the double to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendDouble(String name, double d) {
        addEntry(name, String.valueOf(d));
        return this;
    }

    /**
     * Add a float to the pane
     *
     * @param name the name of the appended value
     * @param f the float to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendFloat(String name, float f) {
        addEntry(name, String.valueOf(f));
        return this;
    }

    /**
     * Add an int to the pane
     *
     * @param name the name of the appended value
     * @param i the int to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendInt(String name, int i) {
        addEntry(name, String.valueOf(i));
        return this;
    }

    /**
     * Add a long to the pane
     *
     * @param name the name of the appended value
     * @param l the long to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendLong(String name, long l) {
        addEntry(name, String.valueOf(l));
        return this;
    }

    /**
     * Add an object to the pane
     *
     * @param name the name of the appended value
     * @param o the object to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendObject(String name, Object o) {
        addEntry(name, o.toString());
        return this;
    }

    /**
     * Add a throwable's message to the pane
     *
     * @param name the name of the appended value
     * @param t the throwable to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendThrowable(String name, Throwable t) {
        String errorMessage;

        if (t == null) {
            errorMessage = "null";
        } else {
            // Without a message, toString is used, which gives at least the class name, for
            // example "java.lang.IllegalStateException".
            errorMessage = t.getMessage();
            if (null == errorMessage) {
                errorMessage = t.toString();
            }
        }

        addEntry(name, errorMessage);

        return this;
    }

    /**
     * Add a name and a value of any type to the pane; a null value writes the name part only.
     *
     * @param name the name of the appended value
     * @param value the value to append
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute append(String name, Object value) {
        addEntry(name, value == null ? null : String.valueOf(value));
        return this;
    }

    /**
     * Add a name:value pair to the pane
     *
     * @param name the name of the appended value
     * @param value the value to append
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendPair(String name, String value) {
        addEntry(name, value);
        return this;
    }

    /**
     * @param name the name of the appended value
     * @param b the stringbuilder to append
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendBuilder(String name, StringBuilder b) {
        // Same layout as addEntry, with the builder's contents copied in. A null or empty builder
        // leaves only the name part.
        if (!newLinePending && buffer.length() != 0) {
            buffer.append(',').append(' ');
        }

        if (name != null && name.length() != 0) {
            buffer.append(name).append(" = ");
        }

        if (b != null && b.length() > 0) {
            buffer.append(b);
        }

        newLinePending = false;

        return this;
    }

    /**
     * Add a boolean to the pane
     *
     * @param name the name of the appended value
     * @param b the boolean to add
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendBoolean(String name, boolean b) {
        addEntry(name, String.valueOf(b));
        return this;
    }

    /**
     * Append text to the pane as is.
     *
     * @param text The text to append to this pane.
     * @return the PaneLogAttribute for chaining.
     */
    public PaneLogAttribute appendRaw(String text) {
        // Adds no separator and leaves newLinePending as it is. A null text is appended as "null".
        buffer.append(text);
        return this;
    }

    private void addEntry(String name, String value) {
        // No separator at the very start or right after newLine. Entries a = 1 and b = 2, then
        // newLine, then c = 3 give "a = 1, b = 2\r\nc = 3".
        if (!newLinePending && buffer.length() != 0) {
            buffer.append(',').append(' ');
        }

        // A null or empty name writes the value without "name = ".
        if (name != null && name.length() != 0) {
            buffer.append(name).append(" = ");
        }

        // A null value writes the name part only.
        if (value != null) {
            buffer.append(value);
        }

        newLinePending = false;
    }

    /* (non-Javadoc)
     * @see net.rim.utility.logging.attribute.LogAttribute#appendTo2(java.lang.StringBuilder)
     */
    @Override
    public StringBuilder appendTo2(StringBuilder s) {
        // Copies the current text without clearing the pane, so it can be appended again.
        return s.append(buffer);
    }

    /**
     * Append a newline to the buffer.
     */
    public void newLine() {
        // Each line ends with CR LF.
        buffer.append("\r\n");
        newLinePending = true;
    }

    /**
     * Clear the text of this pane.
     */
    public void reset() {
        buffer.setLength(0);
        // setLength keeps the capacity and ensureCapacity never shrinks it, so reset keeps any
        // memory grown by earlier content.
        buffer.ensureCapacity(initialCapacity);
    }

    /**
     * Get a <code>String</code> representation of this pane.
     */
    @Override
    public String toString() {
        return buffer.toString();
    }
}
