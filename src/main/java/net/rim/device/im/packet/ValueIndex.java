package net.rim.device.im.packet;

import java.util.ArrayList;
import java.util.List;

import net.rim.utility.IntArrayList;

/**
 * ValueIndex.java Index of values used by lists.
 */
public class ValueIndex {

    private IntArrayList indexes;

    private List values;

    /**
     * Returns the array of indexes of indexed values.
     * 
     * @return indexed from values.
     */
    public int[] getIndexes() {
        // Returns null, not an empty array, until the first successful add.
        return indexes != null ? indexes.toArray() : null;
    }

    /**
     * Returns the array of values. The index which belongs to the same value is
     * given by getIndexes()[i] where i is the number of the loop.
     * 
     * @return indexed values.
     */
    public String[] getValues() {
        return values != null ? (String[]) values.toArray(new String[values
                .size()]) : null;
    }

    /**
     * Appends an index and a value to this ValueIndex.
     * 
     * @param index
     *            : index of the value
     * @param value
     *            : value of the index
     */
    public void add(int index, String value) {
        // Null values are dropped without recording their index, so indexes and values always stay
        // the same length.
        if (value == null) {
            return;
        }
        // Both lists are created together, so they are either both null or both present.
        if (indexes == null) {
            indexes = new IntArrayList();
            values = new ArrayList();
        }
        // Duplicate indexes are kept in the order added.
        indexes.add(index);
        values.add(value);
    }

    /**
     * Returns the number of indexes in the current valueIndex.
     * 
     * @return number of indexes in this field.
     */
    public int size() {
        // Returns 0 before the first add.
        return indexes != null ? indexes.size() : 0;
    }
}
