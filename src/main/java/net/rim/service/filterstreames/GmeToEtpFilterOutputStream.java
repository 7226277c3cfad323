package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream between GME and ETP; written packets are discarded.
 */
public class GmeToEtpFilterOutputStream extends ServiceToServiceFilterOutputStream  {

  /**
   * Constructor.
   * 
   * @throws Throwable
   */
  public GmeToEtpFilterOutputStream() throws Throwable {
  }
  
  /**
   * Nothing is written to the pipe, so a packet handed here never reaches ETP.
   */
  public void writePacket(Object anObject) throws IOException 
  {
  	// Packets are discarded.
  }
}
