/*
 * Builds the browser configuration service book. The constructor adds browser defaults on top of
 * the network, compression and encryption defaults set by the implicit SBPCommand constructor.
 * mapRequest runs the base store-and-check step first, then lets request parameters overwrite the
 * browser fields, then checks each restricted field against a fixed list of allowed strings. With
 * the constructor defaults in place, a check fails only when the request sends a value outside
 * that field's list.
 */
package net.rim.web.server.service.sbp.command;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.command.CommandException;

public class SBPBrowserConfigCommand extends SBPCommand {

    /**
     * Allowed values are compared with String.equals, so the text must match exactly; "01" or " 1"
     * is rejected even though it reads as a number.
     */
    private static final String[] OPTIONS_0_TO_2 = {"0", "1", "2"};

    private static final String[] OPTIONS_BINARY = {"0", "1"};

    private static final String[] OPTIONS_0_TO_5 = {"0", "1", "2", "3", "4", "5"};

    private static final String[] OPTIONS_1_TO_6 = {"1", "2", "3", "4", "5", "6"};

    /**
     * A one-entry list, so BrandingIcon passes only while it keeps its default of -1; any other
     * value sent in the request makes mapRequest throw.
     */
    private static final String[] OPTIONS_MINUS_ONE = {"-1"};

    private static final String[] OPTIONS_MINUS_ONE_OR_ZERO = {"-1", "0"};

    /**
     * Creates an BrowserConfig command, sets defaults and required values.
     */
    public SBPBrowserConfigCommand() {
        final RimPublicProperties rpp = RimPublicProperties.getInstance();
        // prefer the SRP GUID, fall back to the SRP UID
        serviceBookProperties.setProperty("UID", rpp.getProperty("SRP.GUID", rpp.getProperty("SRP.UID", "")));
        serviceBookProperties.setProperty("ServiceName", "Internet Browser");
        serviceBookProperties.setProperty("ServiceDesc", "Internet Browser Config");
        serviceBookProperties.setProperty("DefaultURL", "http://www.browser-start.example/go/mobile/");
        serviceBookProperties.setProperty("StartupPageValue", String.valueOf(0));
        serviceBookProperties.setProperty("ConfigValuesEditable", String.valueOf(1));
        // Timeout has a default but no allowed-value list in mapRequest, so a request can replace
        // it with any string, numeric or not.
        serviceBookProperties.setProperty("Timeout", String.valueOf(300));
        serviceBookProperties.setProperty("ConstrainedNavigation", String.valueOf(0));
        serviceBookProperties.setProperty("ConstrainedContentMode", String.valueOf(-1));
        serviceBookProperties.setProperty("ContentMode", String.valueOf(1));
        serviceBookProperties.setProperty("EmulationMode", String.valueOf(1));
        serviceBookProperties.setProperty("RibbonTitle", "Internet Browser");
        serviceBookProperties.setProperty("ConfigType", String.valueOf(4));
        serviceBookProperties.setProperty("ShowImages", String.valueOf(2));
        serviceBookProperties.setProperty("ShowImagesPlaceholder", String.valueOf(1));
        serviceBookProperties.setProperty("AutoStart", String.valueOf(0));
        serviceBookProperties.setProperty("BrandingIcon", String.valueOf(-1));
    }

    /**
     * Map incoming request paramaters for browser config properties to the service book.
     * 
     * @param request
     *            the incoming Http Request
     * @throws net.rim.shared.command.CommandException
     *             a Registration Server Interface generated CommandException
     * @throws java.io.IOException
     *             an IO Exception
     */
    @Override
    public void mapRequest(final HttpServletRequest request) throws CommandException, IOException {

        // map the defaults and required fields first, checks also
        super.mapRequest(request);

        // optional fields
        storeParameter(request, "ServiceName");
        // storeParameter copies a value only when the request contains that name, so an absent
        // parameter keeps its constructor default; the names, DefaultURL and RibbonTitle are never
        // checked.
        storeParameter(request, "ServiceDesc");
        storeParameter(request, "DefaultURL");
        storeParameter(request, "StartupPageValue");
        storeParameter(request, "ConfigValuesEditable");
        storeParameter(request, "Timeout");
        storeParameter(request, "ConstrainedNavigation");
        storeParameter(request, "ConstrainedContentMode");
        storeParameter(request, "ContentMode");
        storeParameter(request, "EmulationMode");
        storeParameter(request, "RibbonTitle");
        storeParameter(request, "ConfigType");
        storeParameter(request, "ShowImages");
        storeParameter(request, "ShowImagesPlaceholder");
        storeParameter(request, "AutoStart");
        storeParameter(request, "BrandingIcon");

        // Checks run after every store, so a rejected value has already replaced the default when
        // the CommandException is thrown. The first failure in this order is the one reported.
        // Example: ShowImages=3 is stored as "3", matches none of "0", "1" or "2", and the
        // exception names ShowImages.
        checkParameter("StartupPageValue", OPTIONS_0_TO_2);
        checkParameter("ConfigValuesEditable", OPTIONS_0_TO_5);
        checkParameter("ConstrainedNavigation", OPTIONS_BINARY);
        checkParameter("ConstrainedContentMode", OPTIONS_MINUS_ONE_OR_ZERO);
        checkParameter("ContentMode", OPTIONS_0_TO_2);
        checkParameter("EmulationMode", OPTIONS_1_TO_6); // 0 not supported
        checkParameter("ConfigType", OPTIONS_0_TO_5);
        checkParameter("ShowImages", OPTIONS_0_TO_2);
        checkParameter("ShowImagesPlaceholder", OPTIONS_BINARY);
        checkParameter("AutoStart", OPTIONS_BINARY);
        checkParameter("BrandingIcon", OPTIONS_MINUS_ONE);
    }

}
