/*
 * An interface only. Implementations get the OutboundTransfer when invited, then one
 * FileTransferItem per file, then a cancel notice that carries no arguments.
 */
package net.rim.protocol.im.transfer;

/**
 * The IM server side of a file transfer that the device starts: it is offered the invitation, then
 * each file as the device sends it, and is told when the device cancels.
 */
public interface ServerReceiver {
    void onInvite(OutboundTransfer invite);

    void onTransfer(FileTransferItem item);

    void onCancel();
}
