/*
 * Sets up the browser configuration service book push. The constructor layers browser defaults
 * over the ServiceBookConfig defaults, taking UID from SRP.GUID, else SRP.UID, else empty. prepare
 * first runs the base reading and checks, then lets request parameters of the same names replace
 * the defaults, and finally checks the enumerated fields against fixed value sets. A value outside
 * its set makes checkParameter throw CommandException, which stops prepare before any later field
 * is checked. DefaultURL, Timeout and RibbonTitle are read but never checked, so any string is
 * kept.
 */
package net.rim.ippp.servicebook;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandException;

/**
   Command that pushes the browser configuration service book. It uses the
   parameters of ServiceBookConfig and adds the browser configuration ones.
 */

public class BrowserServiceBookConfig extends ServiceBookConfig
{
    /**
     * These are the allowed strings for checkParameter. They are compared with equals, so "01" or
     * " 1" fail even though they would parse to a listed number.
     */
    private static final String[] VALUES_0_1 = new String[] { "0", "1" };
    private static final String[] VALUES_0_2 = new String[] { "0", "1", "2" };
    private static final String[] VALUES_0_5 = new String[] { "0", "1", "2", "3", "4", "5" };
    private static final String[] VALUES_1_6 = new String[] { "1", "2", "3", "4", "5", "6" };
    /**
     * This set holds only "-1", so BrandingIcon passes only at its default.
     */
    private static final String[] VALUES_NEG1 = new String[] { "-1" };
    private static final String[] VALUES_NEG1_0 = new String[] { "-1", "0" };

    // constructor
    public BrowserServiceBookConfig()
    {
        // get an instance of the public properties
        RimPublicProperties publicProperties = RimPublicProperties.getInstance();

        // get the GUID or UID
        properties.setProperty("UID", publicProperties.getProperty("SRP.GUID", publicProperties.getProperty("SRP.UID", "")));

        // internet browser specific ServiceBook default properties
        properties.setProperty("ServiceName",                  "Internet Browser");
        properties.setProperty("ServiceDesc",                  "Internet Browser Config");

        // browser config defaults
        properties.setProperty("DefaultURL",                "http://www.portal.example/go/mobile/");
        // String.valueOf gives plain strings such as "0" and "-1", which match the allowed sets
        // exactly when prepare checks them.
        properties.setProperty("StartupPageValue",          String.valueOf(0));
        properties.setProperty("ConfigValuesEditable",      String.valueOf(1));
        properties.setProperty("Timeout",                   String.valueOf(300));
        properties.setProperty("ConstrainedNavigation",     String.valueOf(0));
        properties.setProperty("ConstrainedContentMode",    String.valueOf(-1));
        properties.setProperty("ContentMode",               String.valueOf(1));
        properties.setProperty("EmulationMode",             String.valueOf(1));
        properties.setProperty("RibbonTitle",               "Internet Browser");
        properties.setProperty("ConfigType",                String.valueOf(4));
        properties.setProperty("ShowImages",                String.valueOf(2));
        properties.setProperty("ShowImagesPlaceholder",     String.valueOf(1));
        properties.setProperty("AutoStart",                 String.valueOf(0));
        properties.setProperty("BrandingIcon",              String.valueOf(-1));

    } //// BrowserServiceBookConfig


    @Override
    public void prepare(HttpServletRequest request) throws CommandException, IOException
    {
        // The base prepare runs first, so a missing PIN or a bad CompressionMode, EncryptionMode
        // or Network throws before any browser field is read.
        super.prepare(request);

        // browser service naming
        readParameter(request, "ServiceName");
        readParameter(request, "ServiceDesc");

        // browser config elements
        readParameter(request, "DefaultURL");
        // readParameter replaces a property only when the request carries it, so absent fields
        // keep their constructor defaults, and those defaults pass the checks below.
        readParameter(request, "StartupPageValue");
        readParameter(request, "ConfigValuesEditable");
        readParameter(request, "Timeout");
        readParameter(request, "ConstrainedNavigation");
        readParameter(request, "ConstrainedContentMode");
        readParameter(request, "ContentMode");
        readParameter(request, "EmulationMode");
        readParameter(request, "RibbonTitle");
        readParameter(request, "ConfigType");
        readParameter(request, "ShowImages");
        readParameter(request, "ShowImagesPlaceholder");
        readParameter(request, "AutoStart");
        readParameter(request, "BrandingIcon");

        // verify all of our values are within the expected parameters
        checkParameter("StartupPageValue", VALUES_0_2);
        // For example, ConfigValuesEditable=6 is not among "0" to "5", so checkParameter throws
        // CommandException naming the field, while the default "1" passes.
        checkParameter("ConfigValuesEditable", VALUES_0_5);
        checkParameter("ConstrainedNavigation", VALUES_0_1);
        checkParameter("ConstrainedContentMode", VALUES_NEG1_0);
        checkParameter("ContentMode", VALUES_0_2);
        // EmulationMode's set starts at 1, so 0 is rejected here while the default 1 passes.
        checkParameter("EmulationMode", VALUES_1_6);
        checkParameter("ConfigType", VALUES_0_5);
        checkParameter("ShowImages", VALUES_0_2);
        checkParameter("ShowImagesPlaceholder", VALUES_0_1);
        checkParameter("AutoStart", VALUES_0_1);
        checkParameter("BrandingIcon", VALUES_NEG1);
    } //// prepare

} //// BrowserServiceBookConfig
