package net.rim.monitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * <code>AlertConfiguration</code> is the configuration object that manages the
 * event to alert mapping and threshold monitor.  Individual MDS statistics, and
 * threshold defined on them are added to the AlertConfiguration.
 */
public class AlertConfiguration {
    /** The configuration object */
    private static final AlertConfiguration SINGELTON = new AlertConfiguration();
    
    /** The location of the location in which to store the alert configuration */
    public static final String CONFIG_CACHE_FILE =
        "config/" + "alertConfiguration.xml";
    
    /** The path name of the stylesheet that transforms an alert configuration
     * XML file into property representation
     */
    public static final String CONFIG_TO_PROP_XSL =
        "config/" + "alertconfig2prop.xsl";
    
    /** The XML version */
    public static final String XML_VERSION = "<?xml version=\"1.0\"?>";

    /** New Line */
    public static final String NEWLINE = System.getProperty("line.separator", "\n");

    /** Alert configuration XML tag */    
    public static final String ALERT_CONFIGURATION_TAG = "AlertConfiguration";

    /** Thresholds XML tag */    
    public static final String THRESHOLDS_TAG = "thresholds";

    /** Individual threshold XML tag */    
    public static final String THRESHOLD_TAG = "threshold";

    /** Events as alerts XML tag */    
    public static final String EVENTS_AS_ALERT_TAG = "eventsAsAlerts";

    /** Individual event as alert XML tag */    
    public static final String EVENT_AS_ALERT_TAG = "eventAsAlert";

    /** alert history length XML tag.  How long alerts should stay in the alert 
     * history once they have cleared itself
     */
    public static final String HISTORY_LENGTH_TAG = "alertHistoryLength";
    
    /** Statistic name attribute name */
    public static final String STAT_NAME_ATTR = "statName";
    
    /** Statistic field attribute name */
    public static final String STAT_FIELD_ATTR = "statField";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_MAX = "MAX";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_MIN = "MIN";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_TOTAL = "TOTAL";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_COUNT = "COUNT";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_AVG = "AVERAGE";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_INSTANT = "INSTANT";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_SAMPLING_RATE = "SAMPLING_RATE";
    
    /** Statistic field XML value */
    private static final String STAT_FIELD_VAL_TIME_AVERAGE = "TIME_AVERAGE";
    
    /** Threshold type attribute name */
    public static final String TYPE_ATTR = "type";
    
    /** Threshold type XML value */
    private static final String TYPE_VAL_UPPER_THRESHOLD = "UPPER";
    
    /** Threshold type XML value */
    private static final String TYPE_VAL_LOWER_THRESHOLD = "LOWER";

    /** Threshold threshold value attribute name */
    public static final String VALUE_ATTR = "value";
    
    /** Event code attribute name */
    public static final String EVENT_CODE_ATTR = "eventCode";
    
    /** Alert message attribute name */
    public static final String MESSAGE_ATTR = "message";
    
    /** Descriptive text for XML threshold definition */
    public static final String THRESHOLD_TAG_INFO =
        new StringBuffer()
            .append("<!-- threshold attributes:                                                                       -->")
            .append(NEWLINE)
            .append("<!-- statName  (REQUIRED) the unique identifier of MDS statistic                                 -->")
            .append(NEWLINE)
            .append("<!-- statField (REQUIRED) the field of the MDS statistic (TOTAL, COUNT, MAX, MIN, AVERAGE, LAST) -->")
            .append(NEWLINE)
            .append("<!-- type      (REQUIRED) the type of the threshold (UPPER, LOWER)                               -->")
            .append(NEWLINE)
            .append("<!-- value     (REQUIRED) the threshold value                                                    -->")
            .append(NEWLINE)
            .append("<!-- message   (REQUIRED) the message for an alert associated with this threshold                -->")
            .append(NEWLINE).toString();
    
