/*
 * Fixed fault values for the spaces service, each a name and numeric code. getDescriptor ties them
 * to the spaces namespace, and ImageUploadTask uses that namespace to claim them.
 */
package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.session.ServiceFault;

/**
 * Faults reported by the spaces service.
 */
public class SpacesError extends ServiceFault
{
    public static final SpacesError SPACE_DOES_NOT_EXIST = new SpacesError("SpaceDoesNotExist", 100);

    public static final SpacesError BAD_PHOTO_DATA = new SpacesError("BadPhotoData", 100);

    /**
     * ImageUploadTask compares against this by reference to report a too-large file; the other two
     * faults share code 100.
     */
    public static final SpacesError PHOTO_TOO_LARGE = new SpacesError("PhotoTooLarge", 4);

    //Javadoc inherited.
    @Override
    public ServiceDescriptor getDescriptor()
    {
        return SpacesNamespace.getInstance();
    }


    private SpacesError(final String name, final int error)
    {
        super(name, error);
    }
}
