/*
 * Declares a client that records statistics, logs events, posts named statuses, and can be started
 * or stopped.
 */
package net.rim.ippp.monitor;

public interface MonitorClient {
   void logStatisticValue(String name, double value);

   void addStatisticVariable(String name);

   void logEvent(String name, String[] args);

   void postStatus(String name, String status);

   void start();

   void stop();

   boolean isRunning();

   void setRunning(boolean running);
}
