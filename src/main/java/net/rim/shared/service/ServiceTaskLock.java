/*
 * A blocking, non-reentrant lock flag: aquire waits while another holder has it, then takes it;
 * release clears it and wakes one waiter.
 */
package net.rim.shared.service;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class ServiceTaskLock {
    private boolean lock;
    
    public synchronized void aquire() {
        // The loop re-checks the flag after each wakeup, so an interrupt or early notify just
        // waits again.
        while(lock) {
            try {
                SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock in use");
                wait();
            } catch (InterruptedException e) {
            }
        }
        SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock taken");
        lock=true;
    }
    public synchronized void release() {
        SharedLogger.log(LogService.LEVEL_DEBUG,"Service Lock released");        
        lock=false;
        notify();
    }
}