    /** Descriptive text for XML event alert definition */    
    public static final String EVENT_AS_ALERT_TAG_INFO =
        new StringBuffer()
            .append("<!-- eventAsAlert attributes:                                                 -->")
            .append(NEWLINE)
            .append("<!-- eventCode (REQUIRED) the unique identifier for MDS event                 -->")
            .append(NEWLINE)
            .append("<!-- message   (REQUIRED) the message for an alert associated with this event -->")
            .append(NEWLINE).toString();

    /** The mapping between event code and alert definitions. The keys
     * are <code>Sting</code> event code where the values are the event
     * associated <code>Alert</code> objects.
     */
    private Map _eventToAlertMap;
    
    /** The mapping betwen an MDS statistic and threshold definitions.
     * The keys are <code>String</code> MDS statistics unique identifiers
     * where the values are <code>Set</code> objects containing one or 
     * more of <code>Threshold</code> objects that are associated with the
     * statistic.
     */
    private Map _statToThresholdsMap;
    
    /**
     * How long alerts should stay in the alert history once they have been
     * cleared.
     */
    private int alertHistoryLength = 360;
    
    /**
     * Every caller shares this one instance. It is created when the class is first initialized, so
     * the constructor has already read the cache file before any caller gets it.
     */
    public static AlertConfiguration getInstance() {
        return SINGELTON;
    }
    
    /** Private constructor */
    private AlertConfiguration() {
        // Only the event map is wrapped. The threshold map is a plain HashMap, so every read or
        // write of it must hold its own monitor, as every method below does.
        _eventToAlertMap = 
            Collections.synchronizedMap( new HashMap() );
        
        _statToThresholdsMap =
            new HashMap();
        
        // Field initializers run before this body, so alertHistoryLength is already 360 here and
        // load() replaces it only when the file gives a valid value. If the file is absent or
        // rejected, both maps stay empty.
        load();
    }
    
    /**
     * Adds individual event to be monitored by alert configuration
     * 
     * @param   eventCode           MDS event identifier.
     * @param   message             MDS alert message associated with event.
     */
    public void addEventAsAlert( String eventCode, String message ) {
        // A second call with the same code replaces the earlier alert. The alert type is the event
        // code itself, matching what load() builds.
        _eventToAlertMap.put( eventCode, new Alert( eventCode, message ) );        
    }
    
