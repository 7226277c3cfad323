/*
 * Holds browser service settings in the inherited properties and seeds a default for each one in
 * the constructor. validateSettings runs the base validation, then calls readParameter for every
 * setting. Afterwards it checks the settings with small enumerations against fixed string arrays.
 * ServiceName, ServiceDesc, DefaultURL, RibbonTitle and Timeout are read but never checked against
 * a list.
 */
package net.rim.ippp.impl.core.http.admin.config.service.browser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.platform.core.protocol.push.mds.servicebook.PushException;

public class BrowserConfig extends ConfigServletBase {

  /**
   * Each array lists the exact strings a field is checked against. One array may serve several
   * fields, for example valuesZeroToTwo for StartupPageValue, ContentMode and ShowImages.
   */
  private static final String[] valuesZeroOne = { "0", "1" };
  private static final String[] valuesZeroToTwo = { "0", "1", "2" };
  private static final String[] valuesZeroToFive = { "0", "1", "2", "3", "4", "5" };
  private static final String[] valuesOneToSix = { "1", "2", "3", "4", "5", "6" };
  /**
   * BrandingIcon is the only field checked against this one-entry array, and that entry equals its
   * constructor default of -1.
   */
  private static final String[] valuesMinusOne = { "-1" };
  private static final String[] valuesMinusOneZero = { "-1", "0" };

  public BrowserConfig() {
    RimPublicProperties rpp = RimPublicProperties.getInstance();
    // Nested defaults: SRP.GUID is used if set, otherwise SRP.UID, otherwise an empty string.
    properties.setProperty("UID", rpp.getProperty("SRP.GUID", rpp.getProperty("SRP.UID", "")));
    properties.setProperty("ServiceName", "Internet Browser");
    properties.setProperty("ServiceDesc", "Internet Browser Config");
    properties.setProperty("DefaultURL", "http://www.blackberry.net/go/mobile/");
    // Defaults are stored as strings via String.valueOf so they compare directly with the string
    // arrays. Every default lies inside its field's allowed set, for example ConfigType "4" in
    // valuesZeroToFive and EmulationMode "1" in valuesOneToSix.
    properties.setProperty("StartupPageValue", String.valueOf(0));
    properties.setProperty("ConfigValuesEditable", String.valueOf(1));
    properties.setProperty("Timeout", String.valueOf(300));
    properties.setProperty("ConstrainedNavigation", String.valueOf(0));
    properties.setProperty("ConstrainedContentMode", String.valueOf(-1));
    properties.setProperty("ContentMode", String.valueOf(1));
    properties.setProperty("EmulationMode", String.valueOf(1));
    properties.setProperty("RibbonTitle", "Internet Browser");
    properties.setProperty("ConfigType", String.valueOf(4));
    properties.setProperty("ShowImages", String.valueOf(2));
    properties.setProperty("ShowImagesPlaceholder", String.valueOf(1));
    properties.setProperty("AutoStart", String.valueOf(0));
    properties.setProperty("BrandingIcon", String.valueOf(-1));
  }

  @Override
  public void validateSettings(HttpServletRequest request) throws PushException, IOException {
    // Base validation runs before any field of this class is read.
    super.validateSettings(request);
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
    // Checks run only after every field has been read, so each one sees the value left by
    // readParameter.
    checkAllowedValues("StartupPageValue", valuesZeroToTwo);
    checkAllowedValues("ConfigValuesEditable", valuesZeroToFive);
    checkAllowedValues("ConstrainedNavigation", valuesZeroOne);
    checkAllowedValues("ConstrainedContentMode", valuesMinusOneZero);
    checkAllowedValues("ContentMode", valuesZeroToTwo);
    checkAllowedValues("EmulationMode", valuesOneToSix);
    checkAllowedValues("ConfigType", valuesZeroToFive);
    checkAllowedValues("ShowImages", valuesZeroToTwo);
    checkAllowedValues("ShowImagesPlaceholder", valuesZeroOne);
    checkAllowedValues("AutoStart", valuesZeroOne);
    checkAllowedValues("BrandingIcon", valuesMinusOne);
  }
}
