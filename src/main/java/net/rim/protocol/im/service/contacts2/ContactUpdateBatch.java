/*
 * Turns a list of synchronized contacts into the items to report and two queues of pending
 * actions. Adds, removals, blocks and group updates go on the immediate queue. Changes and
 * modifications go on the deferred queue, and only when the batch is deferred. `getContacts`
 * returns the items, or an empty array for a deferred batch. `runDeferredActions` runs the
 * immediate queue first, then the deferred one. Each action reads the session through the batch's
 * `session` field.
 */
package net.rim.protocol.im.service.contacts2;

import java.util.ArrayList;
import java.util.List;

import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.session.ServiceHandle;
import net.rim.protocol.im.service.sync.SyncMessageFactory;

/**
 * Resolves synchronized contacts into the items to report and the actions to
 * run for them.
 */
class ContactUpdateBatch
{
    /**
     * Package-visible so that the queued actions can reach the server listener and message token.
     */
    final ImSession session;
    private final BaseItem[] contacts;
    private final boolean deferred;
    /**
     * Both queues are created lazily on the first add and stay null when nothing is queued;
     * `runDeferredActions` checks for that.
     */
    private List deferredActions;
    private List immediateActions;

    ContactUpdateBatch( List contacts, ImSession connection, boolean deferred )
    {
        this.deferred = deferred;
        session = connection;

        BaseItem[] array;
        // With an empty input, the array holds exactly one item, the result from the connection's
        // message factory.
        if ( contacts.size() == 0 )
        {
            SyncMessageFactory factory = connection.getSessionConfig().getConnectionConfig();
            array = ( new BaseItem[] { factory.getMessageFactory().getResult() } );
        }
        else
        {
            List itemList = new ArrayList( contacts.size() );
            for ( ServiceHandle contact : ( List<ServiceHandle> )contacts )
            {
                // A contact of the second list type only gets an add action. `continue` skips both
                // its entries and the `itemList.add`, so it never appears in the returned array.
                if ( contact.getCode() == BaseContactTask.LIST_TYPE_TWO )
                {
                    queueContactAdded( contact );
                    continue;
                }
                for ( AbstractServiceRequest updateRequest : ( Iterable<AbstractServiceRequest> )contact.getItems() )
                {
                    // A null type is treated the same as the first list type.
                    Integer requestType = updateRequest.getMinimum();
                    if ( requestType == null || requestType == BaseContactTask.LIST_TYPE_ONE )
                    {
                        // For example, an entry with no title, a name "a", hidden, and a non-null
                        // group queues a remove action and then a block action, both immediate.
                        if ( updateRequest.getTitle() == null )
                        {
                            queueAuthUpdate( updateRequest );
                            contact.matches( updateRequest );
                        }
                        else
                        {
                            queueContactChange( updateRequest, contact );
                        }
                        // Checked independently of the title branch, so a hidden entry can get
                        // both a change action and a block action.
                        if ( updateRequest.isHidden() )
                            queueBlockUpdate( updateRequest );
                    }
                    else if ( requestType == BaseContactTask.LIST_TYPE_TWO )
                    {
                        queueContactModify( updateRequest, contact );
                    }
                    // Checked for every entry whatever its type, so `getPending` must not return
                    // null.
                    List pending = updateRequest.getPending();
                    if ( pending.size() > 0 )
                    {
                        queueGroupUpdate( updateRequest, pending );
                        if ( "0".equals( contact.getResult().getGroup() ) )
                            contact.matches( updateRequest );
                    }
                }
                itemList.add( contact.getResult() );
            }
            array = new BaseItem[itemList.size()];
            array = ( BaseItem[] )itemList.toArray( array );
        }
        this.contacts = array;
    }

    /**
     * Returns all of the contacts processed from the original list, or an empty
     * array if this is a deferred update.
     */
    public BaseItem[] getContacts()
    {
        // A new empty array is returned each time for a deferred batch, so the built items are not
        // reported in that mode.
        return deferred ? new BaseItem[] {} : contacts;
    }

    /**
     * Runs the queued immediate actions, followed by the deferred actions if this
     * is a deferred update.
     */
    public void runDeferredActions()
    {
        // Immediate actions run whether or not the batch is deferred.
        if ( immediateActions != null )
        {
            for ( PendingAction action : ( List<PendingAction> ) immediateActions )
            {
                action.run();
            }
        }
        if ( deferred && deferredActions != null )
        {
            for ( PendingAction action : ( List<PendingAction> )deferredActions )
            {
                action.run();
            }
        }
    }

    private void queueContactAdded( ServiceHandle contact )
    {
        addImmediate( new ContactAddAction( this, contact ) );
    }

    private void queueAuthUpdate( AbstractServiceRequest updateRequest )
    {
        // An entry with no name queues nothing.
        if ( updateRequest.getName() == null )
            return;
        addImmediate( new ContactRemoveAction( this, updateRequest ) );
    }

    private void queueContactChange( AbstractServiceRequest updateRequest, ServiceHandle contactChange )
    {
        // Change and modify actions are only queued in deferred mode and only for entries with a
        // group.
        if ( !deferred )
            return;
        if ( updateRequest.getGroup() == null )
            return;
        addDeferred( new ContactChangeAction( this, updateRequest, contactChange ) );
    }

    private void queueContactModify( AbstractServiceRequest updateRequest, ServiceHandle contactChange )
    {
        if ( !deferred )
            return;
        if ( updateRequest.getGroup() == null )
            return;
        addDeferred( new ContactModifyAction( this, updateRequest, contactChange ) );
    }

    private void queueGroupUpdate( AbstractServiceRequest updateRequest, List groups )
    {
        addImmediate( new GroupUpdateAction( this, updateRequest, groups ) );
    }

    private void queueBlockUpdate( AbstractServiceRequest updateRequest )
    {
        if ( updateRequest.getGroup() == null )
            return;
        addImmediate( new ContactBlockAction( this, updateRequest ) );
    }

    private void addImmediate( PendingAction request )
    {
        if ( immediateActions == null )
            immediateActions = new ArrayList();
        immediateActions.add( request );
    }

    private void addDeferred( PendingAction request )
    {
        if ( deferredActions == null )
            deferredActions = new ArrayList();
        deferredActions.add( request );
    }
}
