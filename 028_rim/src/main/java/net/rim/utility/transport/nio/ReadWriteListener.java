package net.rim.utility.transport.nio;

/**
 * The selector calls both methods in one pass when both are ready. onWritable follows onReadable,
 * and only if the key is still valid.
 */
public interface ReadWriteListener extends SelectionHandler {
    // Selector Methods :
    void onReadable();

    void onWritable();
}
