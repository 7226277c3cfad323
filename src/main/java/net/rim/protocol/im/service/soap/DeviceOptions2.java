package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

import net.rim.utility.text.LocaleId;

/**
 * SOAP device options support datatype that describes the attributes of the device.
 */
public class DeviceOptions2 {

    /** Qualified name of SOAP Header. */
    public static final QName DEVICE_OPTIONS = new QName("http://schemas.live.com/mws/2006/10/core",
            "DeviceOptions", "mws");

    /** Default Device Options Manufacturer. */
    public static final String DEFAULT_MANUFACTURER = "NO_Mfgr";

    /** Default Device Options Model. */
    public static final String DEFAULT_MODEL = "NO_Model";

    /** Default Device Options OsName. */
    public static final String DEFAULT_OS_NAME = "NO_Os";

    /** Default Device Options OsVersion. */
    public static final String DEFAULT_OS_VERSION = "NO_Version";

    /**
     * The agent string locale. The default value is to set the locale to English(US).
     */
    private LocaleId mode = LocaleId.ENGLISH_US;

    /** Name of the device manufacturer. */
    private String manufacturer = DEFAULT_MANUFACTURER;

    /** The device’s model. */
    private String model = DEFAULT_MODEL;

    /** The name of the device’s operating system. */
    private String osName = DEFAULT_OS_NAME;

    /** The version number of the device’s operating system. */
    private String osVersion = DEFAULT_OS_VERSION;

    /**
     * Returns an enum value that represents the locale of device.
     * 
     * @return Enum value that represents the locale of device.
     */
    public LocaleId getMode() {
        // Returns English (US) until setMode is called.
        return mode;
    }

    /**
     * Sets an enum value that represents the locale of device.
     * 
     * @param mode The locale of device.
     */
    public void setMode(LocaleId mode) {
        // The value is stored as given, including null. The default is not restored.
        this.mode = mode;
    }

    /**
     * Returns the name of the device’s manufacturer.
     * 
     * @return String representing the name of the device’s manufacturer.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets the name of the device’s manufacturer.
     * 
     * @param manufacturer String representing the name of the device’s manufacturer.
     */
    public void setManufacturer(String manufacturer) {
        // The value is stored as given, including null. The NO_ placeholder values apply only to
        // fields that were never set.
        this.manufacturer = manufacturer;
    }

    /**
     * Returns the type of the device.
     * 
     * @return The type of the device.
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the type of the device.
     * 
     * @param model The type of the device.
     */
    public void setModel(String model) {
        // The value is stored as given, including null. The NO_Model default applies only when
        // this setter has not been called.
        this.model = model;
    }

    /**
     * Returns the name of the device’s operating system.
     * 
     * @return String representing the name of the device’s operating system.
     */
    public String getOsName() {
        return osName;
    }

    /**
     * Sets the name of the device’s operating system.
     * 
     * @param osName String representing the name of the device’s operating system.
     */
    public void setOsName(String osName) {
        // The value is stored as given, including null. The NO_Os default applies only when this
        // setter has not been called.
        this.osName = osName;
    }

    /**
     * Returns the version number of the device’s operating system.
     * 
     * @return String representing the version number of the device’s operating system.
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Sets the version number of the device’s operating system.
     * 
     * @param osVersion String representing the version number of the device’s operating system.
     */
    public void setOsVersion(String osVersion) {
        // The value is stored as given, including null. The NO_Version default applies only when
        // this setter has not been called.
        this.osVersion = osVersion;
    }

}
