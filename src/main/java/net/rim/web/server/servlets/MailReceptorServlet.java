/*
 * Accepts a raw MIME message as the request body and reads its first X-Original-To header. It maps
 * that address to a device pin and routes the encoded message as a packet; GET behaves like POST.
 * A parse failure answers 500 with a stack trace, a missing header 400, and an unknown recipient
 * 404. Success leaves the default status and an empty body. The mail session and encoder are
 * static, built once at class load and shared by all requests.
 */
package net.rim.web.server.servlets;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.mail.cmime.MessageEncoder;
import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.StampGenerator;

public class MailReceptorServlet extends BaseServlet
{
    private static Session mailSession;
    private static MessageEncoder messageConverter;
    
    public void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        this.doPost(httpServletRequest, httpServletResponse);
    }
    
    public void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        final ServletInputStream inputStream = httpServletRequest.getInputStream();
        String[] header = null;
        MimeMessage message = null;
        try {
            // Parsing consumes the whole request body from the input stream.
            message = new MimeMessage(MailReceptorServlet.mailSession, inputStream);
            header = message.getHeader("X-Original-To");
        }
        catch (MessagingException t) {
            httpServletResponse.setStatus(500);
            httpServletResponse.setContentType("text/plain");
            t.printStackTrace(httpServletResponse.getWriter());
            httpServletResponse.flushBuffer();
            return;
        }
        final CmimePacket cmimeMessage = new CmimePacket();
        if (header == null || header.length == 0) {
            httpServletResponse.setStatus(400);
            httpServletResponse.setContentType("text/plain");
            httpServletResponse.getWriter().println("Cannot find X-Original-To header\r\n");
            httpServletResponse.flushBuffer();
            return;
        }
        // Only the first header value is used when there are several. A null pin from the lookup
        // is handled below.
        cmimeMessage.setDeviceIdentificationString(DeviceMappings.getInstance().findPinByEmail(header[0]));
        cmimeMessage.setID(StampGenerator.getStamp());
        // Encoding happens before the pin check, so a message for an unknown recipient is still
        // encoded before the 404.
        cmimeMessage.setData(MailReceptorServlet.messageConverter.encodeMessage(message));
        if (cmimeMessage.getDeviceIdentificationString() != null) {
            MessageSender.getPacketRouter().route(cmimeMessage);
        }
        else {
            httpServletResponse.setStatus(404);
            httpServletResponse.setContentType("text/plain");
            httpServletResponse.getWriter().println("Cannot resolve recipient address\r\n");
            httpServletResponse.flushBuffer();
        }
    }
    
    static {
        // getDefaultInstance returns a shared default session built from the system properties.
        MailReceptorServlet.mailSession = Session.getDefaultInstance(System.getProperties());
        MailReceptorServlet.messageConverter = new MessageEncoder();
    }
}
