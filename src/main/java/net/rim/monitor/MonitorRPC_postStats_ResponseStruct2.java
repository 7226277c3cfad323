/*
 * Plain value class for the postStats response, which carries no data.
 */
package net.rim.monitor;

/**
 * The postStats response wrapper. postStats returns nothing, so it has no members.
 */
public class MonitorRPC_postStats_ResponseStruct2 {

    public MonitorRPC_postStats_ResponseStruct2() {
    }
}
