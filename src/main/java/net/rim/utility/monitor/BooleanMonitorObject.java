package net.rim.utility.monitor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A representation of a boolean value contained in a MonitorObject. This class contains both the actual MonitorObject
 * and the type value. Therefore this is a validated monitor object. This class also defines the interfaces to be used
 * to access the data value.
 */
public class BooleanMonitorObject extends MonitorObject implements MonitorObjectValue
{
    /** Default string representation of true. */
    public static final String TRUE_TEXT = "True";

    /** Default string representation of false. */
    public static final String FALSE_TEXT = "False";


    /**
     * Texts that stringValue returns for true and false; they are not checked, so a null text
     * comes back as null.
     */
    private String trueValue;
    private String falseValue;
    private boolean value;

    /**
     * Creates a new boolean object.
     *
     * @param name  The name of the monitor object.
     * @param value Initial value for the boolean object.
     */
    public BooleanMonitorObject(String name, boolean value)
    {
        // Uses the default texts "True" and "False".
        this(name, value, TRUE_TEXT, FALSE_TEXT);
    }

    /**
     * Creates a new boolean object with user defined representation for the string.
     *
     * @param name       The name of the monitor object.
     * @param value      Initial value for the boolean object.
     * @param trueValue  String user defined representation for true.
     * @param falseValue String user defined representation for false.
     */
    public BooleanMonitorObject(String name, boolean value, String trueValue, String falseValue)
    {
        super(name);

        // Fields are set through the overridable initialize, which runs during construction,
        // before any subclass field initialisers.
        initialize(value, trueValue, falseValue);
    }

    /**
     * Creates a new boolean object.
     *
     * @param value Initial value for the boolean object.
     */
    public BooleanMonitorObject(boolean value)
    {
        // No name is given, so getName returns null.
        this(null, value, TRUE_TEXT, FALSE_TEXT);
    }

    /**
     * Creates a new boolean object with user defined representation for the string.
     *
     * @param value      Initial value for the boolean object.
     * @param trueValue  The user defined representation for true as a string.
     * @param falseValue The user defined representation for false as a string.
     */
    public BooleanMonitorObject(boolean value, String trueValue, String falseValue)
    {
        this(null, value, trueValue, falseValue);
    }

    /**
     * Initializes the data members in a central manner.
     *
     * @param inValue      Initial value for the boolean object.
     * @param inTrueValue  The user defined representation for true as a string.
     * @param inFalseValue The user defined representation for false as a string.
     */
    protected void initialize(boolean inValue,
                              String inTrueValue,
                              String inFalseValue)
    {
        value = inValue;
        trueValue = inTrueValue;
        falseValue = inFalseValue;
    }

    /**
     * Sets the data value of this monitor object.
     *
     * @param in The boolean value to set this object to.
     */
    public void setValue(boolean in)
    {
        this.value = in;
    }


    /**
     * Returns the boolean value for the boolean object.
     *
     * @return boolean value for the object.
     */
    public boolean getValue()
    {
        return value;
    }

    /**
     * Returns the MonitorObjectValue for the boolean object.
     *
     * @return MonitorObjectValue for the object.
     */
    public MonitorObjectValue getMonitorObjectValue()
    {
        // The object is its own value, so the returned reference reflects later setValue calls.
        return this;
    }

    /**
     * Returns a MonitorObjectValue which contains the data contained in the object of the result set.
     *
     * @param results The result set.
     * @param index   The index in the result set associated with the value in this set.
     * @return The value in the result set interpreted as data type corresponding to this object.
     * @throws SQLException Thrown if there is a problem with the resultset.
     */
    public MonitorObjectValue extractValueFromResultSet(ResultSet results, int index)
            throws SQLException
    {
        boolean objectVal;

        // JDBC column indexes start at 1, and getBoolean yields false for SQL NULL.
        objectVal = results.getBoolean(index);

        // The new unnamed object keeps this object's true and false texts, so the extracted value
        // prints the same way.
        return new BooleanMonitorObject(objectVal, trueValue, falseValue);
    }

    /**
     * Returns the value as SQL string represenation.
     *
     * @return The SQL string representation of the value.
     */
    public String getValueSQLString()
    {
        // The SQL form is always 1 or 0, whatever custom texts are set.
        if (value)
            return Integer.toString(1);
        else
            return Integer.toString(0);
    }

    /**
     * Returns the value as the standard string representation.
     *
     * @return The string representation for the value.
     */
    public String stringValue()
    {
        String out;
        // The text is chosen from the current value each time it is called.
        if (value)
            out = trueValue;
        else
            out = falseValue;
        return out;
    }
}
