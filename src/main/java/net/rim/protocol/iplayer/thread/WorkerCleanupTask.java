/*
 * Runnable that asks a read worker's owner to close that worker's connection when run.
 */
package net.rim.protocol.iplayer.thread;

class WorkerCleanupTask
implements Runnable
{

    WorkerCleanupTask(ConnectionReadTask worker0)
    {
        worker = worker0;
    }

    public void run()
    {
        worker.owner.closeConnection(worker.connection);
    }

    final ConnectionReadTask worker;
}
