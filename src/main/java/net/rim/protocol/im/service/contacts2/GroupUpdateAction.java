package net.rim.protocol.im.service.contacts2;

import java.util.List;

import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.session.AbstractServiceRequest;

class GroupUpdateAction implements PendingAction
{
    final ContactUpdateBatch batch;
    final AbstractServiceRequest contact;
    final List groups;

    /**
     * Creates an update reporting the pending groups of a contact entry.
     * @param batch The batch that queued this action.
     * @param contact The contact entry to report.
     * @param groups The pending groups of the entry.
     */
    GroupUpdateAction( ContactUpdateBatch batch, AbstractServiceRequest contact, List groups )
    {
        this.batch = batch;
        this.contact = contact;
        this.groups = groups;
    }

    @Override
    public void run()
    {
        // The second array has the same length and holds only nulls. groups must hold only
        // Strings, or toArray throws ArrayStoreException.
        batch.session.getServerListener().sendArrays( 0, SessionConfig.defaultNullC,
                batch.session.getMessageToken(), contact.getGroup(),
                ( String[] )this.groups.toArray( new String[groups.size()] ), new String[groups.size()] );
    }

}
