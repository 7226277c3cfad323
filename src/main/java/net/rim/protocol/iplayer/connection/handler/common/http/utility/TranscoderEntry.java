/*
 * Records one transcoder plugin: its configured name, a class loaded by reflection from that name,
 * a label, a position, numeric values keyed by type, and optional include and exclude profile
 * patterns. Callers create an entry by name, then set the label, position, values and patterns.
 * canHandle first filters on the device profile string read from device storage. If the class
 * loaded and is a RIMHttpContentTranscoder, canHandle then makes a new instance and lets it
 * decide. The patterns are set once and read by every later canHandle call.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.log.LogService;

/**
 * Keeps track of the class, values and device profile patterns of a Transcoder Plugin.
 *
 */
class TranscoderEntry
{
    private String className;
    private Class transcoderClass;
    private String label;
    private Map values;
    private int position;
    private Pattern includePattern;
    private Pattern excludePattern;

    private static final String PACKAGE_PREFIX = "net.rim.protocol.http.content.transcoder";
    private static final String TRANSCODER_SUFFIX = "Transcoder";

    public TranscoderEntry(String name) {
        className = name;
        try {
            // For name "gif" this builds net.rim.protocol.http.content.transcoder.gif.Transcoder.
            String transcoderName = PACKAGE_PREFIX + "." + name + '.' + TRANSCODER_SUFFIX;
            transcoderClass = Class.forName(transcoderName);
        } catch (Exception e) {
            LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + name + "]" );
        }

        values = new HashMap();
        includePattern = null;
        excludePattern = null;
    }

    /**
     * Returns true if the devicePin is allowed to use the transcoder.
     */
    public boolean canHandle( String devicePin ) {
        // A null PIN skips both the profile check and the plugin's own check.
        if ( devicePin == null ) {
            return true;
        }

        boolean canhandle = true;

        final DeviceStorage sp = DeviceStorage.getDeviceStorageFor( devicePin );

        // If the storage, the record or the profile string is absent, canhandle stays true.
        if ( sp != null )
        {
            final DeviceStorageRecord relp = sp.get("DeviceProfile");

            if ( relp != null )
            {
                final String deviceProfile = ( String ) relp.getData();

                if ( deviceProfile != null )
                {
                    boolean canHandleInclude = true;
                    boolean canHandleExclude = false;
                    if (includePattern != null) {
                        canHandleInclude = includePattern.matcher( deviceProfile ).matches();
                    }
                    if (excludePattern != null) {
                        canHandleExclude = excludePattern.matcher( deviceProfile ).matches();
                    }

                    // Both patterns must match the whole profile string. A missing include pattern
                    // admits every profile, and a missing exclude pattern excludes none. For
                    // example, include "8.*" and exclude "8100" on profile "8100" give true &&
                    // !true, which is false.
                    canhandle = canHandleInclude && !canHandleExclude;
                }
            }
        }

        if (!canhandle) {
            return false;
        }

        if (transcoderClass == null) {
            return true;
        }

        // Create the object and let it decide if it is a RIMHttpContentTranscoder.
        try
        {
            // A fresh instance is made on every call; if instantiation throws either caught
            // exception, the method returns true.
            Object o = transcoderClass.newInstance();
            if (o instanceof RIMHttpContentTranscoder) {
                return ((RIMHttpContentTranscoder)o).canHandle(devicePin);
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        // otherwise just assume true.

        return true;
    }

    public String getClassName() {
        return className;
    }

    /**
     * @return the plugin class.
     */
    public Class getTranscoderClass() {
        return transcoderClass;
    }

    /**
     * A null or invalid pattern leaves the earlier pattern for that flag in place, and a valid one
     * replaces it.
     */
    public void setProfilePattern( String pattern, boolean include ) {
        if ( pattern != null ) {
            try {
                if (include) {
                    includePattern = Pattern.compile( pattern );
                } else {
                    excludePattern = Pattern.compile( pattern );
                }
            } catch ( PatternSyntaxException e ) {
                LogHelper.log( LogService.LEVEL_WARN, LogHelper.getResource("EV_TRANSCODER") + " [" + className + "] " + LogHelper.getResource("TRANSCODER_INVALID_PROFILE_PATTERN" ) + " [" + pattern + "]");
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void putValue(String type, BigDecimal value) {
        values.put(type, value);
    }

    public BigDecimal getValue(String type) {
        // Returns null for a type never put, and the latest put for a type wins.
        return (BigDecimal) values.get(type);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
