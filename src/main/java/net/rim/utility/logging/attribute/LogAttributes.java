/*
 * Joins LogAttribute objects into comma-separated text. append2 and appendAll write into a
 * reusable StringBuilder at once, while add, addAll and remove only edit a Vector of attributes.
 * toString renders the buffer followed by the Vector's attributes, then trims the buffer back, so
 * the Vector's text is rebuilt on each call and never builds up.
 */
package net.rim.utility.logging.attribute;

import java.util.Vector;

public class LogAttributes
{
    private Vector attributes;
    private StringBuilder buffer = new StringBuilder(1024);

    public LogAttributes()
    {
        this.attributes = new Vector();
    }

    public LogAttributes appendAll(Vector attributes)
    {
        if (attributes != null) {
            final int size = attributes.size();

            // A nonempty buffer means even the first new attribute needs a leading ", "; e.g.
            // buffer "a = 1" plus decimal IntegerLogAttributes b=2 and c=3 gives "a = 1, b = 2, c
            // = 3".
            boolean append = buffer.length() > 0;

            for (int i = 0; i < size; i++) {
                if (append || i > 0) {
                    buffer.append(", ");
                }

                ((LogAttribute) attributes.elementAt(i)).appendTo2(buffer);
            }
        }

        return this;
    }

    public LogAttributes append2(LogAttribute attribute)
    {
        if (buffer.length() > 0) {
            buffer.append(", ");
        }

        attribute.appendTo2(buffer);

        return this;
    }

    public LogAttributes addAll(Vector attributes)
    {
        if (attributes != null) {
            final int size = attributes.size();

            for (int i = 0; i < size; i++) {
                this.attributes.addElement(attributes.elementAt(i));
            }
        }

        return this;
    }

    public LogAttributes add(LogAttribute attribute)
    {
        this.attributes.addElement(attribute);

        return this;
    }
    public LogAttributes remove(LogAttribute attribute)
    {
        this.attributes.removeElement(attribute);

        return this;
    }

    public void clearBuffer()
    {
        buffer.setLength(0);
    }

    public void resetVariables()
    {
        // Empties only the Vector; buffered text stays until clearBuffer.
        this.attributes.removeAllElements();
    }

    @Override
    public String toString()
    {
        // The length is restored at the end so the buffer keeps only what append2 and appendAll
        // wrote.
        int pos = buffer.length();
        final int max = attributes.size();

        // Handle extra LogAttributes given.
        if ((pos > 0) && (max > 0)) {
            buffer.append(',').append(' ');
        }

        int i = 0;

        if (max != 0) {
            // All but the last attribute get a trailing ", "; with 3 attributes that is two
            // separators.
            int lengthm1 = max - 1;

            while (i < lengthm1) {
                ((LogAttribute) attributes.elementAt(i++)).appendTo2(buffer).append(',').append(' ');
            }

            ((LogAttribute) attributes.elementAt(i++)).appendTo2(buffer);
        }

        String result = buffer.toString();
        buffer.setLength(pos);

        return result;
    }
}
