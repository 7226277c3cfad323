/*
 * Declares a type with no members, so its instances carry no data.
 */
package net.rim.monitor;

public class MonitorRPC_getStatisticsHistory_RequestStruct2 {
}
