package net.rim.ippp.servicebook;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.PushConstants;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.ServiceBookService;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandProcessor;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.HttpCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
   Command that pushes a service book to a device.

   <p>Request format
   <blockquote><pre>
   REMOTEHOST/servicebook?PIN=x&CID=IPPP[&UID=x][&ServiceName=URL-encoded_string][&ServiceDesc=URL-encoded_string]
                         [&CompressionMode=x][&EncryptionMode=x][&Network=x]
   </pre></blockquote>
   or
   <blockquote><pre>
   REMOTEHOST/servicebook?PIN=x&CID=BrowserConfig[&UID=x][&ServiceName=URL-encoded_string][&ServiceDesc=URL-encoded_string]
                         [&CompressionMode=x][&EncryptionMode=x][&Network=x]
                         [&DefaultURL=URL-encoded_string][&StartupPageValue=x][&ConfigValuesEditable=x]
                         [&Timeout=x][&ConstrainedNavigation=x][&ConstrainedContentMode=x]
                         [&ContentMode=x][&EmulationMode=x][&RibbonTitle=URL-encoded_string]
                         [&ConfigType=x][&ShowImages=x][&ShowImagesPlaceholder=x][&AutoStart=x]
                         [&BrandingIcon=x]
   </pre></blockquote>
   or
   <blockquote><pre>
   REMOTEHOST/servicebook?PIN=x&CID=SMP[&UID=x][&ServiceName=URL-encoded_string][&ServiceDesc=URL-encoded_string]
                         [&CompressionMode=x][&EncryptionMode=x][&IMUID=x][&Priority=x]
   </pre></blockquote>
   or
   <blockquote><pre>
   REMOTEHOST/servicebook?PIN=x&CID=OTAKEYGEN[&ServiceName=URL-encoded_string][&ServiceDesc=URL-encoded_string]
   </pre></blockquote>
   or
   <blockquote><pre>
   REMOTEHOST/servicebook?PIN=x with XML as POST body
   </pre></blockquote>
   </p>

   <p>Parameters:<dl>
   <dt><code>PIN</code></dt>
     <dd>The destination PIN (required).</dd>
   <dt><code>CompressionMode</code></dt>
     <dd>"1" or "2"; the default value is "2".</dd>
   <dt><code>EncryptionMode</code></dt>
     <dd>"1" or "2"; the default value is "1".</dd>
   <dt><code>Network</code></dt>
     <dd>The default value is "3".</dd>

   <dt><code>DefaultURL</code></dt>
     <dd>default is "http://www.portal.example/go/mobile/"</dd>
   <dt><code>StartupPageValue</code></dt>
     <dd>default is "0"</dd>
   <dt><code>ConfigValuesEditable</code></dt>
     <dd>default is "1"</dd>
   <dt><code>Timeout</code></dt>
     <dd>default is "300"</dd>
   <dt><code>ConstrainedNavigation</code></dt>
     <dd>default is "0"</dd>
   <dt><code>ConstrainedContentMode</code></dt>
     <dd>default is "-1"</dd>
   <dt><code>ContentMode</code></dt>
     <dd>default is "1"</dd>
   <dt><code>EmulationMode</code></dt>
     <dd>default is "1"</dd>
   <dt><code>RibbonTitle</code></dt>
     <dd>default is "Internet Browser"</dd>
   <dt><code>ConfigType</code></dt>
     <dd>default is "4"</dd>
   <dt><code>ShowImages</code></dt>
     <dd>default is "2"</dd>
   <dt><code>ShowImagesPlaceholder</code></dt>
     <dd>default is "1"</dd>
   <dt><code>AutoStart</code></dt>
     <dd>default is "0"</dd>
   <dt><code>BrandingIcon</code></dt>
     <dd>default is "-1"</dd>
   </dl></p>

   <p>Response format
   <blockquote><pre>
   200 OK
   message
   </pre></blockquote>
   or
   <blockquote><pre>
   400 Bad Request
   syntax message
   </pre></blockquote>
   </p>
 */
