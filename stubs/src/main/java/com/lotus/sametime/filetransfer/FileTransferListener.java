package com.lotus.sametime.filetransfer;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the progress of one file
 * transfer.
 */
public interface FileTransferListener {

    void fileTransferStarted(FileTransferEvent event);

    void fileTransferCompleted(FileTransferEvent event);

    void fileTransferDeclined(FileTransferEvent event);

    void fileTransferStopped(FileTransferEvent event);

    void bytesTransferredUpdate(FileTransferEvent event);
}
