package net.rim.shared.service.monitor;

/**
 * Monitor RPC client API.
 */
public interface MonitorRPCClient {
	/**
	 * Logs a tuple, containing the statistic name and its value.
	 * @param statisticName the statistic name
	 * @param value the statistic value
	 */
   void logStatisticValue(String statisticName, double value);

	/**
	 * Adds a new statistic variable to this client.
	 * @param statisticName the name of the statistic variable added.
	 */
   void addStatisticVariable(String statisticName);
   
   /**
    * Logs an event.
    * @param eventCode the event code
    * @param params the event-related parameters
    */
   void logEvent(String eventCode, String[] params);
   
   /**
    * Logs a status variable.
    * @param key the status variable name
    * @param value the status value
    */
   void postStatus(String key, String value);
   
   /**
    * Starts RPC client.
    */
   void start();
   
   /**
    * Stops RPC client.
    */
   void stop();
   
   /**
    * Returns true if the RPC client is running; false otherwise.
    * @return true if the RPC client is running
    */
   boolean isRunning();
   
   /**
    * Sets RPC client.
    * @param running true to start the client, false to stop it
    */
   void setRunning(boolean running);
}