abstract public class ServiceBookConfig implements HttpCommand, PushConstants
{
    /**
     * Holds every request value and default as a string. Subclass constructors run after this one,
     * so a key they set replaces the default here. The getters parse values on each read.
     */
    public Properties properties = new Properties();
    /**
     * When true, decorate answers 400 with the syntax text and execute returns null without
     * sending. Nothing in this class sets it; prepare rejects bad values by throwing instead.
     */
    public boolean invalid = false;

    //// list of the required and optional fields of each request form
    public static final String SERVICE_BOOK_SYNTAX;

    /**
     * Builds the usage text once, when the class loads. The five request forms are joined with " |
     * ", and the last one has no trailing separator.
     */
    static
    {
        StringBuffer sb = new StringBuffer(512);

        //// IPPP SYNTAX ////
        sb.append("http://host:port/servicebook?");
        sb.append("PIN");
        sb.append("=x&");
        sb.append("CID");
        sb.append("=IPPP[&");
        sb.append("UID");
        sb.append("=x][&");
        sb.append("ServiceName");
        sb.append("=URL-encoded_string][&");
        sb.append("ServiceDesc");
        sb.append("=URL-encoded_string][&");
        sb.append("CompressionMode");
        sb.append("=x][&");
        sb.append("EncryptionMode");
        sb.append("=x][&");
        sb.append("Network");
        sb.append("=x] | ");

        //// BROWSER CONFIG SYNTAX ////
        sb.append("http://host:port/servicebook?");
        sb.append("PIN");
        sb.append("=x&");
        sb.append("CID");
        sb.append("=BrowserConfig[&");
        sb.append("UID");
        sb.append("=x][&");
        sb.append("ServiceName");
        sb.append("=URL-encoded_string][&");
        sb.append("ServiceDesc");
        sb.append("=URL-encoded_string][&");
        sb.append("CompressionMode");
        sb.append("=x][&");
        sb.append("EncryptionMode");
        sb.append("=x][&");
        sb.append("Network");
        sb.append("=x][&");
        sb.append("DefaultURL");
        sb.append("=URL-encoded_string][&");
        sb.append("StartupPageValue");
        sb.append("=x][&");
        sb.append("ConfigValuesEditable");
        sb.append("=x][&");
        sb.append("Timeout");
        sb.append("=x][&");
        sb.append("ConstrainedNavigation");
        sb.append("=x][&");
        sb.append("ConstrainedContentMode");
        sb.append("=x][&");
        sb.append("ContentMode");
        sb.append("=x][&");
        sb.append("EmulationMode");
        sb.append("=x][&");
        sb.append("RibbonTitle");
        sb.append("=URL-encoded_string][&");
        sb.append("ConfigType");
        sb.append("=x][&");
        sb.append("ShowImages");
        sb.append("=x][&");
        sb.append("ShowImagesPlaceholder");
        sb.append("=x][&");
        sb.append("AutoStart");
        sb.append("=x][&");
        sb.append("BrandingIcon");
        sb.append("=x] | ");

        //// SMP SYNTAX ////
        sb.append("http://host:port/servicebook?");
        sb.append("PIN");
        sb.append("=x&");
        sb.append("CID");
        sb.append("=SMP[&");
        sb.append("UID");
        sb.append("=x][&");
        sb.append("ServiceName");
        sb.append("=URL-encoded_string][&");
        sb.append("ServiceDesc");
        sb.append("=URL-encoded_string][&");
        sb.append("CompressionMode");
        sb.append("=x][&");
        sb.append("EncryptionMode");
        sb.append("=x][&");
        sb.append("IMUID");
        sb.append("=x][&");
        sb.append("Priority");
        sb.append("=x] | ");

        //// OTAKEYGEN SYNTAX ////
        sb.append("http://host:port/servicebook?");
        sb.append("PIN");
        sb.append("=x&");
        sb.append("CID");
        sb.append("=OTAKEYGEN[&");
        sb.append("ServiceName");
        sb.append("=URL-encoded_string][&");
        sb.append("ServiceDesc");
        sb.append("=URL-encoded_string] | ");

        //// OTAKEYGEN SYNTAX WITH XML ////
        sb.append("http://host:port/servicebook?");
        sb.append("PIN");
        sb.append("=x with XML as POST body");

        SERVICE_BOOK_SYNTAX = sb.toString();
    }

