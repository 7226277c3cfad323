package net.rim.ippp.mail.relay;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.util.IdGenerator;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.engine.core.gateway.mail.queue.PacketRouter;
import net.rim.ippp.mail.cmime.MessageEncoder;
import net.rim.ippp.mail.cmime.TlvInputStream;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.shared.service.log.LogService;

/**
 * Base thread for a mail source. Subclasses look messages up and send mail, while this class
 * answers device requests and sends status replies through sender.
 */
public abstract class MailHandler extends Thread {
    /** An error message to return when the desktop can't find a message. */
    private static final String NOT_FOUND_TEXT = "Desktop couldn't find original message.";

    /** The message encoder/decoder. */
    public MessageEncoder encoder;

    /** Router for sending messages back to the device. */
    public PacketRouter sender;

    /** Mapping from message ID to message UID. */
    public Hashtable uidCache = new Hashtable();

    /** A counter for generating unique test message subjects. */
    private static int subjectCounter = 1;

    /**
     * Creates a new mail handler.
     */
    public MailHandler() {
        encoder = new MessageEncoder();
        sender = MessageSender.getPacketRouter();
    }

    /**
     * Creates a new mail handler.
     *
     * @param parent the parent thread group for this thread.
     * @param name the name of this thread.
     */
    public MailHandler(ThreadGroup parent, String name) {
        super(parent, name);

        encoder = new MessageEncoder();
        sender = MessageSender.getPacketRouter();
    }

    /**
     * Retrieves the message object for the given ID.
     *
     * @param id the ID of the message to retrieve.
     * @return the message object, may be null if no message found.
     */
    public abstract MimeMessage fetchMessage(int id);

    /**
     * Sends an email message from the device.
     *
     * @param msg the message to send, not null.
     */
    public abstract void sendMessage(MimeMessage msg);

    /**
     * Returns an empty MimeMessage.
     *
     * @return an empty MimeMessage.
     */
    public static MimeMessage createEmptyMessage() {
        // Uses the shared default session, so it carries whatever properties the first call to
        // Session.getDefaultInstance saw.
        Session session = Session.getDefaultInstance(System.getProperties(),
                null);
        return new MimeMessage(session);
    }

    /**
     * Handles a request from the device for part of a message and sends the
     * requested data back, or a status response if the message is not found.
     *
     * @param source the raw stream to parse, not null.
     */
    public void handleRequest(TlvInputStream source) {
        // The request holds four fields in fixed order: id, part, offset and length. Each is a
        // one-byte code, a varint byte count, then an unsigned value of that many bytes.
        try {
            //code 1 - byte length
            source.readByte();
            int lenUID = source.readVarInt();
            // The id is a uidCache key, the hash of a Message-ID or a UID.
            int uniqueID = source.readUnsignedInt(lenUID);

            MimeMessage msg = fetchMessage(uniqueID);

            if (msg != null) {
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG,
                        "Retrieved message: " + uniqueID);

                CmimePacket msgWrapper = new CmimePacket();
                msgWrapper.setDeviceIdentificationString(RimPublicProperties.getInstance().getProperty(
                        "Email.deviceId"));

                msgWrapper.setID(IdGenerator.nextId());

                //code 2 - byte length
                source.readByte();
                int part = source.readUnsignedInt(source.readVarInt());

                //code 3 - byte length
                source.readByte();
                int offset = source.readUnsignedInt(source.readVarInt());

                //code 4 - byte length
                source.readByte();
                int length = source.readUnsignedInt(source.readVarInt());
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Parsing more request: part " + part
                        + ", offset " + offset + ", length " + length);

                byte[] data = encoder.encodeMessageBody(msg, part, offset,
                        length);

                msgWrapper.setData(data);

                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Data sent to device");

                // Send it back
                sender.route(msgWrapper);
            } else {
                // When the message is not found, the part, offset and length fields are left
                // unread in the stream.
                CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Message not found in inbox");
                sendStatus(uniqueID, 68,
                        NOT_FOUND_TEXT);
            }
        } catch (IOException e) {
            CmimeLogger.logMessage(LogService.LEVEL_ERROR,
                    "messaging exception");
            CmimeLogger.logThrowable(e);
        }
    }

    /**
     * Sends back a status response message, omitting the optional descriptive
     * text.
     *
     * @param id the original message ID.
     * @param code the status code.
     */
    public void sendStatus(int id, int code) {
        // Passes a null string, which encodeRequest receives as is.
        sendStatus(id, code, null);
    }

    /**
     * Sends back a status response message.
     *
     * @param id the original message ID.
     * @param code the status code.
     * @param string the (optional) status string.
     */
    public void sendStatus(int id, int code, String string) {
        CmimePacket msg = new CmimePacket();

        msg.setDeviceIdentificationString(RimPublicProperties.getInstance().getProperty("Email.deviceId"));
        msg.setID(IdGenerator.nextId());

        msg.setData(encoder.encodeRequest(id, code, string));

        sender.route(msg);
    }

    /**
     * Sends a test message to the device.
     */
    public void sendTestMessage() {
        Session session = Session.getDefaultInstance(System.getProperties(),
                null);
        MimeMessage msg = new MimeMessage(session);

        try {
            msg.setFrom(new InternetAddress("simulator@mail.example"));
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(
                    RimPublicProperties.getInstance().getProperty(
                            "Email.address", "device@mail.example")));
            msg.setSentDate(new Date(System.currentTimeMillis()));
            // The counter is static, so subjects run Test1, Test2 and onward across all handlers.
            msg.setSubject("Test" + subjectCounter++);
            msg.setText("This is a test message");

            System.out.println("Sending message to device:\n"
                    + describeMessage(msg));
        } catch (MessagingException e) {
            // On failure the message is still encoded and routed with whatever fields were set.
            CmimeLogger.logMessage(LogService.LEVEL_ERROR, e.toString());
            CmimeLogger.logThrowable(e);
        }

        CmimePacket msgWrapper = new CmimePacket();

        msgWrapper.setDeviceIdentificationString(RimPublicProperties.getInstance().getProperty(
                "Email.deviceId"));
        msgWrapper.setID(IdGenerator.nextId());

        byte[] data = encoder.encodeMessage(msg);
        msgWrapper.setData(data);
        sender.route(msgWrapper);
    }

    /**
     * Creates a human-readable summary of the given message for use during
     * logging.
     *
     * @param msg the message to describe.
     * @return a string describing the important fields of the message.
     * @throws MessagingException if there's a messaging problem.
     */
    public String describeMessage(MimeMessage msg) throws MessagingException {
        StringBuilder builder = new StringBuilder();

        builder.append("------Original Message-----");
        builder.append("\nFrom: ").append(
                InternetAddress.toString(msg.getFrom()));
        builder.append("\nTo: ").append(
                InternetAddress.toString(msg
                        .getRecipients(Message.RecipientType.TO)));

        Address[] addrs = msg.getRecipients(Message.RecipientType.CC);
        if (addrs != null) {
            builder.append("\nCc: ").append(
                    InternetAddress.toString(addrs));
        }

        addrs = msg.getRecipients(Message.RecipientType.BCC);
        if (addrs != null) {
            builder.append("\nBcc: ").append(
                    InternetAddress.toString(addrs));
        }

        msg.getSentDate();
        builder.append("\nSent: ").append(msg.getSentDate().toString());
        builder.append("\nSubject: ").append(msg.getSubject());
        builder.append("\n\n");

        return builder.toString();
    }
}
