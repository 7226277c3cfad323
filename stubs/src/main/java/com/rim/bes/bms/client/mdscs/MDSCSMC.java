// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.mdscs;

import com.rim.bes.bms.client.common.OutInteger;

public class MDSCSMC {

    public int notifyEventsServiceStartEvent() {
        return 0;
    }

    public int notifyEventsServiceStopEvent() {
        return 0;
    }

    public int setStatisticsStats(long a, long b, long c) {
        return 0;
    }

    public MDSCSDatabaseConnMC getDatabaseConnMC(String host, String name, OutInteger result) {
        result.value = 0;
        return new MDSCSDatabaseConnMC();
    }

    public MDSCSDispatcherConnMC getDispatcherConnMC(String host, String name, OutInteger result) {
        result.value = 0;
        return new MDSCSDispatcherConnMC();
    }

    public void releaseDatabaseConnMC(MDSCSDatabaseConnMC conn) {
    }

    public void releaseDispatcherConnMC(MDSCSDispatcherConnMC conn) {
    }

    public int setConfigConfig(String host, String httpProxy, String tcpProxy) {
        return 0;
    }

    public int setMDSStatsMDSSummary(long a, long b, long c, long d, long e, long f) {
        return 0;
    }

    public int setMDSStatsMDSStatsTo(long a, long b, long c, long d) {
        return 0;
    }

    public int setMDSStatsMDSStatsFrom(long a, long b, long c, long d, long e, long f) {
        return 0;
    }

    public MDSCSUsersMC getUsersMC(int userId, OutInteger result) {
        result.value = 0;
        return new MDSCSUsersMC();
    }

    public void releaseUsersMC(MDSCSUsersMC conn) {
    }

    public void deleteUsersMC(MDSCSUsersMC conn) {
    }
}
