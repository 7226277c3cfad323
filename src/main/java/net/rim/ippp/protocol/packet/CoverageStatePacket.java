/*
 * Handles a device coverage report: it reads a PIN from field 1 and a status word from field 2,
 * logs them, and sends a state reply when field 3 equals 1. It then derives a coverage flag from
 * status mask 2 and stores it under "DeviceCoverage" only when it differs from the stored value.
 * The flag is passed on to the PUSH and StateRequest services whenever the service broker returns
 * them. When coverage is on, the PIN's pending entry is removed from the session's packet manager.
 * Any exception is caught and logged at level 1, so it never leaves process.
 */
package net.rim.ippp.protocol.packet;

import java.io.IOException;
import java.io.InputStream;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.proxy.core.server.broker.mds.push.PushService;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.srp.log.LogAttributeName;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.message.field.BytesField;
import net.rim.ippp.srp.message.field.IntegerField;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class CoverageStatePacket extends Packet {

  @Override
  public void process(SrpSession srpSession) {

    SrpPacket packet = getPacket();

    try {

      BytesField pinf =
          (BytesField) packet.getField(1);
      String pin = new String(pinf.getValue());

      IntegerField status =
          (IntegerField) packet.getField(2);
      int nstatus = status.getValue().intValue();

      logCoverage(pin, nstatus);

      IntegerField reply = (IntegerField) packet.getField(3);
      // Only the value 1 triggers a reply, and any other value skips it. The reply holds just the
      // PIN and uses the session's mode.
      if (reply.getValue().intValue() == 1) {
        SrpPacket pkt = new SrpPacket();
        pkt.setMode(srpSession.getMode());
        pkt.setType(StateReplyPacket.getInstance());
        pkt.addField(new BytesField(pin.getBytes()));        
        srpSession.getPacketManager().sendPacket(pkt);
      }

      //check coverage: bit 2 of the status marks coverage
      boolean covOn = ((nstatus & 2) > 0);

      // For example, status 3 (binary 11) gives covOn true, while status 1 or 4 gives false,
      // because only the mask value 2 is tested.
      DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(pin);
      DeviceStorageRecord cov = dsi.get("DeviceCoverage");

      if( cov == null || 
        ((Boolean) cov.getData()).booleanValue() != covOn) {
        DeviceStorageRecord newCov = new DeviceStorageRecord("DeviceCoverage",
                                                           new Boolean(covOn));
        dsi.add(newCov);
      }
      
      try
      {
          // Each service lookup has its own try, so a failed PUSH lookup does not stop the
          // StateRequest update or the pending removal. Such failures are logged at level 4 with
          // only the exception message.
          PushService pss = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH"); 
          if( null != pss ) pss.setCoverage(pin, covOn);
      }
      catch (Throwable t)
      {
          String msg = "Push Service not enabled: ";                    
          SrpLogger.log( 4, msg + t.getMessage());
      }      
      
      try
      {
          StateRequestService sss = (StateRequestService) IPProxyServiceApplication.getServiceBroker().acquireService("StateRequest"); 
          if( null != sss ) sss.setCoverage( this.server.getId( ), pin, covOn);
      }
      catch (Throwable t)
      {
          String msg = "StateRequest Service not enabled: ";                    
          SrpLogger.log( 4, msg + t.getMessage());
      } 
      
      // An off status leaves any pending entry for the PIN in place.
      if(covOn) {
        srpSession.getPacketManager().removePending(pin);
      }
     
    } catch(Throwable e) {
      SrpLogger.log(1, e);
    }
  }

  /**
   * Recomputes the same mask as process, so the ON/OFF text always matches covOn. Nothing is built
   * unless packet logging is enabled.
   */
  private void logCoverage(String pin, int nstatus) {
    
        if( SrpSession.isPacketLogging() ) {

          PaneLogAttribute msg = new PaneLogAttribute();
          msg.add(LogAttributeName.DEVICE_PIN, pin);
          msg.add(LogAttributeName.STATUS, 
                    nstatus);
          msg.append("COVERAGE",
                    ((nstatus & 2) > 0) ? "ON" : "OFF");
          SrpLogger.log( 4, msg);
        }
  }

  @Override
  public String getName() {
    return "STATE";
  }

  private static Packet instance;

  /**
   * Creates the shared instance on the first call and returns that same object on every later
   * call.
   */
  public static Packet getInstance() {
    if (instance == null) {
      instance = new CoverageStatePacket();
    }
    return instance;
  }

  @Override
  public byte getType() {
    return 33;
  }

  @Override
  public boolean isAckRequired() {
    return true;
  }

  @Override
  public int getFlags() {
    return 1;
  }

  @Override
  public void readPayload(InputStream in) throws IOException {
  }
}
