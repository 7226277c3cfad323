/*
 * Adapts StatsSink calls from metric emitters into the owning monitor's reportDouble, passing no
 * name so that failures log the key number.
 */
package net.rim.shared.service.monitor.bisb;

import net.rim.shared.service.monitor.bisb.metric.StatsSink;

class MonitorReporter implements StatsSink
{
    final AbstractMonitor owner;

    MonitorReporter( AbstractMonitor owner )
    {
        this.owner = owner;
    }

    @Override
    public void report( byte key, double value )
    {
        owner.reportDouble( key, value, null );
    }
}
