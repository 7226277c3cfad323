/*
 * Collects named statistics and status code/value pairs inside the server process. A background
 * thread sends them at a fixed interval to the central monitor through the monitorRPC SOAP stub.
 * The constructor builds the stub, the client name and address, and the interval from public
 * properties. start launches run, which repeatedly sleeps and then calls postStats until stop
 * clears the running flag. postStats copies both tables under their own locks, resets each live
 * Statistic after copying, and posts the result identified as "name;host:port", which
 * MonitorDataProcessor splits at the semicolon.
 */
package net.rim.monitor;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.monitor.MonitorRPCClient;
import net.rim.shared.service.monitor.MonitorSink;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;

/**
 * class that sends information about resource usage to the monitor central
 * server
 *
 */
public class MonitorClient implements MonitorRPCClient, net.rim.ippp.monitor.MonitorClient, MonitorSink, Runnable {
   /**
    * Stays null if initPort throws before the stub is built; postStats checks for that and logs
    * instead of posting.
    */
   private MonitorRPC_PortType_Stub monitor; // MonitorRPC object client stub
   private String url; // URL of the MonitorRPC object
   private Hashtable status; // Map that contains the client's status
   // codes/values
   private Hashtable stats; // Map that contains the client's statistics
   // values
   private boolean running; // Thread in run() method status flag
   /**
    * Overwritten in initPort from a property given in minutes.
    */
   private int millisecondsToSleep = 60000; // 1 minute default
   private Thread runningThread; // Thread running this MonitorClient
   /**
    * Sent with the name as "name;address", for example "myhost:8080" as the address part.
    */
   private String monitorClientAddress; // The Client's Address. Compound of
   // machine name and port
   private String monitorClientName; // The Client's Name

   // operations

   /**
    *
    * MonitorClient constructor method
    *
    */
   public MonitorClient() {
      initPort();
   }

   /**
    *
    * Sets up the stub used to talk to the monitor server
    */
   private void initPort() {
      try {
         status = new Hashtable();
         // Combines the host name with the web server listen port, which defaults to 8080.
         monitorClientAddress =
            InetAddress.getLocalHost().getHostName() + ":"
               + RimPublicProperties.getInstance().getProperty(
                  "WebServer.listen.port", "8080");
         String besName = IPProxyServiceApplication.getMDSName();

         // Falls back to the address when no MDS name is available, so the server still receives a
         // name part.
         monitorClientName =
            (besName == null ? monitorClientAddress : besName);
         // Retrieve server's URL
         url =
            RimPublicProperties.getInstance().getProperty(
               "CentralizedMonitor.URL", "http://localhost:8080");

         if (url.endsWith("/"))
            url += "monitorRPC";
         else
            url += "/monitorRPC";

         // Get port object and cast it to a stub class
         javax.xml.rpc.Stub stub =
            (javax.xml.rpc.Stub) (new MonitorRPC_Service_Impl()).getMonitorRPCPort();
         monitor = (MonitorRPC_PortType_Stub) stub;
         // Set credentials and endpoint address in stub properties
         monitor._setProperty(
            javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY,
            url);
         String username =
            RimPublicProperties.getInstance().getProperty(
               "CentralizedMonitor.UserID");
         String password =
            RimPublicProperties.getInstance().getProperty(
               "CentralizedMonitor.Password");
         // Credentials are set only when both properties are configured; otherwise the stub
         // carries none.
         if (username != null && password != null) {
            monitor._setProperty(
               javax.xml.rpc.Stub.USERNAME_PROPERTY,
               username);
            monitor._setProperty(
               javax.xml.rpc.Stub.PASSWORD_PROPERTY,
               password);
         }
         stats = new Hashtable();
         try {
            // The property is in minutes: the default 1 gives 60000 ms, and a value of 5 gives
            // 300000 ms.
            millisecondsToSleep =
               RimPublicProperties.getInstance().getIntProperty(
                  "Statistics.IntervalLengthMinutes",
                  1);
            millisecondsToSleep = millisecondsToSleep * 60 * 1000;
         } catch (NumberFormatException ne) {
            //retain default to use
            millisecondsToSleep = 1 * 60 * 1000; //1 min default
         }

      } catch (Throwable t) {
         // Any failure during setup is only logged, so the constructor does not throw, and fields
         // assigned after the failure keep their defaults.
         SharedLogger.log(LogService.LEVEL_ERROR, t.getMessage());
      }
   }

   /**
    *
    * Adds a Statistic with a pre-defined variable name. If a Statistic with
    * the same variable name is already present nothing is done.
    * 
    * @param variableName
    *           The variable name
    */
   public void addStatisticVariable(String variableName) {
      // Keeps an existing Statistic, so its accumulated values are not lost by a repeated
      // registration.
      if (!stats.containsKey(variableName)) {
         Statistic s = new Statistic(variableName);
         stats.put(variableName, s);
         SharedLogger.log(
            LogService.LEVEL_DEBUG,
            SharedLogger.getResource("MONITOR_CLIENT_METH1") + s.toString());
      }
   }

