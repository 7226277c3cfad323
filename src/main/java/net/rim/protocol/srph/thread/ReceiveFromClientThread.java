/*
 * Runs one SRP client connection over a socket. It first performs a three-step HMAC-SHA1
 * challenge/response keyed with a shared string, then registers a SendToClientThread under the
 * client's content ID and relays the client's packets. run always calls authenticate before
 * reading any ordinary packet. Tag 3 packets become GmeMessages queued for a destination pin, and
 * tag -4 pings are echoed back through the sender thread. Any throwable ends the connection: the
 * sender thread is stopped and unregistered if it exists, and both socket streams are closed.
 */
package net.rim.protocol.srph.thread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import net.rim.crypto.mac.Hmac;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srp.auth.SrpKeyUtil;
import net.rim.protocol.srp.command.ProbeCommand;
import net.rim.protocol.srp.command.RegisterCommand;
import net.rim.protocol.srp.exception.SRPException;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srph.SRPHprotocolSharedData;
import net.rim.protocol.srph.logging.SRPHLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

public class ReceiveFromClientThread extends Thread
{

	// Shared authentication key for the SRP handshake
	private static final String KEY = "SRP-AUTHENTICATION-KEY-PLACEHOLDER";

	// Random source for the connection challenges
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Buffered socket streams; because outs is buffered, each reply is followed by flush. After
	 * authentication, outs is handed to the SendToClientThread created in run.
	 */
	DataInputStream ins;

	DataOutputStream outs;

	/**
	 * uid and contentID are filled by authenticate; contentID is the key under which the sender
	 * thread is registered.
	 */
	String uid = null;

	String contentID = null;
	
	private ServiceToServiceFilterOutputStream downStream;

	public ReceiveFromClientThread(ThreadGroup parentThreadGroup,
			String threadName, Socket socket) throws SRPException
	{

		super(parentThreadGroup, threadName);

		try
		{
			ins = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			outs = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				
				downStream = ServiceToServiceFilterOutputStream
					.create(SRPHprotocolSharedData.getProtocol(), "GME", 1);
				
		}
		catch (Throwable t)
		{
			throw new SRPException(t.getMessage());
		}

	}

	public void authenticate() throws SRPException, IOException
	{
		SrpPacket command = new SrpPacket(ins);

		// command should be SRP CONNECT

		RegisterCommand connectCommand = (RegisterCommand) command
				.getCommand();

		// extract uid+contentID

		ByteArrayElement uidContent = (ByteArrayElement) command
				.getElement(1);

		// Splits at the first comma, e.g. "u1,app,x" gives uid "u1" and contentID "app,x".
		String tmpPacket = new String(uidContent.getData());

		int commaLocation;

		if ((commaLocation = tmpPacket.indexOf(',')) != -1)
		{
			contentID = tmpPacket.substring(commaLocation + 1);

			uid = tmpPacket.substring(0, commaLocation);
		}
		else
		{
			// No comma rejects the connection; run's catch then only closes the streams.
			throw new SRPException("Failed 2.1.1");
		}

		if (command.getElementCount() > 1)
		{


			IntegerElement maxRetries = (IntegerElement) command
					.getElement(2);

			int retries = maxRetries.getIntValue().intValue();
		}

		// generate challenge

		SrpPacket send = new SrpPacket();

		send.setVersion((byte) 1);

		send.setCommand(RegisterCommand.getInstance());

		ByteArrayElement challenge = new ByteArrayElement();

		byte[] challengeBytes = getChallenge();

		challenge.setData(challengeBytes);

		send.addElement(challenge);

		send.writeToStream(outs);

		outs.flush();

		// Computed now and checked after the client's last reply; it covers the challenge without
		// its trailing NUL.
		byte[] answerToRelaysChallenge = getExpectedAnswerForRelayChallenge(challengeBytes);

		// retrieve responce

		command = new SrpPacket(ins);

		connectCommand = (RegisterCommand) command.getCommand();

		ByteArrayElement challengeResponce = (ByteArrayElement) command
				.getElement(1);

		String answerString = new String(challengeResponce.getData());

		// The client's reply must contain '@'; its full bytes are then HMACed and sent back as the
		// relay's answer.
		if (answerString.indexOf('@') == -1)
		{
			throw new SRPException("Failed 2.1.4");
		}

		byte[] answerBytes = getAnswerForChallenge(challengeResponce.getData());

		// generate responce

		send = new SrpPacket();

		send.setVersion((byte) 1);

		send.setCommand(RegisterCommand.getInstance());

		ByteArrayElement answerBytesElement = new ByteArrayElement();

		answerBytesElement.setData(answerBytes);

		send.addElement(answerBytesElement);

		send.writeToStream(outs);

		outs.flush();

		// read responce challenge

		command = new SrpPacket(ins);

		connectCommand = (RegisterCommand) command.getCommand();

		ByteArrayElement challengeElement = (ByteArrayElement) command
				.getElement(1);

		// The client's third packet must equal the HMAC of the relay's challenge, or
		// authentication fails.
		if (!Arrays.equals(answerToRelaysChallenge,challengeElement.getData()))
		{
			throw new SRPException("Failed 2.1.5");
		}

		send = new SrpPacket();

		send.setVersion((byte) 1);

		send.setCommand(RegisterCommand.getInstance());

		// The acceptance packet carries two integers, 0 then 1.
		IntegerElement six = new IntegerElement();

		six.setIntValue(0);

		send.addElement(six);

		IntegerElement acceptableCommands = new IntegerElement();

		acceptableCommands.setIntValue(1);

		send.addElement(acceptableCommands);

		send.writeToStream(outs);

		outs.flush();

		// Log the accepted connection
		SRPHLogger.log(LogService.LEVEL_INFO, "SRP Connection from: " + uid + " ContentID: " + contentID);
	}
	
