/*
 * Single callback that takes each upload response the spaces service delivers.
 */
package net.rim.protocol.im.service.spaces;

/**
 * Receives the messages of the spaces service.
 */
public interface ContactStore
{
    void onUploadResponse(UploadResponse response);
}