   /**
    *
    * Logs a Statistic entry. If the Statistic is not already present, it is
    * created
    * 
    * @param variableName
    *           The name of the variable for the Statistic
    * @param value
    *           The Statistic value
    * @see Statistic
    */
   public void logStatisticValue(String variableName, double value) {
      // Creates the statistic on first use, so callers need not call addStatisticVariable
      // beforehand.
      Statistic s = (Statistic) stats.get(variableName);
      if (s == null) {
         s = new Statistic(variableName);
         stats.put(variableName, s);
      }
      s.setValue(value);
      SharedLogger.log(
         LogService.LEVEL_DEBUG,
         SharedLogger.getResource("MONITOR_CLIENT_METH2") + s.toString());
   }

   /**
    *
    * @see net.rim.shared.service.monitor.MonitorRPCClient#postStatus(java.lang.String,
    *      java.lang.String)
    */
   public void postStatus(String statusCode, String statusValue) {
      SharedLogger.log(
         LogService.LEVEL_DEBUG,
         SharedLogger.getResource("MONITOR_CLIENT_METH3")
            + statusCode + ": " + statusValue);
      // Skips the put when the value is unchanged; a null statusValue throws NullPointerException
      // on this comparison.
      if (!statusValue.equals(status.get(statusCode)))
         status.put(statusCode, statusValue);
   }

   /**
    * 
    * @see net.rim.shared.service.monitor.MonitorRPCClient#logEvent(java.lang.String,
    *      java.lang.String[])
    */
   public void logEvent(String eventCode, String[] eventDescriptionParameters) {
      //do nothing
   }

   /** The monitor service's sink calls: a new statistic, a value, a status text. */
   public void logMessage(String statName) {
      addStatisticVariable(statName);
   }

   public void logValue(String statName, double value) {
      logStatisticValue(statName, value);
   }

   public void logText(String statusCode, String statusValue) {
      postStatus(statusCode, statusValue);
   }

   public void logConnectionEvents(ServiceType serviceType, String name, OperationResult result, int value,
         String details) {
      //do nothing, as for logEvent
   }

   /**
    *
    * Sends Statistics and Status values to the central monitor
    * 
    * Synchronizes on the stats and status hashtables while reading them to
    * avoid ConcurrentModificationExceptions.
    * Statistic.reset() is called as soon as a statistic is copied to
    * prevent duplicate data.
    *  
    */
   private void postStats() {
      SharedLogger.log(
         LogService.LEVEL_DEBUG,
         SharedLogger.getResource("MONITOR_CLIENT_POST_STATS"));

      try {
         // Status
         String[] mdsStatus = new String[status.size() * 2];
         synchronized (status) {
            if (!status.isEmpty()) {
               String key;
               int i = 0;
               Enumeration keys = status.keys();
               while (keys.hasMoreElements()) {
                  key = (String) keys.nextElement();
                  mdsStatus[i] = key;
                  mdsStatus[i + 1] = (String) status.get(key);
                  i = i + 2;
               }
            }
         }
         if (monitor != null) {
            // Statistics
            Statistic[] st;
            // The copy is sent, and the live Statistic is reset under the same lock, so values
            // logged while the post is in flight count towards the next interval.
            synchronized (stats) {
               st = new Statistic[stats.size()];
               Enumeration stElem = stats.elements();
               int i = 0;
               while (stElem.hasMoreElements()) {
                  Statistic s = (Statistic) stElem.nextElement();
                  st[i++] = new Statistic(s);
                  SharedLogger.log(LogService.LEVEL_TRACE, s.toString());
                  //reset to avoid duplicates
                  s.reset();
               }
            }
            // The first argument is "name;host:port"; the server side splits it at the first
            // semicolon.
            monitor.postStats(
               monitorClientName + ";" + monitorClientAddress,
               mdsStatus,
               st);

         } else {
            SharedLogger.log(
               LogService.LEVEL_ERROR,
               "MONITOR RPC client found null");
         }
      } catch (Exception re) {
         SharedLogger.log(
            LogService.LEVEL_ERROR,
            "PostStats error: " + re.getMessage());
      }
   }

   /**
    *
    * Starts the Client
    */
   public void start() {
      // Does nothing while the running flag is set; otherwise it creates a new named thread
      // running run.
      if (!isRunning()) {
         runningThread = new Thread(this, "MonitorRPCClient");
         running = true;
         runningThread.start();
      }
   }

   /**
    * 
    * Stops the client
    */
   public void stop() {
      // Only clears the flag. If the thread is asleep, it still posts once more after waking
      // before the loop condition ends it.
      running = false;

   }

   /**
    *
    * The client's thread. Each quantum of time sends data
    */
   public void run() {

      while (isRunning() && !Thread.currentThread().isInterrupted()) {
         try {
            try {
               // An interrupt during sleep clears the thread's interrupt status and leads straight
               // to a post, so the loop continues unless running has been cleared.
               Thread.sleep(millisecondsToSleep);
            } catch (InterruptedException ie) {
            }
            postStats();
         } catch (Throwable t) {
            SharedLogger.log(LogService.LEVEL_ERROR, t.getMessage());
         }
      }
   }

   /**
    *
    * @return true when the Client has been initialized and is running
    */
   public boolean isRunning() {
      return running;
   }

   /**
    *
    * Sets the running flag; a client set not running ends its thread after the current pass.
    */
   public void setRunning(boolean running) {
      this.running = running;
   }

   /**
    *
    * Does nothing.
    * 
    * @param args
    *           N/A
    */
   public static void main(String[] args) {

   }
}
