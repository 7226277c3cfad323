/*
 * Request that carries an image and its descriptive fields to the spaces service. ImageUploadTask
 * fills only the content, filename and image type; it does not call the caption, payload, place or
 * coordinate setters.
 */
package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.utility.buffer2.Source2;

/**
 * Request that uploads an image to the spaces service.
 */
public interface ImageUploadRequest extends SyncCursor
{
    /**
     * ImageUploadTask passes the transfer item's handle and content length here.
     */
    void setContent(Source2 content, int size);

    void setFilename(String fileName);

    void setCaption(String caption);

    void setPayload(Timestamp2 payload);

    void setImageType(ImageType type);

    void setPlaceName(String name);

    void setPlaceAddress(String address);

    void setAltitude(double altitude);

    void setHeading(double heading);

    void setLatitude(double latitude);

    void setLongitude(double longitude);
}