    /**
     * Adds individual threshold based on MDS statistic to 
     * alert configuration.
     * 
     * @param   statisticName    MDS statistic unique identifier.
     * @param   field            MDS statistic field on which the
     *                           threshold operates.
     * @param   thresholdType    One of two threshold types upper 
     *                           (0) meaning
     *                           alert will be generated when the value is
     *                           above the threshold or lower
     *                           (1) meaning
     *                           an alert will be generated when the value
     *                           is below the threshold.
     * @param   threshold        Double numeric threshold value.
     * @param   message          MDS alert message associated with event.
     *      
     * @throws  ThresholdConflictException if one of the rules has been broken:  
     *           
     *          1) Lower threshold value cannot be bigger than upper threshold
     *             value define for the same statistic name and field.
     *          2) Upper threshold value cannot be smaller than lower threshold
     *             value define for the same stat name and field. 
     */
    public void addThreshold( String statisticName, 
            int field, 
            int thresholdType,
            double threshold,
            String message ) throws ThresholdConflictException {
        // Lookup, insert and conflict scan run under one lock, so no other thread can add or
        // remove a threshold between the insert and the check.
        synchronized( _statToThresholdsMap ) {
            Set thresholdSet;
            if( _statToThresholdsMap.containsKey( statisticName ) ) 
                thresholdSet = (Set)_statToThresholdsMap.get( statisticName );
            else {
                thresholdSet = new HashSet();
                _statToThresholdsMap.put( statisticName, thresholdSet  );
            }
            
            // The type key joins name, field and type; for example "cpu", field 2, type 0 gives
            // "cpu2#0". load() builds the same key, so keep both in step.
            String alertType = statisticName
                                + field + "#"
                                + thresholdType;
            
            Alert alert = new Alert( alertType, message ); 
            Threshold thresholdInfo = 
                new Threshold( statisticName, field, thresholdType, threshold, alert );
            thresholdInfo.setIsDescriptor( true );
            
            /* Check for a conflict */
            Iterator thresholds = thresholdSet.iterator();
            // Type 0 is upper and 1 is lower. Any other type gets 1 as its opposite and matches
            // neither conflict branch, so it never raises a conflict.
            int oppositeThresholdType = ( thresholdType == 0 ? 
                                            1 : 0 );
            
            Threshold nextThreshold;
            while( thresholds.hasNext() ) {
                nextThreshold = (Threshold)thresholds.next();
                // Only a threshold on the same statistic and field with the opposite type is
                // compared.
                if( !statisticName.equals( nextThreshold.getStatisticName() ) ||
                        field != nextThreshold.getField() ||
                        oppositeThresholdType != nextThreshold.getThresholdType() )
                    continue;

                // Opposite threshold found - a LOWER threshold must not be bigger
                // and an UPPER threshold must not be smaller than it
                if( thresholdType == 1  && 
                        threshold > nextThreshold.getThresholdValue() ) {
                    // For example, a lower threshold of 50 against an existing upper of 40 fails
                    // here. Equal values pass because the comparison is strict.
                    throw new ThresholdConflictException(
                            SharedLogger.getResource( "THRESHOLD_BAD_LOWER_LIMIT" ) );
                } else if( thresholdType == 0  && 
                        threshold < nextThreshold.getThresholdValue() ) {
                    // Mirror case: an upper threshold of 30 against an existing lower of 40 fails.
                    throw new ThresholdConflictException( 
                            SharedLogger.getResource( "THRESHOLD_BAD_UPPER_LIMIT" ) );
                }
                
                // Opposite threshold checked without conflict - so just break
                break;                
            }
            
            /* In case of update the threshold with the same statistic name/field/
             * type will be updated rather then added
             */
            if( thresholdSet.contains( thresholdInfo ) ) 
                thresholdSet.remove( thresholdInfo );
            thresholdSet.add( thresholdInfo );
        }
    }
    
    /**
     * Removed individual event previously added as event.
     * 
     * @param   eventCode           MDS event identifier.
     */
    public void removeEventAsAlert( String eventCode ) {
        // Removing an unknown code does nothing.
        _eventToAlertMap.remove( eventCode );
    }
    
    /**
     * Removes individual threshold previously added as threshold
     * based on MDS statistic unique identifier, field and threshold
     * type.
     * 
     * @param   statisticName    MDS statistic unique identifier.
     * @param   field            MDS statistic field. Please look at
     *                           <code>addThreshold</code> method for
     *                           explanation of fields.
     * @param   thresholdType    Threshold type. Please look at
     *                           <code>addThreshold</code> method for
     *                           explanation of threshold types.
     *      
     * @return  <code>true</code> if the threshold has been found and removed. 
     */
    public boolean removeThreshold( String statisticName, int field, int thresholdType ) {
        boolean removed = false;
        synchronized( _statToThresholdsMap ) {
            // An unknown statistic name returns false without creating a set.
            if( _statToThresholdsMap.containsKey( statisticName ) ) {
                Set thresholdSet = (Set)_statToThresholdsMap.get( statisticName );
                // The stored entry is found only if Threshold equality treats this three-argument
                // instance as equal to it. A set left empty stays in the map; later lookups just
                // find no thresholds in it.
                removed = thresholdSet.remove( 
                    new Threshold( statisticName, field, thresholdType ) );
            }
        }
        
        return removed;
    }

