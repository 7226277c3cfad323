package net.rim.utility.monitor;

/**
 * The MonitorObjectValue interface defines the behaviour of the value of a monitor object. Each value representation
 * has a way of describing it as a string and a way of describing it as an SQL string. If an object does not implement
 * an SQL string, then it should throw the appropriate exception when the getValueSQLString method is called.
 */

public interface MonitorObjectValue
{
    /**
     * Returns the value as the standard string representation. This will be the same as the string that is passed to
     * the log method
     *
     * @return The string representation for the value.
     */
    String stringValue();

    /**
     * Returns the value as SQL string represenation. This may not be supported for all data types.
     *
     * @return The SQL string representation of the value.
     */
    String getValueSQLString();
}
