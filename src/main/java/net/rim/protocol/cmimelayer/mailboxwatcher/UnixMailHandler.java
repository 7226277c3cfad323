/*
 * Sends outgoing mail through JavaMail's Transport using the SMTP host from Email.smtpServer, then
 * keeps a copy of each sent message as a file in the outgoing directory named by the message's
 * hashCode. Nothing is received or kept for later retrieval, so fetchMessage() has nothing to
 * return. main() is a small tool that parses one MIME message from a file or standard input and
 * writes it back to standard output.
 */
package net.rim.protocol.cmimelayer.mailboxwatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.mail.relay.MailHandler;

public class UnixMailHandler extends MailHandler {

    /**
     * Shared by every instance and by main(); it is set once, in the static block, when the class
     * loads.
     */
    private static Session session = null;

    static {
        // setup the SMTP host used for sending messages
        RimPublicProperties properties = RimPublicProperties.getInstance();
        // This runs only once, at class load, so a later change to Email.smtpServer is not picked
        // up until the JVM restarts.
        System.getProperties().put("mail.smtp.host",
                properties.getProperty("Email.smtpServer", "localhost"));

        // setup the session
        session = Session.getDefaultInstance(System.getProperties(), null);
    }

    /** 
     * Default constructore
     */
    public UnixMailHandler() {
        super();
    }

    /**
     * Constructor for thread based mail handler
     * 
     * @param group - the group to which this handler belongs
     * @param name - the name of this handler
     */
    public UnixMailHandler(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * This handler does not keep received messages, so no message can be
     * retrieved and null is always returned.
     * 
     * @param uid that we are interested in
     * @return always null
     */
    @Override
    public MimeMessage fetchMessage(int uid) {
        return null;
    }

    /**
     * Invoke this method to send a message out given the following API from
     * MIMEMessage: public void writeTo(OutputStream os) throws IOException,
     * MessagingException Writes this part to an OutputStream, including the
     * MIME header that defines this part. The data for this part must be encoded
     * using the Content-Transfer-Encoding specified by the
     * getEncoding/setEncoding method. The only changes made to the headers, if
     * any, are that the original Content-Transfer-Encoding header is preserved,
     * if present, and if any changes were made to the message content during
     * encoding that update the appropriate headers.
     * 
     * @param msg
     *            the message to send out to the user
     */
    @Override
    public void sendMessage(MimeMessage msg) {
        try {
            // Transport.send() uses the session attached to msg; if it throws, the copy below is
            // never written.
            Transport.send(msg);

            // store the messages we send to the outgoing
            // directory
            File outgoing = new File("outgoing");
            outgoing.mkdirs();

            // Add a new message to the list of messages we are maintaining.
            File outgoingFile = new File("outgoing" + File.separator
                    + msg.hashCode() + ".msg");
            // For a hashCode of 12345 the copy is outgoing/12345.msg; an existing file of that
            // name is overwritten.
            outgoingFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outgoingFile);
            msg.writeTo(out);
            out.close();
        } catch (MessagingException me) {
            CmimeLogger.logThrowable(me);
        } catch (IOException ioe) {
        }
    }

    /**
     * @param args
     *            optional path of a message file; the message is read from
     *            standard input when no path is given
     */
    public static void main(String[] args) {
        try {
            MimeMessage message = null;
            if (args.length == 0) {
                message = new MimeMessage(session, System.in);
            } else {
                message = new MimeMessage(session, new FileInputStream(
                        args[0]));
            }
            // Writing the parsed message back shows it as JavaMail re-serializes it after parsing.
            message.writeTo(System.out);
        } catch (MessagingException me) {
            me.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
