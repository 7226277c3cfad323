package net.rim.ippp.monitor.stats;

/**
 * An interface containing some constants that are useful for statistics log record identification.
 */
public interface StatConstants
{
    /**
     * Built by a method call, so not a compile-time constant that gets inlined.
     */
    public final static String VERSION_TEXT = Long.toString( 2 );

    public final static int KIND_ONE = 1;

    public final static int KIND_TWO = 2;
}
