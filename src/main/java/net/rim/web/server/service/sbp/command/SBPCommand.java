package net.rim.web.server.service.sbp.command;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.command.HTTPCommand;

import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.service.sbp.SBPConstants;
import net.rim.web.server.service.sbp.SBPService;

/**
 * Base class which can be extended to represent any Service Book Push commands.
 */
public abstract class SBPCommand implements HTTPCommand, SBPConstants {

    /**
     * Service Book parameters required for the command
     */
    protected Properties serviceBookProperties = new Properties();

    /**
     * True if there is an error in the request
     */
    protected boolean validationError;
    /**
     * Correct forms of the service book push URL
     */
    public static final String SB_SYNTAX_URL;

    static {
        // 512 is only the initial capacity; the buffer grows if the text is longer.
        final StringBuffer buffer = new StringBuffer(512);
        // Five accepted request forms joined by " | ": IPPP, BrowserConfig, SMP, OTAKEYGEN, and a
        // PIN with an XML POST body. Square brackets mark optional parameters. mapResponse sends
        // this text in its 400 response.
        buffer.append("http://host:port/servicebook?");
        buffer.append("PIN");
        buffer.append("=x&");
        buffer.append("CID");
        buffer.append("=IPPP[&");
        buffer.append("UID");
        buffer.append("=x][&");
        buffer.append("ServiceName");
        buffer.append("=URL-encoded_string][&");
        buffer.append("ServiceDesc");
        buffer.append("=URL-encoded_string][&");
        buffer.append("CompressionMode");
        buffer.append("=x][&");
        buffer.append("EncryptionMode");
        buffer.append("=x][&");
        buffer.append("Network");
        buffer.append("=x] | ");

        buffer.append("http://host:port/servicebook?");
        buffer.append("PIN");
        buffer.append("=x&");
        buffer.append("CID");
        buffer.append("=BrowserConfig[&");
        buffer.append("UID");
        buffer.append("=x][&");
        buffer.append("ServiceName");
        buffer.append("=URL-encoded_string][&");
        buffer.append("ServiceDesc");
        buffer.append("=URL-encoded_string][&");
        buffer.append("CompressionMode");
        buffer.append("=x][&");
        buffer.append("EncryptionMode");
        buffer.append("=x][&");
        buffer.append("Network");
        buffer.append("=x][&");
        buffer.append("DefaultURL");
        buffer.append("=URL-encoded_string][&");
        buffer.append("StartupPageValue");
        buffer.append("=x][&");
        buffer.append("ConfigValuesEditable");
        buffer.append("=x][&");
        buffer.append("Timeout");
        buffer.append("=x][&");
        buffer.append("ConstrainedNavigation");
        buffer.append("=x][&");
        buffer.append("ConstrainedContentMode");
        buffer.append("=x][&");
        buffer.append("ContentMode");
        buffer.append("=x][&");
        buffer.append("EmulationMode");
        buffer.append("=x][&");
        buffer.append("RibbonTitle");
        buffer.append("=URL-encoded_string][&");
        buffer.append("ConfigType");
        buffer.append("=x][&");
        buffer.append("ShowImages");
        buffer.append("=x][&");
        buffer.append("ShowImagesPlaceholder");
        buffer.append("=x][&");
        buffer.append("AutoStart");
        buffer.append("=x][&");
        buffer.append("BrandingIcon");
        buffer.append("=x] | ");

        buffer.append("http://host:port/servicebook?");
        buffer.append("PIN");
        buffer.append("=x&");
        buffer.append("CID");
        buffer.append("=SMP[&");
        buffer.append("UID");
        buffer.append("=x][&");
        buffer.append("ServiceName");
        buffer.append("=URL-encoded_string][&");
        buffer.append("ServiceDesc");
        buffer.append("=URL-encoded_string][&");
        buffer.append("CompressionMode");
        buffer.append("=x][&");
        buffer.append("EncryptionMode");
        buffer.append("=x][&");
        buffer.append("IMUID");
        buffer.append("=x][&");
        buffer.append("Priority");
        buffer.append("=x] | ");

        buffer.append("http://host:port/servicebook?");
        buffer.append("PIN");
        buffer.append("=x&");
        buffer.append("CID");
        buffer.append("=OTAKEYGEN[&");
        buffer.append("ServiceName");
        buffer.append("=URL-encoded_string][&");
        buffer.append("ServiceDesc");
        buffer.append("=URL-encoded_string] | ");

        buffer.append("http://host:port/servicebook?");
        buffer.append("PIN");
        buffer.append("=x with XML as POST body");

        SB_SYNTAX_URL = buffer.toString();
    }

