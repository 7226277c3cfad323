/*
 * Provisions a mail account for a device PIN. With no userid or pin it returns an HTML form that
 * posts back here. With both, it builds an address from the userid and the configured mail host,
 * records temporary mappings in MappingCache, and posts a service book document, built from a
 * template file, to a local endpoint. Success returns an HTML confirmation; any exception after
 * the PIN mapping is recorded becomes a 400 with the stack trace as plain text.
 */
package net.rim.web.server.servlets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.admin.MappingCache;
import net.rim.web.utilities.base64.Base64;

/**
 * MailProvisionServlet implements a http servlet which allows
 * mailboxes accounts to be provisioned.
 */
public class MailProvisionServlet extends BaseServlet {
    
    /**
     * Static, so the host read by the most recent init is shared by every instance of this
     * servlet.
     */
    public static String serverHost; 
    
    public void init() throws ServletException {
	super.init();
	// Relies on BaseServlet.init having loaded properties; the second argument applies only when
	// the key is absent.
	serverHost = properties.getProperty("Email.serverHost", "mailhost.example");
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
	// GET is handled exactly like POST, so a plain GET with no parameters shows the form.
	doPost(request, response);
    }
    
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws IOException, ServletException {
	MappingCache mappings = MappingCache.getInstance();
	String userid = request.getParameter("userid");
	String pin = request.getParameter("pin");
	String forward = request.getParameter("forward");
	response.setStatus(HttpServletResponse.SC_OK);
	if (userid != null && pin != null) {
	    String email = userid + "@" + serverHost;
	    // The PIN-to-address record is added before the forward address is validated and before
	    // postSB runs, so it remains even when those steps throw.
	    mappings.addTemporaryRecord(pin,email);
	    try {
		if (forward != null && forward.length() > 0) {
		    // The InternetAddress constructor throws AddressException for an unparseable address,
		    // which the catch below reports as 400 without adding the forward record.
		    new InternetAddress(forward);// Just check it is valid
		    mappings.addTemporaryRecord(email,forward);
		}
		postSB(email,pin);
		response.setContentType( "text/html" );
		PrintWriter out = response.getWriter();
		out.println( "<HTML><HEAD><TITLE>User Provisioned</TITLE></HEAD><BODY>" );
		out.println( "email address: " + escapeHtml(email) + " created for pin: " + escapeHtml(pin) );
		out.println("</BODY></HTML>");
		out.close();
	    } catch (Exception e) {
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType( "text/plain" );
		PrintWriter out = response.getWriter();
		e.printStackTrace(out);
		out.close();
	    }
	} else {
	    response.setContentType( "text/html" );
	    PrintWriter out = response.getWriter();
	    out.println("<HTML><HEAD><TITLE>Chipmonk User Provisioning</TITLE><H2>Chipmonk User Provisioning</H2></HEAD>");
	    out.println("<BODY><FORM method='POST' action='mailProvisioning'>");
	    out.println("<TABLE>");
	    out.println("<TR><TD>UserID:</TD><TD><INPUT type='text' name='userid' size='15'></TD></TR><BR>");
	    out.println("<TR><TD>PIN:</TD><TD><INPUT type='text' name='pin' size='15'></TD></TR><BR>");
	    out.println("<TR><TD>Forward:</TD><TD><INPUT type='text' name='forward' size='40'></TD></TR><BR></TABLE>");
	    out.println("<INPUT type='submit' value='Add'><BR>");
	    out.println("</BODY></HTML>");
	    out.close();
	}
    }
  
    public void postSB(String email, String pin) throws Exception {
	String SB_UID = properties.getProperty("SRP.UID", "SBUSER0001");
	// The PIN is URL-encoded so that characters such as & or a space cannot change the query
	// string.
	URL url = new URL("http://localhost:8080/servicebook?PIN=" + URLEncoder.encode(pin, "UTF-8"));
	HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	connection.setRequestMethod("POST");
	connection.setDoOutput( true );
	String sbCredentials = properties.getProperty("SBI.user", "SB_USER") + ':' + properties.getProperty("SBI.password", "SB_PASSWORD");
	// User and password are joined as user:password and Base64-encoded for HTTP Basic
	// authentication.
	connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(sbCredentials.getBytes())));
	DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream("cmime.xml.template")));
	BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
	byte[] b = new byte[in.available()];
	in.readFully(b);
	in.close();
	String template = new String(b);
	// Every occurrence of EMAIL_ADDRESS in the template is replaced by the HTML-escaped address
	// before the body is sent.
	char[] data = template.replace("EMAIL_ADDRESS", escapeHtml(email)).toCharArray();
	out.write(new String(data).getBytes());
	out.close();
	// Reading the response code completes the request; the returned value is not used.
	connection.getResponseCode();
    }

    // Escapes text that is written into the HTML page
    private static String escapeHtml(String text) {
	// Replaces the five characters significant in HTML text and attributes, so "a<b&c" becomes
	// "a&lt;b&amp;c"; null is returned as null.
	if (text == null) {
	    return null;
	}
	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char ch = text.charAt(i);
	    switch (ch) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(ch);
	    }
	}
	return sb.toString();
    }
}
