/*
 * Receives statistics posts from MDS clients and serves the collected data back. Each identifier
 * string maps to one MonitorDataProcessor in a static table shared by all instances and created on
 * the first post. postStats stamps the time, merges the status pairs and passes the statistics on.
 * Readers can get the current snapshots, the status table of one MDS or of all of them, and the
 * history kept by a StatsHistory started in the constructor.
 */
package net.rim.monitor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * The class that deals with the monitor RCP service. It is responsible to
 * process client requests.
 */
public class MonitorRPCImpl implements MonitorRPC, MonitorRPC_PortType {
   //contains MDSs with which we communicate
   private static Hashtable serverProcessors = new Hashtable();
   /**
    * Shared with MonitorDataProcessor, which calls it to generate threshold alerts; when it is
    * null, no alerts are generated.
    */
   static AlertConfiguration alertgen = AlertConfiguration.getInstance();
   private StatsHistory statsHistory;

   // operations

   /**
    * MonitorRPC service constructor
    */
   public MonitorRPCImpl() {

      // statsHistory is an instance field that is still null here, so every new instance starts
      // its own StatsHistory.
      if (statsHistory == null) {
         statsHistory = new StatsHistory(this);
         statsHistory.start();
      }
   }

   /**
    * Method used to send data to the central monitor.
    * @param mdsAddress the MDS identifier ("name;host:port")
    * @param mdsProperties an array of status properties 
    * @param stats an array of statistics 
    */
   public void postStats(
      String mdsAddress,
      String[] mdsProperties,
      Statistic[] stats)
      throws RemoteException {
      //grab existing processor responsible for this client
      MonitorDataProcessor mdp =
         (MonitorDataProcessor) serverProcessors.get(mdsAddress);

      //not found, get a new one
      if (mdp == null) {
         // The unlocked lookup above is a fast path. getProcessor repeats it under the lock, so
         // two first posts with the same identifier share one processor.
         mdp = getProcessor(mdsAddress);
      }

      // The timestamp is stamped before logStats, so the snapshot built there carries this post's
      // time and alive state.
      if (mdp != null) {
         //record time of last post
         mdp.setTimestamp(Calendar.getInstance().getTimeInMillis());

         //update that processor's status/statistics
         mdp.updateStatus(mdsProperties);
         mdp.logStats(stats);
      }
   }

   /**
    * Returns the current statistics
    * @return a StatisticsSnapshot array with all the MDS statistics snapshots
    */
   public StatisticsSnapshot[] getStatistics() throws RemoteException {
      // Returns the live snapshots, not clones.
      return getStats(false);
   }

   /**
    * Return an array of all the current statistics snapshots, optionally cloned
    *
    * @param clone whether to return clones of the snapshots
    * @return an array of statistics snapshot, never null; could be empty array
    */
   protected StatisticsSnapshot[] getStats(boolean clone) {
      StatisticsSnapshot[] s;
      
      synchronized (serverProcessors) {
         // The array is sized and filled under the same lock, so its length matches the processors
         // enumerated. A processor whose first logStats has not finished yields a null slot.
         s = new StatisticsSnapshot[serverProcessors.size()];
         MonitorDataProcessor mdp;
         StatisticsSnapshot snapshot;
         //grab just the snapshots
         int i=0;
         Enumeration e = serverProcessors.keys();
         while (e.hasMoreElements()) {
            mdp =
               (MonitorDataProcessor) serverProcessors.get(e.nextElement());
            snapshot = mdp.getSnapshot();
            if (clone) {
               //copy to send out for display processing
               s[i] = (StatisticsSnapshot) snapshot.clone();
            } else {
               //return the snapshot itself, no copy
               s[i] = snapshot;
            }
            i++;
         }
      }
      return s;
   }

   /**
    * Returns the historic data for statistics
    * @return a double StatisticsSnapshot array with the historic data
    *         for statistics charts
    */
   public StatisticsSnapshot[][] getStatisticsHistory() throws RemoteException {
      StatisticsSnapshot history[][] = statsHistory.getHistory();
      return history;
   }

   /**
    * Get state status
    * @return a String-String map with the mds properties (status)
    */
   public Hashtable getStatus(String mdsAddress) {
      MonitorDataProcessor mdp =
         (MonitorDataProcessor) serverProcessors.get(mdsAddress);
      // An unknown identifier gets an empty table rather than null; a known one gets the
      // processor's live table.
      if (mdp == null)
         return new Hashtable();
      else
         return mdp.getCurrentStatus();
   }

   /**
    * @param mdsAddress the MDS identifier ("name;host:port")
    * @return the MonitorDataProcessor that is responsible to process/record
    *         information regarding this @param mdsAddress
    */
   private MonitorDataProcessor getProcessor(String mdsAddress) {
      // Creating the processor and storing it under one lock keeps a single processor per
      // identifier.
      synchronized (serverProcessors)
      {
         MonitorDataProcessor mdp =
           (MonitorDataProcessor) serverProcessors.get(mdsAddress);
         if(mdp == null)
         {
            SharedLogger.log(
               LogService.LEVEL_DEBUG,
               SharedLogger.getResource("MONITOR_SERVER_INIT_NEW_CLIENT")
                  + mdsAddress);
            mdp = new MonitorDataProcessor(mdsAddress);
            serverProcessors.put(mdsAddress, mdp);
         }
         return mdp;
      }
   }
   
   /**
    * @return	this method returns a list containing a Hashtable of status for each MDS
    */
   public List getStatusMaps() {
	   	// Each map is a processor's live table, so the list reflects later updates.
	   	List maps = new ArrayList(); 
	   	synchronized (serverProcessors) {
		   	Iterator procIter = serverProcessors.values().iterator();
		   	while ( procIter.hasNext() ) {
				MonitorDataProcessor mdp = (MonitorDataProcessor)procIter.next();
				maps.add( mdp.getCurrentStatus() );   	
		   	}
	   	}
	   	return maps;
   }

}
