package com.lotus.sametime.filetransfer;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an event of a file transfer.
 */
public class FileTransferEvent {

    private final FileTransfer fileTransfer;

    FileTransferEvent(FileTransfer fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    public FileTransfer getFileTransfer() {
        return fileTransfer;
    }
}
