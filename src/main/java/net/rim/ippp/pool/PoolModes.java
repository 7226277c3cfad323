/*
 * Two integer mode constants, default 0 and alternate 1.
 */
package net.rim.ippp.pool;

public interface PoolModes {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;


}
