package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;

/**
 * Queued only for list-type-one entries that have no membership id but do have a name.
 */
class ContactRemoveAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final AbstractServiceRequest contact;

    /**
     * Creates an update for a contact entry that has no membership id.
     * @param batch The batch that queued this action.
     * @param contact The contact entry to report.
     */
    ContactRemoveAction( ContactUpdateBatch batch, AbstractServiceRequest contact )
    {
        this.batch = batch;
        this.contact = contact;
    }

    @Override
    public void run()
    {
        // Argument order is group, then name, then the token read at run time.
        batch.session.getServerListener().sendSimple( 0, SessionConfig.defaultNullC,
                contact.getGroup(), contact.getName(), batch.session.getMessageToken() );
    }
}
