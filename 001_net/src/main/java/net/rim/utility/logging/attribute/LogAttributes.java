package net.rim.utility.logging.attribute;

import java.util.Vector;

/**
 * This embodies rules for logging the attributes stored in a stack.
 * 
 */
public class LogAttributes
{
    /**
     * Live attributes are rendered again on every toString, so later changes to their values show
     * up.
     */
    private Vector attributes;
    /**
     * Fixed text is rendered once, at append time. Later changes to those attributes are not
     * reflected.
     */
    private StringBuffer buffer = new StringBuffer(1024);

    public LogAttributes()
    {
        this.attributes = new Vector();
    }

    /**
     * Appends the text of every attribute in the vector to the fixed text.
     * 
     * @param v
     * @return this
     */
    public LogAttributes appendAll(Vector v)
    {
        if (v != null)
        {
            int i, size = v.size();

            for (i = 0; i < size; ++i)
            {
                // ", " goes only before entries after the first, so the text never starts with a
                // separator.
                if (buffer.length() > 0)
                    buffer.append(", ");

                ((LogAttribute) v.elementAt(i)).appendTo(buffer);
            }
        }

        return this;
    }

    /**
     * Appends the current text of the attribute to the fixed text.
     * 
     * @param attr
     * @return this
     */
    public LogAttributes append(LogAttribute attr)
    {
        if (buffer.length() > 0)
            buffer.append(", ");

        attr.appendTo(buffer);

        return this;
    }

    /**
     * Adds every attribute in the vector to the list of live attributes.
     * 
     * @param v
     * @return this
     */
    public LogAttributes addAll(Vector v)
    {
        if (v != null)
        {
            int i, size = v.size();

            for (i = 0; i < size; ++i)
                attributes.addElement((LogAttribute) v.elementAt(i));
        }

        return this;
    }

    /**
     * Adds an attribute to the list of live attributes.
     * 
     * @param attr
     * @return this
     */
    public LogAttributes add(LogAttribute attr)
    {
        attributes.addElement(attr);

        return this;
    }

    /**
     * Removes an attribute from the list of live attributes.
     * 
     * @param attr
     * @return this
     */
    public LogAttributes remove(LogAttribute attr)
    {
        attributes.removeElement(attr);

        return this;
    }

    /**
     * Clears the fixed text.
     */
    public void clearText()
    {
        buffer.setLength(0);
    }

    /**
     * Removes all live attributes.
     */
    public void removeAll()
    {
        attributes.removeAllElements();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // length marks where the fixed text ends, so the live part can be cut off again after
        // rendering.
        int ind = 0, size, length = buffer.length();

        // The separator between fixed text and live attributes is added only when both are
        // non-empty.
        if (length > 0 && (size = attributes.size()) > 0)
            buffer.append(',').append(' ');

        if ((size = attributes.size()) != 0)
        {
            // Every attribute but the last is followed by ", ". The last is appended on its own,
            // so attributes a and b give "a, b" with no trailing separator.
            for (--size; ind < size;)
                ((LogAttribute) attributes.elementAt(ind++)).appendTo(buffer).append(',').append(' ');

            ((LogAttribute) attributes.elementAt(ind++)).appendTo(buffer);
        }

        // The buffer is cut back to length afterwards, so repeated calls don't turn live text into
        // fixed text.
        String s = buffer.toString();

        // restore the fixed text
        buffer.setLength(length);

        return s;
    }

}
