/*
 * Keeps a set of media types, typically taken from a comma-separated header value, ordered by
 * preference. Each added MediaType becomes a node of an unbalanced binary tree keyed on q, and the
 * children are held in the types' own left and right links. getOrderedList walks the tree in order
 * into a list, then reorders same-q pairs so that a covered type comes before the type covering
 * it. getMatchMediaTypeFor and toString both work from that list, which is rebuilt on every call.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MediaTypesOrderedList {

    /**
     * Root of the q tree; null until the first add.
     */
    private MediaType rootMediaType = null;

    /**
     * Scratch result replaced by each getOrderedList call; travers appends into it.
     */
    private ArrayList orderedList;

    /**
     * False lists the highest q first; true walks the tree mirrored, so the lowest q comes first.
     */
    private boolean reversed;

    public MediaTypesOrderedList() {
        reversed = false;
    }

    public MediaTypesOrderedList(final boolean reverse) {
        this();
        reversed = reverse;
    }

    public void add(final String mediaTypes) {
        if (mediaTypes != null) {
            // Each comma-separated piece becomes its own MediaType, so "text/html;q=0.5,
            // text/plain" adds two entries; trimming is left to the MediaType parser.
            final StringTokenizer tokenizer = new StringTokenizer(mediaTypes,
                    ",");
            while (tokenizer.hasMoreTokens()) {
                final String nextToken = tokenizer.nextToken();
                add(new MediaType(nextToken));
            }
        }
    }

    public void add(final MediaType mediaType) {
        if (mediaType != null) {
            if (rootMediaType == null) {
                rootMediaType = mediaType;
            } else {
                insert(rootMediaType, mediaType);
            }
        }
    }

    private void insert(final MediaType currentMediaType,
            final MediaType mediaType) {
        if (currentMediaType != null && mediaType != null) {
            // A type equal to a node met on the way down is dropped; equal types share a q, so the
            // new one follows the same path and reaches the existing node.
            if (currentMediaType.equals(mediaType)) {
                return;
            }

            // Equal or lower q goes right and higher q goes left, so an in-order walk lists higher
            // q first, with equal q in the order added. Example: adding "text/html;q=0.5", then
            // "text/plain", then "image/png;q=0.8" puts plain to the left of html and png to the
            // right of plain, which gives plain, png, html.
            if (currentMediaType.getQValue() >= mediaType.getQValue()) {
                final MediaType rightMediaType = currentMediaType
                        .getRightMediaType();
                if (rightMediaType != null) {
                    insert(rightMediaType, mediaType);
                } else {
                    currentMediaType.setRightMediaType(mediaType);
                }
            } else {
                final MediaType leftMediaType = currentMediaType
                        .getLeftMediaType();
                if (leftMediaType != null) {
                    insert(leftMediaType, mediaType);
                } else {
                    currentMediaType.setLeftMediaType(mediaType);
                }
            }
        }
    }

    /**
     * Returns the argument itself when an equal type is listed; otherwise returns the chosen
     * listed type whose range covers the argument's range, or null if none does or the argument is
     * null.
     */
    public MediaType getMatchMediaTypeFor(final MediaType mediaType) {
        if (mediaType != null) {
            final ArrayList listOfMediaTypes = getOrderedList();
            MediaType currentMediaType = null;
            final Iterator iterator = listOfMediaTypes.iterator();
            while (iterator.hasNext()) {
                final MediaType nodeMediaType = (MediaType) iterator.next();
                if (nodeMediaType.equals(mediaType)) {
                    return mediaType;
                } else {
                    // Uses MediaRange.covers directly rather than MediaType.covers, so a listed
                    // type with an equal range but a different q or different parameters still
                    // qualifies.
                    if (nodeMediaType.getMediaRange().covers(
                            mediaType.getMediaRange())) {
                        if (currentMediaType != null) {
                            // A later covering node replaces the candidate unless the candidate is
                            // more specific than it, so when neither is more specific the later
                            // one wins.
                            if (!currentMediaType
                                    .isMoreSpecificThan(nodeMediaType)) {
                                currentMediaType = nodeMediaType;
                            }
                        } else {
                            currentMediaType = nodeMediaType;
                        }
                    }
                }
            }

            if (currentMediaType != null) {
                return currentMediaType;
            }
        }
        return null;
    }

    public ArrayList getOrderedList() {
        orderedList = new ArrayList();
        travers(rootMediaType);
        sortPreference();
        return orderedList;
    }

    private void sortPreference() {

        // Works on an array copy so that pairs can be swapped in place; each inner step re-reads
        // array[i], so after a swap the new occupant is compared with the remaining entries.
        final Object array[] = orderedList.toArray();
        MediaType tmp = null;
        if (array != null) {
            final int arraySize = array.length;
            for (int i = 0; i < arraySize - 1; i++) {
                for (int j = i + 1; j < arraySize; j++) {
                    final MediaType mediaType1 = (MediaType) array[i];
                    final MediaType mediaType2 = (MediaType) array[j];

                    // When an earlier type covers a later one with the same q, the two swap so the
                    // narrower type comes first; a different q keeps the tree order.
                    if (mediaType1.covers(mediaType2)) {
                        if (mediaType1.getQValue() == mediaType2.getQValue()) {
                            tmp = (MediaType) array[i];
                            array[i] = array[j];
                            array[j] = tmp;
                        }
                    } else {
                        if (mediaType2.equals(mediaType1)) {
                            if (mediaType2.hasMorePararmeters(mediaType1)) {
                                tmp = (MediaType) array[i];
                                array[i] = array[j];
                                array[j] = tmp;
                            }
                        }
                    }
                }
            }
            final ArrayList tempList = new ArrayList();
            for (int i = 0; i < array.length; i++) {
                tempList.add(array[i]);
            }

            orderedList = tempList;
        }

    }

    /**
     * Renders the ordered list joined by ", ", each entry in MediaType's own form, e.g.
     * "text/plain, image/png;q=0.8, text/html;q=0.5".
     */
    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer();
        final ArrayList listOfMediaType = getOrderedList();
        final Iterator iterator = listOfMediaType.iterator();

        while (iterator.hasNext()) {
            if (stringBuffer.length() != 0) {
                stringBuffer.append(", ");
            }

            final MediaType mediaType = (MediaType) iterator.next();
            mediaType.append(stringBuffer);
        }

        return stringBuffer.toString();
    }

    /**
     * In-order walk of left subtree, node, then right subtree, with the sides swapped when
     * reversed.
     */
    private void travers(final MediaType currentMediaType) {
        if (currentMediaType != null) {
            final MediaType rightMediaType = currentMediaType
                    .getRightMediaType();
            final MediaType leftMediaType = currentMediaType.getLeftMediaType();
            // A leaf is added directly; walking its two empty sides would add nothing anyway.
            if (rightMediaType == null && leftMediaType == null) {
                orderedList.add(currentMediaType);
            } else {
                travers(reversed ? rightMediaType : leftMediaType);

                orderedList.add(currentMediaType);

                travers(reversed ? leftMediaType : rightMediaType);
            }
        }
    }
}