    /**
     * Create a new SB command, set some defaults.
     */
    public SBPCommand() {
        // set up certain servicebook defaults
        serviceBookProperties.setProperty("Network", Integer.toString(3));
        // These defaults lie inside the sets that mapRequest checks (Network "3", modes "1" or
        // "2"), so a request that omits them still passes validation.
        serviceBookProperties.setProperty("CompressionMode", "2");
        serviceBookProperties.setProperty("EncryptionMode", "1");

        // Empty strings rather than absent keys, so these properties exist on every command.
        serviceBookProperties.setProperty("CARealm", "");
        serviceBookProperties.setProperty("CAAddress", "");
        serviceBookProperties.setProperty("CAPort", "");
        serviceBookProperties.setProperty("CertificateID", "");
        serviceBookProperties.setProperty("ServiceKeyData", "");
        serviceBookProperties.setProperty("HandleKeyData", "");
        serviceBookProperties.setProperty("ServiceKeyData", "");

        // registration protocol defaults to 0x20
        serviceBookProperties.setProperty("RegistrationProtocol.Version", "0x20");
    }

    /**
     * Get the service book PIN parameter from this command, may not be set
     * 
     * @return the PIN value
     */
    public String getPin() {
        // Null until a PIN request parameter has been stored.
        return serviceBookProperties.getProperty("PIN");
    }

    /**
     * Get the network for this command
     * 
     * @return the network
     */
    public int getNetwork() {
        // Throws NumberFormatException if Network is missing or not numeric. That can happen after
        // setServiceBookProperties replaces the defaults.
        return Integer.parseInt(serviceBookProperties.getProperty("Network"));
    }

    /**
     * Get the CID for this command
     * 
     * @return the CID
     */
    public String getCid() {

        return serviceBookProperties.getProperty("CID");
    }

    /**
     * Map the response to return to client.
     * 
     * @param response
     *            the incoming HttpServletResponse
     * @return the response to return to client.
     * @throws net.rim.shared.command.CommandException
     *             a Registration Server Interface generated CommandException
     * @throws java.io.IOException
     *             a IOException
     */
    public HttpServletResponse mapResponse(final HttpServletResponse response) throws CommandException, IOException {

        // Sends 400 with the syntax help. Otherwise sends 200 with a localized message, a space
        // and the current server time. The writer is closed, so nothing more can be written to the
        // response.
        if (validationError) {
            response.sendError(400, SharedLogger.getResource("SBPUSH_URL_SYNTAX") + ' ' + SB_SYNTAX_URL);
        } else {
            response.setStatus(200);
            final PrintWriter w = response.getWriter();
            w.print(SharedLogger.getResource("SBPUSH_REQUEST_SENT"));
            w.print(' ');
            w.print(new Date());
            w.flush();
            w.close();
        }

        return response;
    }

    /**
     * {@inheritDoc}
     */
    public HttpResponse getResponse() {
        return null;
    }

    /**
     * Map the request parameters to the service book command properties.
     * 
     * @param request
     *            the incoming HttpServletRequest
     * @throws net.rim.shared.command.CommandException
     *             a Registration Server Interface generated CommandException
     * @throws java.io.IOException
     *             a IOException
     */
    public void mapRequest(final HttpServletRequest request) throws CommandException, IOException {

        // store submitted parameters, then validate them

        storeParameter(request, "Network");
        // storeParameter only overwrites a value when the parameter is present, so constructor
        // defaults survive for omitted fields.
        storeParameter(request, "PIN");
        storeParameter(request, "CID");
        // CID and UID are stored but never checked here.
        storeParameter(request, "UID");
        storeParameter(request, "CompressionMode");
        storeParameter(request, "EncryptionMode");

        final String[] compressionEncryptionMode = {"1", "2"};

        final String[] networkTypes = {"3"};

        // PIN has no default, so a request without it always fails here with CommandException.
        checkParameter("PIN", null); // must exist, any value
        checkParameter("CompressionMode", compressionEncryptionMode);
        checkParameter("EncryptionMode", compressionEncryptionMode);
        // Only network "3" is accepted; any other submitted value fails.
        checkParameter("Network", networkTypes);
    }

