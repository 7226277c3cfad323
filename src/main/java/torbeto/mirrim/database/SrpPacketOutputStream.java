/*
 * Translates an SRPpacket into a yxww message chosen by its command tag and writes that message to
 * the service pipe. Tags 5 and 8 pass element 2's data through z$v. Tags 9 and 25 record the tag
 * through y$v, and pass element 1's data only when the packet has data. Any other tag sends a
 * fresh yxww with nothing set on it.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gme.yxww;
import net.rim.protocol.srp.packet.SRPpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SrpPacketOutputStream extends ServiceToServiceFilterOutputStream {
	public SrpPacketOutputStream() throws Throwable {
		
	}
	
	public void writePacket(Object srcPacketToWrite) throws IOException {
		try {
            SRPpacket inPacket = (SRPpacket) srcPacketToWrite;
            this.gmeMessage = new yxww();
            // Unlike the tag 9 and 25 branch, this branch reads element 2 without first checking
            // the data length.
            if (inPacket.getCommand().getTag() == 5
                                                                                            || inPacket
                                                                                                            .getCommand()
                                                                                                            .getTag() == 8) {
                this.gmeMessage
                               .z$v(inPacket
                                                  .getDataElementAt(2)
                                                  .getData());
            } else if (inPacket.getCommand().getTag() == 9
                                   || inPacket.getCommand().getTag() == 25) {
                this.gmeMessage.y$v(inPacket.getCommand()
                                                                            .getTag());
                // A zero data length skips element 1, so the message carries only the tag.
                if (inPacket.getDataLength() != 0) {
                    this.gmeMessage.z$v(inPacket
                                                              .getDataElementAt(1)
                                                              .getData());
                }
            }
            getServiceToServicePipedOutputStream().writeObject(
                                                               this.gmeMessage);
            this.gmeMessage = null;
        } catch (Throwable erErrorToReport) {
            // Every failure, including a ClassCastException for a wrong argument type, becomes an
            // IOException carrying only toString text.
            throw new IOException(erErrorToReport.toString());
        }
	}
	
	/**
	 * Cleared after each successful write; it keeps the message if the write throws.
	 */
	private yxww gmeMessage;
}
