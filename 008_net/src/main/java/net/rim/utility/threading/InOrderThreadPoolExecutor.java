package net.rim.utility.threading;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.ippp.platform.core.common.concurrent.KeyQueue;
import net.rim.ippp.platform.core.common.concurrent.NamedThreadFactory;
import net.rim.ippp.platform.core.common.concurrent.OrderedTask;

/**
 * An Executor in which tasks with matching keys will be executed in order.
 * The InOrderThreadPoolExecutor keeps a table from key to a key queue that
 * hands out sequence numbers and holds the tasks of that key which are
 * pending execution. A task is passed on to the thread pool only when its
 * key queue allows its sequence to run; otherwise it waits in the key queue
 * until an earlier task of the same key has finished.
 */
public class InOrderThreadPoolExecutor extends ThreadPoolExecutor
{
    /**
     * Maps each key to its KeyQueue; entries are added only by enqueue and removed only by
     * removeKey.
     */
    private         final ConcurrentHashMap keyQueues = new ConcurrentHashMap();
    private static        Random            random    = new Random();

    /**
     * Synchronized on the executor so that two enqueue calls, or an enqueue and removeKey, cannot
     * each create a queue for the same key.
     */
    public synchronized void enqueue( OrderedTask task )
    {
        Object key = task.getKey();
        KeyQueue keyQueue = null;
        if( keyQueues.containsKey(key) == true )
        {
            keyQueue = (KeyQueue)keyQueues.get(key);
        } else {
            keyQueue = new KeyQueue( key );
            keyQueues.put( key, keyQueue );
        }

        synchronized( keyQueue )
        {
            // The sequence is taken and checked under the keyQueue lock, which afterExecute also
            // holds while it finishes a sequence, so a task cannot miss its predecessor's release.
            task.sequence = keyQueue.nextSequence();  // Assign the next sequence number for this key.

            // if another sequence is already running, dump that task into the queue; otherwise, pass it onto the Queue to execute
            // at the next available moment.

            if( keyQueue.canRun( task.sequence ) == true )
            {
                super.execute( task );
            } else {
                keyQueue.add( task );
            }
        }

        // Every enqueue also sweeps all key queues, so each call costs one pass over every known
        // key.
        drainAllKeys();
    }

    @Override
    public void beforeExecute( Thread t, Runnable r )
    {
        // Tasks must reach the pool through enqueue; a plain Runnable given straight to execute
        // fails this cast.
        OrderedTask x = (OrderedTask)r;
        x.markStarted();

        super.beforeExecute( t, r );
    }

    @Override
    public void afterExecute( Runnable r, Throwable t )
    {
        super.afterExecute( r, t );

        OrderedTask x = (OrderedTask)r;
        x.markFinished();

        // The queue can be missing if removeKey ran while this task was executing.
        KeyQueue keyQueue = (KeyQueue)keyQueues.get( x.getKey() );

        if( keyQueue != null )
        {
            synchronized( keyQueue )
            {
                // clear out the currently running sequence, and dispatch the next task.
                keyQueue.finish( x.getSequence() );
                dispatchNext( keyQueue );
            }
        } else {
            // No queue for this key any more; try to dispatch the heads of all remaining queues.
            drainAllKeys();
        }
    }

    // Visit all of the key queues and dispatch the task at the head of each queue if its sequence may run now.

    private void drainAllKeys()
    {
        // ConcurrentHashMap iteration is weakly consistent, so a queue added during the sweep may
        // or may not be visited.
        for( Map.Entry entry : (Set<Map.Entry>)keyQueues.entrySet() )
        {
            KeyQueue keyQueue = (KeyQueue)entry.getValue();

            synchronized( keyQueue )
            {
                dispatchNext( keyQueue );
            }
        }
    }

    // Precondition: the caller holds the lock on keyQueue.

    private void dispatchNext( KeyQueue keyQueue )
    {
        OrderedTask task = (OrderedTask)keyQueue.peek();

        if( task != null )
        {
            if( keyQueue.canRun( task.getSequence() ) == true )
            {
                // peek and poll both run under the caller's lock, so poll returns the task whose
                // sequence was just checked.
                super.execute( (OrderedTask)keyQueue.poll() );
            }
        }
    }

    public InOrderThreadPoolExecutor( int maxThreads )
    {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool keeps exactly
        // maxThreads threads and never rejects for lack of room.
        super( maxThreads, maxThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue() );
    }

    public InOrderThreadPoolExecutor( int maxThreads, ThreadFactory threadFactory )
    {
        super( maxThreads, maxThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory );
    }

    /**
     * An approximate count: unlocked key queue sizes plus tasks waiting in the pool's queue;
     * running tasks are not included.
     */
    public long pendingCount()
    {
        long sum = 0;
        for( Map.Entry entry : (Set<Map.Entry>)keyQueues.entrySet() )
        {
            sum += ((KeyQueue)entry.getValue()).size(); // No synchronizing for counting the queue
        }

        return sum + getQueue().size();
    }

    /**
     * Tasks still held in the removed queue go with it and are never dispatched.
     */
    public synchronized void removeKey( Object key )
    {
        keyQueues.remove( key );
    }

    public static void main( String[] args )
    {
        final InOrderThreadPoolExecutor exec = new InOrderThreadPoolExecutor( 20, new NamedThreadFactory("Test-") );

        for( int i = 0; i < 5; i++ )
        {
            // Five producer threads, each drawing keys from 0 to 1999.
            new InOrderThreadPoolExecutor$2( exec, exec, 2000 ).start();
        }
    }

    public static Random getRandom()
    {
        return random;
    }
}
