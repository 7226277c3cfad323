/*
 * Holds the two bounds of an accepted range; both are included, so IntRange(1, 10) accepts 1 and
 * 10.
 */
package net.rim.shared.service.admin;

/**
 * An inclusive range of integers that a {@link RangedConfigItem} accepts.
 */
public class IntRange
{
    public final int min;

    public final int max;

    public IntRange( int min, int max )
    {
        this.min = min;
        this.max = max;
    }
}
