package net.rim.protocol.im.service.http.outbound;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import net.rim.utility.executor.QueuedExecutor;

/**
 * A per-session in-order execution queue. Jobs rejected because the
 * queue is full are reported to the session's listener.
 */
class InOrderExecutor extends QueuedExecutor
{
    final HttpSession2 session;

    final HttpConnector connector;

    InOrderExecutor( final HttpSession2 session, final BlockingQueue queue, final Executor executor,
            final HttpConnector connector )
    {
        super(queue, executor);
        this.session = session;
        this.connector = connector;
    }

    /**
     * Jobs queued here are SendTasks, so the cast holds. The rejected request reaches the listener
     * with an error instead of being dropped.
     */
    @Override
    protected void reject( final Runnable job )
    {
        session.listener.onResult(((SendTask) job).message, new Exception("In-order queue is full"));
    }

    @Override
    protected void rejectCancelled()
    {
        super.rejectCancelled();
    }
}
