package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.protocol.http.TranscoderDetail;
import net.rim.ippp.protocol.http.TranscoderPriorityComparator;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern;
import net.rim.protocol.http.content.transcoder.configuration.MappingPriority;
import net.rim.protocol.http.content.transcoder.configuration.Transcoder;
import net.rim.protocol.http.content.transcoder.configuration.Transcoders;

import org.xml.sax.SAXParseException;

/**
 * The <code>HttpContentTranscodersList</code> class maintains the lists of <code>HttpContentTranscoder</code>s initialized using
 * a configuration file (XML file) and provides methods to retrieve any <code>HttpContentTranscoder</code> of particular interest.
 *
 */
public class HttpContentTranscodersList {

    /************************************************** static references **************************************************/

    /**
     * Holds the output type to its corresponding accept line, i.e. the input types that can be transcoded into that output type.
     */
    private static Map<String, String> acceptLines;

    /**
     * Holds the input type and requested output type (if specified) to the corresponding <code>TranscoderDetail</code>(s). As an example for "image/jpeg"
     * input type and "image/png" output type, "image/jpeg->image/png" is used as the key.
     */
    private static Map<String, List<TranscoderDetail>> transcodersByKey;

    /**
     * For every transcoder configured in the XML document, its class name is mapped to its <code>TranscoderDetail</code>
     */
    private static Map<String, TranscoderDetail> transcodersByName;

    /**
     * Default configuration filename
     */
    private static final String configFileName = "config/httpcontenttranscoderslist.xml";
    /**
     * Stays null if context creation fails. init() then fails inside its try and leaves every map
     * empty.
     */
    private static JAXBContext jaxbContext = null;
    /**
     * Stays null when the XSD resource is not found. setSchema(null) then turns validation off, so
     * configuration files are read unchecked.
     */
    private static Schema schema;

    /**
     * Creates the JAXB context and the schema, then loads the default configuration file.
     */
    static {
        try {
            jaxbContext = JAXBContext.newInstance(Transcoders.class);
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            InputStream xsdFileInputStream = ClassLoader.getSystemClassLoader().getResourceAsStream("www.blackberry.net/transcoder.xsd");
            if (xsdFileInputStream != null) {
                schema = factory.newSchema(new StreamSource(xsdFileInputStream));
            }
        } catch (Exception e) {
            ProxyLogger.logStackTraceOfThrowable(1, e);
        }
        // Loads the default file at class initialization, so the maps exist before any static
        // method runs.
        init(configFileName);
    }

    /**
     * Prevents creating multiple objects of this class.
     */
    private HttpContentTranscodersList() {
    }

    /***************************************************** static methods ***************************************************/

    /**
     * Given the FULL class name of a particular <code>HttpContentTranscoder</code> returns a new instance of that object, if configured to be
     * used, <code>null</code> is returned otherwise.
     *
     * @param serverDescriptor The full class name of a particular <code>HttpContentTranscoder</code>.
     * @return A new <code>HttpContentTranscoder</code> object or <code>null</code>.
     */
    public final static synchronized HttpContentTranscoder create(final String serverDescriptor) {
        // Only transcoders named in the loaded configuration can be created, and each call builds
        // a new instance. An unknown name and a failed instantiation log the same message and both
        // return null.
        final TranscoderDetail transcoderDetail = transcodersByName.get(serverDescriptor);
        if (transcoderDetail != null) {
            try {
                return (HttpContentTranscoder) transcoderDetail.getTranscoderClass().newInstance();
            } catch (final Exception e) {
                ProxyLogger.log(2, ProxyLogger.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + serverDescriptor + "]");
            }
        } else {
            ProxyLogger.log(2, ProxyLogger.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + serverDescriptor + "]");
        }
        return null;
    }

    /**
     * Returns the accept line for the given media type.
     *
     * @param pOutput The media type for which the accept line is requested.
     * @return The accept line for the given media type.
     */
    public static String getAcceptLineFor(final String pOutput) {
        // null for an output type that no configured transcoder produces.
        return acceptLines.get(pOutput);
    }

    /**
     * Given the device profile and the input type, this method returns the appropriate transcoder's full class name; however null
     * is returned if no such a transcoder exists.
     * Returned transcoder can drive any output type.
     *
     * @param deviceProfile The application's device profile.
     * @param inputType The input type for which a transcoder is requested.
     * @return Appropriate transcoder full class name if any; otherwise <code>null</code> is returned.
     */
    public static String getContentTranscoder(final String deviceProfile, final String inputType) {
        return getContentTranscoderWithKey(deviceProfile, inputType + "->*/*");
    }

    /**
     * Given the device profile, input type and the output type, this method returns the appropriate transcoder's full class name; however null
     * is returned if no such a transcoder exists.
     *
     * @param deviceProfile The application's device profile.
     * @param inputType The input type for which a transcoder is requested.
     * @param outputType The output type for which a transcoder is requested.
     * @return Appropriate transcoder full class name if any; otherwise <code>null</code> is returned.
     */
    public static String getContentTranscoder(final String deviceProfile, final String inputType, final String outputType) {
        final StringBuffer key = new StringBuffer();
        key.append(inputType).append("->").append(outputType);
        return getContentTranscoderWithKey(deviceProfile, key.toString());
    }

