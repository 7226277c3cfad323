/*
 * Declares a monitoring client's calls: statistic values, events, named statuses, plus start, stop
 * and a running check.
 */
package net.rim.shared.service.monitor;

public interface MonitorRPCClient {
   void logStatisticValue(String variableName, double value);

   void addStatisticVariable(String variableName);

   void logEvent(String eventName, String[] parameters);

   void postStatus(String name, String status);

   void start();

   void stop();

   boolean isRunning();
}
