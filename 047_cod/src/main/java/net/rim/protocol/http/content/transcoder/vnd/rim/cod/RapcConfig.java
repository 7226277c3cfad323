/*
 * Builds the flag list and library path for running rapc for a given device version. Static setup
 * reads the version threshold, the legacy flag and the legacy library name from
 * RimPublicProperties, and looks for rapc.jar relative to the working directory. Each instance
 * adds the legacy flag and picks the legacy library when its device version is below the
 * threshold. It then resolves the library under classpath/device, or two directories up.
 * findRapcJar returns the result of the static lookup, or throws when that lookup failed.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;

public class RapcConfig implements FileConstants {
    
    private static final int MIN_DEVICE_VERSION;
    private static final String LEGACY_DEVICE_FLAG;
    private static final String LEGACY_DEVICE_JAR;
    
    static {
        RimPublicProperties props = RimPublicProperties.getInstance();
        // The second arguments are the fallback values passed to RimPublicProperties for each key.
        MIN_DEVICE_VERSION = props.getIntProperty("rapc.min_device_version", 3008000);
        LEGACY_DEVICE_FLAG = props.getProperty("rapc.legacy_device_flag", "-target=3.6");
        LEGACY_DEVICE_JAR = props.getProperty("rapc.legacy_device_jar", "net_rim_api36.jar");
    }
    
    private static String rapcJarPath;
    static {
        // The path is resolved once, at class load, relative to the working directory.
        // classpath/device/rapc.jar is tried first, then ../../classpath/device/rapc.jar, and a
        // jar that appears later is not seen.
        String temp = "classpath" + FILE_SEPARATOR + "device" + FILE_SEPARATOR + "rapc.jar";
        if(new File(temp).exists()) {
            rapcJarPath = temp;            
        } else {
            temp = ".." + FILE_SEPARATOR + ".." + FILE_SEPARATOR + temp;
            if(new File(temp).exists())
                rapcJarPath = temp;
            else
                rapcJarPath = null;
        }
    }
    
    /**
     * Return the rapc jar to be used, looked up first under the current
     * directory and then two directories up.
     * @return
     * @throws IOException
     */
    public static String findRapcJar() throws IOException {
        if(rapcJarPath==null)
            throw new IOException("Rapc jar not found");
        else
            return rapcJarPath;
    }

    private final List flags;
    private final String libPath;

    private final int deviceVersion;
    private final boolean logging;
    private final boolean enabled;

    /**
     * Default constructor for RapcConfig. Use the default device
     */
    public RapcConfig() {
        // -1 is below any positive threshold, so with the 3008000 fallback the default constructor
        // always takes the legacy branch.
        this(-1);
    }
    
    /**
     * Constructor for RapcConfig
     * @param deviceVersion
     */
    public RapcConfig(int deviceVersion) {
        this.deviceVersion = deviceVersion;

        this.flags = new ArrayList();
        // Flag order is -midlet, -deprecation, then the legacy flag when it applies.
        flags.add("-midlet");
        flags.add("-deprecation");

        // determine correct legacy flags and library to be used

        String lib;
        if (isLegacyDevice()) {
            flags.add(LEGACY_DEVICE_FLAG);
            lib = LEGACY_DEVICE_JAR;
        } else {
            lib = "net_rim_api.jar";
        }

        // Only the directory is checked, not whether the library jar exists. On a '/' platform a
        // non-legacy config gives classpath/device/net_rim_api.jar, or
        // ../../classpath/device/net_rim_api.jar when that directory is absent.
        String basePath = "classpath/device";
        File devFolder = new File(basePath);
        if(!devFolder.isDirectory())
            basePath = "../../" + basePath; 
        this.libPath = basePath + FILE_SEPARATOR + lib;
        this.logging = true;

        this.enabled = true;
    }

    public List getFlags() {
        // Returns the internal list itself, so a caller's changes alter this config's flags.
        return this.flags;
    }

    public String getLibPath() {
        return this.libPath;
    }

    public boolean isLegacyDevice() {
        // Example with the fallback threshold 3008000: version 3007999 is legacy and 3008000 is
        // not.
        return deviceVersion < MIN_DEVICE_VERSION;
    }

    public boolean isLogging() {
        return this.logging;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // No separator is written between the two parts: a path P with flags -midlet and
        // -deprecation gives "rapc.lib.path=Prapc.flags=-midlet -deprecation ", with a trailing
        // space.
        buf.append("rapc.lib.path=").append(libPath);

        if (!flags.isEmpty()) {
            buf.append("rapc.flags=");
            for (Iterator iter = this.flags.iterator(); iter.hasNext();) {
                buf.append(((String) iter.next()) + " ");
            }
        }

        return buf.toString();
    }   
}
