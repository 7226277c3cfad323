package net.rim.utility.monitor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The MonitorObject is the abstract base class for all other MonitorObjects. It contains the information about the
 * monitor object. Subclasses contain both data about the MonitorObject and about the type which the monitor object
 * represents in the monitor or MonitorObjectValue interface. Therefore this abstraction allows for a
 * MonitorObject and its validated underlying data type.
 */
public abstract class MonitorObject
{
    /**
     * Null when built with the no-argument constructor, so getName may return null.
     */
    private String name;

    /**
     * The name is stored as given and never checked for null.
     */
    protected MonitorObject(String str)
    {
        name = str;
    }

    /**
     * Leaves the object unnamed; subclasses using this get a null name.
     */
    protected MonitorObject()
    {
        name = null;
    }

    /**
     * Returns the name of the monitor object.
     *
     * @return The name for the monitor object.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns a MonitorObjectValue which contains data.
     *
     * @return MonitorObjectValue which contains data.
     */
    public abstract MonitorObjectValue getMonitorObjectValue();

    /**
     * Returns the interface instance if this monitor object implements the samplable operation types.
     *
     * @return A valid MonitorSamplableObject if this class implements that type, or null if it is not a member of that
     *         type.
     */
    public MonitorSamplableObject getMonitorSamplableObject()
    {
        // Null means the object is not samplable. Subclasses that support it override this, and
        // callers must check for null before calling through it.
        return null;
    }

    /**
     * Returns the interface instance if this monitor object implements the analytical operation types.
     *
     * @return A valid MonitorAnalyticalObject if this class implements that type, or null if it is not a member of that
     *         type.
     */
    public MonitorAnalyticalObject getMonitorAnalyticalObject()
    {
        // Null means no analytical operations are offered; callers must test before use.
        return null;
    }

    /**
     * Returns the interface instance if this monitor object implements the combined samplable and analytical operation
     * types.
     *
     * @return A valid MonitorSamplableAnalyticalObject if this class implements that type, or null if it is not a
     *         member of that type.
     */
    public MonitorSamplableAnalyticalObject getMonitorSamplableAnalyticalObject()
    {
        // Null unless a subclass supports both kinds of operation; callers must check.
        return null;
    }

    /**
     * Returns a MonitorObjectValue which contains the data contained in the object of the result set.
     *
     * @param results The result set.
     * @param index   The index in the result set associated with the value in this set.
     * @return The value in the result set interpreted as data type corresponding to this object. Null may be returned
     *         if the object is not supported.
     * @throws SQLException Thrown if there is a problem with the resultset.
     */
    public abstract MonitorObjectValue extractValueFromResultSet(ResultSet results, int index)
            throws SQLException;
}
