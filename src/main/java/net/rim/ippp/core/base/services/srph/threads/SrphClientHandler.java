/*
 * Serves one SRPH client socket. run first performs a six-packet handshake: the client sends its
 * client and content ids, and both sides prove they hold a shared HMAC-SHA1 key over challenges
 * they exchange. It then starts a ClientSenderThread on the same output stream, registers it under
 * the content id, and reads packets until stopping or failure. Pings are echoed back through the
 * sender, and data messages go to the registry's status handler. Any failure ends the connection:
 * the sender is stopped and unregistered and both streams are closed.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.crypto.Hmac;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.a.b.g.M.messages.ConnectPacket;
import net.rim.ippp.a.b.g.M.messages.PingResponsePacket;
import net.rim.ippp.proxy.core.srp.session.errors.StatusException;
import net.rim.ippp.core.base.services.srp.keys.KeyDecoder;
import net.rim.ippp.core.base.services.srp.packet.Packet;
import net.rim.ippp.srp.element.ByteArrayElement;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;

/**
 * Thread handling a single SRPH client connection.
 * <p>
 * Sending of packets to the client is done in a separate ClientSenderThread.
 */
public class SrphClientHandler extends Thread {
	/**
	 * One SecureRandom shared by all handlers, supplying the random part of each challenge.
	 */
	private static final SecureRandom challengeRandom = new SecureRandom();

	public DataInputStream input;
	public DataOutputStream output;
	public String clientId;
	public String contentId;
	private ServiceOutputFilter channel;

