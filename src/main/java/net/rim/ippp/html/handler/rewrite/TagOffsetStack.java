package net.rim.ippp.html.handler.rewrite;

import java.util.Vector;

import net.rim.ippp.transcode.html.chars.IntList;

/**
 * Stack for holding output buffer offsets for html tags.
 * <p>
 * Each offset is stored together with the tag code that pushed it, so that an end tag can
 * find the offset of its matching start tag.
 *
 * @see #pathTo(int)
 */
public final class TagOffsetStack {
    /**
     * Initial capacity of the stack.
     */
    private static final int INITIAL_CAPACITY = 50;

    /**
     * Stack of tags pushed with offsets.
     */
    private Vector tags = new Vector(INITIAL_CAPACITY);

    /**
     * Stack of offsets pushed with tag codes.
     */
    private Vector offsets = new Vector(INITIAL_CAPACITY);

    /**
     * Creates an empty stack.
     */
    public TagOffsetStack() {
    }

    /**
     * Push a tag and an offset onto the stack.
     * @param tag the tag to push
     * @param offset the offset to push
     */
    public void push(int tag, String name, int offset) {
        // tags and offsets are parallel: entry i of each belongs to the same push.
        tags.addElement(new Integer(tag));
        offsets.addElement(new Integer(offset));
    }

    /**
     * Pop an offset from the stack associated with a given tag.  Search the entire stack until
     * a matching tag is found.
     * @param tag the tag to search for
     * @return the offset for the tag, or -1 if no such tag
     */
    public int pop(int tag, String name) {
        // Searches from the top and removes only the nearest match; unmatched entries above it
        // stay. With tags [5, 35, 10], pop(5) leaves [35, 10].
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (((Integer)tags.elementAt(i)).intValue() == tag) {
                tags.remove(i);
                return ((Integer)offsets.remove(i)).intValue();
            }
        }
        return -1;
    }

    /**
     * Return the tag codes from the top of the stack down to the nearest matching tag code,
     * or null if no matching tag code is found.
     */
    public int[] pathTo(int tagCode) {
        // The result runs from the top down and includes the match itself: tags [5, 35, 10] with
        // pathTo(5) give {10, 35, 5}. The stack is not changed.
        IntList path = new IntList();
        for (int i = tags.size() - 1; i >= 0; i--) {
            int tag = ((Integer)tags.elementAt(i)).intValue();
            path.add(tag);
            if (tag == tagCode) {
                path.trimToSize();
                return path.toArray();
            }
        }
        return null;
    }

    /**
     * Clear all entries from the stack.
     */
    public void clear() {
        tags.removeAllElements();
        offsets.removeAllElements();
    }
}