    /**
     * Given the device profile and the key used by transcoders, this method returns the appropriate transcoder's full class name; however null
     * is returned if no such a transcoder exists.
     *
     * @param deviceProfile The application's device profile.
     * @param key The key generated from the input type and the output type for which a transcoder is requested.
     * @return Appropriate transcoder full class name if any; otherwise <code>null</code> is returned.
     */
    private static String getContentTranscoderWithKey(final String deviceProfile, final String key) {
        // Lists are sorted at the end of init(), so the first entry whose device-profile patterns
        // match wins. Returns null when the key is absent or nothing matches.
        final List list = transcodersByKey.get(key);
        if (list != null) { // there must be some order on transcoders based on their priorities
            for (final Iterator transcoders = list.iterator(); transcoders.hasNext();) {
                final TranscoderDetail transcoder = (TranscoderDetail) transcoders.next();
                if (transcoder.matches(deviceProfile)) {
                    return transcoder.getTranscoderClassName();
                }
            }
        }
        return null;
    }

    /**
     * Sets name of the configuration file and parses it.
     *
     * @param pConfigFile The name of the configuration file.
     */
    public static void setConfigFileName(final String pConfigFile) {
        // Replaces the whole configuration. Nothing from the previous file survives, even if the
        // new one fails to load.
        init(pConfigFile);
    }

