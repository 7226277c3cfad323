/*
 * Accepts a raw MIME message as the request body and looks up the device PIN for the address in
 * its X-Original-To header. It then queues the parsed message as a CMIME packet for that device. A
 * body that fails to parse gets a 500 response and a missing header gets a 400, each with a
 * plain-text explanation. The mail session and parser are static and shared, so one parser may
 * serve several requests at once.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.util.IdGenerator;
import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.protocol.cmimelayer.CmimeLayerSharedData;
import net.rim.protocol.cmimelayer.parser.MimeParser;

public class MailReceptorServlet extends BaseServlet
{
    /**
     * Built once from system properties when the class loads; here it is used only to construct
     * MimeMessage objects from the request stream.
     */
    private static Session mailSession = Session.getDefaultInstance(System.getProperties());
    private static MimeParser mimeParser = new MimeParser();

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException
    {
        doPost(req, resp);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        ServletInputStream in = request.getInputStream();
        MimeMessage message = null;
        String[] recipients = null;
        try
        {
            message = new MimeMessage(mailSession, in);
            // Only the first X-Original-To value is used below; any others are ignored.
            recipients = message.getHeader("X-Original-To");
        }
        catch (MessagingException me)
        {
            response.setStatus(500);
            response.setContentType("text/plain");
            me.printStackTrace(response.getWriter());
            response.flushBuffer();
            return;
        }

        CmimeLayerPacket packet = new CmimeLayerPacket();
        if ((recipients == null) || (recipients.length == 0))
        {
            response.setStatus(400);
            response.setContentType("text/plain");
            PrintWriter writer = response.getWriter();
            writer.println("Cannot find " + "X-Original-To" + " header\r\n");
            response.flushBuffer();
            return;
        }

        DeviceMappingCache deviceCache = DeviceMappingCache.getInstance();
        // If no PIN comes back (null), the packet is still built but never sent, and the client
        // receives the default response with no body.
        String pin = deviceCache.getPinForEmail(recipients[0]);
        packet.setDeviceIdentificationString(pin);
        // Each packet gets a fresh id from IdGenerator before its data is set.
        packet.setID(IdGenerator.nextId());
        packet.setData(mimeParser.parseMessageFromServer(message));

        if (packet.getDeviceIdentificationString() != null)
        {
            CmimeLayerSharedData.getSendingQueueManager().send(packet);
        }
    }
}
