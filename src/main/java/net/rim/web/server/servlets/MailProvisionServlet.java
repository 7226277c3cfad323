/*
 * Provisions a simulated mail user. With no userid or pin it returns an HTML form that posts back
 * to itself. With both, it forms an address from the userid and the configured mail host, records
 * a pin-to-address mapping, optionally an address-to-forward mapping, and posts a filled template
 * to the service-book endpoint. GET and POST share one path. Success returns an HTML confirmation;
 * any exception after the first mapping answers 400 with the stack trace. Values written into HTML
 * or the template pass through escapeMarkup.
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
import java.util.regex.Matcher;

import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.shared.service.admin.DeviceMappings;
import net.rim.web.utilities.base64.Base64;

public class MailProvisionServlet extends BaseServlet
{
    /**
     * Static but assigned through the instance in init, so every instance shares the last
     * configured value.
     */
    static String emailServerHost;
    
    @Override
    public void init() throws ServletException {
        super.init();
        // Runs both on a direct init() call and through the container's init(ServletConfig), which
        // dispatches to this override.
        this.emailServerHost = this.publicProperties.getProperty("Email.serverHost", "mailhost.example");
    }
    
    public void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        this.doPost(httpServletRequest, httpServletResponse);
    }
    
    public void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        final DeviceMappings deviceMappings = DeviceMappings.getInstance();
        final String parameter = httpServletRequest.getParameter("userid");
        final String parameter2 = httpServletRequest.getParameter("pin");
        final String parameter3 = httpServletRequest.getParameter("forward");
        // The status is set to 200 up front; the failure branch overrides it with 400.
        httpServletResponse.setStatus(200);
        // Only userid and pin are required; forward is optional.
        if (parameter == null || parameter2 == null) {
            httpServletResponse.setContentType("text/html");
            final PrintWriter writer = httpServletResponse.getWriter();
            writer.println("<HTML><HEAD><TITLE>Chipmonk User Provisioning</TITLE><H2>Chipmonk User Provisioning</H2></HEAD>");
            writer.println("<BODY><FORM method='POST' action='mailProvisioning'>");
            writer.println("<TABLE>");
            writer.println("<TR><TD>UserID:</TD><TD><INPUT type='text' name='userid' size='15'></TD></TR><BR>");
            writer.println("<TR><TD>PIN:</TD><TD><INPUT type='text' name='pin' size='15'></TD></TR><BR>");
            writer.println("<TR><TD>Forward:</TD><TD><INPUT type='text' name='forward' size='40'></TD></TR><BR></TABLE>");
            writer.println("<INPUT type='submit' value='Add'><BR>");
            writer.println("</BODY></HTML>");
            writer.close();
        }
        else {
            // userid u and host h give "u@h".
            final String string = parameter + "@" + this.emailServerHost;
            // This mapping is made before the try, so it stays in place even when the forward
            // check or the service-book post fails later.
            deviceMappings.addSimulatorMapping(parameter2, string, null);
            try {
                if (parameter3 != null && parameter3.length() > 0) {
                    // rejects a malformed forward address
                    new InternetAddress(parameter3);
                    // The forward mapping is keyed by the new address rather than by the pin.
                    deviceMappings.addSimulatorMapping(string, parameter3, null);
                }
                // Only an exception thrown by postSB reaches the catch; the endpoint's status code
                // is not examined.
                this.postSB(string, parameter2);
                httpServletResponse.setContentType("text/html");
                final PrintWriter writer2 = httpServletResponse.getWriter();
                writer2.println("<HTML><HEAD><TITLE>User Provisioned</TITLE></HEAD><BODY>");
                // Both values are escaped because they come straight from request parameters.
                writer2.println("email address: " + escapeMarkup(string) + " created for pin: " + escapeMarkup(parameter2));
                writer2.println("</BODY></HTML>");
                writer2.close();
            }
            catch (Exception t) {
                // Also receives the AddressException from the InternetAddress check.
                httpServletResponse.setStatus(400);
                httpServletResponse.setContentType("text/plain");
                final PrintWriter writer3 = httpServletResponse.getWriter();
                t.printStackTrace(writer3);
                writer3.close();
            }
        }
    }
    
    /**
     * Builds the service-book request: a POST with the pin URL-encoded in the query and Basic
     * credentials from the SBI properties. The body is a template file read from the working
     * directory, with each EMAIL_ADDRESS placeholder replaced by the escaped address.
     */
    public void postSB(final String s, final String s2) throws IOException {
        this.publicProperties.getProperty("SRP.UID", "DEMO0001");
        final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL("http://localhost:8080/servicebook?PIN=" + URLEncoder.encode(s2, "UTF-8")).openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        final String sbiCredentials = this.publicProperties.getProperty("SBI.user", "sbi") + ':' + this.publicProperties.getProperty("SBI.password", "PASSWORD_PLACEHOLDER");
        // The credentials are joined as user:password and Base64-encoded for the HTTP Basic
        // scheme.
        httpURLConnection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(sbiCredentials.getBytes())));
        final DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream("cmime.xml.template")));
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
        final byte[] b = new byte[dataInputStream.available()];
        dataInputStream.readFully(b);
        dataInputStream.close();
        // quoteReplacement keeps any $ or \ in the address literal, since replaceAll treats the
        // replacement specially and the pattern as a regex.
        bufferedOutputStream.write(new String(b).replaceAll("EMAIL_ADDRESS", Matcher.quoteReplacement(escapeMarkup(s))).getBytes());
        bufferedOutputStream.close();
        // getResponseCode forces the request to complete; the returned status is not used.
        httpURLConnection.getResponseCode();
    }
    
    // Escapes characters that are special in HTML and XML.
    private static String escapeMarkup(final String s) {
        // The builder is sized to the input and grows as entities expand it, e.g. a<b becomes
        // a&lt;b. A null input throws NullPointerException.
        final StringBuilder builder = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
