package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;

/**
 * Queued only for blocked entries that have a group. It always reports the blocked state as true.
 */
class ContactBlockAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final AbstractServiceRequest contact;

    /**
     * Creates an update reporting the specified contact entry as blocked.
     * @param batch The batch that queued this action.
     * @param contact The blocked contact entry.
     */
    ContactBlockAction( ContactUpdateBatch batch, AbstractServiceRequest contact )
    {
        this.batch = batch;
        this.contact = contact;
    }

    @Override
    public void run()
    {
        batch.session.getServerListener().sendFlaggedRequest( 0, SessionConfig.defaultNullC,
                batch.session.getMessageToken(), contact.getGroup(), true );
    }
}
