/*
 * Mutable boolean shared by ResponseBodyHandler and WriteProgressListener; it starts false for
 * each response.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

class WrittenFlag {
    public boolean value;
    final ResponseBodyHandler owner;

    WrittenFlag(ResponseBodyHandler owner) {
        this.owner = owner;
        this.value = false;
    }
}
