package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.session.ServiceHandle;

/**
 * Queued only in deferred batches, for list-type-two entries with a non-null group.
 */
class ContactModifyAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final ServiceHandle contactChange;
    final AbstractServiceRequest contact;

    /**
     * Creates an update for a contact entry of the second list type.
     * @param batch The batch that queued this action.
     * @param contact The contact entry to report.
     * @param contactChange The contact the entry belongs to.
     */
    ContactModifyAction( ContactUpdateBatch batch, AbstractServiceRequest contact,
            ServiceHandle contactChange )
    {
        this.batch = batch;
        this.contact = contact;
        this.contactChange = contactChange;
    }

    @Override
    public void run()
    {
        // Sends the entry's group and the owning contact's group and name.
        batch.session.getServerListener().sendIdentity( 0, SessionConfig.defaultNullC,
                batch.session.getMessageToken(), contact.getGroup(),
                contactChange.getResult().getGroup(),
                contactChange.getResult().getName() );
    }
}
