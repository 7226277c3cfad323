/*
 * Serves one client request on a connection. It reads a version byte, a 32-bit body length and the
 * body, and passes the body to ProxyStatusQuery to parse, query and serialize. On success the
 * reply is the version, a zero status, the reply length and the reply bytes. Each failure writes
 * only the version and an error code. attach must run before run, which handles the request and
 * always closes the connection.
 */
package net.rim.ippp.frame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.ocsp.status.log.OcspLogger;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.transport2.ProtocolElement;

public class RequestHandler implements ProtocolHandler {
    private Connection2 connection;
    private Thread worker;

    /**
     * Sixty seconds, applied to the connection in attach.
     */
    private static final long TIMEOUT_MS = 60 * 1000L;
    private static final int VERSION = 1;
    private static final int RESULT_OK = 0;
    private static final int ERROR_UNSUPPORTED_VERSION = 1;
    private static final int ERROR_MALFORMED = 2;
    private static final int ERROR_NO_PROVIDERS = 3;
    private static final int ERROR_PROVIDERS = 4;
    private static final int ERROR_INTERNAL = 5;

    /**
     * Lengths of zero or less, or above 8192, are rejected before any buffer is allocated.
     */
    private static final int MAX_REQUEST_SIZE = 8192;

    /**
     * The push element is not kept.
     */
    public void attach(Connection2 c, ProtocolElement push) {
        connection = c;
        connection.setTimeOut2(TIMEOUT_MS);
    }

    /**
     * Each stage maps to its own code: a wrong version gives 1, bad framing or a parse failure
     * gives 2, a failed query gives 3, and a failed write gives 4.
     */
    private void handleRequest(DataInputStream in, DataOutputStream out) throws IOException {
        //  process client request here

        byte version = in.readByte();
        if (version != VERSION) {

            OcspLogger.log(
                4,
                LogHelper.getResource("EV_VERSION_CODE")
                    + " ["
                    + version
                    + "] "
                    + LogHelper.getResource("EV_NOT_SUPPORTED_2"));
            writeError(out, ERROR_UNSUPPORTED_VERSION);
            return;
        }

        int size = in.readInt();

        if (size <= 0 || size > MAX_REQUEST_SIZE) {

            OcspLogger.log(4, LogHelper.getResource("EV_REQUEST_LENGTH_INVALID"));
            writeError(out, ERROR_MALFORMED);
            return;
        }

        OcspLogger.log(LogHelper.getResource("EV_DEVICE_REQUEST_SIZE") + " " + size);

        ProxyStatusQuery query = new ProxyStatusQuery();

        byte[] contents = new byte[size];
        // A stream that ends early throws here. run turns that into ERROR_INTERNAL.
        in.readFully(contents);

        if (!query.readFrom(new DataInputStream(new ByteArrayInputStream(contents)))) {
            OcspLogger.log(4, LogHelper.getResource("EV_MALFORMED_REQUEST"));
            writeError(out, ERROR_MALFORMED);
            return;
        }

        if (!query.query()) {
            OcspLogger.log(4, LogHelper.getResource("EV_NO_PROVIDERS_CONFIGURED"));
            writeError(out, ERROR_NO_PROVIDERS);
            return;
        }

        // The reply is buffered so that its length is known before the header is written. If
        // serializing fails, the client gets only the error bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (!query.writeTo(new DataOutputStream(baos))) {
            OcspLogger.log(4, LogHelper.getResource("EV_AVAILABLE_PROVIDERS_ERRORS"));
            writeError(out, ERROR_PROVIDERS);
            return;
        }

        byte[] reply = baos.toByteArray();

        OcspLogger.log(LogHelper.getResource("EV_PROXY_RESPONSE_SIZE") + ": " + reply.length);

        out.writeByte(VERSION);
        out.writeByte(RESULT_OK);
        out.writeInt(reply.length);
        out.write(reply);
    }

    /**
     * Error replies carry no length or body.
     */
    private void writeError(DataOutputStream out, int error) throws IOException {
        out.writeByte(VERSION);
        out.writeByte((byte) error);
    }

    /**
     * Any Throwable from handling, including I/O errors while reading, triggers one attempt to
     * send ERROR_INTERNAL. A failure of that attempt is only logged. The connection is closed
     * whatever happens.
     */
    public void run() throws IOException {

        worker = Thread.currentThread();

        DataInputStream is = connection.getInputStream();
        DataOutputStream os = connection.getOutputStream();
        try {
            handleRequest(is, os);
        } catch (Throwable e) {
            try {
                OcspLogger.logThrowable(e);
                writeError(os, ERROR_INTERNAL);
            } catch (Throwable e2) {
                OcspLogger.logThrowable(e2);
            }
        } finally {
            connection.close();
        }
    }

    public synchronized void stop() throws IOException {

    }

}
