/*
 * Common base for the servlets. Both init variants fetch the shared public properties and set
 * protected static prefixes. The static initializer supplies defaults of "" and "MDS_". init
 * switches the transport prefix when relay mode reports true, and the no-argument init also
 * derives the via prefix from the protocol utilities. Any throwable during init is swallowed,
 * leaving publicProperties null if its lookup failed.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

public abstract class BaseServlet extends HttpServlet
{
    protected static final String HTML_CONTENT_TYPE = "text/html";
    /**
     * Static, so both prefixes are shared by every servlet instance, and the last init to run
     * decides them.
     */
    protected static String viaProtocolPrefix;
    protected static String transportPrefix;
    protected RimPublicProperties publicProperties;
    
    public BaseServlet() {
        this.publicProperties = null;
    }
    
    @Override
    public void init() throws ServletException {
        super.init();
        try {
            this.publicProperties = RimPublicProperties.getInstance();
            final String httpViaProtocol = ProtocolUtilities.getHttpViaProtocol();
            // A trailing space is appended after the value; a null or empty value keeps the
            // default "".
            if (httpViaProtocol != null && httpViaProtocol.length() > 0) {
                BaseServlet.viaProtocolPrefix = httpViaProtocol + " ";
            }
            if (MDSMode.isRELAY()) {
                BaseServlet.transportPrefix = "BISB_";
            }
        }
        catch (Throwable t) {}
    }
    
    @Override
    public void init(final ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        try {
            this.publicProperties = RimPublicProperties.getInstance();
            if (MDSMode.isRELAY()) {
                BaseServlet.transportPrefix = "BISB_";
            }
        }
        catch (Throwable t) {}
    }
    
    protected void mapInternalServerErrorToDeviceResponse(final HttpServletResponse httpServletResponse, final String s) throws IOException {
        // reset clears status, headers and buffered body, and throws IllegalStateException if the
        // response is already committed.
        httpServletResponse.reset();
        httpServletResponse.setContentType("text/plain");
        httpServletResponse.setStatus(500);
        final PrintWriter writer = httpServletResponse.getWriter();
        // s must be non-null; its trimmed text becomes the whole body.
        writer.println(s.trim());
        writer.close();
    }
    
    static {
        BaseServlet.viaProtocolPrefix = "";
        BaseServlet.transportPrefix = "MDS_";
    }
}
