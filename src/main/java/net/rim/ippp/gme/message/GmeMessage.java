/*
 * Parses and writes the GME message frame that every message type shares, and dispatches each
 * parsed frame to a per-command subclass. On the wire the frame starts with a version byte.
 * Tagged, length-prefixed header fields follow up to END_TAG, then a four-byte transaction
 * identifier, then BODY_TAG with a length-prefixed content identifier, then a command byte and the
 * subclass body. read fills the shared fields, creates the subclass registered in commandClasses
 * and lets it parse the body through readBody; writeTo emits the same frame up to the content
 * identifier, and subclasses append the command byte and body. The handler is not part of the
 * frame: read never sets it, so callers must call setHandler before sendResponse.
 */
package net.rim.ippp.gme.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import net.rim.ippp.notification.log.NotificationLogKeys;
import net.rim.shared.SharedLogger;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class GmeMessage implements MessageConstants {
    public int version;
    public byte[] contentId;
    public int command;
    public MessageHandler handler;
    public boolean encrypted;
    public byte[] destination;
    public byte[] source;
    public byte[] route;
    /**
     * Travels as a plain four-byte big-endian int after END_TAG, separate from the tagged source
     * and destination bytes.
     */
    public int transactionId;
    /**
     * priority and replayed are never written by writeTo or set by read, so they are lost in a
     * round trip through bytes.
     */
    public boolean priority = false;
    public boolean replayed;
    public String label;

    public static final int DATA_COMMAND_CODE = 0x03;
    public static final int DELIVERY_COMMAND_CODE = 0xfc;
    public static final int SYSTEM_CHECK_COMMAND_CODE = 0x0a;
    public static final int SYSTEM_OK_COMMAND_CODE = 0x0b;
    public static final int TRANSACTION_FAILURE_COMMAND_CODE = 0xfd;
    public static final int ERROR_COMMAND_CODE = 0xff;

    public static final String DATA_LABEL = "DATA";
    public static final String DELIVERY_LABEL = "DELIVERY";
    public static final String SYSTEM_CHECK_LABEL = "SYSTEM CHECK";
    public static final String SYSTEM_OK_LABEL = "SYSTEM OK";
    public static final String TRANSACTION_FAILURE_LABEL = "TRANSACTION_FAILURE";
    public static final String INVALID_LABEL = "INVALID";


    /**
     * The 255 slots cover command codes 0 to 254 only, so ERROR_COMMAND_CODE (0xff) can never be
     * registered; read turns it, like any empty slot, into an ErrorMessage.
     */
    static public Class[] commandClasses = new Class[255];

    static {
        // Each class is instantiated once just to obtain its Class; later lookups call
        // newInstance, so every registered class needs an accessible no-argument constructor.
        commandClasses[DATA_COMMAND_CODE] = new GmeDataMessage().getClass();
        commandClasses[DELIVERY_COMMAND_CODE] = new GmeDeliveryMessage().getClass();
        commandClasses[SYSTEM_CHECK_COMMAND_CODE] = new SystemCheckMessage().getClass();
        commandClasses[SYSTEM_OK_COMMAND_CODE] = new SystemOkMessage().getClass();
        commandClasses[TRANSACTION_FAILURE_COMMAND_CODE] = new GmeTransactionFailureMessage().getClass();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    /**
     * Produces the same bytes as toWireBytes; closing a ByteArrayOutputStream has no effect.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();

        writeTo(o);
        o.close();

        return o.toByteArray();
    }

    static public GmeMessage fromBytes(byte[] msg, byte[] decrypted) throws GmeException {
        return read(new ByteArrayInputStream(msg), decrypted);
    }

    /**
     * Returns null for a negative, out-of-range or unregistered code, or when instantiation fails.
     * The result has only what its constructor sets; no header fields are filled.
     */
    public static GmeMessage createForCommand(int c) {
        Class objClass = (c >= 0 && c < commandClasses.length) ? commandClasses[c] : null;
        Object o = null;
        GmeMessage m = null;

        try {
            if (objClass != null) {
                o = objClass.newInstance();
                m = (GmeMessage)o;
            }
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }

        return m;
    }

    /**
     * Reads one whole frame from in and returns the parsed subclass, or an ErrorMessage when the
     * command byte has no registered class. I/O failures surface as GmeException carrying the
     * exception text.
     */
    public static GmeMessage read(InputStream in, byte[] decrypted) throws GmeException {
        String className = "GmeMessage";
        String methodName = "create";
        GmeMessage m = null;
        try {
            DataInputStream data = new DataInputStream(in);
            int version = 0;
            byte[] transactionId = null;
            byte[] toBytes = null;
            byte[] routeBytes = null;
            boolean encrypted = false;
            int type = 0;
            byte[] payload = null;
            int i = 0;

            byte[] contentId = null;
            int commandCode = 0;
            int lengthSize = 0;
            Class objClass;
            Object o;
            GmeMessage msg;

            // in.read() returns -1 at end of stream, which also fails the version check rather
            // than throwing EOFException.
            version = in.read();
            if (version != VERSION) {
                throw new VersionMismatchException(className, methodName,
                                                   SharedLogger.getResource("EXPECTED_VERSION") +
                                                   " " +
                                                   VERSION +
                                                   ", " +
                                                   SharedLogger.getResource("RECEIVED_VERSION") +
                                                   " " +
                                                   version);
            }

            // Each header field is a tag byte, a more-encoded length and that many bytes. For
            // example tag HEADER_TAG, length 3, then 3 bytes sets the source to those 3 bytes.
            // Reaching end of stream before END_TAG throws EOFException.
            while ((type = in.read()) != END_TAG) {
                if (type < 0) {
                    throw new EOFException();
                }
                lengthSize = MoreEncoding.readMoreEncodedNumber(in);
                payload = readFixed(in, lengthSize);
                // A tag matching none of these branches still has its payload read, so it is
                // skipped without upsetting the stream position. A repeated tag keeps only its
                // last payload.
                if (type == HEADER_TAG) {
                    transactionId = payload;
                } else if (type == FLAG_PLAIN) {
                    toBytes = payload;
                    encrypted = false;
                } else if (type == FLAG_FLAGGED) {
                    toBytes = payload;
                    encrypted = true;
                } else if (type == EXTRA_TAG) {
                    routeBytes = payload;
                }
            }

            // When decrypted bytes are supplied they replace the source read from HEADER_TAG,
            // whatever the frame carried.
            if (decrypted != null) {
                transactionId = decrypted;
            }
            // data wraps in with no buffering of its own, so readInt continues exactly where the
            // raw in.read calls stopped.
            int tag = data.readInt();

            if ((type = in.read()) != BODY_TAG) {

                throw new ReservedMessage(className, methodName,
                                          SharedLogger.getResource("EXPECTED") +
                                          " " +
                                          BODY_TAG +
                                          ", " +
                                          SharedLogger.getResource("RECEIVED") +
                                          " " +
                                          type);
            }
            lengthSize = MoreEncoding.readMoreEncodedNumber(in);
            contentId = readFixed(in, lengthSize);
            commandCode = in.read();
            if (commandCode < 0) {
                throw new EOFException();
            }
            // commandCode is 0 to 255 here; 255 fails the length test and any empty slot yields
            // null, and both lead to the ErrorMessage branch.
            objClass = (commandCode < commandClasses.length) ? commandClasses[commandCode] : null;
            if (objClass == null) {
                // The ErrorMessage gets the same header fields as a normal message, but no body is
                // read, so any remaining bytes stay in the stream.
                m = new ErrorMessage();
                m.setEncrypted(encrypted);
                m.setContentId(contentId);
                m.setSource(transactionId);
                m.setDestination(toBytes);
                m.setRoute(routeBytes);
                m.setTransactionId(tag);
                m.setVersion(version);
                ((ErrorMessage)m).setErrorCode(DEFAULT_ERROR_CODE);
                ((ErrorMessage)m).setErrorText("");
            } else {
                // The new message gets header fields only; its handler stays null until the caller
                // sets it.
                o = objClass.newInstance();
                msg = (GmeMessage)o;
                msg.setEncrypted(encrypted);
                msg.setContentId(contentId);
                msg.setSource(transactionId);
                msg.setDestination(toBytes);
                msg.setRoute(routeBytes);
                msg.setTransactionId(tag);
                msg.setVersion(version);
                msg.readBody(data);
                m = msg;
            }
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (IOException e) {
            throw new GmeException(className, methodName, e.toString());
        }

        return m;
    }

    /**
     * Treats this object as the expected message and m as the actual one. Only the six shared
     * fields are compared, subclasses append their own lines, and an empty string means no
     * difference was found.
     */
    public String describeDifferences(GmeMessage m) {
        String message = new String();
        
        if (m.getVersion() != version) {
            message += "Expected version number is " + version + ", actual is " + m.getVersion() + ". ";
        }
        if (!Arrays.equals(m.getContentId(), contentId)) { 
            message += "Expected content identifier is " + contentId + ", actual is " + m.getContentId() + ". ";
        }
        if (m.getCommand() != command) {
            message += "Expected command is " + command + ", actual is " + m.getCommand() + ". ";
        }
        if (!Arrays.equals(m.getDestination(), destination)) {
            message += "Expected destination is " + new String(destination) + ", actual is " + new String(m.getDestination()) + ". ";
        }
        if (!Arrays.equals(m.getSource(), source)) {
            message += "Expected source is " + new String(source) + ", actual is " + new String(m.getSource()) + ". ";
        }
        if (m.getTransactionId() != transactionId) {
            message += "Expected transaction identifier is " + transactionId + ", actual is " + m.getTransactionId() + ". ";
        }

        return message;
    }


    @Override
    public boolean equals(Object o) {
        // Equality is defined as describeDifferences returning nothing, so o must be a GmeMessage
        // of a type the comparison can handle.
        return (describeDifferences((GmeMessage)o).length() == 0);
    }

    /**
     * sendResponse handles the message's response, if any, for example
     * through the onMessage method of the handler.
     *
     * @exception Throwable Exception thrown while responding.
     */
    public abstract void sendResponse() throws Throwable;

    /**
     * getHandler returns the handler with which to respond to
     * coming messages.
     *
     * @return handler MessageHandler handling class.
     */
    public MessageHandler getHandler() {
        return handler;
    }

    /**
     * getCommand returns the command code of the GME message.
     *
     * @return command The command code.
     */
    public int getCommand() {
        return command;
    }

    public String getCommandName() {
        // ERROR_COMMAND_CODE has no case here, so an ErrorMessage reports INVALID_LABEL, as does
        // any other unmapped code.
        switch (command) {
        case DATA_COMMAND_CODE:
            return DATA_LABEL;
        case DELIVERY_COMMAND_CODE:
            return DELIVERY_LABEL;
        case SYSTEM_CHECK_COMMAND_CODE:
            return SYSTEM_CHECK_LABEL;
        case SYSTEM_OK_COMMAND_CODE:
            return SYSTEM_OK_LABEL;
        case TRANSACTION_FAILURE_COMMAND_CODE:
            return TRANSACTION_FAILURE_LABEL;
        default:
            return INVALID_LABEL;
        }
    }

    public byte[] getContentId() {
        return contentId;
    }

    /**
     * getDestination returns the destination of the message.
     *
     * @return destination The byte array destination value.
     */
    public byte[] getDestination() {
        return destination;
    }

    /**
     * getSource returns the origin of the message.
     *
     * @return source The byte array origin value.
     */
    public byte[] getSource() {
        return source;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * toWireBytes returns the byte representation of the
     * message, for externalization.
     *
     * @return messageBytes The complete, properly formatted message byte array.
     * @exception IOException An I/O error occured during writing.
     * @see GmeMessage.writeTo
     */
    public byte[] toWireBytes() throws IOException {
        // The result is the frame header from writeTo plus whatever the subclass override appends
        // after it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * readBody is the initiation method for reading from the body of a message,
     * and is defined specific to each message type.
     *
     * @param in DataInputStream to read from.
     * @exception DeliveryException Exception thrown during reading of fields.
     * @exception IOException IOException from invalid message formatting.
     * @see GmeMessage.readLengthPrefixed
     */
    public abstract void readBody(DataInputStream in) throws DeliveryException, IOException;

    /*
     * Accessory methods for reading data from DataInputStream
     * respective to varieties of content.
     */
    public static byte[] readLengthPrefixed(DataInputStream in) throws IOException {
        // A negative length is rejected before allocation. readFully throws EOFException if fewer
        // bytes than the length remain.
        int lengthSize = MoreEncoding.readMoreEncodedNumber(in);
        if (lengthSize < 0) {
            throw new IOException("Invalid length " + lengthSize);
        }
        byte[] b = new byte[lengthSize];
        in.readFully(b);
        return b;
    }

    public static int readEncodedInt(InputStream in) throws IOException {
        int sum = 0;
        int length = MoreEncoding.readMoreEncodedNumber(in);
        // Builds a big-endian value from the given count of bytes. With a length of 2 and bytes
        // 0x01 0x02, sum goes 0 to 1, then (1 << 8) + 2 = 258. With more than four bytes, the
        // earliest bytes shift out of the int.
        while (length > 0) {
            sum = (sum << 8) + in.read();
            --length;
        }
        return sum;
    }

    public static byte[] readFixed(InputStream in, int length) throws IOException {
        // A length of zero returns an empty array without reading.
        if (length < 0) {
            throw new IOException("Invalid length " + length);
        }
        byte[] b = new byte[length];
        new DataInputStream(in).readFully(b);
        return b;
    }

    /**
     * setHandler sets the handler with which to respond to
     * coming messages.
     *
     * @param handler MessageHandler handling class.
     */
    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public void setEncrypted(boolean e) {
        encrypted = e;
    }

    public void setContentId(byte[] v) {
        contentId = v;
    }

    /**
     * setDestination sets the destination of the message.
     *
     * @param destination The byte array destination value.
     */
    public void setDestination(byte[] destination) {
        this.destination = destination;
    }

    /**
     * setSource sets the source of the message.
     *
     * @param origin The byte array origin value.
     */
    public void setSource(byte[] origin) {
        this.source = origin;
    }

    public void setTransactionId(int v) {
        transactionId = v;
    }

    public void setVersion(int v) {
        version = v;
    }

   /**
     * writeTo writes the message header and the content identifier to out.
     *
     * @param out OutputStream to write to.
     * @exception IOException Exception from invalid data.
     * @see GmeMessage.writeBytes
     */
    public void writeTo(OutputStream out) throws IOException {
        // data and out write to the same stream with no buffering, so writeInt lands between the
        // raw writes in call order.
        DataOutputStream data = new DataOutputStream(out);

        out.write(VERSION);
        out.write(HEADER_TAG);

        // With a route, HEADER_TAG carries the route bytes and ROUTE_TAG then carries the source;
        // without one, HEADER_TAG carries the source directly. source must be non-null on both
        // paths.
        if (route != null) {
            MoreEncoding.writeMoreEncodedNumber(out, route.length);
            writeBytes(out, route);
            out.write(ROUTE_TAG);
            MoreEncoding.writeMoreEncodedNumber(out, source.length);
            writeBytes(out, source);
        } else {
            MoreEncoding.writeMoreEncodedNumber(out, source.length);
            writeBytes(out, source);
        }

        // The flag byte doubles as the tag of the destination field, which is how read recovers
        // both encrypted and destination from one entry.
        if (encrypted) {
            out.write(FLAG_FLAGGED);
        } else {
            out.write(FLAG_PLAIN);
        }

        // destination and contentId must be non-null, since their lengths are written before their
        // bytes.
        MoreEncoding.writeMoreEncodedNumber(out, destination.length);
        writeBytes(out, destination);

        out.write(END_TAG);

        // The transaction identifier always takes exactly four bytes, for example 7 is written as
        // 00 00 00 07, and read consumes it with readInt.
        data.writeInt(transactionId);
        out.write(BODY_TAG);

        MoreEncoding.writeMoreEncodedNumber(out, contentId.length);
        writeBytes(out, contentId);
    }

    /**
     * writeBytes writes byte array b to out as it is.
     *
     * @param out OutputStream to write to.
     * @param b Byte array to write.
     * @exception IOException Exception from invalid data.
     */
    public void writeBytes(OutputStream out, byte[] b) throws IOException {
        out.write(b);
    }

    public void setRoute(byte[] b) {
        route = b;
    }

    public byte[] getRoute() {
        return route;
    }

    /**
     * Converts the content identifier, source and destination with the platform default charset,
     * so all three must be non-null.
     */
    public void describeTo(PaneLogAttribute attribute) {
        attribute.append(NotificationLogKeys.gmeTag, getTransactionId());
        attribute.append(NotificationLogKeys.gmeId, new String(getContentId()));
        attribute.append(NotificationLogKeys.source, new String(getSource()));
        attribute.append(NotificationLogKeys.destination, new String(getDestination()));
        attribute.append(NotificationLogKeys.className, getCommandName());
    }

    /**
     * Only an in-memory flag, since it never appears on the wire.
     */
    public void setPriority(boolean b) {
        priority = b;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setReplayed(boolean b) {
        replayed = b;
    }

    public boolean isReplayed() {
        return replayed;
    }
}
