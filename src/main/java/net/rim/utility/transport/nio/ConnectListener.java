/*
 * Selector callback for a channel whose connect operation has become ready.
 */
package net.rim.utility.transport.nio;

import net.rim.utility.transport.ssl.io.SelectorHandler;

public interface ConnectListener extends SelectorHandler {
    void onConnectable();
}
