/*
 * Output target for monitor data: connection events, numeric values, messages, events and text,
 * with start, stop and a running flag set by setRunning and read by isRunning.
 */
package net.rim.shared.service.monitor;

public interface MonitorSink {

    public abstract void logConnectionEvents(ServiceType serviceType, String name, OperationResult result, int value,
            String details);

    public abstract void logValue(String name, double value);

    public abstract void logMessage(String message);

    public abstract void logEvent(String name, String values[]);

    public abstract void logText(String name, String text);

    public abstract void start();

    public abstract void stop();

    public abstract boolean isRunning();

    public abstract void setRunning(boolean running);
}
