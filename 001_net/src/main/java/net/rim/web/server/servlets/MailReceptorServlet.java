/*
 * Receives a raw MIME email in the request body and turns it into a device message. The body is
 * parsed with a shared JavaMail session, and the first X-Original-To value is resolved to a device
 * destination through MappingCache. An id and the encoded content are attached, and the message is
 * queued through MessageSender. Parse failures answer 500, a missing header 400 and an unresolved
 * recipient 404; on success no status or body is written.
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

import net.rim.ippp.platform.service.util.IdGenerator;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.mail.cmime.MessageEncoder;
import net.rim.ippp.platform.service.transport.device.MessageSender;
import net.rim.ippp.platform.service.transport.device.DeviceMessage;

 /**
 * MailReceptorServlet
 * <P>
 * Receptor for email that is sent to devices.  It is a servlet that
 * is available to receive requests from an integrated MTA process.
 */

public class MailReceptorServlet extends BaseServlet {

    /** 
     * A JavaMail object used to convert the mail stream into a MimeMessage
     */
    private static Session mailSession = 
        Session.getDefaultInstance( System.getProperties() );
        
    /**
     * An object used to process mail messages for Chipmonk
     */
    private static MessageEncoder messageProcessor = new MessageEncoder();
 
   public void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws IOException, ServletException  {
    // GET is routed to doPost, so the message is read from the request body either way.
    doPost(request,response);
  }
  
  /**
   * The POST request handler for this servlet.
   * The request body is parsed as a MIME message; the X-Original-To
   * header selects the recipient, and the encoded message is handed
   * to the message sender.
   * @param request The HTTP request
   * @param response The HTTP response
   * @throws IOException Exception
   * @throws ServletException Exception
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws IOException, ServletException  {

    // Get the input stream
    ServletInputStream in = request.getInputStream();

    // A sample of the headers that are necessary to send the email message
    String[] receiverAddressHeaders;

    // The mime Message
    MimeMessage mimeMessage = null;

    // getHeader returns null when the message has no X-Original-To header, which the check below
    // treats like an empty array.
    try {
      // Parse the stream as a MIME message
      mimeMessage = new MimeMessage( mailSession , in );

      // Determine if we have the appropriate headers
      receiverAddressHeaders = mimeMessage.getHeader("X-Original-To");
    }
    catch (MessagingException me) {
      // The message could not be parsed
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.setContentType("text/plain");
      // The parse error's stack trace is written as the plain-text body before the buffer is
      // flushed.
      me.printStackTrace(response.getWriter());
      response.flushBuffer();
      return;
    }

    // Instantiate a device message
    DeviceMessage deviceMessage = new DeviceMessage();

    // Validate the headers
    if ( receiverAddressHeaders == null ||
         receiverAddressHeaders.length == 0) {
      // This branch only reports the error; the device message created above is not sent.
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      response.setContentType("text/plain");
      response.getWriter().println("Cannot find X-Original-To header\r\n");
      response.flushBuffer();
    }
    else {
      // Perform a mapping lookup
      deviceMessage.setDestination(MappingCache.getInstance().resolveAddress(
          receiverAddressHeaders[0]));
    
      // Get a message id for the DeviceMessage
      deviceMessage.setMessageId(IdGenerator.nextId());

      // Set the validated content stream
      deviceMessage.setContent(messageProcessor.encodeMessage(mimeMessage));

      // Enqueue the email to the appropriate wireless data provider
      if(deviceMessage.getDestination() != null)
	MessageSender.getInstance().send(deviceMessage);
      else {
        // Reached when MappingCache yields no destination for the first X-Original-To value. The
        // content has already been encoded, but nothing is queued.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("text/plain");
        response.getWriter().println("Cannot resolve recipient address\r\n");
        response.flushBuffer();
      }
    }
  }
}
