// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.im;

import com.rim.bes.bms.client.common.OutInteger;

public class IMMC {

    public int notifyEventsServiceStartEvent() {
        return 0;
    }

    public int notifyEventsServiceStopEvent() {
        return 0;
    }

    public int setStatisticsStats(long a, long b, long c) {
        return 0;
    }

    public IMDatabaseConnMC getDatabaseConnMC(String host, String name, OutInteger result) {
        result.value = 0;
        return new IMDatabaseConnMC();
    }

    public IMDispatcherConnMC getDispatcherConnMC(String host, String name, OutInteger result) {
        result.value = 0;
        return new IMDispatcherConnMC();
    }

    public void releaseDatabaseConnMC(IMDatabaseConnMC conn) {
    }

    public void releaseDispatcherConnMC(IMDispatcherConnMC conn) {
    }

    public int setConfigConfig(String host, String product, String version, String name) {
        return 0;
    }

    public int setIMStatsIMStats(long a, long b, long c, long d, long e) {
        return 0;
    }

    public IMIMServerConnMC getIMServerConnMC(String host, String server, OutInteger result) {
        result.value = 0;
        return new IMIMServerConnMC();
    }

    public void releaseIMServerConnMC(IMIMServerConnMC conn) {
    }
}
