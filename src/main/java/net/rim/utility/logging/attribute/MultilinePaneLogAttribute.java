package net.rim.utility.logging.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Log attribute for a multiline pane; each line is prefixed with the pane's name value pairs.
 */
public class MultilinePaneLogAttribute extends LogAttribute {
    /**
     * names and values are parallel lists where index j of each forms one pair, so addEntry always
     * changes both together.
     */
    private String paneName;
    private List names;
    private List values;
    private StringBuilder text;

    private static final String ASSIGNMENT = " = ";
    private static final String SEPARATOR = ", ";

    /**
     * Construct an object for coalescing a single pane with multiple lines
     *
     * @param paneName the name in the log file for this pane
     * @param text the StringBuilder used to store pane appends
     */
    public MultilinePaneLogAttribute(String paneName, StringBuilder text) {
        this.paneName = paneName;
        // The caller's builder is kept rather than copied, so text added to it later shows in the
        // next appendTo2 or toString.
        this.text = text;
        names = new ArrayList();
        values = new ArrayList();
    }

    /**
     * Add an array of chars to the pane
     *
     * @param name the name of the appended value
     * @param chars the char array to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendChars(String name, char[] chars, boolean isContext) {
        addEntry(name, String.valueOf(chars), isContext);
        return this;
    }

    /**
     * Add a range of chars from an array to the pane
     *
     * @param name the name of the appended value
     * @param chars the char array to add
     * @param offset the starting offset of the range
     * @param length the length of the range
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendCharRange(String name, char[] chars, int offset, int length,
                                                     boolean isContext) {
        // offset and length must lie within chars, or String.valueOf throws
        // IndexOutOfBoundsException.
        addEntry(name, String.valueOf(chars, offset, length), isContext);
        return this;
    }

    /**
     * Add a char to the pane
     *
     * @param name the name of the appended value
     * @param c the character to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendChar(String name, char c, boolean isContext) {
        addEntry(name, String.valueOf(c), isContext);
        return this;
    }

    /**
     * Add a double to the pane
     *
     * @param name the name of the appended value
     * @param d the double to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendDouble(String name, double d, boolean isContext) {
        addEntry(name, String.valueOf(d), isContext);
        return this;
    }

    /**
     * Add a float to the pane
     *
     * @param name the name of the appended value
     * @param f the float to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendFloat(String name, float f, boolean isContext) {
        addEntry(name, String.valueOf(f), isContext);
        return this;
    }

    /**
     * Add an int to the pane
     *
     * @param name the name of the appended value
     * @param i the int to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendInt(String name, int i, boolean isContext) {
        addEntry(name, String.valueOf(i), isContext);
        return this;
    }

    /**
     * Add a long to the pane
     *
     * @param name the name of the appended value
     * @param l the long to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendLong(String name, long l, boolean isContext) {
        addEntry(name, String.valueOf(l), isContext);
        return this;
    }

    /**
     * Add an object to the pane
     *
     * @param name the name of the appended value
     * @param o the object to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendObject(String name, Object o, boolean isContext) {
        // o must not be null, because its toString is called at once.
        addEntry(name, o.toString(), isContext);
        return this;
    }

    /**
     * Add a string to the pane
     *
     * @param name the name of the appended value
     * @param string the string to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendString(String name, String string, boolean isContext) {
        addEntry(name, string, isContext);
        return this;
    }

    /**
     * Add a boolean to the pane
     *
     * @param name the name of the appended value
     * @param b the boolean to add
     * @param isContext true to put the value before the values already added, false to put it after them
     * @return the MultilinePaneLogAttribute for chaining.
     */
    public MultilinePaneLogAttribute appendBoolean(String name, boolean b, boolean isContext) {
        addEntry(name, String.valueOf(b), isContext);
        return this;
    }

    private void addEntry(String name, String value, boolean isContext) {
        // Context entries go to the front, so the one added last comes first. Context A, then
        // context B, then plain C prints as B, A, C.
        if (isContext) {
            names.add(0, name);
            values.add(0, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    /**
     * Append this pane to the target <code>StringBuilder</code>.  Each line will be prefixed by the name
     * value pairs of this pane.
     *
     * @param s the StringBuilder to log to.
     * @return the given StringBuilder
     */
    @Override
    public StringBuilder appendTo2(StringBuilder s) {
        // The prefix is written before the first char and after each '\n'. With the pair id = 7,
        // paneName P and text "a\nb", the output is "id = 7, P = a\nid = 7, P = b". Empty text
        // writes nothing, not even the prefix. Text ending in '\n' gets no prefix after it.
        boolean lineStart = true;

        for (int i = 0; i < text.length(); i++) {
            if (lineStart) {
                for (int j = 0; j < names.size(); j++) {
                    // A null value is appended as "null" by StringBuilder.
                    s.append((String) names.get(j)).append(ASSIGNMENT)
                    .append((String) values.get(j)).append(SEPARATOR);
                }
                s.append(paneName).append(ASSIGNMENT);
            }
            s.append(text.charAt(i));
            // Only '\n' starts a new line, so "\r\n" works too, while a lone '\r' does not.
            lineStart = text.charAt(i) == '\n';
        }

        return s;
    }

    /**
     * Get a <code>String</code> representation of this pane.  Each line will be prefixed by the name
     * value pairs of this pane.
     */
    @Override
    public String toString() {
        // Builds a fresh string on every call and leaves the pane unchanged.
        StringBuilder builder = new StringBuilder();
        appendTo2(builder);
        return builder.toString();
    }
}
