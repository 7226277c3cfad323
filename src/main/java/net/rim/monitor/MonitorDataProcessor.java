/*
 * Holds the server-side record for one reporting MDS: its status table, latest statistics
 * snapshot, last post time and a dead flag. MonitorRPCImpl creates one per identifier. On each
 * post it calls setTimestamp, then updateStatus with code/value pairs, then logStats. logStats
 * records each statistic, builds or updates the snapshot with threshold alerts and pushes it into
 * AlertHistory. A watchdog thread started by the constructor wakes every sleepTime and marks the
 * MDS dead when no post has been stamped within that time; setTimestamp clears the flag again.
 */
package net.rim.monitor;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.StatisticsMapping;

/**
 * This class represents services to collect and control data related to the
 * status and performance of MDS servers.
 */
public class MonitorDataProcessor {
   /**
    * Stays zero until setTimestamp runs, so a processor never stamped is marked dead at the
    * watchdog's first wake-up.
    */
   long timestamp;
   StatisticsSnapshot snapshot;
   Hashtable currentStatus = new Hashtable();
   String hostAddress;
   String mdsName;
   boolean dead;
   /**
    * Static, so each new processor's constructor rewrites the interval that every watchdog thread
    * reads.
    */
   static long sleepTime = 300000L;
   /**
    * Names of statistics whose instant value is mirrored into the status table; loaded once and
    * shared by all processors.
    */
   private static Vector instantStats = null;

   /**
    * constructor for when we know the mdsName and address
    * @param hostAddress - "name;host:port" of the MDS, or just its name
    */
   public MonitorDataProcessor(String hostAddress) {

      // For "mds1;host:8080" the name is "mds1" and the address is "host:8080". idx > 0 requires a
      // non-empty name before the semicolon, so ";host:8080" takes the else branch.
      int idx = hostAddress.indexOf(';');
      //If a ; character was found, the second item will be the address, the first item the name
      if(idx > 0 && idx < hostAddress.length()) {
         //first part is the MDS Name
         this.mdsName = hostAddress.substring(0,idx);
         //second part is the host:port address
         this.hostAddress = hostAddress.substring(idx + 1);
         currentStatus.put("MDSUrl ","http://" + this.hostAddress.toLowerCase());
      }
      //not a name; address pair?
      else {
          this.mdsName = hostAddress;
          // Without a usable semicolon, the whole string becomes the name and the address defaults
          // to "localhost".
          this.hostAddress = "localhost";
      }
      currentStatus.put("MDSName",this.mdsName);
      currentStatus.put("MDSRunning ", "ON");
      currentStatus.put("DateMDSStarted", Calendar.getInstance().getTime().toString());

      try {
         // The property is in minutes: the default 5 gives 300000 ms.
         sleepTime = RimPublicProperties.getInstance().getIntProperty("CentralizedMonitor.status.stopped.timestamp",5)*60*1000;
      } catch(NumberFormatException ne) {
         //retain default to use
         sleepTime = 5*60*1000; //5 min default
      }
      (new Runnable() {
         // The anonymous Runnable's own start method wraps it in a named thread. Its run loop has
         // no exit.
         public void start() {
            (new Thread(this, "Monitor communication Thread")).start();
         }

         public void run() {
            while(true) {
                try {
                    Thread.sleep(sleepTime);
                } catch(InterruptedException ie) {}

                // With the 5-minute default, a last post stamped 6 minutes ago exceeds 300000 ms
                // and marks the MDS dead. This loop never clears the flag.
                if(System.currentTimeMillis() - timestamp > sleepTime) {
                   dead = true;
                }
            }
         }
      }).start();
   }

   /**
    * update the status of an MDS
    * the data is stored in a hashtable, with no external checks of tags or values
    * @param mdsProperties - an array of String tag/value pairs to put in the status
    */
   public void updateStatus(String[] mdsProperties) {
      if(mdsProperties == null) return;

      // Entries are read in pairs, name then value; an odd-length array throws
      // ArrayIndexOutOfBoundsException when reading the last value.
      for(int i=0; i<mdsProperties.length; i=i+2) {
         String name =  mdsProperties[i];
         String value = mdsProperties[i+1];
         currentStatus.put(name, value);
      }
   }

