/*
 * Logs two values for PUSH_CONNECTIONS on a Monitor service built with no properties. It then asks
 * computeStatistics for three results over a window from one minute ago to one second ahead. Each
 * query gives a statistic name, a number from the int array and an aggregation name. With TOTAL, 2
 * gives the sum 3+4=7 and 3 gives 2, the number of values logged, while a name never logged gives
 * null.
 */
package net.rim.shared.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

/** The Monitor service counts statistics and reads them back. */
public class MonitorServiceTest
{
    @Test
    public void loggedValuesAreTotalledAndCounted() throws Exception
    {
        MonitorService monitor = (MonitorService) new MonitorFactory(new Properties()).createManagedObject();
        monitor.start();
        monitor.logLongValue(Statistics.PUSH_CONNECTIONS, Long.valueOf(3));
        monitor.logLongValue(Statistics.PUSH_CONNECTIONS, Long.valueOf(4));

        long now = System.currentTimeMillis();
        // The window starts a minute back and ends a second ahead, so both values just logged fall
        // inside it.
        Number[] values = monitor.computeStatistics(
                new String[] { Statistics.PUSH_CONNECTIONS, Statistics.PUSH_CONNECTIONS, "NeverLogged" },
                new int[] { 2, 3, 2 }, new String[] { "TOTAL", "TOTAL", "TOTAL" }, now - 60000L, now + 1000L);

        assertEquals(7L, values[0].longValue());
        assertEquals(2L, values[1].longValue());
        // A statistic with no logged values gives null, not zero.
        assertNull(values[2]);
        monitor.stop();
    }
}
