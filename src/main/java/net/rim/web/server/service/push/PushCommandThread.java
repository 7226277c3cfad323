/*
 * Runs a fixed pool of worker threads that take commands from one shared static list and execute
 * them in arrival order. Class initialization starts the workers. enqueue appends under the list's
 * monitor and wakes them. Each worker waits while the list is empty, removes the head and executes
 * it outside the lock. setStopping wakes waiting workers so they exit, leaving any still-queued
 * commands unexecuted.
 */
package net.rim.web.server.service.push;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;

/**
 * Push Notification processing thread pool.
 */
public class PushCommandThread implements Runnable
{
    /**
     * FIFO queue shared by every worker; its monitor guards all access and carries the wait/notify
     * signalling.
     */
    private static ArrayList commandQueue = new ArrayList();
    private static boolean stopping = false;
    
    static
    {
        // The pool size is read once, when the class first initializes. With a value of 0 or less
        // no worker starts, and enqueued commands are never executed.
        int maxConnections = RimPublicProperties.getInstance().getIntProperty("push.notification.maxconns", 10);
        
        for (int i=0; i < maxConnections; i++)
        {
            new Thread(new PushCommandThread(),"PushCommandThread-"+i).start();
        }
    }
    
    /**
     * Enqueues a command to be executed.
     * @param command
     */
    public static void enqueue(Command command)
    {
        synchronized (commandQueue)
        {
            commandQueue.add(command);
            // notifyAll wakes every idle worker; those that find the list emptied by another
            // worker go back to waiting.
            commandQueue.notifyAll();
        }
    }
    
    /**
     * This method executes commands until stopping is set to true.
     */
    @Override
    public void run()
    {
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STARTING") + ": " + Thread.currentThread().getName());
        
        while (!stopping)
        {   
            Command command = null;
            
            synchronized (commandQueue)
            {
                // A loop rather than an if, so a worker that wakes to an empty list waits again.
                // An interrupt is swallowed and the worker keeps waiting.
                while (commandQueue.size() == 0 && !stopping)
                {
                    try
                    {
                        commandQueue.wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
                
                // Jumps to the outer loop test, which sees the flag and ends the worker even if
                // commands remain.
                if (stopping)
                    continue;
                
                command = (Command) commandQueue.remove(0);
            }
            
            try 
            {
                // Runs outside the lock so workers execute commands concurrently. CommandException
                // and unchecked exceptions are logged; an Error ends this worker.
                command.execute();
            } 
            catch (CommandException | RuntimeException ex)
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSHSERVICE_NOTIFICATION_FAILED") + ex.toString());
            }
            finally
            {
                // The size is read without the lock, so the logged figure is approximate.
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
                    SharedLogger.log(LogService.LEVEL_ALL, "PushCommandThread commands size = " + commandQueue.size());
            }
        }
        
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("PUSH_NOTIFICATION_THREAD_STOPPING") + ": " + Thread.currentThread().getName());
    }
    
    /**
     * Sets whether or not the PushCommandThreads should be stopped.
     * @param stopping
     */
    public static void setStopping(boolean stopping)
    {
        // The flag is written before the lock is taken, so workers woken below see it when they
        // re-check inside the synchronized block.
        PushCommandThread.stopping = stopping;
        synchronized (commandQueue)
        {
            commandQueue.notifyAll();
        }
    }
}
