/*
 * Fixes level, host, port and transport at construction. prepare opens the matching UDP or TCP
 * sink and schedules this target on the shared delayed job pool every flushInterval milliseconds,
 * which is 1000 here. setDestination always stores host and port but updates the live sink only
 * while running. setLayout replaces the formatter only when the layout name changes.
 */
package net.rim.shared.service.log;

import java.util.concurrent.TimeUnit;

import net.rim.utility.jobpool.DelayedJobPool;

/**
 * A log target that sends log events to a host over UDP or TCP.
 */
class SocketLogTarget extends AbstractLogger
{

    int port;

    String host;

    /**
     * Chooses the sink class in prepare, and which cast setDestination applies to the sink.
     */
    boolean udp; // UDP syslog

    private String layout = null;

    SocketLogTarget(String host, int port, int level, boolean useUdp)
    {
        this(host, port, level, useUdp, "mds");
    }

    SocketLogTarget(String host, int port, int level, boolean useUdp, String layout)
    {
        super(level);

        flushInterval = 1000;
        udp = useUdp;

        // Before prepare, running is false, so this only stores host and port for prepare to use.
        setDestination(host, port);
        this.host = host;

        setLayout(layout);
    }

    public void setDestination(String host, int port)
    {
        this.host = host;
        this.port = port;

        if (running)
        {
            if (udp)
            {
                ((UdpLogSink) sink).setHost(host);
                ((UdpLogSink) sink).setPort(port);
            }
            else
            {
                ((TcpLogSink) sink).setHost(host);
                ((TcpLogSink) sink).setPort(port);
            }
        }
    }

    /**
     * Matching is exact and case-sensitive: "bes", "HTML" and "XML" pick their formatters, while
     * null, "" or any other name, such as "mds", gives MdsLogFormatter. Setting the same name
     * again keeps the current formatter instance.
     */
    public void setLayout(String layout)
    {
        if (layout == null)
        {
            layout = "";
        }
        if (!layout.equals(this.layout))
        {
            this.layout = layout;
            if (this.layout.equals(""))
            {
                this.formatter = new MdsLogFormatter();
            }
            else if (this.layout.equals("bes"))
            {
                this.formatter = new BesLogFormatter();
            }
            else if (this.layout.equals("HTML"))
            {
                this.formatter = new HtmlFormat();
            }
            else if (this.layout.equals("XML"))
            {
                this.formatter = new XmlLogFormatter();
            }
            else
            {
                this.formatter = new MdsLogFormatter();
            }
        }
    }

    @Override
    public void prepare()
    {
        // The guard stops a repeated prepare from opening a second sink or scheduling a second
        // flush job.
        if (!isRunning())
        {
            if (udp) // UDP sink
            {
                sink = new UdpLogSink(host, port);
            }
            else
            {
                sink = new TcpLogSink(host, port);
            }

            // This target itself is the scheduled job. With fixed delay, each flush starts
            // flushInterval ms after the previous one ends, so the first flush comes 1000 ms after
            // prepare.
            flushTask = DelayedJobPool.getDefault2().scheduleWithFixedDelay(this, flushInterval,
                    flushInterval, TimeUnit.MILLISECONDS);
            running = true;
        }
    }
}
