/*
 * Thread that drains delivery-status reports for sent datagrams from the "DatagramStatus" pipe and
 * applies them to the IP layer. Each report is an Integer tag followed by a Byte status from 1 to
 * 10. The tag is acknowledged on the receive queue and logged, and the push connection tied to it
 * is unregistered. For a live connection, the packet's device is resolved, and the connection is
 * told whether the packet completed or failed. The device's coverage record is refreshed where the
 * status settles it, and the device's flow-control session is told of the ack. The loop ends when
 * the registry reports that the layer is stopping.
 */
package net.rim.protocol.iplayer.thread;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.push.FlowController;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageKey;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class DatagramStatusThread extends Thread
{

    public DatagramStatusThread()
    {
        initialize();
    }

    public DatagramStatusThread(ThreadGroup group, String name)
    {
        super(group, name);
        initialize();
    }

    private void initialize()
    {
        // Resolved once in each constructor; run later reads reports through this pipe end's piped
        // input stream.
        statusPipe = IPLayerRegistry.getProtocol().getOutputPipeEnd("GME", "DatagramStatus");
    }

    private void logPacketStatus(int tag, int status)
    {
        PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
        logAttribute.appendPair(ResourceKeys.statusKey, ResourceKeys.statusReceived);
        logAttribute.appendInt(ResourceKeys.tagKey, tag);
        // Status codes are 1-based: status 1 maps to index 0 ("DELIVERED") and status 10 to index
        // 9 ("RETURNED"). The only caller passes statuses 1 to 10, which stay inside the array.
        String name = statusNames[status - 1];
        logAttribute.appendPair(ResourceKeys.resultKey, name);
        LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }

    public void run()
    {
        LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.started);
        // Captured once, so the same value decides both whether the health indicator is raised
        // here and whether it is lowered after the loop.
        boolean bes = MDSMode.isBES();
        if(bes)
            HealthMonitor.getInstance().connect("IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING", 0, 1);
        ServiceToServicePipedInputStream input = statusPipe.getServiceToServicePipedInputStream();
        SendingQueueManager queue = IPLayerRegistry.getReceiveQueue();
        Object tagObj = null;
        Object statusObj = null;
        // The stop flag is checked only before each pair is read, so a pending read must return or
        // fail before the loop can end.
        while(!IPLayerRegistry.isLayerStopping()) 
            try
            {
                // A report is two consecutive objects, tag then status. An object of any other
                // type makes the cast below throw ClassCastException, which the catch logs before
                // the loop reads again.
                tagObj = input.readObject();
                statusObj = input.readObject();
                int tag = ((Integer)tagObj).intValue();
                byte status = ((Byte)statusObj).byteValue();
                switch(status)
                {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Every recognised status, success or failure, acknowledges the tag on the
                    // receive queue and logs it, before any connection is looked up.
                    queue.acknowledge(tag);
                    logPacketStatus(tag, status);
                    // Looked up with the boxed tag object rather than the int value.
                    PushConnection pcon = AbstractConnectionThread.unregisterConnection(tagObj);
                    // Connections that are missing, persistent, closed, cancelled or finished get
                    // only the acknowledgement and log entry above. Their device, coverage and
                    // session are left untouched.
                    if(pcon == null || pcon.isPersistent() || pcon.getClosed() || pcon.isCancelled() || pcon.getFinished())
                        continue;
                    String deviceId = null;
                    // In map or list mode, the device is looked up per packet tag; otherwise it
                    // comes from the connection's request.
                    if(pcon.getMapMode() || pcon.getListMode())
                        deviceId = pcon.getDeviceForPacket(tagObj);
                    else
                        deviceId = pcon.getRequest().getDeviceIdentificationString();
                    if(deviceId != null)
                    {
                        Boolean inCoverage = null;
                        // Status 1 (DELIVERED) sets inCoverage to true, and status 10 (RETURNED)
                        // sets it to false. Statuses 2 to 9 leave it null, so the stored coverage
                        // record is not touched.
                        if(status == 1)
                        {
                            pcon.onPacketCompleted(tagObj);
                            inCoverage = Boolean.TRUE;
                        } else
                        {
                            pcon.onPacketFailed(statusNames[status - 1], tagObj);
                            if(status == 10)
                            {
                                LogHelper.log(LogService.LEVEL_DEBUG, (new StringBuilder()).append(ResourceKeys.outOfCoverageKey).append(": ").append(deviceId).toString());
                                inCoverage = Boolean.FALSE;
                            }
                        }
                        if(inCoverage != null)
                        {
                            DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(deviceId);
                            // The old record is always dropped first. Being in coverage is stored
                            // as the absence of a record; being out of coverage adds a record that
                            // expires COVERAGE_EXPIRY milliseconds from now.
                            storage.remove("DeviceCoverage");
                            if(!inCoverage.booleanValue())
                            {
                                long expires = System.currentTimeMillis() + DeviceStorageKey.COVERAGE_EXPIRY;
                                storage.add(new DeviceStorageRecord(expires, "DeviceCoverage", inCoverage));
                            }
                        }
                        // Reached for every status from 1 to 10 once a device is resolved,
                        // including failures that leave coverage unknown.
                        FlowController session = AbstractConnectionThread.findSession(deviceId);
                        if(session != null)
                            session.onPacketAcked(tag);
                    }
                    continue;

                default:
                    // Statuses outside 1 to 10 are only logged; the tag is neither acknowledged
                    // nor unregistered.
                    LogHelper.log((new StringBuilder()).append(LogHelper.getResource("INVALID_PACKET_STATUS")).append(" ").append(tag).append(" ").append(status).toString());
                    break;
                }
            }
            catch(Throwable t)
            {
                // tagObj and statusObj hold the last values read, which may come from an earlier
                // pair if this read failed, or null if none was read yet.
                LogHelper.log((new StringBuilder()).append("Exception processing packet: ").append(tagObj).append(" status: ").append(statusObj).toString());
                // Any failure is logged, and the loop then carries on with the next read unless
                // the layer is stopping.
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(), ResourceKeys.stopped);
        // Lowers the health indicator that was raised at start, under the same mode check.
        if(bes)
            HealthMonitor.getInstance().connect("IPPP_LISTEN_FOR_DGRAM_PKTS_RUNNING", 0, 0);
    }

    private PipeEnd statusPipe;
    /**
     * Indexed by status minus one, so the order must match status codes 1 to 10; run gives codes 1
     * and 10 special handling.
     */
    private String statusNames[] = {
        "DELIVERED", "REFUSED", "CANCELLED", "EXPIRED", "ILLEGAL", "UNREGISTRED", "NOT_ROUTABLE", "FAILED", "SERVICE_BLOCKED", "RETURNED"
    };
}
