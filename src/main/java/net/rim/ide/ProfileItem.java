/*
 * Base node of the profile tree, holding cumulative and self ticks, a count and a name. A static
 * mode switch chooses which tick value getTicks reports, and that value drives display and the
 * tick comparator; plain items have no children.
 */
package net.rim.ide;

import java.util.Comparator;
import java.util.Enumeration;

class ProfileItem implements ProfileItemSource {
    /**
     * Static, so switching modes affects every item at once, including sort order.
     */
    private static boolean _tickMode = true;
    protected long _ticks;
    protected long _ticksNonCumulative;
    protected int _count;
    protected Object _name;

    static void setTickMode(boolean cumulative) {
        _tickMode = cumulative;
    }

    ProfileItem(long ticks, int count, Object name) {
        _ticks = ticks;
        // Both tick values start equal; subclasses later grow them separately.
        _ticksNonCumulative = ticks;
    _count = count;
    _name = name;
    }

    long getTicksCumulative() {
        return _ticks;
    }

    long getTicksNonCumulative() {
        return _ticksNonCumulative;
    }

    long getTicks() {
        return _tickMode ? _ticks : _ticksNonCumulative;
    }

    int getCount() {
        return _count;
    }

    Object getName() {
        return _name;
    }

    public String toString() {
        return Long.toString(getTicks()) + " (" + Integer.toString(getCount()) + ")";
    }

    // Sub-classes implement methods of ProfileItemSource if they
    // have children
    public ProfileItem get(Object key) {
        return null;
    }

    public int getChildCount() {
        return 0;
    }

    public Enumeration getChildrenKeys() {
        return null;
    }

    public Comparator getComparator() {
        return null;
    }
}
