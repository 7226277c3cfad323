package net.rim.protocol.im.transfer;

/**
 * The device side of a device-to-server transfer: it answers the device about each file, takes
 * the chunks it sends, and reports the outcome.
 */
public interface ChannelHandler {
    void setTransfer(OutboundTransfer transfer);

    void onChunkStatus(FileTransferItem transferItem, ContentDecision status);

    void handleData(int chunkId, byte[] chunkData);

    void onResult(FileTransferItem transferItem, TransferResult transferResult);

    void onCancel();
}