	/**
	 * Constructor.
	 * 
	 * @param tg
	 *            thread group reference
	 * @param name
	 *            of the thread
	 * @param sck
	 *            reference to socket.
	 */
	public SrphClientHandler(ThreadGroup tg, String name, Socket sck)
			throws StatusException {
		super(tg, name);
		contentId = null;
		clientId = null;

		try {
			// Create streams for the socket.
			input = new DataInputStream(new BufferedInputStream(sck
					.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(sck
					.getOutputStream()));

			// If the socket streams or the protocol channel cannot be created, construction fails
			// with a StatusException carrying the cause's message.
			channel = ServiceOutputFilter.createOutput(ConnectionRegistry
					.getProtocol(), "GME", 1);
		} catch (Throwable t) {
			throw new StatusException(t.getMessage());
		}
	}

	/**
	 * Performs the connection handshake with the SRPH client.
	 * 
	 */
	public void handshake() throws StatusException, IOException {
		Packet p = new Packet(input); // Create a packet from the input.
		ConnectPacket cp = (ConnectPacket) p.getCommand();
		// Element 1 of the first packet carries "clientId,contentId" as bytes.
		ByteArrayElement ip = (ByteArrayElement) p.getElement(1);

		String contentUrl = new String(ip.getData());
		int idx = contentUrl.indexOf(',');

		if (idx != -1) // Is packet. format valid?
		{
			// Splits at the first comma, so "dev1,app,x" gives clientId "dev1" and contentId
			// "app,x".
			contentId = contentUrl.substring(idx + 1);
			clientId = contentUrl.substring(0, idx);
		} else {
			throw new StatusException("Failed 2.1.1");
		}

		if (p.getElementCount() > 1) {
			IntegerElement i = (IntegerElement) p.getElement(2);
			int reqLog = i.getInteger().intValue();
		}

		// Start 2nd part.
		Packet p2 = new Packet();
		p2.setVersion((byte) 1);
		p2.setCommand(ConnectPacket.getInstance());

		ByteArrayElement el = new ByteArrayElement();
		// Challenge sent to the client; the answer the client should return is computed from it
		// locally right after sending.
		byte[] nonce = generateChallenge();
		el.setData(nonce);

		p2.addElement(el);
		p2.writeTo(output);
		output.flush();

		// The expected answer is HMAC-SHA1 over the challenge without its trailing zero byte; step
		// five compares the client's reply with it.
		byte[] nonceResponse = sha1DigestExceptLast(nonce);

		// Start 3rd part:
		Packet p3 = new Packet(input);

		ConnectPacket cp3 = (ConnectPacket) p3.getCommand();
		ByteArrayElement b = (ByteArrayElement) p3.getElement(1);
		contentUrl = new String(b.getData());
		// Step three carries the client's own challenge text, which must contain '@'.
		idx = contentUrl.indexOf('@');

		if (idx == -1) {
			throw new StatusException("Failed 2.1.4");
		}

		// The server proves it holds the key by returning HMAC-SHA1 over the client's full bytes
		// in step four.
		byte[] responseHash = sha1Digest(b.getData());

		// Start 4th part.
		Packet p4 = new Packet();
		p4.setVersion((byte) 1);
		p4.setCommand(ConnectPacket.getInstance());

		el = new ByteArrayElement();
		el.setData(responseHash);
		p4.addElement(el);
		p4.writeTo(output);
		output.flush();

		// Start 5th part.
		Packet p5 = new Packet(input);
		ConnectPacket cp5 = (ConnectPacket) p5.getCommand();

		ip = (ByteArrayElement) p5.getElement(1);

		// Byte-for-byte comparison; a mismatch means the client does not hold the same key, and
		// the handshake aborts.
		if (!Arrays.equals(nonceResponse, ip.getData())) {
			throw new StatusException("Failed 2.1.5");
		}

		// Start 6th part.
		Packet p6 = new Packet();
		p6.setVersion((byte) 1);
		p6.setCommand(ConnectPacket.getInstance());

		// The final step sends two integers, 0 then 1, to confirm the connection.
		IntegerElement ie1 = new IntegerElement();
		ie1.setValue(0);
		p6.addElement(ie1);

		IntegerElement ie2 = new IntegerElement();
		ie2.setValue(1);
		p6.addElement(ie2);

		p6.writeTo(output);
		output.flush();
		LogHelper.logTagged(3, "SRP Connection from: "
				+ clientId + " ContentID: " + contentId);
		// SRPH establishment established, main loop may start.
	}

	/**
	 * Overridden method.
	 */
	@Override
	public void run() {
		ClientSenderThread cst = null;

		try {
			// Establish the SRPH connection.
			handshake();

			// Start the sender thread.
			cst = new ClientSenderThread(getThreadGroup(), "SRPHSendToClient"
					+ contentId, output);

			// The handshake must finish before this thread starts, because the handshake writes
			// directly to output and the sender thread writes to the same stream afterwards.
			cst.start();

			// Registered only after start, so a sender found by content id has already been
			// started.
			ConnectionRegistry.registerClient(contentId, cst);

			// Main loop:
			while (!ConnectionRegistry.isStopping()) {
				
				// Process next incoming packet.
				Packet p = new Packet(input);

				// If packet was valid, process it:
				if (p.isValid()) {
					// Dispatches on the command type; packets of other types are read and
					// otherwise ignored.
					switch (p.getCommand().getType()) {
					case 19:
						p.getElement(1).getData();
						break;
					// For a ping, the incoming packet itself becomes the reply: its command is
					// swapped to PingResponsePacket, its element 1 is appended again, and the
					// packet is queued for the sender thread to write.
					case -4:
						byte[] idBytes = p.getElement(1).getData();
						LogHelper.logTagged(3,
								"Received ping from SRPH client: " + contentId);
						new Packet().setVersion((byte) 1);
						p.setCommand(PingResponsePacket.getInstance());
						p.addElement(p.getElement(1));
						cst.enqueue(p);
						break;
					// For a data message, element 2 is decoded into a GmeMessage and queued with
					// the status handler, keyed by the id bytes of element 1.
					case 3:
						byte[] pid = p.getElement(1).getData(); // Unique id
																// byte array.
						byte[] pidLocal = p.getElement(2).getData(); // Packet
																		// id.
						GmeMessage m = GmeMessage.fromBytes(p.getElement(2)
								.getData(), null);
						// Add the message to status wait queue.
						ConnectionRegistry.getStatusHandler().enqueue(pid, m);

						if (p.getElementCount() > 2) {
							IntegerElement ie2 = (IntegerElement) p
									.getElement(3);
							int reqxLogs = ie2.getInteger().intValue();
						}
						break;
					}
				}
			}
		} catch (Throwable t) {
			// Reached on handshake failure, on a read failure when the client disconnects, or on
			// any processing error.
			LogHelper.logException(4, t);
			// When the handshake failed there is no sender to stop or unregister, but the streams
			// are still closed.
			if (cst != null) {
				cst.stopSending();
				ConnectionRegistry.unregisterClient(contentId);
			}
			try {
				input.close();
				output.close();
			} catch (Throwable dt) {
				// ignore
			}
		}
	}

	/**
	 * Generate challenge for the client.
	 * 
	 * @return challenge.
	 */
	public byte[] generateChallenge() {
		// Builds "<millis>+<random>" followed by a zero byte; for example, millis 1000 and random
		// 42 give the bytes of "1000+42" plus a zero, 8 bytes in all.
		long dt = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		sb.append(dt);
		sb.append("+");
		// Masking clears the sign bit, so the random part never carries a minus sign.
		sb.append(challengeRandom.nextLong() & Long.MAX_VALUE);
		sb.append("\0"); // Challenge must end with a 0.

		return sb.toString().getBytes();
	}

	/**
	 * Digest given byte array with SHA-1 by secret key.
	 * 
	 * @param challenge
	 *            to digest.
	 */
	public byte[] sha1Digest(byte[] challenge) throws StatusException {
		MessageDigest sha1Digest;

		try {
			sha1Digest = MessageDigest.getInstance("SHA-1");
			// The key comes from KeyDecoder applied to the constant string; any failure in
			// decoding, digest setup or hashing is reported as a StatusException.
			Hmac hmac = new Hmac(KeyDecoder.decode("<SRPH_SHARED_KEY>"),
					sha1Digest);
			hmac.update(challenge);

			return hmac.doFinal();
		} catch (Throwable t) {
			throw new StatusException(t.toString());
		}
	}

	/**
	 * Digest all bytes except the last one in the array with SHA-1 by secret
	 * key.
	 * 
	 * @param challenge
	 *            to digest.
	 */
	public byte[] sha1DigestExceptLast(byte[] challenge) throws StatusException {
		MessageDigest sha1Digest;

		try {
			sha1Digest = MessageDigest.getInstance("SHA-1");
			Hmac hmac = new Hmac(KeyDecoder.decode("<SRPH_SHARED_KEY>"),
					sha1Digest);
			// Hashes length - 1 bytes, leaving out the trailing zero that generateChallenge adds;
			// for the 8-byte "1000+42" plus zero it covers 7 bytes.
			hmac.update(challenge, 0, challenge.length - 1); // except last byte

			return hmac.doFinal();
		} catch (Throwable t) {
			throw new StatusException(t.toString());
		}
	}
}
