// Stand-in for the BES management client library (com.rim.bes.bms.client), which is the maker's and
// can't be had: it accepts what the monitor reports and answers 0 (success); nothing is sent to a
// management server.
package com.rim.bes.bms.client.im;

import com.rim.bes.bms.client.common.OutInteger;

public class MonitoringContext {

    private static final MonitoringContext INSTANCE = new MonitoringContext();

    public static int initStore(boolean create) {
        return 0;
    }

    public static int unInitStore() {
        return 0;
    }

    public static int startupComplete() {
        return 0;
    }

    public static MonitoringContext instance() {
        return INSTANCE;
    }

    public IMMC getIMMC(int serviceId, OutInteger result) {
        result.value = 0;
        return new IMMC();
    }

    public void releaseIMMC(IMMC client) {
    }
}
