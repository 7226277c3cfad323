package net.rim.utility.buffer2;

/**
 * An output mixin that has limited capacity.
 */
public interface Capacity {

    int size();

    boolean isReady();
}