    /**
     * Defaults shared by every request form. prepare replaces only the values the request
     * supplies. "3" is the only Network value that checkParameter accepts.
     */
    public ServiceBookConfig()
    {
        properties.setProperty("Network", Integer.toString(3));
        properties.setProperty("CompressionMode", "2");
        properties.setProperty("EncryptionMode", "1");
        properties.setProperty("CARealm", "");
        properties.setProperty("CAAddress", "");
        properties.setProperty("CAPort", "");
        properties.setProperty("CertificateID", "");
        properties.setProperty("ServiceKeyData", "");
        properties.setProperty("HandleKeyData", "");
        properties.setProperty("ServiceKeyData", "");
        // InternetServiceBookConfig raises this to "0x30" when the request carries UseSpecificHRT.
        properties.setProperty("RegistrationProtocol.Version", "0x20");
    } //// ServiceBookConfig

    /**
     * Return the PIN value.
     */
    public String getPin()
    {
        // Null until a PIN parameter has been read. prepare rejects a request without one, but an
        // empty "PIN=" passes.
        return properties.getProperty("PIN");
    } //// getPin

    /**
     * Return the Network value.
     */
    public int getNetwork()
    {
        // After a successful prepare this is always 3. If setProperties has replaced the map
        // without a Network key, parseInt(null) throws NumberFormatException.
        return Integer.parseInt(properties.getProperty("Network"));
    } //// getNetwork

    /**
     * Return the CID value.
     */
    public String getCid()
    {
        // Null when the request has no CID, which makes execute send twice.
        return properties.getProperty("CID");
    } //// getCid

    /**
     * Write the outcome of the request to the HTTP response.
     *
     * <p>An invalid request gets a 400 error with the request syntax; otherwise
     * a simple message with the current date is written.</p>
     */
    public HttpServletResponse decorate(HttpServletResponse response) throws CommandException, IOException
    {
        // The 400 body is the localized message, a space, and the syntax of all five request
        // forms.
        if (invalid)
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, SharedLogger.getResource("SBPUSH_URL_SYNTAX") + ' ' + SERVICE_BOOK_SYNTAX);
        else
        {
            // The status is set before the writer is fetched. Once the body is flushed the
            // response is committed, and the status can no longer change.
            response.setStatus(HttpServletResponse.SC_OK);
            PrintWriter writer = response.getWriter();
            writer.print(SharedLogger.getResource("SBPUSH_REQUEST_SENT"));
            writer.print(' ');
            writer.print(new java.util.Date());
            writer.flush();
            // Closing the writer ends the response, so nothing can be written to it after decorate
            // returns.
            writer.close();
        }

