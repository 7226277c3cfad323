/*
 * Holds the per-buffer byte order and an optional chunk-size limit, both seeded from BufferConfig
 * defaults, for subclasses to read.
 */
package net.rim.utility.buffer;

import java.nio.ByteOrder;

abstract class BaseBuffer implements ByteOrdered {

    private ByteOrder order = BufferConfig.BYTE_ORDER;

    @Override
    public void setOrder( ByteOrder order ) {
        this.order = order;
    }

    @Override
    public ByteOrder order() {
        return order;
    }
    private boolean limited = BufferConfig.isEnabled();
    private int limit = BufferConfig.defaultChunkSize();

    public void enableLimit( int limit ) {
        limited = true;
        this.limit = limit;
    }

    public void disableLimit() {
        limited = false;
    }

    protected boolean isLimited() {
        return limited;
    }

    protected int getLimit() {
        return limit;
    }

    /**
     * clamp returns the smallest of its two arguments and the limit, e.g. clamp(100, 50) with
     * limit 16 gives 16; neither method checks the limited flag.
     */
    protected int clampToLimit( int value ) {
        return Math.min( limit, value );
    }

    protected int clamp( int a, int b ) {
        return Math.min( Math.min( a, b ), limit );
    }
}