    /**
     * {@inheritDoc}
     */
    public CommandResult execute() throws CommandException {

        // submit the command params onwards...
        CommandResult result = null;

        // While validationError is set nothing is submitted and null is returned.
        if (!validationError) {
            try {
                // The service is looked up on every call. A null service becomes a 500 error in
                // the result, not an exception.
                final SBPService sbService = (SBPService) IPProxyServiceApplication.getServiceBroker().acquireService(
                        "SERVICE_BOOK");
                if (sbService != null) {

                    // without a CID the command is executed twice; only the first result is kept
                    if (serviceBookProperties.getProperty("CID") == null) {
                        final String ippCid = "IPPP";
                        serviceBookProperties.setProperty("CID", ippCid);
                        result = ((CommandProxy) sbService).execute(this, false);
                        final String browserConfigCid = "BrowserConfig";
                        serviceBookProperties.setProperty("CID", browserConfigCid);
                        ((CommandProxy) sbService).execute(this, false);
                    } else {
                        result = ((CommandProxy) sbService).execute(this, false);
                    }

                    if (result == null) { // the service returned no result
                        // Once validation has passed, callers get a result carrying a 500 error
                        // rather than null.
                        result = new CommandResult();
                        result
                                .addError(Integer.toString(500), SharedLogger
                                        .getResource("SBPUSH_EXECUTION_ERROR"));
                    }

                } else {
                    result = new CommandResult();
                    result.addError(Integer.toString(500), SharedLogger
                            .getResource("SBPUSH_SERVICE_UNAVAILABLE"));
                }
            } catch (final Exception e) {
                // acquireService passes on its ServiceException2 undeclared
                if (!(e instanceof ServiceException2)) {
                    throw e;
                }
                // The exception may come from acquireService or from either execute call, and its
                // message is added as a 500 error. Other exceptions are not caught.
                if (result == null) {
                    result = new CommandResult();
                }
                result.addError(Integer.toString(500), e.getMessage());
            }
        }

        return result;
    }

    /**
     * Set the service book properties associated with the command.
     * 
     * @param serviceBookProperties
     *            the service book properties to set
     */
    public void setServiceBookProperties(final Properties serviceBookProperties) {
        // Replaces the whole map, so constructor defaults are lost unless the new map carries
        // them.
        this.serviceBookProperties = serviceBookProperties;
    }

    /**
     * Get the service book properties associated with the command.
     * 
     * @return the command's service book properties
     */
    public Properties getServiceBookProperties() {
        // Returns the live map; changes made through it affect this command.
        return serviceBookProperties;
    }

    /**
     * Helper method, checks for param in request, stores in serviceBookParms
     * 
     * @param request
     *            the Web request object from the caller
     * @param parameterName
     *            the parameter name obtained from the request
     */
    protected void storeParameter(final HttpServletRequest request, final String parameterName) {

        // The container returns the value already URL-decoded.
        final String parameter = request.getParameter(parameterName);

        if (parameter != null) {
            serviceBookProperties.setProperty(parameterName, parameter);
        }
    }

    /**
     * Helper method, checks is parameter value belongs to set to check against else throws
     * 
     * @param parameterName
     *            the name of the parameter to check
     * @param allowedValues
     *            the array of allowed values
     * @throws net.rim.shared.command.CommandException
     *             a Registration Server Interface generated CommandException
     */
    protected void checkParameter(final String parameterName, final String[] allowedValues) throws CommandException {

        // A missing property always fails, whether or not values are listed. A null or empty
        // allowedValues accepts any value that is present. Comparison is exact and case sensitive.
        final String property = serviceBookProperties.getProperty(parameterName);

        if (property != null) {

            if (allowedValues == null || allowedValues.length == 0) {
                return;
            } else {

                for (int i = 0; i < allowedValues.length; i++) {
                    if (property.equals(allowedValues[i])) {
                        return;
                    }
                }
            }
        }

        // The message is the parameter name followed by a localized text.
        throw new CommandException(parameterName + " " + SharedLogger.getResource("SBPUSH_PARAMETER_INVALID"));
    }
}
