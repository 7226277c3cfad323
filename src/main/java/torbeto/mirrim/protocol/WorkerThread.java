/*
 * Pool thread that loops, fetching jobs from JobPoolManager and running each one on itself. While
 * a fetched job that is a Thread runs, the worker takes that Thread's name, then restores its own.
 * The volatile running flag is shared with other threads: setRunning(false) ends the loop at its
 * next pass, and while the flag is true interrupt() is ignored. To wake a worker waiting in
 * getJob, call setRunning(false) before interrupt(); the InterruptedException is then caught, and
 * the next pass returns.
 */
package torbeto.mirrim.protocol;

import net.rim.utility.threading.JobPoolManager;

/**
 * Runs tasks taken from JobPoolManager on this thread. It stops only when the running flag is found
 * false at the top of a loop pass.
 */
public final class WorkerThread extends Thread {
    /**
     * Read and written only inside run() in this class, so only the worker thread touches it. It
     * holds the job fetched on one pass until the next pass runs it.
     */
    private Runnable   task;
    private volatile boolean    running;

    public WorkerThread() {
        this.running = true;
    }

    /**
     * run() is overridden and never calls super.run(), so a Runnable passed to these constructors
     * is not executed by the worker loop.
     */
    public WorkerThread(Runnable runnable) {
        super(runnable);
        this.running = true;
    }

    public WorkerThread(Runnable runnable, String name) {
        super(runnable, name);
        this.running = true;
    }

    public WorkerThread(String name) {
        super(name);
        this.running = true;
    }

    public WorkerThread(ThreadGroup group, Runnable runnable) {
        super(group, runnable);
        this.running = true;
    }

    public WorkerThread(ThreadGroup group, Runnable runnable, String name) {
        super(group, runnable, name);
        this.running = true;
    }

    public WorkerThread(ThreadGroup group, String name) {
        super(group, name);
        this.running = true;
    }

    // Interrupts are ignored while the worker is running.
    @Override
    public void interrupt() {
        try {
            try {
                if (this.running) {
                    return;
                }
                else {
                    super.interrupt();
                }
            }
            catch (IllegalArgumentException  e) {
                throw e;
            }
        }
        catch (NullPointerException  e) {
            throw e;
        }
    }

    @Override
    public void run() {
        try {
            try {
                String originalName = this.getName();
            
                while (true) {
                    try {
                        if (!this.running) {
                            return;
                        }
                    
                        // A job runs on the pass after it is fetched, and running is checked in
                        // between, so a job fetched just before setRunning(false) is never run.
                        if (this.task != null) {
                            // An exception from the job is not caught here, so it ends this thread
                            // and leaves task set and the job's name on the thread.
                            this.task.run();
                            this.task = null;
                            this.setName(originalName);
                            // interrupted() clears the flag of the current thread, which is this
                            // worker, so an interrupt aimed at one job does not carry over into
                            // the next fetch or job.
                            if (this.isInterrupted()) {
                                interrupted();
                            }
                        }
                        else {
                            try {
                                Runnable next = JobPoolManager.getJob();
                            
                                // A null job only leads to another pass, which checks running
                                // again before the next fetch.
                                if (next != null) {
                                    if (next instanceof Thread) {
                                        this.setName(((Thread) next).getName());
                                    }
                                
                                    this.task = next;
                                }
                            }
                            catch (InterruptedException  e) {
                                if (this.isInterrupted()) {
                                    interrupted();
                                }
                            }
                        }
                    }
                    catch (NullPointerException  e) {
                        throw e;
                    }
                    catch (IndexOutOfBoundsException  e) {
                        throw e;
                    }
                }
            }
            catch (IllegalArgumentException  e) {
                throw e;
            }
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    public void setRunning(boolean running) {
        try {
            this.running = running;
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
