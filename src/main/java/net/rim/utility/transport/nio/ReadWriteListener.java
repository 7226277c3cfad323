/*
 * Selector callbacks for a channel that has become ready to read or to write.
 */
package net.rim.utility.transport.nio;

import net.rim.utility.transport.ssl.io.SelectorHandler;

public interface ReadWriteListener extends SelectorHandler {
    // Selector Methods :
    void onReadable();

    void onWritable();
}
