// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.mdscs;

public class MDSCSUsersMC {

    public int setStats(boolean connected, String appStoreType, long panelCount, long avgQueue, long maxQueue,
            long avgAlloc, long maxAlloc) {
        return 0;
    }
}
