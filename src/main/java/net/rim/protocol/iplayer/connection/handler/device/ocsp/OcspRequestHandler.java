/*
 * Serves one device status request per connection. accept stores the stream connection with a
 * 60-second timeout; start must run after it, answers the request on the calling thread and always
 * closes the connection. A request is a version byte, an int length and that many bytes parsed by
 * StatusQuery. A reply is the version byte and a status byte, followed on success by an int length
 * and the encoded result, and any throwable becomes an internal-error reply.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.service.log.LogService;

public class OcspRequestHandler extends AbstractConnectionHandler {

	private StreamConnection connection;

	private Thread worker;

	private static final long TIMEOUT_MS = 60 * 1000;

	private static final int PROTOCOL_VERSION = 1;

	private static final int STATUS_OK = 0;

	private static final int ERROR_VERSION = 1;

	private static final int ERROR_MALFORMED = 2;

	private static final int ERROR_NO_PROVIDERS = 3;

	private static final int ERROR_PROVIDERS = 4;

	private static final int ERROR_INTERNAL = 5;

	// max request size
	private static final int MAX_REQUEST_SIZE = 8 * 1024;

	@Override
	public void accept(Connection2 conn, PacketProtocol context,
			AbstractConnection packet) {

		// The cast requires a StreamConnection; start reads and writes through it later.
		connection = (StreamConnection) conn;

		// Set a timeout of 60 seconds
		connection.setTimeOut(TIMEOUT_MS);
	}

	private void handleRequest(DataInputStream d_in, DataOutputStream d_out)
			throws IOException {

		// read version
		int version = d_in.readByte();

		// readByte is signed, so only the exact byte 1 passes; anything else gets a two-byte
		// version error.
		if (version != PROTOCOL_VERSION) {
			CertStatusLogger.log(LogService.LEVEL_DEBUG, LogHelper
					.getResource("EV_VERSION_CODE")
					+ " ["
					+ version
					+ "] " + LogHelper.getResource("EV_NOT_SUPPORTED_2"));
			writeError(d_out, ERROR_VERSION);
			return;
		}

		int size = d_in.readInt();

		// Bounds the buffer allocated below to 1 through 8192 bytes, so 8192 passes while 0 or
		// 8193 is rejected before any payload is read.
		if (size <= 0 || size > MAX_REQUEST_SIZE) {
			CertStatusLogger.log(LogService.LEVEL_DEBUG, LogHelper
					.getResource("EV_REQUEST_LENGTH_INVALID"));
			writeError(d_out, ERROR_MALFORMED);
			return;
		}

		CertStatusLogger.log(LogHelper.getResource("EV_DEVICE_REQUEST_SIZE") + " " + size);

		StatusQuery query = new StatusQuery();

		byte[] requestData = new byte[size];
		// readFully blocks until the declared length arrives or fails at end of stream, which
		// start turns into an internal error.
		d_in.readFully(requestData);

		ByteArrayInputStream bytesInput = new ByteArrayInputStream(requestData);
		DataInputStream dataIn = new DataInputStream(bytesInput);

		if (!query.readFrom(dataIn)) {
			CertStatusLogger.log(LogService.LEVEL_DEBUG, LogHelper
					.getResource("EV_MALFORMED_REQUEST"));
			writeError(d_out, ERROR_MALFORMED);
			return;
		}

		if (!query.execute()) {
			CertStatusLogger.log(LogService.LEVEL_DEBUG, LogHelper
					.getResource("EV_NO_PROVIDERS_CONFIGURED"));
			writeError(d_out, ERROR_NO_PROVIDERS);
			return;
		}

		// The result is encoded into memory first, so a failed writeTo can still get a clean error
		// reply and the length prefix is known before writing.
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytesOut);

		if (!query.writeTo(dataOut)) {
			CertStatusLogger.log(LogService.LEVEL_DEBUG, LogHelper
					.getResource("EV_AVAILABLE_PROVIDERS_ERRORS"));
			writeError(d_out, ERROR_PROVIDERS);
			return;
		}

		// The response is returned to the client.
		byte[] response = bytesOut.toByteArray();

		CertStatusLogger.log(LogHelper.getResource("EV_PROXY_RESPONSE_SIZE") + ": "
				+ response.length);

		d_out.writeByte(PROTOCOL_VERSION); // version
		d_out.writeByte(STATUS_OK);
		d_out.writeInt(response.length);
		d_out.write(response);

	}

	/**
	 * Error replies carry no length or payload, only the version and reason bytes.
	 */
	private void writeError(DataOutputStream d_out, int reason)
			throws IOException {
		d_out.writeByte(PROTOCOL_VERSION); // version
		d_out.writeByte((byte) reason); // reason
	}

	@Override
	public void start() throws IOException {

		worker = Thread.currentThread();

		DataInputStream d_in = connection.getDataInput();
		DataOutputStream d_out = connection.getDataOutput();

		try {
			handleRequest(d_in, d_out);

		} catch (Throwable e) {
			try {
				CertStatusLogger.logStackTraceOfThrowable(e);
				writeError(d_out, ERROR_INTERNAL);
			} catch (Throwable ignored) {
				CertStatusLogger.logStackTraceOfThrowable(ignored);
			}
		} finally {
			// Closing in finally covers success, error replies and failures while writing the
			// error.
			connection.close();
		}

	}

	@Override
	public synchronized void stop() {
	}

}
