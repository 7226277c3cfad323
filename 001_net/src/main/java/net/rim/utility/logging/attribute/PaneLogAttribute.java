package net.rim.utility.logging.attribute;

/**
 * Builds its text eagerly as entries are added. appendTo copies the finished buffer.
 */
public class PaneLogAttribute extends LogAttribute {

    // The initial capacity of the buffer
    private int initialCapacity;

    // The buffer
    private StringBuffer buffer;

    // A flag set when appending to a new line
    private boolean atLineStart;

    /**
    * Creates a new PaneLogAttrbitue using the default initial capacity
    */
    public PaneLogAttribute() {
        // Also the capacity that clear() asks for.
        this.initialCapacity = 256;
        buffer = new StringBuffer(this.initialCapacity);
    }

    /**
    * Add a char array
    * @see #add(String, String)
    * @param name
    * @param array
    */
    public PaneLogAttribute add(String name, char[] array) {
        appendEntry(name, String.valueOf(array));
        return this;
    }

    /**
     * Add a char array
    * @see #add(String, String)
    * @param name
    * @param array
    * @param offset
    * @param length
    */
    public PaneLogAttribute add(String name, char[] array, int offset, int length) {
        appendEntry(name, String.valueOf(array, offset, length));
        return this;
    }

    /**
    * Add a single char
    * @see #add(String, String)
    * @param name
    * @param value
    */
    public PaneLogAttribute add(String name, char value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    /**
     * Add a double
    *
    * @see #add(String, String)
     * @param name
     * @param value
     */
    public PaneLogAttribute add(String name, double value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    /**
    * Add a float
    *
    * @see #add(String, String)
     * @param name
     * @param value
     */
    public PaneLogAttribute add(String name, float value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    /**
    * Add an integer (calls String.valueOf(int))
    *
    * @see #add(String,String)
    * @param name
    * @param value
    */
    public PaneLogAttribute add(String name, int value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    /**
    * Add a long
    *
    * @see #add(String, String)
    * @param name
    * @param value
    */
    public PaneLogAttribute add(String name, long value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    /**
    * Add an object which will be represented by value.toString()
    *
    * @param name
    * @param value
    * @see #add(String, String) for more information
    */
    public PaneLogAttribute add(String name, Object value) {
        // Calls value.toString(), so a null object throws here. Use add(String, String) to log a
        // null value as the name alone.
        appendEntry(name, value.toString());
        return this;
    }

    /**
    * Append an attribute. <br>
    * If the log string is initially empty nothing is added to the front of value. For all subsequent
    * attributes previous to hitting a new line a comma is added as a seperator. value may be
    * null, in which case nothing after the attribute name is appended. Equates are always added in the
    * format of: [ ,] [name = ][value]<br>
    * The elements in square brackets are optionally added depending on the state
    *
    * @param name
    * @param value
    */
    public PaneLogAttribute add(String name, String value) {
        appendEntry(name, value);
        return this;
    }

    /**
     * Add a boolean
     *
     * @param name
     * @param value
     *
     * @see #add(String, String)
     */
    public PaneLogAttribute add(String name, boolean value) {
        appendEntry(name, String.valueOf(value));
        return this;
    }

    private void appendEntry(String name, String value) {
        // The separator goes only between entries on the same line, never first or right after
        // newLine(). For example, a=1, b=2, newLine, c=3 gives "a = 1, b = 2\r\nc = 3".
        if (!this.atLineStart && this.buffer.length() != 0) {
            this.buffer.append(',').append(' ');
        }

        // A null or empty name writes the value alone, without " = ".
        if (name != null && name.length() != 0) {
            this.buffer.append(name).append(" = ");
        }

        // A null value leaves just "name = ".
        if (value != null) {
            this.buffer.append(value);
        }

        this.atLineStart = false;
    }

    /**
    * Append this attributes values to the passed buffer.
    *
    * @see net.rim.utility.logging.attribute.LogAttribute#appendTo(java.lang.StringBuffer)
    */
    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append(buffer);
    }

    /**
    * Go to a new line in the panel
    */
    public void newLine() {
        // CRLF line break. atLineStart drops the ", " before the next entry.
        this.buffer.append("\r\n");
        this.atLineStart = true;
    }

    /**
     * Clear the buffer for reuse
     */
    public void clear() {
        // atLineStart is left as is. The empty-buffer check in appendEntry already drops the
        // separator for the first entry.
        this.buffer.setLength(0);
        this.buffer.ensureCapacity(initialCapacity);
    }

    /**
    * @see java.lang.Object#toString()
    */
    @Override
    public String toString() {
        return this.buffer.toString();
    }
}
