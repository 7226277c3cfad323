/*
 * Describes the Internet Browser service configuration as a set of string properties. The
 * constructor seeds every key with a default, and validate passes each key through readParameter
 * before range-checking the enumerated ones. Both steps work on the inherited properties map, and
 * every default lies within its allowed set. The allowed-value arrays list the accepted string
 * forms of each setting.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.command.CommandException;

public class BrowserServiceConfig extends ServiceConfigBase {
    /**
     * Allowed string values per setting. Sets are shared between keys; for example,
     * ZERO_TO_TWO_VALUES bounds StartupPageValue, ContentMode and ShowImages.
     */
    private static final String[] MINUS_ONE_TO_ZERO_VALUES = new String[]{"-1", "0"};
    private static final String[] MINUS_ONE_VALUE = new String[]{"-1"};
    private static final String[] ONE_TO_SIX_VALUES = new String[]{"1", "2", "3", "4", "5", "6"};
    private static final String[] ZERO_ONE_VALUES = new String[]{"0", "1"};
    private static final String[] ZERO_TO_FIVE_VALUES = new String[]{"0", "1", "2", "3", "4", "5"};
    private static final String[] ZERO_TO_TWO_VALUES = new String[]{"0", "1", "2"};

    public BrowserServiceConfig() {
        RimPublicProperties config = RimPublicProperties.getInstance();
        // UID prefers SRP.GUID, falls back to SRP.UID, and becomes the empty string if neither
        // property is set.
        this.properties.setProperty("UID", config.getProperty("SRP.GUID", config.getProperty("SRP.UID", "")));
        this.properties.setProperty("ServiceName", "Internet Browser");
        this.properties.setProperty("ServiceDesc", "Internet Browser Config");
        this.properties.setProperty("DefaultURL", "http://www.browser-home.example/go/mobile/");
        // Numeric defaults are stored as strings via String.valueOf to match the string sets used
        // by checkAllowedValues; for example, ShowImages 2 lies in ZERO_TO_TWO_VALUES.
        this.properties.setProperty("StartupPageValue", String.valueOf(0));
        this.properties.setProperty("ConfigValuesEditable", String.valueOf(1));
        this.properties.setProperty("Timeout", String.valueOf(300));
        this.properties.setProperty("ConstrainedNavigation", String.valueOf(0));
        this.properties.setProperty("ConstrainedContentMode", String.valueOf(-1));
        this.properties.setProperty("ContentMode", String.valueOf(1));
        this.properties.setProperty("EmulationMode", String.valueOf(1));
        this.properties.setProperty("RibbonTitle", "Internet Browser");
        this.properties.setProperty("ConfigType", String.valueOf(4));
        this.properties.setProperty("ShowImages", String.valueOf(2));
        this.properties.setProperty("ShowImagesPlaceholder", String.valueOf(1));
        this.properties.setProperty("AutoStart", String.valueOf(0));
        this.properties.setProperty("BrandingIcon", String.valueOf(-1));
    }

    public void validate(HttpServletRequest request) throws CommandException, IOException {
        // The base checks run first. Every readParameter call then comes before every
        // checkAllowedValues call, so the range checks see the values after all reads.
        super.validate(request);
        readParameter(request, "ServiceName");
        readParameter(request, "ServiceDesc");
        readParameter(request, "DefaultURL");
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
        // Only enumerated keys are checked here; ServiceName, ServiceDesc, DefaultURL, Timeout and
        // RibbonTitle have no allowed-value set. BrandingIcon accepts only -1.
        checkAllowedValues("StartupPageValue", ZERO_TO_TWO_VALUES);
        checkAllowedValues("ConfigValuesEditable", ZERO_TO_FIVE_VALUES);
        checkAllowedValues("ConstrainedNavigation", ZERO_ONE_VALUES);
        checkAllowedValues("ConstrainedContentMode", MINUS_ONE_TO_ZERO_VALUES);
        checkAllowedValues("ContentMode", ZERO_TO_TWO_VALUES);
        checkAllowedValues("EmulationMode", ONE_TO_SIX_VALUES);
        checkAllowedValues("ConfigType", ZERO_TO_FIVE_VALUES);
        checkAllowedValues("ShowImages", ZERO_TO_TWO_VALUES);
        checkAllowedValues("ShowImagesPlaceholder", ZERO_ONE_VALUES);
        checkAllowedValues("AutoStart", ZERO_ONE_VALUES);
        checkAllowedValues("BrandingIcon", MINUS_ONE_VALUE);
    }
}
