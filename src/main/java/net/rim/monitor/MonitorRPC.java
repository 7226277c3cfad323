package net.rim.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * MonitorRPC server interface.
 */
public interface MonitorRPC extends Remote {
	/**
	 * Sends the mds properties and statistics to the monitor server.
	 *
	 * @param mdsHostAddress      the host address of the mds.
	 * @param mdsProperties           the mds properties for the mds.
	 * @param stats           the stats for the mds.
	 */
	public void postStats(String mdsHostAddress, String [] mdsProperties, Statistic[] stats) throws RemoteException;

	/**
	 * Returns an array of most recent snapshots of all the MDS servers.
	 * 
	 * @return array of most recent snapshots of all the MDS servers.
	 */
	public StatisticsSnapshot [] getStatistics() throws RemoteException;

	/**
	 * Returns a table of historic stats.
	 * 
	 * @return  a table of historic stats.
	 */
	public StatisticsSnapshot [][] getStatisticsHistory() throws RemoteException;
}
