/*
 * Serves one certificate request from a device over a stream connection. accept() stores the
 * connection, and start(), which must come after it, reads tagged UTF fields until no buffered
 * bytes remain and builds a CertRequestTask from them. Once an email is known, from the device or
 * from the task, start() runs the task into a memory buffer whose bytes are then written back. A
 * failure is answered with one status byte, and the output stream and connection are closed in a
 * finally block.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.log.LogService;

/**
 * Handles certificate requests sent by a device. The request is read as a sequence of tagged fields from the
 * connection, processed, and the result is written back to the device.
 * <p>
 * The handler is also responsible for closing the open streams and the connection when finished.
 */
public class Pkcs10Handler extends AbstractConnectionHandler {
    /**
     * Set only by accept(); start() uses it without a check, so a handler started before accept()
     * fails with NullPointerException.
     */
    private StreamConnection connection = null;

    /**
     * A field rather than a local, so the catch block can log it. It holds the value from tag 5 or
     * 6, or else whatever the task returns.
     */
    private String email = null;

    /**
     * Constructs the {@link Pkcs10Handler} and enables logging.
     */
    public Pkcs10Handler() {
        // This sets the static CertLog flag, so logging is on for every CertLog caller from the
        // first handler onward, whatever the property said.
        CertLog.setLogging(true);
    }

    /**
     * This method is called by the link layer when a connection has been opened for this handler.
     */
    @Override
    public void accept(Connection2 parent, PacketProtocol packetInfo, AbstractConnection parentConnection) {
        // The cast requires the link layer to pass a StreamConnection; any other Connection2
        // throws ClassCastException here.
        connection = (StreamConnection) parent;
    }

    /**
     * Main handler method for processing incoming certificate requests.
     */
    @Override
    public void start() throws IOException {
        // Both streams are taken before the try, so the catch and finally blocks can still write
        // to and close the output.
        final DataInputStream input = connection.getDataInput();

        final DataOutputStream output = connection.getDataOutput();

        // Any field whose tag never arrives reaches the task as null.
        String uid = null;
        String challenge = null;
        String signingAlgorithm = null;
        String hashingAlgorithm = null;
        // Stays -1 unless the device sent tag 6.
        byte remoteTag = -1;

        try {
            byte tag;
            // Only bytes already buffered are read; once available() reports 0 the loop ends and
            // any field not yet received stays null.
            while (input.available() > 0) {
                // If the data ends inside a field, readByte or readUTF throws EOFException, which
                // the catch below answers with 29.
                tag = input.readByte();

                // Each field is a tag byte followed by a readUTF string. A repeated tag overwrites
                // the earlier value, and tags 5 and 6 both set the email.
                switch (tag) {
                    // Profile name
                    case 0:
                        uid = input.readUTF();
                        break;
                    // Email address, remembering the tag
                    case 6:
                        remoteTag = tag;
                        email = input.readUTF();
                        break;
                    // Email address
                    case 5:
                        email = input.readUTF();
                        break;
                    case 1:
                        challenge = input.readUTF();
                        break;
                    case 3:
                        signingAlgorithm = input.readUTF();
                        break;
                    case 4:
                        hashingAlgorithm = input.readUTF();
                        break;
                    default:
                        // An unknown tag has no known payload length, so nothing is skipped and
                        // the next byte is read as a tag.
                        CertLog.log("Unknown tag " + tag + email);
                        break;
                }
            }

            // Nothing more is read from the device after this point.
            input.close();

            // Now we know which profile we have, process the request
            {
                final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                final DataOutputStream dataOut = new DataOutputStream(bytesOut);
                // The task gets an in-memory stream, so the device receives its output in one
                // write after run() returns. The email passed here is the value read from the
                // device, before the lookup below.
                final CertRequestTask task = new CertRequestTask(uid, challenge, signingAlgorithm, hashingAlgorithm,
                        dataOut, remoteTag, email);

                // Example: a device sends only tags 0 and 1, so email is null here and the task is
                // asked for one; if that also yields null, the device gets 27 and run() is never
                // called.
                if (email == null) {
                    // If the email has not been provided, look it up for the profile
                    email = task.getEmailAddress();

                }

                if (email != null) {
                    // run() executes on this thread, so the whole reply is in bytesOut before the
                    // write below.
                    task.run();

                    // An empty result sends nothing before the connection closes.
                    if (bytesOut.size() > 0) {
                        output.write(bytesOut.toByteArray());
                    }

                } else {
                    // The profile name in this log line is itself null when tag 0 was not sent.
                    CertLog.log("No email address for profile " + uid);
                    // 27 and 29 are single-byte replies, one per failure path: no email, I/O
                    // error.
                    output.writeByte(27);
                }

            }

        } catch (IOException ioEx) {
            CertLog.log("IO exception for " + email + ": " + ioEx.getMessage());
            // If the output stream is what failed, this write can throw as well; the finally block
            // still runs and that exception leaves start().
            output.writeByte(29);

        } finally {
            try {
                // Close failures are only logged, so cleanup itself never makes start() throw.
                output.close();
                // Skipped if output.close() throws; that failure is then only logged.
                connection.close();

            } catch (Throwable ex) {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
            }
        }
    }

    /**
     * Stops the handler, if currently running.
     */
    @Override
    public void stop() {
    }
}
