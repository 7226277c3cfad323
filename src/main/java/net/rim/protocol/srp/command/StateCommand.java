/*
 * Handles a STATE packet that reports a device's state. Element 1 holds the device id bytes,
 * element 2 an integer state whose bit value 2 marks coverage, and element 3 an acknowledgement
 * flag. It may queue a forward packet, updates the stored coverage record and push suspension when
 * push features are present, reports to the StateRequest service, and clears the device's pending
 * message once coverage is on. Each service call has its own try, so a missing service is logged
 * at debug level and the later steps still run. Other failures end processing and are logged at
 * error level.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.PacketManager;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srp.thread.StatusPacketsThread;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageKey;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.server.service.push.PushService;
import net.rim.shared.service.log.LogService;

public class StateCommand extends Command2
{
    private static Command2 instance;
    
    
    public StateCommand()
    {
        
    }

    public void process(SRPSession session)
    {
        String deviceId;
        SrpPacket statePkt = getPacket();
		
        try
        {
			ByteArrayElement bae = (ByteArrayElement) statePkt.getElement(1);
			deviceId = new String(bae.getData());
			IntegerElement ie = (IntegerElement) statePkt.getElement(2);
			int fw_state = ie.getIntValue().intValue();

			logState(deviceId, fw_state);

			IntegerElement ele = (IntegerElement) statePkt.getElement(3);
			int ack = ele.getIntValue().intValue();
			
			// Only an ack flag of exactly 1 queues a ForwardCommand packet, which carries just the
			// device id and the session's version.
			if (ack == 1)
			{
			    SrpPacket newPacket = new SrpPacket();
			    newPacket.setVersion(session.getVersion());
			    newPacket.setCommand(ForwardCommand.getInstance());
			    
			    bae = new ByteArrayElement(deviceId.getBytes());
			    newPacket.addElement(bae);
				
			    StatusPacketsThread packetQueue = session.getOutboundQueue();
			    packetQueue.enqueue(newPacket);
			}
				
			// Coverage is bit value 2 of the state: 3 (binary 11) or 2 gives true, while 1 or 4
			// gives false.
			boolean coverage = (fw_state & 2) > 0;		
			
			if (Features.hasPushFeatures())
		    {
		        DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(deviceId);
		        // The old record is removed on every report. A new one, expiring COVERAGE_EXPIRY
		        // milliseconds from now, is stored only when coverage is off, so a device with
		        // coverage keeps no record.
		        storage.remove("DeviceCoverage");

		        if (coverage == false)
		            storage.add(new DeviceStorageRecord(System.currentTimeMillis() + DeviceStorageKey.COVERAGE_EXPIRY,
		                                                  "DeviceCoverage", new Boolean(coverage)));

		        try
		        {
		            PushService pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService(
		                "PUSH");
		            // A null result from the broker is skipped; an exception from acquiring or
		            // calling the service is only logged.
		            if (pushService != null)
		                pushService.setSuspended(deviceId, coverage);
		        } catch (Throwable t)
		        {
		            SrpLogger.log(LogService.LEVEL_DEBUG, "Push Service not enabled: " + t.getMessage());
		        }
		    }
			
			try {
			    StateRequestService stateRequestService = (StateRequestService)
			    IPProxyServiceApplication.getServiceBroker().acquireService("StateRequest");

			    if (stateRequestService != null)
			        stateRequestService.updateState(packet.getDescription(), deviceId, coverage);
			} catch (Throwable t)
			{
			    SrpLogger.log(LogService.LEVEL_DEBUG, "StateRequest Service not enabled: " + t.getMessage());
			}
	        
			
			// Only a report with coverage clears the device's pending message at the dispatcher.
			if (coverage == true) {
			    PacketManager manager = session.getDispatcher();
			    manager.removePendingMessage(deviceId);
			}
			
        }  catch (Throwable t)
            {
                SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
    }

    private void logState(String deviceId, int fw_state)
    {
        // Logs the device id, the raw state and COVERAGE ON or OFF at debug level, and only when
        // the session feature flag is set.
        if (SRPSession.isFeatureEnabled())
        {
            PaneLogAttribute logAttr = new PaneLogAttribute(LogStrings.logPrefix);
            logAttr.appendPair(LogStrings.PIN_KEY, deviceId);
            logAttr.appendInt(LogStrings.STATE_KEY, fw_state);
            logAttr.appendPair("COVERAGE", ((fw_state & 2) > 0) ? "ON" : "OFF");
            SrpLogger.log(LogService.LEVEL_DEBUG, logAttr);
        }
    }

	/**
	 * @return Returns the stateCommand.
	 */
	static public Command2 getInstance()
	{
	    // Creates the shared instance on the first call and returns that same instance afterwards.
	    if (instance == null)
	        instance = new StateCommand();
	    
	    return instance;
	}
	
	public String getName()
	{
		return "STATE";
	}

	public byte getTag() {
		return 33;
	}

	public boolean isValid() {
		return true;
	}

	@Override
	public int getMode() {
		return 1;
	}

	@Override
	public void readFromStream(InputStream in) {
		
	}
}
