// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.im;

public class IMDispatcherConnMC {

    public int notifyEventsConnectEvent(int time) {
        return 0;
    }

    public int notifyEventsDisconnectEvent(int time) {
        return 0;
    }

    public int setConnectionStats(boolean connected, int connectTime, int errorCode, String errorText, int errorTime) {
        return 0;
    }

    public int setHAMode(String identifier, int mode) {
        return 0;
    }
}
