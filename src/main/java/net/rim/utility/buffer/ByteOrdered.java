/*
 * setOrder changes the order for later multi-byte reads or writes; order reports the current one.
 */
package net.rim.utility.buffer;

import java.nio.ByteOrder;

/**
 * A buffer that reads or writes multi-byte values in a settable byte order.
 */
public interface ByteOrdered {

    public void setOrder( ByteOrder order );

    public ByteOrder order();
}
