/*
 * Accepts service book push requests over HTTP and hands each one to a command object that does
 * the actual work. A POST must carry a content length and a PIN parameter, and it is served by a
 * PushRequest; a GET picks a ServiceBookConfig subclass from its CID parameter. Both paths end in
 * genericRequest, which logs who asked and for what, then calls the command's prepare, execute and
 * decorate in that order. Malformed requests go to invalidSyntax, which logs the full URL and
 * answers 400 with the expected syntax.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.HttpCommand;
import net.rim.ippp.servicebook.BrowserServiceBookConfig;
import net.rim.ippp.servicebook.InternetServiceBookConfig;
import net.rim.ippp.servicebook.OtaKeyGenServiceConfig;
import net.rim.ippp.servicebook.PushRequest;
import net.rim.ippp.servicebook.ServiceBookConfig;
import net.rim.ippp.servicebook.SmpServiceConfig;
import net.rim.shared.SharedLogger;

/**
 * This servlet is the entry point for service book pushes to devices.
 */
public class ServiceBookServlet extends BaseServlet {
  /**
   * Builds one log line naming the method, the caller and the query string, then runs the command;
   * a CommandException is turned into a 400 response whose text reuses that same line.
   */
  private void genericRequest(HttpServletRequest req, HttpServletResponse rsp, HttpCommand cmd) throws IOException,
      ServletException {
    String query = req.getQueryString();
    StringBuffer msg = new StringBuffer();
    try {
      msg.append(SharedLogger.getResource("SBPUSH_ACTION"));
      msg.append(' ');
      msg.append(req.getMethod());
      msg.append(' ');
      msg.append(SharedLogger.getResource("REQUEST_FROM"));
      msg.append(" [");
      // getRemoteUser is null for unauthenticated requests, so a localized placeholder is logged
      // in place of the user name.
      String username = req.getRemoteUser();
      if (username == null) {
        username = SharedLogger.getResource("PUSH_UNKNOWN");
      }
      msg.append(username);
      msg.append("] ");
      msg.append(SharedLogger.getResource("PUSH_TO"));
      msg.append(" [");
      // A request without a query string makes StringBuffer append the text "null" here.
      msg.append(query);
      msg.append("]");
      SharedLogger.log(4, msg.toString());
      cmd.prepare(req);
      cmd.execute();
      rsp = cmd.decorate(rsp);
    }
    catch (CommandException ce) {
      // The failure text is appended after the request description, so the log entry and the error
      // body both show the request and the exception message.
      msg.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"));
      msg.append(' ');
      msg.append(ce.getMessage());
      SharedLogger.log(4, msg.toString());
      rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg.toString());
    }
  } // genericRequest

  /** Processes the HTTP POST for Service Book Push - Data to the device */
  public void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
    req.getInputStream();
    // The servlet API reports -1 when the body length is unknown, and such a POST is refused with
    // 411 before any parameter is read.
    if (req.getContentLength() == -1) {
      rsp.sendError(HttpServletResponse.SC_LENGTH_REQUIRED);
    }
    else if (req.getParameter("PIN") == null) {
      invalidSyntax(req, rsp);
    }
    else {
      PushRequest spr = new PushRequest();
      genericRequest(req, rsp, spr);
    }
  } // doPost

  /** Processes the HTTP GET for Service Book Push - Data to the device */
  public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
    // Set the character encoding for all parameters to UTF-8
    try {
      // The encoding must be set before the first getParameter call, or the container ignores it
      // for parameter decoding.
      req.setCharacterEncoding("UTF-8");
    }
    catch (UnsupportedEncodingException ue) {}

    ServiceBookConfig config = null;
    String serviceAppPrincipal = req.getParameter("CID");
    if (serviceAppPrincipal == null) {
      invalidSyntax(req, rsp);
    }
    else {
      // Only "IPPP" is matched without regard to case; the other CID values must match exactly.
      if (serviceAppPrincipal.equalsIgnoreCase("IPPP")) {
        config = new InternetServiceBookConfig();
      }
      else if (serviceAppPrincipal.equals("BrowserConfig")) {
        config = new BrowserServiceBookConfig();
      }
      else if (serviceAppPrincipal.equals("SMP")) {
        config = new SmpServiceConfig();
      }
      else if (serviceAppPrincipal.equals("OTAKEYGEN")) {
        config = new OtaKeyGenServiceConfig();
      }
      else {
        invalidSyntax(req, rsp);
        // The early return is needed because a 400 has already been sent and config is still null
        // here.
        return;
      }

      genericRequest(req, rsp, config);
    }
  } // doGet

  /**
   * The log line carries the full request URL plus the query string, if there is one; the client
   * gets only the generic syntax hint.
   */
  private void invalidSyntax(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
    StringBuffer msg = new StringBuffer();
    msg.append(SharedLogger.getResource("EV_SBPUSHSERVLET_FAILED"));
    msg.append(' ');
    msg.append(req.getRequestURL());
    String query = req.getQueryString();
    if (query != null) {
      msg.append('?');
      msg.append(query);
    }
    SharedLogger.log(4, msg.toString());
    rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, SharedLogger.getResource("SBPUSH_URL_SYNTAX") + ' '
        + ServiceBookConfig.SERVICE_BOOK_SYNTAX);
  } // invalidSyntax

} // ServiceBookServlet
