/*
 * Names the integer codes 0 to 5 as constants, which classes that implement this interface can use
 * without qualification.
 */
package net.rim.device.apps.internal.qm.proxy;

public interface ProxyStateCodes {
    static final int STATE_ZERO = 0;

    static final int STATE_ONE = 1;

    static final int STATE_TWO = 2;

    static final int STATE_THREE = 3;

    static final int STATE_FOUR = 4;

    static final int STATE_FIVE = 5;
}
