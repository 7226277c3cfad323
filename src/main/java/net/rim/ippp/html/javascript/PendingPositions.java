/*
 * Keeps, in two parallel vectors, the tag id and written stream position of each start tag waiting
 * for its end tag. Entries are appended in document order and searched newest first, so nested
 * tags with the same id pair up innermost first.
 */
package net.rim.ippp.html.javascript;

import java.util.Vector;

import net.rim.ippp.content.transcoder.markup.engine.parse.core.html.convert.javascript.util.IntArrayBuilder;

public final class PendingPositions
{
    private static final int INITIAL_CAPACITY = 50;
    private Vector positions = new Vector(50);
    private Vector values = new Vector(50);

    public void addPosition(int tagId, String name, int position)
    {
        positions.addElement(new Integer(tagId));
        values.addElement(new Integer(position));
    }

    /**
     * Removes and returns the newest position for tagId, or -1 when none is queued.
     */
    public int takePosition(int tagId, String name)
    {
        for (int index = positions.size() - 1; index >= 0; --index)
        {
            if (((Integer)positions.elementAt(index)).intValue() == tagId)
            {
                positions.remove(index);

                Integer position = (Integer)values.remove(index);

                return position.intValue();
            }
        }

        return -1;
    }

    /**
     * Collects ids from the newest entry back to the newest one equal to tagId, then reverses them
     * to oldest first: ids 3, 7, 9 with tagId 7 give 7, 9; null when tagId is absent.
     */
    public int[] pathTo(int tagId)
    {
        IntArrayBuilder path = new IntArrayBuilder();

        for (int index = positions.size() - 1; index >= 0; --index)
        {
            Integer tag = (Integer)positions.elementAt(index);
            path.add(tag.intValue());

            if (tag.intValue() == tagId)
            {
                path.reverse();
                return path.toArray();
            }
        }

        return null;
    }

    public void clear()
    {
        // Both vectors are cleared together so ids and positions stay paired by index.
        positions.removeAllElements();
        values.removeAllElements();
    }
}
