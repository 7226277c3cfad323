package com.lotus.sametime.filetransfer;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told of files other users
 * offer to this one.
 */
public interface FileTransferServiceListener {

    void FileTransferInitiated(FileTransferEvent event);
}
