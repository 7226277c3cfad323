/*
 * Binary lock built on the object's monitor: acquire blocks until the lock is free and then takes
 * it, and release frees it and wakes one waiter.
 */
package net.rim.ippp.services;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class ServiceLock
{
    private boolean available;

    public ServiceLock()
    {
        available = true;
    }
    public synchronized void acquire()
    {
        while(!available) {
            try {
                SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock in use");
                // An interrupt is swallowed and the loop waits again, so acquire returns only once
                // the lock has been taken.
                wait();
            } catch(InterruptedException e) {
            }
        }
        SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock taken");
        available = false;
    }
    public synchronized void release()
    {
        SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock released");
        available = true;
        notify();
    }
}
