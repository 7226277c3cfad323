/*
 * Splits a device chunk that carries several pipelined GET requests into parts and fans each part
 * out to its own child DeviceConnection, with at most maxParallel counted as outstanding.
 * onReceive parses the chunk under the pendingParts lock and queues one PendingRequest per
 * request. If any part has a Proxy-Connection header it calls dispatchParts; otherwise the chunk
 * passes on whole. dispatchParts spawns children, records them in partsByConnection and connects
 * them outside the lock. Once a close was requested and nothing is pending or outstanding, it
 * finishes the scheduler, a sink queue feeding ResponseWriter, and stops the parent handler.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.packet.tcp.TcpChannelAdapter;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.ConnectionMonitorThread;
import net.rim.protocol.iplayer.thread.ResponseCallback;
import net.rim.protocol.iplayer.thread.DatagramStatusListener;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.SourceSink;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.shared.service.log.LogService;

public class MultiGetHandler extends ConnectionHandlerBase
{
    /**
     * Holds parts that were parsed but not yet spawned, in arrival order. The queue object is also
     * the lock around parsing and around the counter updates in dispatchParts.
     */
    ConcurrentLinkedQueue pendingParts = new ConcurrentLinkedQueue();
    /**
     * Maps each spawned child connection to the part it serves; entries are added in
     * dispatchParts.
     */
    Map partsByConnection = new HashMap();

    /**
     * Parent connection taken from the HttpNioChannel; children copy its lower layer id, host,
     * port, deferral and version.
     */
    DeviceConnection parentConnection;
    /**
     * The parent's request, cast to a channel; ResponseWriter writes to it, and spawn failures are
     * reported on it.
     */
    ConnectionChannel deviceConnection2;
    /**
     * Set when a dispatched part carries Proxy-Connection: close or when a spawn fails; the parent
     * cannot finish until it is true.
     */
    boolean closeRequested;
    boolean finished;
    boolean dispatching;
    /**
     * Counts the children started and is checked against maxParallel; it goes up by one per spawn
     * and is reset to 0 when a spawn fails.
     */
    int outstandingRequests;
    /**
     * Holds the device's write-side buffer size from getBufferSize, which becomes the scheduler's
     * buffer size.
     */
    int priority;
    /**
     * Next child index; it is set on each child and used in the child's name, so it differs for
     * every child of this handler.
     */
    int childIndex;
    DatagramStatusListener responseWriter;
    SourceSink scheduler;

    static final int DEFAULT_MAX_PARALLEL = 5;
    static int maxParallel = 0;
    /**
     * Reads the parallel limit once, at class load. Values below 1 become 1, so a configured 0 or
     * -3 yields 1 and at least one child can be spawned per pass.
     */
    static
    {
        maxParallel = RimPublicProperties.getInstance().getIntProperty(
                "application.handler.http.multiget.max.parallel",
                DEFAULT_MAX_PARALLEL);
        if (maxParallel < 1)
        {
            maxParallel = 1;
        }
    }

    public MultiGetHandler(HttpConnectionHandler deviceConnection)
    {
        super(deviceConnection);
        // Requires that deviceConnection is an HttpNioChannel whose channel is a DeviceConnection;
        // otherwise these casts throw ClassCastException.
        this.parentConnection =
                (DeviceConnection)((HttpNioChannel)deviceConnection)
                        .getChannel();
        this.deviceConnection2 =
                (ConnectionChannel)parentConnection.getRequest();
        priority =
                AbstractConnectionThread.getBufferSize(parentConnection
                        .getRequest().getDeviceIdentificationString(), false);
        closeRequested = false;
        outstandingRequests = 0;
        childIndex = 0;
        finished = false;
        dispatching = false;
        closeRequested = false;
        responseWriter = new ResponseWriter(this, parentConnection);
        this.scheduler =
                (SourceSink)TransferFactory.newSinkQueueBuilder(responseWriter)
                        .withBufferSize(priority).build();
    }

    @Override
    public final void onReceive(FilterContext chain, Object dataObject,
            DataTransfer dp)
    {
        // Child connections pass their data straight on, so a part that was already spawned is not
        // split again.
        if (deviceConnection.isChild())
        {
            chain.forwardReceive(dataObject, dp);
            return;
        }

        boolean dispatch = false;
        // Each pass of the loop below parses one request's headers from data, keeps those header
        // bytes as a part, and shortens data to whatever follows them.
        byte[] data = (byte[])dataObject;
        List added = new ArrayList();
        // break into parts
        try
        {
            synchronized (pendingParts)
            {
                do
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    HttpRequest request = deviceConnection.getRequest();
                    request.readFromStream(bais, false);
                    // The header length is what the parse consumed: a 300-byte chunk that leaves
                    // 180 bytes available gives hdrLen 120.
                    int hdrLen = data.length - bais.available();

                    // pass anything but GET through unchanged
                    if (!"GET".equals(request
                            .getMethod()))
                    {
                        // The whole original chunk is forwarded, and parts queued earlier in this
                        // call are removed again.
                        pendingParts.removeAll(added);
                        chain.forwardReceive(dataObject, dp);
                        return;
                    }

                    // The header only has to be present, whatever its value, to turn on
                    // dispatching for the whole chunk.
                    if (request.getHeader("Proxy-Connection") != null)
                    {
                        dispatch = true;
                    }

                    // Only hdrLen bytes are stored in the part, so any bytes after one request's
                    // headers become the next pass's input rather than its body.
                    byte[] nextBuf = new byte[hdrLen];
                    System.arraycopy(data, 0, nextBuf, 0, hdrLen);
                    PendingRequest part =
                            new PendingRequest(this, nextBuf, request);
                    pendingParts.add(part);
                    added.add(part);

                    // check for more data
                    if (bais.available() > 0)
                    {
                        // Continuing the example, the remaining 180 bytes are copied into a fresh
                        // array and parsed as the next request.
                        nextBuf = new byte[bais.available()];
                        System.arraycopy(data, hdrLen, nextBuf, 0,
                                bais.available());
                        data = nextBuf;
                    }
                    else
                    {
                        data = null;
                    }
                }
                while (data != null && data.length > 0);
                // When no part had a Proxy-Connection header, the queued parts are withdrawn and
                // the original chunk is forwarded whole below.
                if (!dispatch)
                {
                    pendingParts.removeAll(added);
                }
            }
        }
        catch (IOException e)
        {
            // After the error is reported, control falls through to the forward-or-dispatch step
            // below, using whatever dispatch value was set before the failure.
            this.onWriteException(chain, dataObject, dp, e);
        }

        if (!dispatch)
        {
            chain.forwardReceive(dataObject, dp);
        }
        else
        {
            // Spawning runs after the lock is released; dispatchParts takes the lock again itself.
            dispatchParts();
        }
    }

    /**
     * Spawns children for queued parts while fewer than maxParallel are outstanding: with 8
     * queued, a limit of 5 and none outstanding, it spawns 5 and leaves 3 for a later call. It
     * returns at once, spawning nothing, when the parent connection is persistent.
     */
    final void dispatchParts()
    {
        if (parentConnection.isPersistent())
        {
            return;
        }

        List spawnList = new ArrayList();
        synchronized (pendingParts)
        {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                LogHelper.log(
                        LogService.LEVEL_ALL,
                        "multiGetParts=" + pendingParts.size()
                                + " numOutstandingRequests="
                                + outstandingRequests + " spawnedLastRequest="
                                + closeRequested);
            }
            while (pendingParts.size() > 0 && outstandingRequests < maxParallel)
            {
                try
                {
                    // remove from list
                    PendingRequest request =
                            (PendingRequest)pendingParts.remove();

                    // check for proxy connection close header
                    HttpHeader refConnHeader =
                            request.request
                                    .getHeader("Proxy-Connection");
                    // A close value, compared case-insensitively, lets the parent finish once no
                    // part is queued and none is outstanding.
                    if (refConnHeader != null
                            && refConnHeader.getValue().equalsIgnoreCase(
                                    "close"))
                    {
                        this.closeRequested = true;
                    }

                    // Each child is named after the parent's lower layer name plus its index, so a
                    // parent named L gets children L:0, L:1 and so on.
                    String lli =
                            parentConnection.getLowerLayerName() + ":"
                                    + childIndex;
                    DeviceConnection conn = new DeviceConnection(lli);
                    conn.setChildIndex(childIndex);
                    // Incremented right after use, so no two children of this handler share an
                    // index.
                    childIndex++;
                    partsByConnection.put(conn, request);

                    conn.setLowerLayerId(parentConnection.getLowerLayerId());
                    ResponseCallback responseThread =
                            new MultiGetChildListener(this,
                                    ConnectionMonitorThread.getInstance2()
                                            .getExecutor());

                    // child connections use the non-multiget handler type
                    String type = parentConnection.getHandlerName();
                    // Maps httpcmnio to httpcnio and httpmnio to httpnio; any other handler name
                    // is used unchanged.
                    if (type.equals("httpcmnio"))
                    {
                        type = "httpcnio";
                    }
                    else if (type.equals("httpmnio"))
                    {
                        type = "httpnio";
                    }
                    // The child's sendMessage gets the negated parent id. getHandler is called on
                    // the next step, so any failure there lands in the catch below.
                    conn.sendMessage(-parentConnection.getId().intValue(),
                            parentConnection.getRequest()
                                    .getDeviceIdentificationString(), type,
                            responseThread);
                    // The CompletionListener cancels the child's tasks on its response thread when
                    // the child's handler stops.
                    conn.getHandler().setListener(
                            new CompletionListener(this, responseThread,
                                    conn));
                    conn.setResponseRequired(true);
                    conn.setPersistent(false);
                    conn.setDeferred(parentConnection.isDeferred());
                    conn.setVersion(parentConnection.getVersion());

                    // Each child gets its own TcpChannelAdapter carrying only the parent's host
                    // and port, not the parent's packet info object.
                    PacketProtocol pi1 = new TcpChannelAdapter();
                    PacketProtocol pi = parentConnection.getPacketInfo();
                    pi1.setHostAddress(pi.getHostAddress());
                    pi1.setPortNumber(pi.getPortNumber());

                    conn.setPacketInfo(pi1);

                    // Writes the part's stored header bytes to the child before its connection is
                    // started.
                    conn.write(request.body);
                    conn.resetStatus();
                    responseThread.startConnection((AbstractConnection)conn);
                    // Counted here, inside the loop, so the limit check on the next pass already
                    // sees this child.
                    outstandingRequests++;
                    spawnList.add(conn);
                }
                catch (Throwable t)
                {
                    // A failure while spawning drops every queued part, zeroes the count and
                    // requests close. The queue is now empty, so the loop ends and the finish
                    // check below passes.
                    pendingParts.clear();
                    outstandingRequests = 0;
                    closeRequested = true;

                    {
                        // The parent channel is told of the failure with a new IOException that
                        // has no message.
                        deviceConnection2.handleError(new IOException());
                    }
                }
            }

            // do after all connection conn's completed
            if (pendingParts.size() == 0 && outstandingRequests == 0
                    && this.closeRequested)
            {
                finished = true;
            }
        }

        // kick off requests.
        for (Iterator iter = spawnList.iterator(); iter.hasNext();)
        {
            // Connects run after the lock is released, so a slow connect does not block other
            // callers waiting on pendingParts.
            AbstractConnection conn = (AbstractConnection)iter.next();
            conn.connect();
        }

        if (finished)
        {
            try
            {
                if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
                {
                    LogHelper.log(
                            LogService.LEVEL_ALL,
                            "Stopping Parent of MultiGet "
                                    + this.parentConnection.getLowerLayerName());
                }
                // The scheduler is finished before the parent handler stops; an IOException from
                // either is only logged.
                this.scheduler.finish();
                deviceConnection.stop();
            }
            catch (IOException e)
            {
                LogHelper.logStackTraceOfThrowable(
                        LogService.LEVEL_ERROR, e);
            }
        }
    }
}
