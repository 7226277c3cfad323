/*
 * Takes an RFC 822 mail message posted as the raw HTTP request body and hands it to the CMIME
 * layer. The body is parsed with JavaMail. The message is then routed only by the first
 * X-Original-To header, which DeviceMappings turns into a device identifier. The message is
 * encoded with a single shared MimeMessageEncoder, wrapped in a CmimeLayerPacket with a fresh id,
 * and queued for sending. Parse failures return 500 with the stack trace as the body, and a
 * missing X-Original-To header returns 400.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.protocol.cmimelayer.CmimeLayerSharedData;
import net.rim.protocol.cmimelayer.parser.MimeMessageEncoder;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.IdGenerator;

/**
 * An HTTP servlet that receives mail messages posted to it.
 * The message is packetised and given to CMIME layer for delivery.
 */
public class MailReceptorServlet extends BaseServlet
{
    /**
     * Created once per class load from the JVM system properties, and shared by every request.
     */
    private static Session _session;
    /**
     * One encoder instance is reused across all requests and threads.
     */
    private static MimeMessageEncoder _builder;

    static
    {
        // Create a JavaMail session.
        Properties properties = System.getProperties();
        _session = Session.getDefaultInstance(properties);
        // Create packet builder
        _builder = new MimeMessageEncoder();
    }

    /**
     * Constructs a <code>MailReceptorServlet</code>.
     */
    public MailReceptorServlet()
    {
        // Nothing to do.
    }
    
    /* @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse) */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
 {
    // GET is routed to doPost, so a GET that carries a body is handled exactly like a POST.
    doPost(request, response);
 }

    /* @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse) */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        // Assume this is a mail message.
        ServletInputStream in = request.getInputStream();
        MimeMessage msg = null;
        String rcpts[];
        try
        {
            // The MimeMessage constructor reads the request body as the message source.
            msg = new MimeMessage(_session, in);
            rcpts = msg.getHeader("X-Original-To");
        }
        catch (MessagingException e)
        {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.setContentType("text/plain");
            // The stack trace is written into the response body, so the client sees the exception
            // detail along with the 500 status.
            e.printStackTrace(response.getWriter());
            response.flushBuffer();
            // Bail
            return;
        }
        // Both a missing header (null) and an empty array are treated as having no recipient.
        if(rcpts == null || rcpts.length == 0)
        {
            // No rcpts!
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("text/plain");
            response.getWriter().println("Cannot find X-Original-To header\r\n");
            response.flushBuffer();
        }
        else
        {            
            CmimeLayerPacket packet = new CmimeLayerPacket();
            // Only the first X-Original-To value is used, and any further recipients in the same
            // message are ignored. For example, headers "a@x" and "b@x" deliver only to the device
            // mapped from "a@x".
            packet.setDeviceIdentificationString(DeviceMappings.getInstance().getTemporaryPin(rcpts[0]));
            packet.setID(IdGenerator.generateId());
            packet.setData(_builder.encode(msg));
            // When no device is mapped to the recipient, the packet is dropped and no error is
            // set, so the client still receives the default success status.
            if (packet.getDeviceIdentificationString() != null)
                CmimeLayerSharedData.getSendingQueueManager().send(packet);
        }
    }
}
