/*
 * Provisions a user in the shared DeviceMappingCache by mapping a device PIN to a generated
 * mailbox address, and optionally that address to a forward address. It then pushes a service-book
 * document for that PIN to a local service endpoint. GET and POST behave alike, and a request
 * without both userid and pin gets a small HTML form instead. The service-book body is read from a
 * template file, has its EMAIL_ADDRESS placeholder replaced, and is sent with Basic credentials
 * from the servlet's properties.
 */
package net.rim.web.server.servlets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.mail.internet.InternetAddress;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.web.utilities.base64.Base64;

public class MailProvisionServlet extends BaseServlet
{
    /**
     * Public and static, so the last init of any instance sets the mail domain for all of them; it
     * is filled from "Email.serverHost" in the properties inherited from BaseServlet.
     */
    public static String emailServerHost;

    @Override
    public void init()
        throws ServletException
    {
        super.init();
        emailServerHost = properties.getProperty("Email.serverHost", "mailhost.example");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        DeviceMappingCache deviceCache = DeviceMappingCache.getInstance();
        String userid = request.getParameter("userid");
        String pin = request.getParameter("pin");
        String forward = request.getParameter("forward");
        response.setStatus(200);
        if ((userid == null) || (pin == null))
        {
            response.setContentType("text/html");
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
        else
        {
            String email = userid + '@' + emailServerHost;
            // Added before the try, so the PIN mapping stays in the cache even if the forward
            // address is rejected or the service-book post fails.
            deviceCache.addTemporaryDevice(pin, email);
            try
            {
                if ((forward != null) && (forward.length() > 0))
                {
                    // The InternetAddress constructor throws AddressException on malformed syntax,
                    // which skips both the forward mapping and the post and lands in the 400
                    // handler.
                    new InternetAddress(forward); // verify the forward address
                    deviceCache.addTemporaryDevice(email, forward);
                }
                postSB(email, pin);
                response.setContentType("text/html");
                PrintWriter out = response.getWriter();
                out.println("<HTML><HEAD><TITLE>User Provisioned</TITLE></HEAD><BODY>");
                out.println("email address: " + escapeMarkup(email) + " created for pin: " + escapeMarkup(pin));
                out.println("</BODY></HTML>");
                out.close();
            }
            catch (Exception e)
            {
                // Any failure, including I/O errors from postSB, answers 400 with the stack trace
                // as plain text.
                response.setStatus(400);
                response.setContentType("text/plain");
                PrintWriter out = response.getWriter();
                e.printStackTrace(out);
                out.close();
            }
        }
    }

    public void postSB(String email, String pin)
        throws Exception
    {
        properties.getProperty("SRP.UID", "USER0001");
        // The PIN is URL-encoded as UTF-8 before it goes into the query string.
        URL serviceBookUrl = new URL("http://localhost:8080/servicebook?PIN=" + URLEncoder.encode(pin, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) serviceBookUrl.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String sbiCredentials = properties.getProperty("SBI.user", "SBI_USER") + ':' + properties.getProperty("SBI.password", "SBI_PASSWORD");
        // The Basic authentication value is the Base64 encoding of "user:password" built from the
        // two properties.
        connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(sbiCredentials.getBytes())));
        // The template path is relative, so it is resolved against the process working directory.
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream("cmime.xml.template")));
        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
        byte[] buf = new byte[dis.available()];
        dis.readFully(buf);
        dis.close();
        String sbiData = new String(buf);
        // The address is markup-escaped because it is placed into an XML document; e.g. an & in
        // userid becomes &amp;.
        sbiData = sbiData.replace("EMAIL_ADDRESS", escapeMarkup(email));
        os.write(sbiData.getBytes());
        os.close();
        // HttpURLConnection sends and completes the request only once the response is requested;
        // the returned status code is discarded.
        connection.getResponseCode(); // cause the request to be sent
    }

    // Escapes characters that have a special meaning in HTML and XML markup
    private static String escapeMarkup(String text)
    {
        if (text == null)
        {
            return null;
        }
        // E.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;"; a null input gives null.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