   /**
    * process the array of statistics sent, update AlertHistory with data
    * @param stats - the Statistic array sent in
    */
   public void logStats(Statistic[] stats) {
      Statistic s;
   
      // The statistic names for operation 9 are fetched on the first call by any processor.
      if ( instantStats == null ) {
         instantStats = 
	  StatisticsMapping.getInstance().getStatsForOperation(9);
      }
      synchronized (currentStatus) {
         if (mdsName == null) {
            mdsName = (String) currentStatus.get("MDSName");
         }
         // Every post sets the running status back to ON.
         currentStatus.put("MDSRunning ", "ON");
      }
      SharedLogger
         .log(
            LogService.LEVEL_DEBUG,
            SharedLogger.getResource("MONITOR_SERVER_GETS_STATS")
               + hostAddress);

      //log/record all the stats
      for (int i = 0; i < stats.length; i++) {
         // Null entries in the array are skipped.
         if (stats[i] != null) {
            s = stats[i];
            if ( instantStats != null &&
                 instantStats.contains( s.getName() ) ) {
               synchronized (currentStatus) {
                  // A statistic named "X" is stored under "X9", with its instant value truncated
                  // to an int, so 12.7 becomes "12".
                  currentStatus.put(
                     s.getName() + 9,
                     new Integer((int)s.getInstant()).toString());
               }
            }
   
            SharedLogger.log(
               LogService.LEVEL_DEBUG,
               SharedLogger.getResource("MONITOR_SERVER_STAT") + s.toString());
            StatisticsLogger.logRemoteStatistic(
               s.getName(),
               s.getTotal(),
               s.getMax(),
               s.getMin(),
               s.getInstant(),
               s.getCount());
         }
      }
   
      //init the snap shot if it doesn't exist
      if (snapshot == null) {
         // The first post creates the snapshot, using the address as the name when no name is
         // known. Alerts come from the shared AlertConfiguration when one exists, otherwise null.
         snapshot =
            new StatisticsSnapshot(
               hostAddress,
               (mdsName == null ? hostAddress : mdsName),
               MonitorRPCImpl.alertgen == null
                  ? null
                  : MonitorRPCImpl.alertgen.generateThresholdAlerts(stats),
               dead,
               stats,
               timestamp);
      } else {
         snapshot.setMDSName(mdsName);
         snapshot.updateSnapshotStats(stats);
         // Later posts update the snapshot in place and mark it alive, since a post has just
         // arrived.
         snapshot.setDead(false);
         snapshot.setTimestamp(timestamp);
         snapshot.setAlerts(
            MonitorRPCImpl.alertgen == null
               ? null
               : MonitorRPCImpl.alertgen.generateThresholdAlerts(stats));
      }
   
      //update alert history with data received
      AlertHistory.getInstance().update(snapshot);
   }

   /**
    * return a particular status of an MDS
    * @param name - the name/tag of the status value we want
    * @return the status value or null
    */
   public String getStatus(String name) {
      return (String) currentStatus.get(name);
   }

   /**
    * Timestamp mutator: the timestamp passed in is 
    * recorded, and dead flag is reset
    * @param timestamp - timestamp when MDS Snapshot update was received
    */
   public void setTimestamp(long timestamp) {
      // Clearing dead here lets a new post revive an MDS that the watchdog had marked dead.
      dead = false;
      this.timestamp = timestamp;
   }

   /**
    * Timestamp accessor method
    * @return long timestamp value of the time of last update
    */
   public long getTimestamp() {
      return timestamp;
   }

   /**
    * dead flag accessor
    * @return boolean if the MDS is listed up or down
    */
   public boolean isDead() {
      return dead;
   }

   /**
    * StatisticsSnapshot accessor method
    * @return StatisticsSnapshot object for the MDS 
    */
   public StatisticsSnapshot getSnapshot() {
      return snapshot;
   }

   /**
    * currentStatus accessor method
    * @return the map of tag/value statuses for the MDS
    */
   public Hashtable getCurrentStatus() {
      // Returns the live table, so callers see later status updates.
      return currentStatus;
   }

   /**
    * gets the host address of this MDS
    * @return the host address string of this MDS
    */
   public String getHostAddress() {
      return hostAddress;
   }
}
