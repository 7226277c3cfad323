/*
 * Marks the shared WrittenFlag once the output transfer requests any bytes, which tells
 * ResponseBodyHandler that output has already begun.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import net.rim.utility.buffer2.TransferListenerAdapter;

class WriteProgressListener extends TransferListenerAdapter {
    final WrittenFlag writtenFlag;
    final ResponseBodyHandler owner;

    WriteProgressListener(ResponseBodyHandler owner, WrittenFlag writtenFlag) {
        this.owner = owner;
        this.writtenFlag = writtenFlag;
    }

    @Override
    public void onRequest(int requested) {
        // Zero-byte requests leave the flag unchanged.
        if (requested > 0) {
            this.writtenFlag.value = true;
        }
    }
}
