/*
 * Pairs two reader threads for one ServicePipes entry, both feeding the same dispatcher. One reads
 * packets from the entry's filter input stream, and the other reads from its DatagramStatus
 * virtual pipe. The constructor creates both threads and start() launches them.
 */
package net.rim.protocol.gme.implementation;

import net.rim.protocol.gme.implementation.message.MessageDispatcher;
import net.rim.protocol.gme.implementation.message.ProtocolConstants2;
import net.rim.service.ServicePipes;

public class PipeEndpointHandler implements ProtocolConstants2
{
  protected LowerLayerIncomingThread inputHandler;

  protected LowerLayerNotificationThread datagramStatusHandler;

  public void start()
  {
    inputHandler.start();
    datagramStatusHandler.start();
  }
  
  public PipeEndpointHandler(ThreadGroup threadGroup, MessageDispatcher dispatcher, ServicePipes pipeEnds)
  {
    inputHandler = new LowerLayerIncomingThread(threadGroup, dispatcher, pipeEnds.getServicetoServiceFilterInputStream());
    datagramStatusHandler = new LowerLayerNotificationThread(threadGroup, dispatcher, pipeEnds.getVirtualPipeEnd("DatagramStatus").getServiceToServicePipedInputStream());  
  }
}