    /**
     * Compute current threshold alerts based on statistic names.
     * Alerts are calculated based on the statistics passed to this method.
     * For each statistic in the array, all associated thresholds are
     * evaluated and where broken alert is produced.
     * 
     * @param   statistics       Array statistic objects that threshold
     *                           alerts should be based on
     *                           
     * @return  <code>Alert</code> object array representing threshold 
     *          alert rules broken by the statistics. 
     *          Always returns array never <code>null</code>.
     */
    public Alert[] generateThresholdAlerts( Statistic[] statistics ) {
        // A null array throws NullPointerException. A statistic listed twice yields its alerts
        // twice, and result order follows HashSet iteration, so it is not fixed.
        Collection alerts = new ArrayList();
        synchronized( _statToThresholdsMap ) {
            Statistic stat;
            String statName;
            Set thresholdSet;
            Iterator thresholdIter;
            Threshold threshold;
            for( int statIndex = 0, statCount = statistics.length; 
                    statIndex < statCount;
                    statIndex++ ) {
                stat = statistics[statIndex];
                statName = stat.getName();
                thresholdSet = (Set)_statToThresholdsMap.get( statName );
                // Statistics with no configured thresholds are skipped rather than treated as an
                // error.
                if( thresholdSet == null ) continue;
                
                thresholdIter = thresholdSet.iterator();
                while( thresholdIter.hasNext() ) {
                    threshold = (Threshold)thresholdIter.next();
                    if( threshold.isBroken( stat ) ) 
                        alerts.add( threshold.getAlert() );
                }                
            }
        }
        
        return (Alert[])alerts.toArray( new Alert[alerts.size()] );                
    }
    
    /**
     * Compute current alerts based on event codes.
     * Alerts are calculated based on the MDS event codes passed 
     * to this method. For each event code in the array, the associated 
     * event alert is fired.
     * 
     * @param   eventCodes       Array of MDS event codes that the
     *                           alerts should be based on.
     *                           
     * @return  <code>Alert</code> object array representing currently
     *          fired MDS event based alerts. 
     *          Always returns array never <code>null</code>.
     */
    public Alert[] generateEventAlerts( String[] eventCodes ) {
        // Each get on the synchronized map is atomic by itself; no lock is held across the loop.
        // Unknown codes are skipped and repeated codes give repeated alerts.
        Collection alerts = new ArrayList();
        String eventCode;
        Alert alert;
        for( int eventIndex = 0, eventCount = eventCodes.length; 
                eventIndex < eventCount;
                eventIndex++ ) {
            eventCode = eventCodes[eventIndex];
            alert = (Alert)_eventToAlertMap.get( eventCode );
            if( alert != null )
                alerts.add( alert );
        }
        
        return (Alert[])alerts.toArray( new Alert[alerts.size()] );
    }

    /**
     * Returns list of thresholds for statistics with specified
     * identifiers.
     * @param   statisticsNames     Array of unique identifiers
     *                              of MDS statistics
     * 
     * @return  Array of <code>Threshold</code> objects for specified
     *          statistics. If no threshold found returns empty array.
     *          Always returns array and never <code>null</code>.
     */
    public Threshold[] getThresholdsFor( String[] statisticsNames ) {
        // The array holds the stored Threshold instances themselves, since addAll copies
        // references, not objects.
        Collection thresholds = new ArrayList();
        
        synchronized( _statToThresholdsMap ) {
            Set thresholdSet;
            for( int statIndex = 0, statCount = statisticsNames.length; 
                        statIndex < statCount;
                        statIndex++ ) {
                thresholdSet = (Set)_statToThresholdsMap.get( statisticsNames[statIndex] );
                if( thresholdSet != null ) {
                    thresholds.addAll( thresholdSet );
                }
            }            
        }
        
        return (Threshold[])thresholds.toArray( 
                new Threshold[thresholds.size()] );
    }

