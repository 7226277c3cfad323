package net.rim.protocol.im.service.contacts2;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.ServiceHandle;

/**
 * Reports a list-type-two contact. The batch queues this as an immediate action.
 */
class ContactAddAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final ServiceHandle contact;

    /**
     * Creates an update for the specified contact.
     * @param batch The batch that queued this action.
     * @param contact The contact whose information is reported.
     */
    ContactAddAction( ContactUpdateBatch batch, ServiceHandle contact )
    {
        this.batch = batch;
        this.contact = contact;
    }

    @Override
    public void run()
    {
        // Group and name come from the contact's result item. The message token is read when the
        // action runs, not when it is queued.
        batch.session.getServerListener().sendDisplayName( 0, SessionConfig.defaultNullC,
                batch.session.getMessageToken(), contact.getResult().getGroup(), contact
                        .getResult().getName() );
    }
}
