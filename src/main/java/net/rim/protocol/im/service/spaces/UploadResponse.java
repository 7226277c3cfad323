package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.sync.SyncInfo;

/**
 * Response to an image upload.
 */
public interface UploadResponse extends SyncInfo //NOPMD
{
    UploadStatus getStatus2();

    /**
     * May be null, and the upload task checks for null before use.
     */
    Integer getSpaceRemaining();
}
