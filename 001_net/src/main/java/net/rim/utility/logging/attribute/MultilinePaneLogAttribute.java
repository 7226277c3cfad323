package net.rim.utility.logging.attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a multiline text with each line prefixed by the stored pairs and the label. For example,
 * keys [id], values [7], label "msg" and text "a\nb" give "id = 7, msg = a\nid = 7, msg = b".
 */
public class MultilinePaneLogAttribute extends LogAttribute {

    private static final String KEY_VALUE_SEPARATOR = " = ";
    private static final String PAIR_SEPARATOR = ", ";

    /**
     * keys and values are parallel lists. addEntry always inserts into both at the same index, so
     * entry k of one matches entry k of the other.
     */
    private List<String> keys;
    private StringBuilder text;
    private List<String> values;
    private String label;

    /**
     * Creates a new MultilinePaneLogAttribute using <code>text</code> as the multiline text to log.
     * @param label The label for the text.
     * @param text The text to log, which may contain multiple lines or a single line.
     */
    public MultilinePaneLogAttribute(String label, StringBuilder text) {
        this.label = label;
        // Only the reference is stored, so text appended to this builder later appears in the
        // output.
        this.text = text;

        this.keys = new ArrayList<String>();
        this.values = new ArrayList<String>();
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, char[] value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param offset The offset.
     * @param count The number of characters.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, char[] value, int offset, int count, boolean beforeText) {
        addEntry(key, String.valueOf(value, offset, count), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, char value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, double value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, float value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, int value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, long value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, Object value, boolean beforeText) {
        // Calls value.toString(), so a null value throws NullPointerException here. A null String
        // passed to the String overload is kept and prints as "null".
        addEntry(key, value.toString(), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, String value, boolean beforeText) {
        addEntry(key, value, beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to display the key-value pair before, or after, the text.
     *
     * @return an instance of this log attribute.
     */
    public MultilinePaneLogAttribute add(String key, boolean value, boolean beforeText) {
        addEntry(key, String.valueOf(value), beforeText);

        return this;
    }

    /**
     * Adds a Key-Value pair.
     *
     * @param key The key.
     * @param value The value.
     * @param beforeText Whether to put the key-value pair at the front, or the end, of the list.
     */
    private void addEntry(String key, String value, boolean beforeText) {
        // All pairs are written before the label. beforeText only chooses the front or the end of
        // the list. Front inserts reverse their order: adding a, then b, gives "b = .., a = ..".
        if (beforeText) {
            this.keys.add(0, key);
            this.values.add(0, value);
        } else {
            this.keys.add(key);
            this.values.add(value);
        }
    }

    /**
     * @see net.rim.utility.logging.attribute.LogAttribute#appendTo(java.lang.StringBuffer)
     */
    @Override
    public StringBuffer appendTo(StringBuffer sb)
    {
        int i;
        // Starts true so the first line gets the prefix. An empty text produces no output at all,
        // not even the label.
        boolean atLineStart = true;
        for (i = 0; i < text.length(); i++) {
            // Prefix each line of text with the entries
            if (atLineStart) {
                for (int k = 0; k < keys.size(); k++) {
                    sb.append(keys.get(k)).append(KEY_VALUE_SEPARATOR).append(values.get(k)).append(PAIR_SEPARATOR);
                }

                sb.append(label).append(KEY_VALUE_SEPARATOR);
            }

            sb.append(text.charAt(i));

            // Only '\n' starts a new line, so in "\r\n" the '\r' stays on the previous line. A
            // trailing '\n' adds no prefix because no character follows it.
            atLineStart = (text.charAt(i) == '\n');
        }

        return sb;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        this.appendTo(sb);

        return sb.toString();
    }
}
