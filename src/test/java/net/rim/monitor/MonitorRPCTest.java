package net.rim.monitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The central monitor keeps what a server posts and raises the configured alerts. */
public class MonitorRPCTest
{
    @Test
    public void postedStatisticsAreReturnedWithTheirAlerts() throws Exception
    {
        MonitorRPCImpl monitor = new MonitorRPCImpl();
        Statistic latency = new Statistic("DeviceConnectionLatency", 90000);
        Statistic pushes = new Statistic("PushConnections", 3);

        // config/alertConfiguration.xml sets an upper threshold of 60000 on the latency maximum
        monitor.postStats("mds-test;localhost:8080", new String[] { "MDSName", "mds-test" },
                new Statistic[] { latency, pushes });

        StatisticsSnapshot[] snapshots = monitor.getStatistics();
        StatisticsSnapshot snapshot = null;
        for (int i = 0; i < snapshots.length; i++)
        {
            if ("mds-test;localhost:8080".equals(snapshots[i].getMDSHostAddress()))
            {
                snapshot = snapshots[i];
            }
        }
        assertEquals(2, snapshot.getStatistics().length);
        assertEquals(1, snapshot.getAlerts().length);
        assertEquals("Device connection latency above one minute", snapshot.getAlerts()[0].getMessage());
    }
}
