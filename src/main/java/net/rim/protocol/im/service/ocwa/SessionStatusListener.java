/*
 * Passes service id, credential id and packet processor unchanged to IMServerListener, adding no
 * behaviour of its own.
 */
package net.rim.protocol.im.service.ocwa;

import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.thread.IMPacketProcessor;

public class SessionStatusListener extends IMServerListener
{
  public SessionStatusListener(String serviceId, String credentialId, IMPacketProcessor packetProcessor) {
	  super(serviceId, credentialId, packetProcessor);
  }
}
