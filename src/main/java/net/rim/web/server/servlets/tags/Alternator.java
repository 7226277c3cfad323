package net.rim.web.server.servlets.tags;

/**
 * Hands out its values in turn, wrapping back to the first. It defaults to the pair "even" and
 * "odd".
 */
public class Alternator {
    public Alternator() {}

    /**
     * Sets the values used in this Alternator.
     * @param newValues Values to be alternated
     */
    public void setValues(Object[] newValues) {
        values_ = newValues;
    }

    /**
     * Gets the next value from the Alternator.
     * @return String representation of the value.
     */
    public String getValue() {
        String value = values_[index_].toString();
        // With the default pair, successive calls return even, odd, even, odd.
        index_ = (index_+1) % values_.length;
        return value;
    }

    private Object[] values_ = {"even", "odd"};
    private int index_ = 0;
}