    /**
     * Saves current configuration into file in the file system
     * using pretty XML representation. 
     */
    public void cache() {
        // The whole document is built in memory first, so the file is opened only once the content
        // is complete.
        StringBuffer buff = new StringBuffer();
        buff.append( XML_VERSION + NEWLINE );
        buff.append( "<" + ALERT_CONFIGURATION_TAG + ">" + NEWLINE );
        buff.append( "<" + THRESHOLDS_TAG + ">" + NEWLINE );
        // The two maps' locks are taken one after the other, never nested, here and in load(), so
        // they cannot deadlock each other.
        synchronized( _statToThresholdsMap ) { 
            buff.append( THRESHOLD_TAG_INFO );
            Iterator statIter = _statToThresholdsMap.keySet().iterator();
            String statName;
            Set thresholds;
            Iterator thresholdIter;
            Threshold t;
            while( statIter.hasNext() ) {
                statName = (String)statIter.next();
                thresholds = (Set)_statToThresholdsMap.get( statName );
                thresholdIter = thresholds.iterator();
                while( thresholdIter.hasNext() ) {
                    t = (Threshold)thresholdIter.next();
                    buff.append( "<" + THRESHOLD_TAG + " " );
                    // The name comes from the map key, which addThreshold and load() always make
                    // equal to the threshold's own statistic name.
                    buff.append( STAT_NAME_ATTR + "=\"" + StringEscapeUtils.escapeXml( statName )  + "\" " );
                    buff.append( STAT_FIELD_ATTR + "=\"" + 
                            getStatisticFieldDescr( t.getField() ) + "\" " );
                    buff.append( TYPE_ATTR + "=\"" + 
                            getThresholdTypeDescr( t.getThresholdType() ) + "\" " );
                    // The value is cast to long, so a fractional threshold loses its fraction; 2.7
                    // is written as 2. load() reads it back with Integer.parseInt.
                    buff.append( VALUE_ATTR + "=\"" + 
                            (long)t.getThresholdValue() + "\" " );
                    buff.append( MESSAGE_ATTR + "=\"" + 
                            StringEscapeUtils.escapeXml( t.getAlert().getMessage() ) + "\" " );
                    buff.append( "/>" + NEWLINE );
                }
            }
        }
        buff.append( "</" + THRESHOLDS_TAG + ">" + NEWLINE );
                
        buff.append( "<" + EVENTS_AS_ALERT_TAG + ">" + NEWLINE );
        // Iterating a view of a synchronizedMap needs the map's own lock held for the whole loop,
        // which its per-call synchronization does not give.
        synchronized( _eventToAlertMap ) {
            buff.append( EVENT_AS_ALERT_TAG_INFO );
            Iterator eventIter = _eventToAlertMap.keySet().iterator();
            String eventCode;
            Alert alert;
            while( eventIter.hasNext() ) {
                eventCode = (String)eventIter.next();
                alert = (Alert)_eventToAlertMap.get( eventCode );
                buff.append( "<" + EVENT_AS_ALERT_TAG + " " );
                buff.append( EVENT_CODE_ATTR + "=\"" + StringEscapeUtils.escapeXml( eventCode )  + "\" " );
                buff.append( MESSAGE_ATTR + "=\"" + StringEscapeUtils.escapeXml( alert.getMessage() )  + "\" " );
                buff.append( "/>" + NEWLINE );
            }      
        }
        buff.append( "</" + EVENTS_AS_ALERT_TAG + ">" + NEWLINE );

        // Alert history length tag.
        buff.append( "<" + HISTORY_LENGTH_TAG + " value=\"" + alertHistoryLength + "\"/>" + NEWLINE );
        
        buff.append( "</" + ALERT_CONFIGURATION_TAG + ">" + NEWLINE );

        OutputStream outs = null;
        try {
            // The path is relative to the working directory. If the config directory is missing,
            // the open fails and the error is only logged.
            outs = new FileOutputStream( CONFIG_CACHE_FILE );
            // getBytes() encodes with the platform default charset.
            outs.write( buff.toString().getBytes() );
        } catch( IOException ioe ) {
            SharedLogger.log( LogService.LEVEL_DEBUG, 
                SharedLogger.getResource("ALERT_CONFIGURATION_CACHE_ERROR") 
                    + " " + ioe.getMessage() );
        } finally {
            buff.setLength( 0 );
            buff = null;
            try {
                if ( outs != null)
                    outs.close();
                outs = null;
            } catch( IOException ioe ) {
            }
        }
    }
    
