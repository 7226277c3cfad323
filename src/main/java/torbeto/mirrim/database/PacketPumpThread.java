/*
 * Thread that keeps taking packets from the static ETP queue and writes the forwarded ones to a
 * pipe output stream opened in its constructor.
 */
package torbeto.mirrim.database;

import net.rim.protocol.etp.EtpPacketQueue;
import net.rim.protocol.etp.packet.EtpPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PacketPumpThread extends Thread {
	public PacketPumpThread(String name) {
		super(name);
		// If opening the pipes throws, the error is swallowed and outputWriter stays null, so each
		// later write fails inside run's own catch.
		try {
			ServicePipes pipes = new ServicePipes(EtpPacketQueue.getService(), "GME");
			outputWriter = pipes.getServiceToServiceFilterOutputStream();
		} catch (Throwable e) {
			
		}
	}
	
	public void run() {
		// The loop has no exit, so the thread runs until the JVM stops; a failed write skips only
		// that packet.
		while (true) {
			EtpPacket message = EtpPacketQueue.dequeue();
			try {
				// Only type 1 packets are forwarded; every other packet is taken and dropped.
				if (message.getType() == 1) {
					outputWriter.writePacket(message);
				}
			} catch (Throwable e) {
				
			}
		}
	}
	
	private ServiceToServiceFilterOutputStream outputWriter;
}
