/*
 * An immutable pair of a chunk index and its bytes; the constructor stores the array as given.
 */
package net.rim.protocol.im.transfer;

/**
 * A chunk that arrived ahead of its turn: its index in the file, and its data.
 */
class PendingChunk {
    final int index;
    final byte[] data;

    PendingChunk(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}