    /**
     * Loads stored thresholds configuration into memory from
     * persisted configuration.
     */
    private void load() {
        // Every failure below, including a missing stylesheet, malformed XML or one bad entry,
        // ends in the catches at the bottom and leaves the current maps untouched.
        try {
            /* First check if file exists and return immediately otherwise */
            File configFile = new File( CONFIG_CACHE_FILE );
            // With no cache file this returns silently and the defaults stay in place.
            if( !configFile.exists() ) return;
            
            /* Load the XML configuration from the file and transform
             * into linear properties.
             */
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stylesheet is required whenever the cache file exists; without it a
            // FileNotFoundException rejects the load.
            FileInputStream xslIn  = new FileInputStream( CONFIG_TO_PROP_XSL );            
            FileInputStream xmlIn  = new FileInputStream( configFile );
            Source xslSource = new StreamSource( xslIn );
            Source xmlSource = new StreamSource( xmlIn );
            Result result = new StreamResult( out );            
            TransformerFactory tf = TransformerFactory.newInstance();
            // The stylesheet turns the XML into properties text for Properties.load(); it must
            // produce the keys requested further down.
            Transformer t = tf.newTransformer( xslSource );
            t.transform( xmlSource, result );
            
            try { xmlIn.close(); } catch( IOException ioe1 ) {}
            try { xslIn.close(); } catch( IOException ioe1 ) {}
            
            /* Load configuration from properties */
            ByteArrayInputStream in = new ByteArrayInputStream( out.toByteArray() );
 
            Properties configProp = new Properties();
            configProp.load( in );
                        
            /* Load and store thresholds */            
            Map stat2ThresholdsMap = new HashMap();
            // Entries are numbered from 1 to the count, for example threshold.count=2 with
            // threshold.1.statName and threshold.2.statName. A missing or non-numeric count
            // rejects the whole file.
            int thresholdCount = getIntParameter( configProp, "threshold.count" );
            String statName;
            int statField;
            int thresholdType;
            int thresholdVal;
            String message;
            String alertType;
            Set thresholdSet;
            Alert newAlert;
            Threshold newThreshold;

            // Any missing key, unknown field or type name, or non-integer value throws IOException
            // and rejects the whole file, not just this entry.
            for( int i = 1; i <= thresholdCount; i++ ) {
                statName = getStringParameter( configProp, "threshold." + i + ".statName" );
                statField = getStatisticField( getStringParameter( configProp, "threshold." + i + ".statField" ) );
                thresholdType = getThresholdType( getStringParameter( configProp, "threshold." + i + ".type" ) );
                // The value is parsed as an int, so a value such as 2.5, or one outside int range,
                // rejects the file.
                thresholdVal = getIntParameter( configProp, "threshold." + i + ".value" );
                message = getStringParameter( configProp, "threshold." + i + ".message" );

                /* Create a threshold */
                alertType = statName
                                    + statField + "#"
                                    + thresholdType;

                // Uses the same key format as addThreshold, for example "cpu2#0".
                newAlert =  new Alert( alertType, message );
                newThreshold =
                    new Threshold( statName, statField, thresholdType, thresholdVal, newAlert );
                
                // Unlike addThreshold, no conflict check between upper and lower thresholds is
                // made here.
                newThreshold.setIsDescriptor( true );
                if( stat2ThresholdsMap.containsKey( statName ) ) {
                    thresholdSet = (Set)stat2ThresholdsMap.get( statName );
                } else {
                    thresholdSet = new HashSet();
                    stat2ThresholdsMap.put( statName, thresholdSet );
                }

                // If an equal threshold is already in the set, HashSet.add keeps the first one and
                // drops this one.
                thresholdSet.add( newThreshold );
            }
            Map event2AlertMap = new HashMap();
            int eventAsAlertCount = getIntParameter( configProp, "eventAsAlert.count" );
            
            String eventCode;
            Alert newEventAlert;
            
            for( int i = 1; i <= eventAsAlertCount; i++ ) {
                eventCode = getStringParameter( configProp, "eventAsAlert." + i + ".eventCode" );
                message = getStringParameter( configProp, "eventAsAlert." + i + ".message" );
                alertType = eventCode;
                newEventAlert = new Alert( alertType, message );
                // A repeated event code keeps the last entry read.
                event2AlertMap.put( eventCode, newEventAlert );
            }
            
            // The history length is optional. A missing or invalid entry is ignored without
            // rejecting the file.
            try{
                alertHistoryLength = getIntParameter( configProp, "alertHistoryLength.value" );
            }catch (IOException e) {
                // Keep the current value if the entry is missing or invalid
            }
            
            /* Store the new configuration */
            synchronized( _statToThresholdsMap ) {
                // The new maps are swapped in only after every entry has parsed. Each swap holds
                // that map's lock, so a reader never sees a half-replaced map.
                _statToThresholdsMap.clear();
                _statToThresholdsMap.putAll( stat2ThresholdsMap );
            }
            
            // clear and putAll are separate calls on the synchronized map, so holding its lock
            // makes the pair atomic.
            synchronized( _eventToAlertMap ) {
                _eventToAlertMap.clear();
                _eventToAlertMap.putAll( event2AlertMap );
            }
        } catch( IOException ioe ) {
            SharedLogger.log( LogService.LEVEL_DEBUG, 
                SharedLogger.getResource("ALERT_CONFIGURATION_LOAD_ERROR") 
                    + " " + ioe.getMessage() );
        } catch( TransformerException e ) {
            SharedLogger.log( LogService.LEVEL_DEBUG, 
                SharedLogger.getResource("ALERT_CONFIGURATION_LOAD_ERROR") 
                    + " " + e.getMessage() );
        }
    }
    
