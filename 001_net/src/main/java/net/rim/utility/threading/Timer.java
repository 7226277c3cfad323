/*
 * Runs tasks repeatedly on their own threads, each task tracked under an Integer handle in one
 * static map that every method shares. schedual wraps the task in a TimerRunnable and creates, but
 * does not start, a thread for it, so startTimer must follow. The thread then loops, either
 * running and then sleeping or sleeping and then running, until it is interrupted. stopTimer only
 * interrupts the thread, while deSchedual also drops the handle from the map.
 */
package net.rim.utility.threading;

import java.util.HashMap;

import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.shared.SharedLogger;

public final class Timer {
    /**
     * Each handle stays in this map from schedual until deSchedual, whether or not its thread was
     * ever started or has already ended.
     */
    private static HashMap timers = new HashMap();
    /**
     * Handles are issued as 1, 2, 3 and so on; getHandle is called only from the synchronized
     * schedual, so no two callers get the same value.
     */
    private static int nextHandle = 1;
    private static ThreadGroup threadGroup = new LoggingThreadGroup("TimerThreadGroup");

    /**
     * Timer only has static members, therefore this cannot be instantiated.
     */
    private Timer() {
    }

    /**
     * Returns false for a handle that is not in the map; otherwise interrupts the thread and drops
     * the handle, so a later startTimer or stopTimer on it does nothing.
     */
    public static synchronized boolean deSchedual(Integer handle) {
        Thread timerThread = (Thread)timers.get(handle);
        if (timerThread != null) {
            stopTimer(handle);
            timers.remove(handle);
            return true;
        } else {
            return false;
        }
    }

    private static int getHandle() {
        return nextHandle++;
    }

    private final HashMap getTimersList() {
        return timers;
    }

    public static final synchronized Integer schedual(Runnable task, long period) {
        return schedual(task, period, true);
    }

    /**
     * Passing a Thread as the task throws IllegalArgumentException; for any other task the new
     * thread is registered under a fresh handle but left unstarted.
     */
    public static final synchronized Integer schedual(Runnable task, long period, boolean sleepAfterRun) {
        if (task instanceof Thread) {
            throw new IllegalArgumentException(SharedLogger.getResource("NOT_THREAD"));
        }

        Integer handle = new Integer(getHandle());
        TimerRunnable runnable = new TimerRunnable(task, period, sleepAfterRun);
        Thread timerThread = new Thread(threadGroup, runnable, "TimerThread:" + handle);
        timers.put(handle, timerThread);
        return handle;
    }

    /**
     * Replaces the map of timer threads.
     */

    private final void setTimersList(HashMap list) {
        timers = list;
    }

    /**
     * Unknown handles are ignored, but Thread.start works once per thread, so starting the same
     * handle twice throws IllegalThreadStateException.
     */
    public static final synchronized void startTimer(Integer timerHandle) {
        Thread timerThread = (Thread)timers.get(timerHandle);
        if (timerThread != null) {
            timerThread.start();
        }
    }

    /**
     * Only sends an interrupt and leaves the handle in the map; the loop in TimerRunnable.run ends
     * at its next check.
     */
    public static final void stopTimer(Integer timerHandle) {
        Thread timerThread = (Thread)timers.get(timerHandle);
        if (timerThread != null) {
            timerThread.interrupt();
        }
    }

    private static class TimerRunnable implements Runnable {
        private Runnable task;
        private long period;
        private boolean sleepAfterRun;

        public TimerRunnable() {
        }

        public TimerRunnable(Runnable task, long period, boolean sleepAfterRun) {
            setTask(task);
            setPeriod(period);
            setSleepAfterRun(sleepAfterRun);
        }

        private long getPeriod() {
            return period;
        }

        private Runnable getTask() {
            return task;
        }

        private boolean isSleepAfterRun() {
            return sleepAfterRun;
        }

        public void run() {
            if (isSleepAfterRun()) {
                // Thread.interrupted clears the flag as it tests it, so the catch below sets the
                // flag again for this test to see an interrupt raised during sleep. With a period
                // of 1000 ms the task runs at once, then about 1000 ms after each run ends.
                while (!Thread.currentThread().interrupted()) {
                    getTask().run();
                    try {
                        Thread.sleep(getPeriod());
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else { // Sleep then run
                // An interrupt during the sleep skips the pending run, so the task does not run
                // again once the thread is interrupted while waiting.
                while (!Thread.currentThread().interrupted()) {
                    try {
                        Thread.sleep(getPeriod());
                        getTask().run();
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        private void setPeriod(long period) {
            this.period = period;
        }

        private void setSleepAfterRun(boolean sleepAfterRun) {
            this.sleepAfterRun = sleepAfterRun;
        }

        private void setTask(Runnable task) {
            this.task = task;
        }
    }
}
