package net.rim.protocol.im.transfer;

import java.util.Hashtable;
import java.util.concurrent.locks.Lock;

import net.rim.device.im.packet.ProtocolCodec;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.log.LogService;

/**
 * Passes the file transfer events of a connection on to the IM service.
 * Only one transfer may be active at a time; starting another one while a
 * transfer is active reports an {@link java.lang.IllegalStateException}
 * to the connection.
 */
public class FileTransferSender implements TransferListener {
    /**
     * Set by onStateChanged. Until then getLock throws IllegalStateException, so every other
     * callback fails.
     */
    Connection2 transferRequest;

    final ImRequestSender fileService;

    final TransferConfig settings;

    /**
     * Non-null only while a transfer started by onStart is running. onProgress clears it, and that
     * is what allows the next onStart.
     */
    ContentSender activeTransfer;

    /**
     * Creates a file transfer attached to the given service.
     * 
     * @param fileService
     *            the file transfer service
     */
    public FileTransferSender(ImRequestSender fileService) {
        this.fileService = fileService;
        this.settings = TransferConfig.getInstance();
    }

    /**
     * Attaches the connection this transfer belongs to.
     */
    @Override
    public void onStateChanged(Connection2 transferRequest) {
        this.transferRequest = transferRequest;
    }

    /**
     * Sends the transfer invitation for the connection's files to the service.
     * A single file is sent with its description and data, several files are
     * sent as one multi-content message. Service errors and an empty file list
     * are reported to the connection.
     */
    @Override
    public void onReady() {
        // getLock is called before the try block, so if no connection is attached the finally
        // block never tries to unlock.
        getLock().lock();

        try {
            // An empty file list falls through to the else branch and is reported to the
            // connection as a CwaException.
            FileTransferItem items[] = transferRequest.getFiles();

            if (items.length == 1) {
                FileTransferItem item = items[0];
                fileService.sendContent(
                        transferRequest.getRemoteAddress(),
                        transferRequest.getDeviceId(), item.getContentType(),
                        item.getContentLength(),
                        transferRequest.getInviteId(), 0, null, item.getDescription(),
                        item.getData(), item.getMessageType(), item.getURI(),
                        item.getTransferId());
            } else if (items.length > 1) {
                String[] types = new String[items.length];

                int[] lengths = new int[items.length];

                int[] messageTypes = new int[items.length];

                String[] uris = new String[items.length];

                for (int i = 0; i < items.length; i++) {
                    // Null content types and URIs become empty strings, so every slot of the
                    // multi-content arrays holds a non-null String.
                    types[i] = nullToEmpty(items[i].getContentType());
                    lengths[i] = items[i].getContentLength();
                    messageTypes[i] = items[i].getMessageType();
                    uris[i] = nullToEmpty(items[i].getURI());
                }

                fileService.onMultiContentMessage(
                        transferRequest.getRemoteAddress(),
                        transferRequest.getDeviceId(), types, lengths,
                        transferRequest.getInviteId(), 0, null,
                        null, null, messageTypes, uris, null, null);
            } else
                throw new CwaException("Must include at least one files in transfer invitation");

        } catch (CwaException ex) {
            transferRequest.onError(ex);
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Passes the acknowledgement to the running transfer and drops it when none is active.
     */
    @Override
    public void onAck() {
        getLock().lock();

        try {
            // Ignore it
            if (activeTransfer == null) {}
            else
                activeTransfer.onAck();
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Starts sending the item. If a transfer is already active, the existing one keeps running and
     * the connection gets an IllegalStateException.
     */
    @Override
    public void onStart(FileTransferItem item) {
        getLock().lock();
        try {
            if (activeTransfer != null) {
                transferRequest
                        .onError(new IllegalStateException("Parrallel file transfer is not supported"));
                return;
            }

            // Assigned under the lock before start(), so a concurrent onStart waiting on the same
            // lock sees it and is rejected.
            activeTransfer = new ContentSender(this, item);
            activeTransfer.start();

        } finally {
            getLock().unlock();
        }
    }

    /**
     * Ends the active transfer and sends a cancel carrying the given code to the service. Only
     * code 4 with a non-null item also adds the content type and maximum size attributes.
     */
    @Override
    public void onProgress(FileTransferItem item, int code) {
        getLock().lock();
        try {
            // Cleared before the cancel is sent, so a failing send still leaves no active
            // transfer.
            activeTransfer = null;

            Hashtable attributes = null;
            if (code == 4 && item != null) {
                // Look up the maximum transfer size for this content type
                boolean settings = !item.isLimitExceeded();

                long maxBytes = TransferConfig.getInstance().getMaxBytes(
                        item.getContentType(), settings);

                attributes = new Hashtable();
                attributes.put(ProtocolCodec.CONTENT_TYPE, item.getContentType());
                // The cast keeps only the low 32 bits, so a limit above 2,147,483,647 bytes is
                // sent wrapped.
                attributes.put(ProtocolCodec.MAX_FILE_SIZE, new Integer((int) maxBytes));
                // Count the cancelled transfer
                StatisticsLogger
                        .increment("FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS");
            }

            fileService.sendRequestPairTable(code, transferRequest
                    .getInviteId(), null, transferRequest
                    .getDeviceId(), null, attributes);

        } catch (CwaException ex) {
            // Unlike onReady, a service error here is only logged and is not passed to the
            // connection.
            if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG))
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Returns the connection's lock, which all callbacks share. It throws IllegalStateException
     * until onStateChanged has attached a connection.
     */
    protected Lock getLock() {
        if (transferRequest == null)
            throw new IllegalStateException("IMXferToServer was not initialized");
        return transferRequest.getLock();
    }

    /**
     * Maps null to "" and returns any other value unchanged.
     */
    private static final String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
