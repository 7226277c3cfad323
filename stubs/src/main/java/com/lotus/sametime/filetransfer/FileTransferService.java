package com.lotus.sametime.filetransfer;

import java.io.IOException;
import java.io.InputStream;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): files sent to and received
 * from other users.
 */
public interface FileTransferService {

    void addFileTransferServiceListener(FileTransferServiceListener listener);

    void removeFileTransferServiceListener(FileTransferServiceListener listener);

    FileTransfer createFileTransfer(STUser partner, InputStream in, String fileName, String description,
                                    String contentType, int inviteId) throws IOException;
}
