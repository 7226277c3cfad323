package torbeto.mirrim.database;

import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class PacketPumpThread extends Thread {
	public PacketPumpThread(String name) {
		super(name);
		try {
			// If pipe setup throws, the error is swallowed and outputWriter stays null.
			ServicePipes pipes = new ServicePipes(PacketQueue.getSource(), "GME");
			outputWriter = pipes.getServiceToServiceFilterOutputStream();
		} catch (Throwable e) {
			
		}
	}
	
	public void run() {
		// Loops forever. A write failure is ignored, so one bad packet does not stop the pump.
		while (true) {
			QueuedPacket message = PacketQueue.take();
			try {
				// Only kind 1 packets are forwarded; every other packet is taken and dropped.
				if (message.getKind() == 1) {
					outputWriter.writePacket(message);
				}
			} catch (Throwable e) {
				
			}
		}
	}
	
	private ServiceToServiceFilterOutputStream outputWriter;
}
