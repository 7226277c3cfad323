package net.rim.protocol.srph.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srp.command.ReceiveCommand;
import net.rim.protocol.srp.exception.SRPException;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogConstants;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Reads packets from the GME layer and hands each one, wrapped as an SRP RECEIVE packet, to the
 * client thread registered for its content identifier.
 */
public class ListenForClientsPackets extends Thread
{

	// The stream from the GME layer

	private ServiceToServiceFilterInputStream ins;

	// Parent threadgroup

	private ThreadGroup parentThreadGroup;

	private PaneLogAttribute paneLogAttribute;

	private static int numberOfActiveQueues = 150;

	public ListenForClientsPackets(ThreadGroup parentThreadGroup, String threadName) throws SRPException
	{

		super(parentThreadGroup, threadName);
		
		// The threshold is 300*1024*1024 = 314572800 bytes. The count is static, so any instance
		// built on a large heap raises it to 250 for every instance. It is never lowered back to
		// 150.
		long maxMem = Runtime.getRuntime().maxMemory();
		
		// con 300 MB o mas de memoria se permiten mas colas activas
		if (maxMem >= 300*1024*1024)
		{
			numberOfActiveQueues = 250;
		}			
		
		SRPHLogger.log(LogService.LEVEL_INFO, "maxMem: " + maxMem + " maxQueueSize: " + numberOfActiveQueues);
		
		try
		{
			this.parentThreadGroup = parentThreadGroup;

			ins = ServiceToServiceFilterInputStream
					.create(SRPHprotocolSharedData.getProtocol(), "GME", 1);

			initialize();

		}
		catch (Throwable t)
		{
			// Any setup failure surfaces as SRPException carrying the original's toString text.
			throw new SRPException(t.toString());
		}

	}

	/**
	 * Initializes the necessary components
	 */

	private void initialize() throws Throwable
	{
		paneLogAttribute = new PaneLogAttribute();
	}

	/**
	 * This method appends the incoming packet data to the log file
	 */
	private void log(GmeMessage message)
	{
		paneLogAttribute.append(SRPHLogConstants.Attribute_EVENT,
				SRPHLogConstants.Value_Receiving);

		message.appendLogAttributes(paneLogAttribute);

		// Log it

		SRPHLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);

		paneLogAttribute.reset();
	}

	/**
	 * The thread execution loop. The thread reads packets off the GME layer
	 * and relays them to the client registered for their content ID.
	 */
	public void run()
	{
		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(),

		SRPHLogConstants.Value_Started);

		// While the layer is still initializing or running

		GmeMessage message = null;

		while (ins != null && !SRPHprotocolSharedData.isLayerStopping())
		{
			try
			{
				// Extract the next packet

				message = (GmeMessage) ins.readPacket();

				if (SRPHprotocolSharedData.isLoggingOn())
				{
					log(message);
				}

				// Get the content ID of the message

				String destination = new String(message.get_contentIdentifier());

				// The content identifier bytes are decoded with the platform default charset, the
				// same decoding the client thread uses for the name it registers under.
				SendToClientThread thread = SRPHprotocolSharedData
						.getSendToClientThread(destination);

				if (thread != null)
				{
					SrpPacket rxPacket = new SrpPacket();

					rxPacket.setVersion((byte) 1);

					rxPacket.setCommand(ReceiveCommand.getInstance());

					// Element order is fixed: the transaction identifier first, then the whole GME
					// message as bytes.
					rxPacket.addElement(new IntegerElement(message.get_transactionIdentifier()));
					rxPacket.addElement(new ByteArrayElement(message.asByteArray()));

					// Send the packet to the correct client	

					thread.send(rxPacket);	
				}
				else
				{
					// The content identifier of the message is unknown
					SRPHLogger.log(LogService.LEVEL_ERROR, "Unknown packet destination: " + destination);
				}
			}
			catch (InterruptedIOException iioe)
			{
				// The IO was interrupted
				this.interrupt();
			}

			catch (Throwable t)
			{
				// Any other failure, including a packet that is not a GmeMessage, is logged and
				// the loop continues. Only the layer stopping ends it (or no stream, which skips it).
				SRPHLogger.logStackTraceOfThrowable(
						LogService.LEVEL_ERROR, t);
			}

		}

		SRPHLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(),

		SRPHLogConstants.Value_Stopped);
	}

}