    /**
     * Utility method to load individual property parameters of integer type
     * @param props Properties
     * @param propName property name for the integer parameter
     * @return the integer value of the parameter with the name <code>propName</code>
     * @throws IOException in case of parsing error or wrong parameter 
     */
    private static final int getIntParameter( Properties props, String propName )
        throws IOException {
            int value;
            try {
                // A missing key already throws IOException from getStringParameter. A
                // NumberFormatException is turned into one too, so callers handle both with one
                // catch.
                value = Integer.parseInt( getStringParameter( props, propName ) );
            } catch( NumberFormatException nfe ) {
                throw new IOException( "Invalid configuration file form" );
            }
            return value;
    }
        
    /**
     * Utility method to load individual property parameters of <code>String</code> type
     * @param props Properties
     * @param propName property name for the <code>String</code> parameter
     * @return the <code>String</code> value of the parameter with the name <code>propName</code>
     * @throws IOException if the parameter does not exists
     */
    private static final String getStringParameter( Properties props, String propName )
        throws IOException {
            String value;
            
            // props.get reads only entries stored directly, not any defaults of the Properties
            // object.
            value = (String)props.get( propName );
            if( value == null ) {
                throw new IOException( "Invalid configuration form" );
            }

            return value;
    }

    /**
     * Utility method to convert string threshold type description to
     * numeric threshold type (0 for upper, 1 for lower). 
     * @param thresholdTypeDescr threshold type description 
     * @return numeric threshold type
     * 
     * @throws IOException if invalid threshold is encountered
     */
    private static final int getThresholdType( String thresholdTypeDescr )
        throws IOException {
        int thresholdType;
        // Matching is exact and case sensitive: only "LOWER" gives 1 and only "UPPER" gives 0.
        if( TYPE_VAL_LOWER_THRESHOLD.equals( thresholdTypeDescr ) )
            thresholdType = 1;
        else if( TYPE_VAL_UPPER_THRESHOLD.equals( thresholdTypeDescr ) )
            thresholdType = 0;
        else
            throw new IOException( "Invalid threshold type specified" );
        
        return thresholdType;
    }
                
    /**
     * Utility method to convert numeric threshold type into string description.
     * 
     * @param thresholdType threshold type numeric value
     * 
     * @return threshold type string description
     */
    private static final String getThresholdTypeDescr( int thresholdType ) {
        String thresholdTypeDescr;
        // Any type other than 1 is written as UPPER, so an unknown type reads back as 0.
        switch( thresholdType ) {
            case 1:
                thresholdTypeDescr = TYPE_VAL_LOWER_THRESHOLD;
                break;
            case 0:
            default:
                thresholdTypeDescr = TYPE_VAL_UPPER_THRESHOLD;
                break;
        }
        
        return thresholdTypeDescr;
    }
    
