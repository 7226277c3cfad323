package net.rim.utility.monitor;

/**
 * Abstract base class for the monitor.
 */
public abstract class MonitorBase
{
}
