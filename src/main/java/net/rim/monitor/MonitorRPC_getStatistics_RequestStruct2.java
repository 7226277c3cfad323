/*
 * Empty holder: it has no fields and only a no-argument constructor.
 */
package net.rim.monitor;

public class MonitorRPC_getStatistics_RequestStruct2 {

	public MonitorRPC_getStatistics_RequestStruct2() {
	}

}
