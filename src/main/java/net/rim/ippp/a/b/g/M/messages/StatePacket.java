/*
 * Handles a State command that carries a device's coverage. It reads the device PIN and a state
 * word from the payload and logs them. It stores whether bit 0x0002 is set as the "DeviceCoverage"
 * record in that device's storage, then enables or disables push for the PIN to match. Any
 * failure, including a malformed payload, is logged at level 1.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.push.PushService2;
import net.rim.ippp.srp.session.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.ippp.a.b.g.M.log.LogKeys;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.element.ByteArrayElement;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class StatePacket extends Packet
{
    private static Packet instance;

    public StatePacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 33;
    }

    public String getName()
    {
        return "STATE";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        return 1;
    }

    public void process(SrpSession manager)
    {
        SrpPacket pkt = getPayload();
        try
        {
            ByteArrayElement el = (ByteArrayElement)pkt.getElement(1);
            // The bytes are decoded with the platform default charset.
            String pin = new String(el.getData());
            int state = ((IntegerElement)pkt.getElement(2)).getInteger().intValue();

            logState(pin, state);

            // Only bit 1 matters: state 3 gives 3 & 2 = 2, so covered, while state 1 gives 0, so
            // not covered.
            boolean isCovered = (state & 0x0002) > 0;

            DeviceStorageInterface dsc = DeviceStorage.getDeviceStorageFor(pin);
            DeviceStorageRecord record = dsc.get("DeviceCoverage");
            // The record is written only when none exists or its stored Boolean differs, so
            // repeated identical states leave storage alone; a stored value that is not a Boolean
            // throws ClassCastException into the catch.
            if (record == null || ((Boolean)record.getData()).booleanValue() != isCovered)
            {
                dsc.add(new DeviceStorageRecord("DeviceCoverage", new Boolean(isCovered)));
            }

            PushService2 pushService = (PushService2)IPProxyServiceApplication.getServiceBroker().
                        acquireService("PUSH");
            // Push is set on every State packet, even when the stored coverage did not change.
            pushService.setEnabled(pin, isCovered);

        }
        catch (Throwable t)
        {
            Log.logException(1, t);
        }
    }

    private void logState(String pin, int state)
    {
        // Checked here as well, so the pane is built only when writeLog would use it.
        if (SrpSession.isLoggingEnabled())
        {
            PaneLogAttribute pa = new PaneLogAttribute();
            pa.append(LogKeys.pinKey, pin);
            pa.append(LogKeys.stateKey, state);

            Log.logAttribute(4, pa);
        }
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new StatePacket() : instance;
    }
}
