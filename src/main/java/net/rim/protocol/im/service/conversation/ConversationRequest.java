/*
 * Base for conversation tasks that try themselves again after certain server faults. handleFault
 * takes the conversation's lock and, if the conversation is still conversing, repairs it and
 * dispatches this same task again. Any other fault, or any other state, falls through to the
 * parent's handling.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.AbstractTask;
import net.rim.protocol.im.service.session.ServiceFault;
import net.rim.protocol.im.service.session.SyncServiceFault;

/**
 * Base class for batch task of Conversation.
 */
abstract class ConversationRequest extends AbstractTask
{
    private final Conversation conversation;


    ConversationRequest(final MessagingSession owner, final Conversation conversation)
    {
        super(owner.getOwner());
        this.conversation = conversation;
    }


    protected boolean handleFault(final ServiceFault fault)
    {
        boolean handled = false;
        // An invalid call id or a conversation with no participants is repaired by registering the
        // conversation again before resending. The retry happens only while the state is
        // CONVERSING.
        if(fault == MessagingFault.CALL_ID_INVALID ||
           fault == MessagingFault.NO_PARTICIPANTS_PRESENT)
        {
            conversation.lock.lock();
            try
            {
                if(conversation.state == ConversationState.CONVERSING)
                {
                    conversation.register();
                    conversation.dispatch(this);
                    handled = true;
                }
            }
            finally
            {
                conversation.lock.unlock();
            }        
        }
        else
        if(SyncServiceFault.NOT_SYNCHRONIZED.equals(fault))
        {
            conversation.lock.lock();
            try
            {
                if(conversation.state == ConversationState.CONVERSING)
                {
                    conversation.syncWithServer();
                    conversation.dispatch(this);
                    handled = true;
                }
            }
            finally
            {
                conversation.lock.unlock();
            }        
        }

        // handled is true only when a retry was dispatched; otherwise the parent decides.
        return handled || super.handleFault(fault);
    }
}