    /**
     * Utility method to convert string statistic field description to 
     * numeric statistic field. See <code>Statistic</code> class statistic
     * types.
     * 
     * @param fieldDescription statistic field description 
     * 
     * @return numeric statistic field.
     * 
     * @throws IOException if invalid statistic field is encountered
     */
    private static final int getStatisticField( String fieldDescription )
        throws IOException {
        int statisticField;
        // Codes must match the numbers getStatisticFieldDescr writes. 4 and 5 have no name and
        // cannot be read back. Matching is case sensitive.
        if( STAT_FIELD_VAL_MAX.equals( fieldDescription ) )
            statisticField = 0;
        else if( STAT_FIELD_VAL_MIN.equals( fieldDescription ) )
            statisticField = 1;
        else if( STAT_FIELD_VAL_TOTAL.equals( fieldDescription ) )
            statisticField = 2;
        else if( STAT_FIELD_VAL_COUNT.equals( fieldDescription ) )
            statisticField = 3;
        else if( STAT_FIELD_VAL_AVG.equals( fieldDescription ) )
            statisticField = 6;
        else if( STAT_FIELD_VAL_INSTANT.equals( fieldDescription ) )
            statisticField = 9;
        else if( STAT_FIELD_VAL_SAMPLING_RATE.equals( fieldDescription ) )
            statisticField = 7;
        else if( STAT_FIELD_VAL_TIME_AVERAGE.equals( fieldDescription ) )
            statisticField = 8;
        else
            throw new IOException( "Invalid stat field specified" );
        
        return statisticField;
    }
    
    /**
     * Utility method to convert statistic field type numeric value
     * into string description. See <code>Statistic</code> class 
     * statistic types.
     * 
     * @param field statistic field type
     * 
     * @return statistic field type string description
     */
    private static final String getStatisticFieldDescr( int field ) {
        String statFieldDescr;
        switch( field ) {
            case 0:
                statFieldDescr = STAT_FIELD_VAL_MAX;
                break;
            case 1:
                statFieldDescr = STAT_FIELD_VAL_MIN;
                break;
            case 2:
                statFieldDescr = STAT_FIELD_VAL_TOTAL;
                break;
            case 3:
                statFieldDescr = STAT_FIELD_VAL_COUNT;
                break;
            case 6:
                statFieldDescr = STAT_FIELD_VAL_AVG;
                break;
            case 9:
                statFieldDescr = STAT_FIELD_VAL_INSTANT;
                break;
            case 7:
                statFieldDescr = STAT_FIELD_VAL_SAMPLING_RATE;
                break;
            case 8:
                statFieldDescr = STAT_FIELD_VAL_TIME_AVERAGE;
                break;
            // An unmapped field code, for example 4, is written as TOTAL and so reads back as 2.
            default:
                statFieldDescr = STAT_FIELD_VAL_TOTAL;
                break;
        }
        
        return statFieldDescr;
    }
    
    /**
	 * Set the alert history length.  This value is the length of time in
	 * minutes that alerts should remain in the alerting history after they have
	 * cleared.  A value of zero means that cleared alerts should be removed from
	 * the alerting history immediately upon clearing.
	 * 
	 * @param newLength the new alert history length.
	 */
    public void setAlertHistoryLength(int newLength){
        // The value is not range checked and is not saved until the next cache() call. Zero makes
        // getHistory drop every ended alert.
        alertHistoryLength = newLength;
    }
    
    /**
	 * Returns the alert history length in minutes that alerts should remain in
	 * the alerting history after they have cleared.
	 * 
	 * @return the alert history length in minutes.
	 */
    public int getAlertHistoryLength(){
        return alertHistoryLength;
    }
}