	public void run()
	{

		SendToClientThread aSendToClientThread = null;

		try
		{
			authenticate();
	
			aSendToClientThread = new SendToClientThread(this.getThreadGroup(),
					"SRPHSendToClient" + contentID, outs);
	
			aSendToClientThread.start();
	
			// The thread is registered after it starts, so ListenForClientsPackets can route GME
			// packets for this content ID to it.
			SRPHprotocolSharedData.addSendToClientThread(contentID, aSendToClientThread);			
			

			// The loop exits only when the layer stops or a throwable is raised, for example while
			// reading a packet.
			while (!SRPHprotocolSharedData.isLayerStopping())
			{
	
				SrpPacket command;

	
				command = new SrpPacket(ins);

				// Invalid packets are skipped without a reply.
				if ( command.isValid() )
				{					
					SrpPacket rxPacket;
	
					switch (command.getCommand().getTag())
					{
						// Element 1 is the destination pin and element 2 is the raw GME payload
						// parsed into a message.
						case 3 :
	
							byte[] destinationPin = command.getElement(1)
									.getData(); // get PIN
	
							byte[] data = command.getElement(2).getData();
	
							// destinationPin, data
	
							GmeMessage message = GmeMessage.create(
									command.getElement(2).getData(), null);
	
							SRPHprotocolSharedData.getSendingQueueManager()
									.send(destinationPin, message);
	
							if (command.getElementCount() > 2)
							{
								IntegerElement flags = (IntegerElement) command
										.getElement(3);
	
								int flagData = flags.getIntValue().intValue();
							}
	
							break;
	
						// The ping's first element is echoed back in a ProbeCommand. It is sent
						// through the sender thread rather than written to outs directly.
						case -4 :
	
							byte[] pin = command.getElement(1).getData();
	
							SRPHLogger.log(LogService.LEVEL_INFO, "Received ping from SRPH client: " + contentID);
	
							// respond with ping response
	
							rxPacket = new SrpPacket();

							rxPacket.setVersion((byte) 1);

							rxPacket.setCommand(ProbeCommand.getInstance());

							rxPacket.addElement(command.getElement(1));

							aSendToClientThread.send(rxPacket);	
	
							break;

						// Reads the pin element and takes no further action.
						case 19 :
	
							pin = command.getElement(1).getData();
							
							break;
							
						default :
							
							break;				
					}
				}

			}
		}

		catch (Throwable t)
		{
			// aSendToClientThread is null when authentication failed, so only the streams are
			// closed in that case.
			SRPHLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
			if (aSendToClientThread != null)
			{
				aSendToClientThread.endThread();
				SRPHprotocolSharedData.removeSendToClientThread(contentID);

			}

			try
			{
				ins.close();
				outs.close();
			
			}
			catch (Throwable t2){}
		}

	}

	/**
	 * Builds "time+value" followed by a NUL byte, where value = time + time*r and r lies in [0,1).
	 * For example, time 1000 and r 0.5 give "1000+1500\0". The bytes use the platform default
	 * charset.
	 */
	byte[] getChallenge()
	{

		long time = System.currentTimeMillis();

		StringBuffer sb = new StringBuffer();

		sb.append(time);

		sb.append('+');

		sb.append(time + (long) (time * RANDOM.nextDouble()));
		
		// null terminated...
		sb.append('\0');

		return sb.toString().getBytes();
	}

	/**
	 * HMAC-SHA1 over every byte the client sent, with the key derived from KEY.
	 */
	byte[] getAnswerForChallenge(byte[] challenge) throws SRPException
	{

		// create HMAC-sha1 object
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
	
			Hmac hmac = new Hmac(SrpKeyUtil
					.toKeyBytes(KEY), algorithm);
	
			hmac.update(challenge);

			return hmac.doFinal();
		}
		catch ( Throwable t )
		{
			throw new SRPException ( t.toString() );	
		}
	}	

	/**
	 * Leaves out the last byte, the NUL appended by getChallenge, so the input must hold at least
	 * one byte.
	 */
	byte[] getExpectedAnswerForRelayChallenge(byte[] challenge) throws SRPException
	{

		// create HMAC-sha1 object
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
	
			Hmac hmac = new Hmac(SrpKeyUtil
					.toKeyBytes(KEY), algorithm);
	
			// don't hash the NULL character
	
			hmac.update(challenge, 0, challenge.length - 1);
	
			return hmac.doFinal();
		}
		catch ( Throwable t )
		{
			throw new SRPException ( t.toString() );	
		}
	}
}
