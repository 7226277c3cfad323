package net.rim.protocol.im.service.spaces;

import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.session.ServiceSession;
import net.rim.protocol.im.transfer.ServerReceiver;

/**
 * Service session for the spaces namespace.
 */
public class SpacesService extends ServiceSession implements ContactStore
{
    /**
     * Constructor.
     * @param session The session that owns the service.
     */
    public SpacesService(final ImSession session)
    {
        super(SpacesNamespace.getInstance(), session);
    }

    //Javadoc inherited
    @Override
    public void onUploadResponse(final UploadResponse response)
    {
        // Upload responses are passed on as events and not processed here.
        dispatchEvent(response);
    }

    public ServerReceiver createTransferHandler()
    {
        // Each call returns a fresh handler, which holds no callback until it receives an invite.
        return new FileTransferHandler(this);
    }
}