    /**
     * Parses the configuration file and creates appropriate caches.
     *
     * @param pConfigFile The name of the configuration file.
     */
    private static synchronized void init(final String pConfigFile) {
        // New maps are built before parsing, so a failed load leaves empty maps, not the previous
        // contents.
        acceptLines = new HashMap<String, String>();
        transcodersByKey = new HashMap<String, List<TranscoderDetail>>();
        transcodersByName = new HashMap<String, TranscoderDetail>();

        // Starts at 1 and rises in file order, giving each transcoder a distinct order value.
        int serial = 1; // used to define some kind of order among all transcoders

        try {
            final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(schema);

            final Transcoders transcoders = (Transcoders) unmarshaller.unmarshal(new File(pConfigFile));
            final BigDecimal DEFAULT_PRIORITY_FOR_DIRECT_TRANSCODING = new BigDecimal(0);

            for (final ListIterator iterator = transcoders.getTranscoder().listIterator(); iterator.hasNext();) {
                final Transcoder transcoderData = (Transcoder) iterator.next();
                final String transcoderName = transcoderData.getTranscoderClass();
                final TranscoderDetail detail = new TranscoderDetail(transcoderData.getTranscoderClass());

                // Creating the pattern for each transcoder
                final DeviceProfilePattern deviceProfilePattern = transcoderData.getDeviceProfilePattern();
                if (deviceProfilePattern != null) {
                    detail.addPattern(deviceProfilePattern.getAccept(), true);
                    detail.addPattern(deviceProfilePattern.getReject(), false);
                }

                detail.setNextTranscoder(transcoderData.getNextTranscoderClass());
                detail.setOrder(serial++);

                // Creating the mapping and priority for each transcoder
                final ListIterator iter = transcoderData.getMappingPriority().listIterator();
                while (iter.hasNext()) {
                    final MappingPriority mappingPriority = (MappingPriority) iter.next();
                    final String input = mappingPriority.getInput().trim();
                    final String output = mappingPriority.getOutput().trim();
                    detail.addPriority(input + "->" + output, mappingPriority.getPriority());
                }

                // Must be registered before create() below, which looks the name up in this map.
                transcodersByName.put(transcoderName, detail);

                // Instantiated only to apply its init parameter and read its output-to-accept-line
                // map; this instance is not put in any map.
                final HttpContentTranscoder transcoder = create(transcoderName);
                if (transcoder != null) {
                    final String initParam = transcoderData.getInitParam();
                    if (initParam != null) {
                        transcoder.setParameter(initParam);
                    }
                    final HashMap transcoderAcceptLines = transcoder.getMapOfOutputToAcceptLine();
                    for (final Iterator iter2 = transcoderAcceptLines.entrySet().iterator(); iter2.hasNext();) {
                        final Entry entry = (Entry) iter2.next();
                        final String output = (String) entry.getKey();
                        String acceptLine = (String) entry.getValue();
                        final String[] inputTypes = acceptLine.split(",");
                        for (int i = 0; i < inputTypes.length; ++i) {
                            final String inputType = inputTypes[i].trim();
                            final String priorityAllKey = inputType + "->*/*";
                            final String specificKey = inputType + "->" + output;

                            final BigDecimal priority = detail.getPriority(priorityAllKey);
                            if (priority == null || priority.compareTo(DEFAULT_PRIORITY_FOR_DIRECT_TRANSCODING) != 0) {
                                List list = transcodersByKey.get(priorityAllKey);
                                if (list == null) {
                                    list = new ArrayList();
                                    transcodersByKey.put(priorityAllKey, list);
                                }
                                if (!list.contains(detail)) {
                                    list.add(detail);
                                }
                                final BigDecimal priority2 = detail.getPriority(specificKey);
                                if (priority2 == null || priority2.compareTo(DEFAULT_PRIORITY_FOR_DIRECT_TRANSCODING) != 0) {
                                    // if priority is zero, the transcoder can be used as an intermediatory only; entries with zero priority
                                    // will be omitted from the general list of transcoders
                                    ProxyLogger.log(ProxyLogger.getResource("EV_TRANSCODER") + " [" + transcoderName + "] " + specificKey);
                                    list = transcodersByKey.get(specificKey);
                                    if (list == null) {
                                        list = new ArrayList();
                                        transcodersByKey.put(specificKey, list);
                                    }
                                    if (!list.contains(detail)) {
                                        list.add(detail);
                                    }
                                }
                            }
                        }

                        // updating the acceptLine map
                        if (acceptLines.containsKey(output) == true) {
                            // Merges with the line an earlier transcoder stored for this output.
                            // For example, "image/jpeg, image/gif" plus "image/gif, image/bmp"
                            // gives "image/jpeg, image/gif, image/bmp".
                            acceptLine = (String) transcoderAcceptLines.get(output);
                            acceptLine = acceptLine.trim();
                            // output type being processed has already been added to the list of accepted
                            // input types; appending any new input type
                            String newAcceptLine = acceptLines.get(output);
                            final StringTokenizer toknizer = new StringTokenizer(acceptLine, ",");
                            while (toknizer.hasMoreTokens()) {
                                final String newInput = toknizer.nextToken().trim();
                                if (newAcceptLine.indexOf(newInput) == -1) {
                                    newAcceptLine = newAcceptLine + ", " + newInput;
                                }
                            }
                            acceptLines.put(output, newAcceptLine);
                        } else {
                            acceptLines.put(output, acceptLine);
                        }
                    }
                }
            }
        } catch (final JAXBException e) {
            // A missing file logs only its message, and a parse or schema error logs its location;
            // anything else logs the stack trace. Entries loaded before the failure stay in the
            // maps.
            final Throwable linkedException = e.getLinkedException();
            if (linkedException instanceof FileNotFoundException) {
                ProxyLogger.log(2, linkedException.getMessage());
            } else {
                if (linkedException instanceof SAXParseException) {
                    final SAXParseException spe = (SAXParseException) linkedException;
                    final StringBuffer sb = new StringBuffer();
                    sb.append("Location: line ").append(spe.getLineNumber()).append(" column ").append(spe.getColumnNumber()).append(" of ").append(
                            spe.getSystemId()).append(", message: ").append(spe.getMessage());
                    ProxyLogger.log(1, sb.toString());
                } else {
                    ProxyLogger.logStackTraceOfThrowable(1, linkedException);
                }
            }
        } catch (final Throwable e) {
            ProxyLogger.logStackTraceOfThrowable(1, e);
        }

        // we have to sort all the transcoder lists

        for (final Iterator iter = transcodersByKey.entrySet().iterator(); iter.hasNext();) {
            // Sorting runs even after a failed load. Each list is sorted by a comparator built for
            // its own key, and single-entry lists are left untouched.
            final Entry entry = (Entry) iter.next();
            final List list = (List) entry.getValue();
            if (list.size() > 1) {
                Collections.sort(list, new TranscoderPriorityComparator(entry.getKey().toString()));
            }
        }
    }

    /**
     * Returns the accept line for the given media type.
     *
     * @param pOutput The media type for which the accept line is requested.
     * @return The accept line for the given media type.
     */
    public static String getAcceptLineFor(final MediaType pOutput) {
        return acceptLines.get(pOutput.toString());
    }

    /**
     * Returns the next transcoder for the given transcoder.
     *
     * @return The next transcoder.
     */
    public static String getNextTranscoder(final String serverDescriptor) {
        // null for a null or unknown transcoder name.
        if (serverDescriptor != null) {
            final TranscoderDetail detail = transcodersByName.get(serverDescriptor);
            if (detail != null) {
                return detail.getNextTranscoder();
            }
        }
        return null;
    }

    /**
     * Returns the priority of the given transcoder for the given key.
     *
     * @return The priority of the given transcoder for the given key.
     */
    public static BigDecimal getPriority(final String serverDescriptor, final String key) {
        // null for a null or unknown transcoder name; otherwise whatever that transcoder holds for
        // the key.
        if (serverDescriptor != null) {
            final TranscoderDetail detail = transcodersByName.get(serverDescriptor);
            if (detail != null) {
                return detail.getPriority(key);
            }
        }
        return null;
    }
}
