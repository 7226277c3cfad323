/*
 * Sends IMPacket2 packets over the GME layer opened on the IM protocol service, refuses oversize
 * ones, and logs each packet it sends. sendPacket is synchronized, so calls from different threads
 * send one at a time and never mix fields in the shared log record.
 */
package net.rim.ippp.imsession;

import java.io.IOException;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.app.server.im.core.ImProxy;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.messaging.protocol.IMPacket2;
import net.rim.ippp.translation.GmeLayer;
import net.rim.protocol.im.IMProtocol;
import net.rim.service.Service;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketSender {
	private IMProtocol imProtocol;
	private GmeLayer gmeService;
	private PaneLogAttribute paneLog;

	public PacketSender() throws Throwable {
		initialize();
	}

	private void initialize() throws Throwable {
		imProtocol = ImProxy.getProtocol();
		gmeService = GmeLayer.open((Service) (Object) imProtocol, "GME", 1);
		paneLog = new PaneLogAttribute();
	} 

	/**
	 * A null packet is ignored. An exception from the size check or from the send skips the sent
	 * log, because logging happens only after send returns.
	 */
	public synchronized void sendPacket(IMPacket2 packet) throws IOException {
		if(packet == null)
			return;

		DataBuffer buf = packet.getBuffer();
        
        // Refuse packets larger than the maximum packet size.
        if( buf != null && 
            buf.getLength() > ImProxy.maxPacketSize) {
            throw new PacketTooBigException("PacketSize too big: " + buf.getLength());
        } 
      
      gmeService.send(packet);
      
      paneLog.add(LogAttributeKeys.EVENT_KEY, LogAttributeKeys.PACKET_SENT);
      packet.fillLogAttributes(paneLog);
      ProxyLog.logAttributes(4, paneLog);
      paneLog.reset();
	}
}
