package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.session.ServiceHandle;

/**
 * Queued only in deferred batches, for entries with a membership id and a non-null group.
 */
class ContactChangeAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final AbstractServiceRequest contact;
    final ServiceHandle contactChange;

    /**
     * Creates an update for a contact entry that has a membership id.
     * @param batch The batch that queued this action.
     * @param contact The contact entry to report.
     * @param contactChange The contact the entry belongs to.
     */
    ContactChangeAction( ContactUpdateBatch batch, AbstractServiceRequest contact,
            ServiceHandle contactChange )
    {
        this.batch = batch;
        this.contact = contact;
        this.contactChange = contactChange;
    }

    @Override
    public void run()
    {
        // Sends both the entry's own group and name and those of the contact it belongs to. The
        // zero argument is fixed.
        batch.session.getServerListener().sendTaggedMessage( 0, SessionConfig.defaultNullC,
                batch.session.getMessageToken(), contact.getName(), contact.getGroup(), contact.getTitle(),
                contactChange.getResult().getGroup(),
                contactChange.getResult().getName(), 0, contact.getValueIndex(), contact.getDefault() );
    }
}
