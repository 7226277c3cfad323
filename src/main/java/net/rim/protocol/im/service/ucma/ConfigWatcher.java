/*
 * Listens for admin configuration changes and, on each notification after the first, rereads the
 * public properties file and compares two logging levels in it with the levels in effect. A
 * changed file log level is pushed to the service's log service and a changed verbose level is
 * applied to LogLevel. If either changed, both values are sent to the connector process. Values
 * from every read merge into one Properties map that lives as long as the watcher.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.admin.ConfigurationListener;
import net.rim.shared.service.admin.MDSConfiguration;

class ConfigWatcher implements ConfigurationListener {
    /**
     * The server's configuration properties.
     */
    private java.util.Properties properties;
    
    /**
     * Whether the next update is the first one, which is skipped
     */
    private boolean firstUpdate;

    final UcmaService service;

    /**
     * Creates new instance.
     */
    public ConfigWatcher(UcmaService service) {
        this.service = service;
        this.properties = new java.util.Properties();
        this.firstUpdate = true;
    }

    /**
     * Loads the configuration information from the configuration file.
     */
    private void loadFromPropertiesFile() {
        java.io.FileInputStream in = null;
        try {
            in = new java.io.FileInputStream("config/rimpublic.property");
            load(in);
        } catch (java.io.IOException e) {
            // A missing or unreadable file ends the load quietly, and properties keeps whatever an
            // earlier load left in it.
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (java.io.IOException e) {
            } finally {
                in = null;
            }
        }
    }

    /**
     * Loads the configuration information from the given source.
     *
     * @param in the <code>InputStream</code> from which the information
     *           is to be read.
     * @throws IOException if I/O error occurred
     */
    private void load(java.io.InputStream in) throws java.io.IOException {
        // The file is parsed into a temporary map and then copied with trimmed values, so a value
        // such as "3 " still parses in toInt.
        java.util.Properties props = new java.util.Properties();
        props.load(in);
        for (java.util.Iterator itr = props.entrySet().iterator(); itr.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry)itr.next();
            final String key = (String)entry.getKey();
            final String value = (String)entry.getValue();
            properties.setProperty(key, value == null ? null : value.trim());
        }
    }

    /**
     * Returns def for null or for text that is not a decimal integer; e.g. toInt("x", 1) gives 1
     * and toInt("4", 1) gives 4.
     */
    private int toInt(String val, int def) {
        int res = def;
        if (val != null) {
            try {
                res = Integer.parseInt(val, 10);
            } catch (java.lang.NumberFormatException e) {
                //do nothing
            }
        }
        return res;
    }

    /**
     * Updates selected properties.
     */
    public void updateSelectedProperties() {

        // The first call after construction only clears the flag and returns, reading nothing.
        if (firstUpdate) {
            firstUpdate = false;
            return;
        }

        loadFromPropertiesFile();

        boolean restartApp = false;

        // file log level property
        int fileLogLevelProp = toInt(this.properties.getProperty("Logging.file.log.level"),
                                 1);
        // With the property absent, the default 1 is compared, so a logger at any other level is
        // reset to 1.
        int fileLogLevel = Logger2.getLevel();
        if (fileLogLevelProp != fileLogLevel) {
            service.updateLogLevel(fileLogLevelProp);
            restartApp = true;
        }

        // verbose log level property
        int verboseLogLevelProp = toInt(this.properties.getProperty("improxy.log.verbose.level"),
                                        LogLevel.NONE.ordinal());        
        // An absent property means NONE, so a verbose level set elsewhere is turned back to NONE
        // here.
        if (verboseLogLevelProp != LogLevel.getLevel()) {
            LogLevel.setCurrentLevel(LogLevel.fromCode(verboseLogLevelProp));
            restartApp = true;
        }

        // Both levels are sent together, even when only one of them changed.
        if (restartApp) {
            OcsConnectorProcess.getInstance().setLogging(fileLogLevelProp, verboseLogLevelProp);
        }

    }

    @Override
    public void onConfigurationChanged(MDSConfiguration cfg) {
        updateSelectedProperties();
    }
}