        return response;
    } //// decorate

    /**
     * Return a handle to the HTTP response used to contain the output of the command.
     *
     * @return  null
     */
    public HttpResponse getHttpResponse()
    {
        // This command has no separate response object; decorate writes straight to the servlet
        // response.
        return null;
    } //// getHttpResponse

    /**
     * Initialize the fields.
     *
     * @see #checkParameter
     */
    public void prepare(HttpServletRequest request) throws CommandException, IOException
    {
        // Each read replaces a default only when the parameter is present. An empty value is
        // stored as "" rather than skipped.
        readParameter(request, "Network");
        readParameter(request, "PIN");
        readParameter(request, "CID");
        readParameter(request, "UID");

        readParameter(request, "CompressionMode");
        readParameter(request, "EncryptionMode");

        // Allowed values are compared as exact strings, so "02" or " 1" are rejected.
        String[] COMPRESSIONMODE_VALUES = { "1", "2" };
        String[] ENCRYPTIONMODE_VALUES = { "1", "2" };
        String[] NETWORK_VALUES = { "3" };

        // PIN is a required parameter
        checkParameter("PIN", null);
        // Checks stop at the first failure, so the exception names only the first bad parameter.
        checkParameter("CompressionMode", COMPRESSIONMODE_VALUES);
        checkParameter("EncryptionMode", ENCRYPTIONMODE_VALUES);
        checkParameter("Network", NETWORK_VALUES);
    } //// prepare

    /**
     * Send the service book through the service book service.
     *
     * @return  the result of the send, or null if the request was invalid
     */
    public CommandResult execute() throws CommandException
    {
        // Stays null for an invalid request, so the caller gets null rather than an error result.
        CommandResult result = null;

        // only try to execute if this wasn't considered an invalid request
        if (!invalid)
            try
            {
                // get the ServiceBookService;
                // if null is returned, then our result will be an error
                ServiceBookService sbService = (ServiceBookService)IPProxyServiceApplication.getServiceBroker().acquireService("SERVICE_BOOK");

                if (sbService != null)
                {
                    // With no CID, process is called twice. Only the first call's result is kept.
                    // The second call's return value is discarded, and only an exception from it
                    // reaches the caller.
                    if (properties.getProperty("CID")==null) //// if empty then send to both IPPP and BrowserConfig
                    {
                        String ipppCid = "IPPP";
                        properties.setProperty("CID", ipppCid);
                        result = ((CommandProcessor)sbService).process(this, false); //// send for IPPP
                        String browserConfigCid = "BrowserConfig";
                        properties.setProperty("CID", browserConfigCid);
                        ((CommandProcessor)sbService).process(this, false); //// send for BrowserConfig
                    }
                    else //// if not empty then send for the single value
                        result = ((CommandProcessor)sbService).process(this, false);

                    // A null from process counts as a failure and becomes a 500 result.
                    if (result == null)
                    {
                        result = new CommandResult();
                        result.setData(Integer.toString(500), SharedLogger.getResource("SBPUSH_EXECUTION_ERROR"));
                    }
                }
                else
                {
                    result = new CommandResult();
                    result.setData(Integer.toString(500), SharedLogger.getResource("SBPUSH_SERVICE_UNAVAILABLE"));
                }
            }
            catch (PushServiceException e)
            {
                // If the second send throws, result may already hold the first send's outcome. It
                // is then overwritten with the exception message.
                if (result == null)
                    result = new CommandResult();
                result.setData(Integer.toString(500), e.getMessage());
            }

        return result;
    } //// execute

    /**
     * Replace the properties used by this command.
     *
     * @param properties    object to configure this object
     */
    public void setProperties(Properties properties)
    {
        // Replaces the whole map, defaults included. Keys missing from the new map make
        // checkParameter reject them, and make getNetwork throw.
        this.properties = properties;
    } //// setProperties


    public Properties getProperties()
    {
        // Returns the live map, not a copy, so changes made by the caller reach execute.
        return this.properties;
    }

    public void readParameter(HttpServletRequest request, String name)
    {
        String value = request.getParameter(name);
        if (value != null)
            properties.setProperty(name, value);
    } //// readParameter

    public void checkParameter(String name, String[] values) throws CommandException
    {
        // A null value always fails, even when no allowed list is given. So null or an empty list
        // means "required, any value". For example, PIN="" passes, while a missing PIN throws.
        String value = properties.getProperty(name);
        boolean ok = false;

        if (value != null)
            if (values == null || values.length == 0) // any value is OK
                ok = true;
            else
            {
                // Exact, case-sensitive match against each allowed string.
                for (int i = 0; i < values.length; i++)
                    if (value.equals(values[i]))
                    {
                        ok = true;
                        break;
                    }
            }

        if (!ok)
            throw new CommandException(name + " " + SharedLogger.getResource("SBPUSH_PARAMETER_INVALID"));
    } //// checkParameter
} //// ServiceBookConfig
