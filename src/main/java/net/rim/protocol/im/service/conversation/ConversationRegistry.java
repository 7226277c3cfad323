/*
 * Keeps the session's live conversations in a list guarded by one ReentrantLock, with linear
 * lookups by local id, server id or main participant. getOrCreate and findOrCreate add a
 * conversation only when asked to, through a user id or the create flag, starting it as
 * registering or conversing respectively. remove is called back from Conversation.close, and close
 * empties the list before calling endConversation on each former entry.
 */
package net.rim.protocol.im.service.conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Maintains all Conversation objects in a central location.
 */
public class ConversationRegistry
{
    private final MessagingSession owner;
    private final ReentrantLock lock;
    private final List conversations;

    ConversationRegistry(MessagingSession owner)
    {
        this.owner = owner;
        this.lock = new ReentrantLock();
        this.conversations = new LinkedList();
    }

    public Conversation getById(String id)
    {
        // With a null user id getOrCreate never creates, so this returns null for an unknown id.
        return getOrCreate(id, null);
    }

    public Conversation getOrCreate(String conversationId, String userId)
    {
        Conversation conversation = null;

        lock.lock();
        try
        {
            Iterator iterator = conversations.iterator();
            while (iterator.hasNext())
            {
                Conversation temp = (Conversation)iterator.next();
                // A null id throws NullPointerException once the list is non-empty.
                if (conversationId.equals(temp.getConversationId()))
                {
                    conversation = temp;
                    break;
                }
            }

            if (conversation == null && userId != null)
            {
                // Created and registered while the registry lock is held, so registration starts
                // before any other thread can look the conversation up.
                conversation = Conversation.createRegistering(conversationId, userId, owner);
                conversations.add(conversation);
            }
        }
        finally
        {
            lock.unlock();
        }
        return conversation;
    }

    public Conversation findByMainParticipant(String participantId)
    {
        Conversation conversation = null;

        lock.lock();
        try
        {
            Iterator iterator = conversations.iterator();
            while (iterator.hasNext())
            {
                Conversation temp = (Conversation)iterator.next();
                // Conversations whose main participant is unset never match.
                if (participantId.equals(temp.getMainParticipantId()))
                {
                    conversation = temp;
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
        return conversation;
    }

    Conversation findByMspId(String mspId)
    {
        return findOrCreate(mspId, null, false);
    }

    Conversation findOrCreate(String mspId, String userId, boolean create)
    {
        Conversation conversation = null;

        lock.lock();
        try
        {
            Iterator iterator = conversations.iterator();
            while (iterator.hasNext())
            {
                Conversation temp = (Conversation)iterator.next();
                if (mspId.equals(temp.getMspId()))
                {
                    conversation = temp;
                    break;
                }
            }

            // Creates a conversing conversation with a new local id only when create is set;
            // findByMspId passes false and only looks up.
            if (conversation == null && create)
            {
                conversation = Conversation.createConversing(mspId, userId, owner);
                conversations.add(conversation);
            }
        }
        finally
        {
            lock.unlock();
        }
        return conversation;
    }

    void remove(Conversation conversation)
    {
        // Drop any transfer state kept for the main participant.
        String userId = conversation.getMainParticipantId();
        // Runs before the lock check, so transfer state is dropped even when the list removal is
        // skipped.
        owner.getOwner().getIMXferContainer().removeByDevice(userId);

        // When this thread already holds the registry lock, the removal is skipped and the
        // conversation stays listed.
        if (lock.isHeldByCurrentThread())
        {
            return;
        }
        lock.lock();
        try
        {
            if (conversations.size() == 0)
            {
                return;
            }

            Iterator iterator = conversations.iterator();
            while (iterator.hasNext())
            {
                Object e = iterator.next();
                // Matched by identity, and only the first occurrence is removed.
                if (e == conversation)
                {
                    iterator.remove();
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    void close()
    {
        List toClose = null;
        lock.lock();
        try
        {
            if (conversations.size() > 0)
            {
                toClose = new ArrayList(conversations);
            }
            // Cleared here, so remove calls triggered by the endings below reach the empty-list
            // return.
            conversations.clear();
        }
        finally
        {
            lock.unlock();
        }

        // Conversations are closed outside the lock; closing one removes it
        // from this registry.
        if (toClose != null)
        {
            Iterator i = toClose.iterator();
            while (i.hasNext())
            {
                Conversation c = (Conversation)i.next();
                // endConversation acts only on conversing conversations; registering or terminated
                // ones are just dropped from the list without an end request.
                c.endConversation();
            }
            toClose.clear();
        }
    }
}
