/*
 * Remote interface for posting a server's properties and statistics and fetching the latest
 * snapshots, plus history as a two-dimensional snapshot array.
 */
package net.rim.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * JAX-RPC port type.
 */
public interface MonitorRPC_PortType extends Remote {
	public StatisticsSnapshot [] getStatistics() throws RemoteException;
	/**
	 * Same parameters as MonitorRPC.postStats.
	 */
	public void postStats(String serverHostAddress, String [] mdsProperties, Statistic [] stats) throws RemoteException;
	public StatisticsSnapshot [][] getStatisticsHistory() throws RemoteException;
}
