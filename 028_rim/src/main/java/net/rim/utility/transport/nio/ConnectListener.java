package net.rim.utility.transport.nio;

public interface ConnectListener extends SelectionHandler {
    /**
     * Called when the connect is ready. OP_CONNECT interest is cleared before the call, so it
     * fires once per registration.
     */
    void onConnectable();
}
