package net.rim.ippp.engine.core.gateway.mail.ghost;

import java.util.Iterator;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.mail.cmime.MessageEncoder;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.ippp.util.IdGenerator;

import org.apache.mailet.GenericMailet;
import org.apache.mailet.Mail;
import org.apache.mailet.MailAddress;

/**
 * Mailet that relays each incoming message to the mapped address, queues it
 * for the device and then ghosts the original.
 */
public class GhostMailet extends GenericMailet {
    private static MessageEncoder serializer = new MessageEncoder();

    /**
     * The message is encoded once, and the same bytes are queued for every recipient.
     */
    public void service(Mail mail) throws MessagingException {
        // serialize the 822 mime message incoming from SMTP
        byte[] bits = serializer.encodeMessage(mail.getMessage());

        for (Iterator i = mail.getRecipients().iterator(); i.hasNext();) {
            MailAddress to = (MailAddress) i.next();
            // The recipient's address is the lookup key for both the mapping and the device
            // destination.
            String pin = to.toInternetAddress().getAddress();
            String scLevelEmail = DeviceMappings.getInstance().findEmailByPin(pin);

            // if there is a mapping in the table for the pin, send one copy to the mapped address
            if (scLevelEmail != null) {
                // Each mapped recipient gets a copy, and Transport.send delivers only to the given
                // address, not to the headers.
                MimeMessage message = new MimeMessage(mail.getMessage());
                Address[] recipients = { new InternetAddress(scLevelEmail) };
                Transport.send(message, recipients);
            }
            // the data is queued for the device whether or not a mapping exists
            CmimePacket sms = new CmimePacket();
            sms.setDeviceIdentificationString(DeviceMappings.getInstance().findPinByEmail(pin));
            sms.setID(IdGenerator.nextId());
            sms.setData(bits);
            // A recipient with no resolved destination gets no device packet.
            if (sms.getDeviceIdentificationString() != null)
                MessageSender.getPacketRouter().route(sms);
        }
        // The "ghost" state ends processing of the mail in the mailet container once all
        // recipients are handled.
        mail.setState("ghost");
    }
}
