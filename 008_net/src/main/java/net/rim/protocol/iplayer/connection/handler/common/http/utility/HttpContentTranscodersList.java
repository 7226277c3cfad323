/*
 * Keeps a process-wide static table of HTTP content transcoders loaded from an XML file through
 * JAXB. The static initializer builds the JAXB context and loads the default file;
 * setConfigFileName() reloads from another one. init() fills three maps: class name to
 * TranscoderEntry, "input->output" or "input->*" key to the entries that can do that conversion,
 * and output content type to the accept line advertised for it. getContentTranscoder() builds such
 * a key, keeps the entries whose device profile pattern accepts the device and returns the best
 * one's name by QualityComparator; create() instantiates a transcoder by class name.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.rim.ippp.http.proxy.QualityComparator;
import net.rim.ippp.http.proxy.TranscoderEntry;
import net.rim.ippp.core.platform.protocol.iplayer.logging.AppLog;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType;
import net.rim.protocol.http.content.transcoder.configuration.MappingPriority;
import net.rim.protocol.http.content.transcoder.configuration.Transcoder;
import net.rim.protocol.http.content.transcoder.configuration.Transcoders;

public class HttpContentTranscodersList {

    private static final String transcoderPackage =
        "net.rim.protocol.http.content.transcoder";

    /**
     * Output content type to a comma separated accept line merged from every transcoder producing
     * that type.
     */
    private static Map acceptLineMap;

    /**
     * Keys are "input->output" or "input->*"; each list holds entries in file order with no
     * duplicates.
     */
    private static Map transcoderListsByKey;

    private static Map transcodersByClass;

    private static final String defaultConfigFileName =
        "config/httpcontenttranscoderslist.xml";

    /**
     * Stays null if context creation fails; init() then throws a NullPointerException on
     * createUnmarshaller, which its Throwable catch logs, leaving all maps empty.
     */
    private static JAXBContext jaxbContext = null;

    static {
        try {
            jaxbContext = JAXBContext
                .newInstance( "net.rim.protocol.http.content.transcoder.configuration" );
        } catch ( JAXBException e ) {
            AppLog.logStackTraceOfThrowable( 1, e );
        }

        // Runs once when the class loads, so the default file is read before any lookup.
        init( defaultConfigFileName );
    }

    private HttpContentTranscodersList() {
    }

    /**
     * Builds a new instance on each call by reflection on the entry's class; returns null and logs
     * at level 2 when the class name is unknown or instantiation fails.
     */
    public static final synchronized HttpContentTranscoder create( String transcoderClass ) {

        TranscoderEntry entry = (TranscoderEntry) transcodersByClass.get( transcoderClass );

        if ( entry != null ) {
            try {
                return (HttpContentTranscoder) entry.getTranscoderClass().newInstance();
            } catch ( Exception ex ) {
                AppLog.log( 2, AppLog
                    .getResource( "TRANSCODER_DOES_NOT_EXIST" )
                    + "[" + transcoderClass + "]" );
                return null;
            }

        } else {
            AppLog.log( 2, AppLog
                .getResource( "TRANSCODER_DOES_NOT_EXIST" )
                + "[" + transcoderClass + "]" );
        }

        return null;
    }

    public static String getAcceptLineFor( String contentType ) {
        return (String) acceptLineMap.get( contentType );
    }

    public static String getContentTranscoder( String deviceProfileId,
                                               String inboundContentType ) {

        // For example inbound "text/html" gives the key "text/html->*", matching what init()
        // registered for any output.
        StringBuffer key = new StringBuffer();

        key.append( inboundContentType );
        key.append( "->" );
        key.append( "*" );

        return getContentTranscoderWithKey( deviceProfileId, key.toString() );
    }

    public static String getContentTranscoder( String deviceProfileId,
                                               String inboundContentType,
                                               String outboundContentType ) {

        StringBuffer key = new StringBuffer();

        key.append( inboundContentType );
        key.append( "->" );
        key.append( outboundContentType );

        return getContentTranscoderWithKey( deviceProfileId, key.toString() );
    }

    /**
     * Returns null when no list exists for the key or no entry accepts the profile; sorting a
     * separate copy leaves the shared list in file order.
     */
    private static String getContentTranscoderWithKey( String deviceProfileId, String key ) {

        List l = (List) transcoderListsByKey.get( key );

        if ( l != null ) {

            ListIterator i = l.listIterator();

            LinkedList transcoders = new LinkedList();

            while ( i.hasNext() ) {
                TranscoderEntry e = (TranscoderEntry) i.next();

                if ( e.accepts( deviceProfileId ) ) {
                    transcoders.add( e );
                }
            }

            if ( !transcoders.isEmpty() ) {
                // QualityComparator gets the key so entries are ranked by their quality for this
                // exact conversion; the first after sorting is chosen.
                Collections.sort( transcoders, new QualityComparator( key ) );

                return ( (TranscoderEntry) transcoders.getFirst() ).getTranscoderName();
            }
        }

        return null;
    }


    public static void setConfigFileName( String fileName ) {
        init( fileName );
    }

    private static synchronized void init( String fileName ) {

        // Fresh maps are assigned before parsing, so on any failure below the tables hold only
        // what was loaded up to that point.
        acceptLineMap = new HashMap();
        transcoderListsByKey = new HashMap();
        transcodersByClass = new HashMap();

        try {

            Unmarshaller unmar = jaxbContext.createUnmarshaller();
            // With validation on, a document that fails validation raises a JAXBException from
            // unmarshal before any map is filled.
            unmar.setValidating( true );

            Transcoders transcoders = (Transcoders)unmar.unmarshal( new File( fileName ) );

            String token;
            String contentTarget;
            // Priority grows by one per transcoder in file order, so the first one listed gets 1.
            int priority = 1;

            BigDecimal zeroQuality = new BigDecimal( 0.0 );
            ListIterator li = transcoders.getTranscoder().listIterator();

            while ( li.hasNext() ) {

                Transcoder t = (Transcoder) li.next();
                String tClassName = t.getTranscoderClass();

                TranscoderEntry te = new TranscoderEntry( t.getTranscoderClass() );

                DeviceProfilePatternType pt = t.getDeviceProfilePattern();
                if ( pt != null ) {
                    te.setProfilePattern( pt.getAccept(), true );
                    te.setProfilePattern( pt.getReject(), false );
                }

                te.setContentType( t.getNextTranscoderClass() );
                te.setPriority( priority++ );

                MappingPriority mt;
                ListIterator it = t.getMappingPriority().listIterator();
                while ( it.hasNext() ) {
                    mt = (MappingPriority) it.next();
                    token = mt.getInput().trim();
                    contentTarget = mt.getOutput().trim();
                    // Each configured mapping stores its quality under "input->output", e.g. input
                    // "text/html" and output "*" give "text/html->*".
                    te.setQuality( token + "->" + contentTarget.trim(), mt.getPriority() );
                }

                // Registered before the instance is created, because create() looks the class up
                // in this map.
                transcodersByClass.put( tClassName, te );

                HttpContentTranscoder tInstance = HttpContentTranscodersList.create( tClassName );
                if ( tInstance == null ) {
                    // A class that cannot be instantiated stays in transcodersByClass but adds no
                    // keys or accept lines.
                    continue;
                }

                String initParam = t.getInitParam();
                if (initParam != null) {
                    tInstance.setParameter(initParam);
                }

                // Each entry maps a type this transcoder outputs to the comma separated input
                // types it accepts.
                HashMap m = tInstance.getMapOfOutputToAcceptLine();
                Iterator iter = m.entrySet().iterator();

                while ( iter.hasNext() ) {

                    // Output content type mapped to its comma separated accept line.
                    Map.Entry entry = (Map.Entry) iter.next();
                    String transcodedType = (String) entry.getKey();
                    String contentTargets = (String) entry.getValue();
                    
                    // Each listed input type registers the entry twice: under "input->*" and under
                    // "input->outputType".
                    String types[] = contentTargets.split(",");
                    for (int ii=0;ii<types.length;ii++) {

                        contentTarget = types[ii].trim();
                        token = contentTarget + "->*";

                        // Mappings given a zero quality are not registered.
                        BigDecimal q = te.getQuality(token);

                        // A configured zero quality for the wildcard key skips this input type
                        // entirely, including the specific key below; a missing quality (null)
                        // still registers.
                        if ( (q != null) && (q.compareTo(zeroQuality) == 0) ) {
                            continue;
                        }
                        
                        List lgw = (List) transcoderListsByKey.get( token );
                        if ( lgw == null ) {
                            lgw = new ArrayList();
                            transcoderListsByKey.put( token, lgw );
                        }
                        if ( ! lgw.contains( te ) ) {
                            lgw.add( te );
                        }

                        token = contentTarget + "->" + transcodedType;
                        q = te.getQuality(token);

                        // A zero quality here skips only the specific key; the wildcard
                        // registration above stays.
                        if ( (q != null) && (q.compareTo(zeroQuality) == 0) ) {
                            continue;
                        }
                        
                        AppLog.log( AppLog.getResource( "EV_TRANSCODER" ) + " [" 
                                        + tClassName + "] " + token );
                        
                        List l = (List) transcoderListsByKey.get( token );
                        if ( l == null ) {
                            l = new ArrayList();
                            transcoderListsByKey.put( token, l );
                        }
                        if ( ! l.contains( te ) ) {
                            l.add( te );
                        }
                    }

                    // A target is appended only if it does not already occur as a substring of the
                    // existing line; e.g. existing "text/html, text/plain" plus "text/plain,
                    // image/gif" becomes "text/html, text/plain, image/gif".
                    if ( acceptLineMap.containsKey( transcodedType ) ) {

                        String newVal = ( (String) m.get( transcodedType ) ).trim();
                        String val = (String) acceptLineMap.get( transcodedType );

                        StringTokenizer tkn = new StringTokenizer( newVal, "," );

                        while ( tkn.hasMoreTokens() ) {

                            contentTarget = tkn.nextToken().trim();

                            if ( val.indexOf( contentTarget ) == -1 ) {
                                val = val + ", " + contentTarget;
                            }
                        }

                        acceptLineMap.put( transcodedType, val );
                    } else {

                        acceptLineMap.put( transcodedType, entry.getValue() );
                    }
                }
            }
        } catch ( JAXBException e ) {

            // A missing file is logged at level 2 with just its message; other JAXB failures log a
            // full stack trace.
            if ( e.getLinkedException() instanceof FileNotFoundException ) {
                AppLog.log( 2, e.getLinkedException().getMessage() );
            } else {
                AppLog.logStackTraceOfThrowable( 1, e );
            }
        } catch ( Throwable t ) {

            AppLog.logStackTraceOfThrowable( 1, t );

        }
    }

    public static String getAcceptLineFor( MediaType mediaType ) {
        return getAcceptLineFor( mediaType.toString() );
    }

    /**
     * Returns what init() stored through setContentType, the configured next transcoder class, or
     * null when the name is null or unknown.
     */
    public static String getNextTranscoder( String transcoderName ) {

        if ( transcoderName != null ) {

            TranscoderEntry e =
                (TranscoderEntry)transcodersByClass.get( transcoderName );

            if ( e != null ) {
                return e.getContentType();
            }
        }

        return null;
    }

    /**
     * Looks up accLine in transcodersByClass, so it must be a transcoder class name; contentType
     * is used as the "input->output" quality key, and the result is null for an unknown class and
     * may be null for a key with no configured quality.
     */
    public static BigDecimal getPriority( String accLine, String contentType ) {

        if ( accLine != null ) {

            TranscoderEntry e =
                (TranscoderEntry) transcodersByClass.get( accLine );

            if ( e != null ) {
                return e.getQuality( contentType );
            }
        }

        return null;
    }
}
