/*
 * Builds a device display Profile for a profile URL by trying three sources in turn: the document
 * fetched over HTTP, the catalog's local copy of the same URL, and finally a fixed table chosen
 * from the model number in a recognised profile URL. Parsed documents fill a seven-slot int array,
 * starting from the configured defaults and overriding only the slots the document supplies. Those
 * defaults live in a static array filled by the constructor, so an instance must be built before
 * any profile is parsed or defaulted.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.server.core.xml.catalog.DtdCatalog;
import net.rim.ippp.http.HttpRetriever;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handle downloading and parsing of a profile and provide default values
 */
public final class ProfileFetcherImpl implements ProfileFetcher {
    /* Models whose number starts with 5 or 6 (e.g. 5820, 6510, 6780)
     * Bits Per Pixel: 1
     * Color Capable:  do not support color
     * Image Capable:  do support images
     * Screen Size:    160x160
     * Pixel Aspect:   1x1
     */
    private static final int[] legacyProfileValues =
                          {1, 0, 1, 1, 1, 160, 160};

    /* Models like 71*0 - 71*9
     * Bits Per Pixel:    16
     * Color Capable:     do support color
     * Image Capable:     do support images
     * Screen Size:       240x260
     * Pixel Aspect:      1x1
     */
    private static final int[] profile71Values =
                          {16, 1, 1, 1, 1, 240, 260};

    /* Models like 77*0 - 77*9
     * Bits Per Pixel:    16
     * Color Capable:     do support color
     * Image Capable:     do support images
     * Screen Size:       Square - 240x240
     * Pixel Aspect:      1x1
     */
    private static final int[] profile77Values =
                          {16, 1, 1, 1, 1, 240, 240};

    /* Other models whose number starts with 7
     * Bits Per Pixel:    16
     * Color Capable:     do support color
     * Image Capable:     do support images
     * Screen Size:       Landscape - 240x160
     * Pixel Aspect:      1x1
     */
    private static final int[] profileOtherValues =
                          {16, 1, 1, 1, 1, 240, 160};

    /* Models like 81*0 - 81*9
     * Bits Per Pixel:    16
     * Color Capable:     do support color
     * Image Capable:     do support images
     * Screen Size:       240x260
     * Pixel Aspect:      1x1
     */
    private static final int[] profile81Values =
                          {16, 1, 1, 1, 1, 240, 260};

    /* Other models with at least four digits whose number starts with 8 (e.g. 8700)
     * Bits Per Pixel:    16
     * Color Capable:     do support color
     * Image Capable:     do support images
     * Screen Size:       Landscape - 320x240
     * Pixel Aspect:      1x1
     */
    private static final int[] profile8xValues =
                          {16, 1, 1, 1, 1, 320, 240};

    /**
     * Shared by every instance and overwritten by each constructor call; it stays null until the
     * first instance is built, and until then createProfile's copy throws inside its try and
     * yields null.
     */
    private static int[] defaultValues;

    /**
     * Captures the model and then three numeric release parts; only a whole-string match counts,
     * because processProfile uses matches() rather than find().
     */
    private static Pattern uaProfUrlPattern = Pattern.compile("http://www\\.device-profiles\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");

    /** The types of documents acceptable for HTTP Accept request headers when retrieving profiles */
    private static final String rdfAcceptTypes = "application/rdf+xml,application/xml,text/xml";

    /** Constructor for generating the default values. */
    public ProfileFetcherImpl () {
        // Slot order here fixes the meaning of every profile array in this class: 0 bits per
        // pixel, 1 colour flag, 2 image flag, 3 and 4 pixel aspect x and y, 5 and 6 screen width
        // and height.
        defaultValues = new int[7];

        // Each property falls back to its literal, so with no configuration the defaults are 16
        // bits per pixel, colour and images on, a 1x1 aspect and a 320x240 screen.
        RimPublicProperties props = RimPublicProperties.getInstance();
        defaultValues[0] = props.getIntProperty("application.handler.http.image.default.bitsperpixel", 16);
        defaultValues[1] = props.getIntProperty("application.handler.http.image.default.colorcapable", 1);
        defaultValues[2] = props.getIntProperty("application.handler.http.image.default.imagecapable", 1);
        defaultValues[3] = props.getIntProperty("application.handler.http.image.default.pixelaspectx", 1);
        defaultValues[4] = props.getIntProperty("application.handler.http.image.default.pixelaspecty", 1);
        defaultValues[5] = props.getIntProperty("application.handler.http.image.default.screensizex", 320);
        defaultValues[6] = props.getIntProperty("application.handler.http.image.default.screensizey", 240);
    }

    /** {@inheritDoc} */
    public Profile getDefaultProfile() {
        // Reflects whatever the most recent constructor call loaded into the shared array.
        return new Profile(defaultValues, true);
    }

    /** {@inheritDoc} */
    public Profile processProfile(String profile, Hashtable requestHeaders){
        // Any exception outside the inner handlers, such as a malformed URL string, ends in null
        // instead of trying the fallbacks.
        try {
            URL url = new URL(profile);

            HttpRequest req = new HttpRequest();
            req.setHeader(new HttpHeader("Accept", rdfAcceptTypes));
            req.setMethod("GET");
            req.setVersion("HTTP/1.1");

            // Host comes from the URL authority, so an explicit port is kept, e.g. host:8080.
            req.setHeader(new HttpHeader("Host", url.getAuthority()));
            req.setHeader(new HttpHeader("User-Agent", "MDS_"+Version.getVersionString()));

            // The request target is path plus query: path /p/x.rdf with query v=2 becomes
            // /p/x.rdf?v=2, and an empty query adds no question mark.
            String rawFile = url.getPath();
            String query = url.getQuery();
            if(query != null && query.length() > 0){
                rawFile += "?" + query;
            }
            req.setRequestURI(rawFile);

            // The device id is read from the caller's headers under the lower-case key
            // x-rim-deviceid; a null table or an absent key leaves an empty id rather than null.
            String guid = "";
            if(requestHeaders != null){
                guid = (String)requestHeaders.get("x-rim-deviceid");
            }
            if(guid == null){
                guid = "";
            }

            HttpRetriever retriever = new HttpRetriever("HTML");
            retriever.setDeviceId(guid, 0);
            Profile p = null;
            try {
                HttpResponse response = retriever.retrieve(req);
                // Only a 200 reply is parsed; any other status, or a body createProfile rejects,
                // leaves p null and moves on to the catalog.
                if(response.getStatusAsInt() == 200){
                    p = createProfile(profile, response.getContent());
                }
            }
            catch (Exception e) {
                // profile host failed; continue with the catalog and model fallbacks
            }
            if(p != null)
            {
                return p;
            }

            // fall back to the catalog's copy of the profile
            try {
                // The catalog is asked to resolve the profile URL as a system id with no public
                // id; a null result makes createProfile return null.
                p = createProfile(profile, DtdCatalog.getInstance().resolve(null, profile));
            }
            catch (SAXException e) {}
            if(p != null)
            {
                return p;
            }

            // derive a profile from the model number in a known profile URL
            Matcher matcher = uaProfUrlPattern.matcher(profile);
            // The pattern always has four groups, so the full match is the real test.
            if(matcher.matches() && matcher.groupCount() == 4){
                // group(1) is the model number (e.g. 8100, 8700, 8703, 8707)
                // group(2) is the OS major release (e.g. 4.1.x)
                // group(3) is the OS minor release
                // group(4) is the OS build release
                String model = matcher.group(1);
                // Worked cases: 8100 picks the 81 table, 8703 the 8x table (320x240), 7130 the 71
                // table, a bare 7 the other-7 table (240x160), and 5820 the legacy table. A model
                // starting with 8 but shorter than four characters, or starting with any other
                // character, leaves p null.
                if(model != null && model.length() > 0){
                    int length = model.length();
                    switch(model.charAt(0)){
                        case '8':
                            if( length >= 4){
                                if(model.charAt(1) == '1'){
                                    // models like 81*0 - 81*9
                                    p = new Profile(profile81Values, false);
                                } else {
                                    // other models starting with 8
                                    p = new Profile(profile8xValues, false);
                                }
                            }
                            break;
                        case '7':
                            if(length > 1 && model.charAt(1) == '1'){
                                // models like 71*0 - 71*9
                                p = new Profile(profile71Values, false);
                            } else if(length > 1 && model.charAt(1) == '7'){
                                // models like 77*0 - 77*9
                                p = new Profile(profile77Values, false);
                            } else {
                                // others - let's guess medium display in landscape
                                p = new Profile(profileOtherValues, false);
                            }
                            break;
                        case '5':
                        case '6':
                            p = new Profile(legacyProfileValues, false);
                            break;
                        default:
                    }
                }
            }

            // May be null when every source fails; table-derived profiles are built with false,
            // while parsed and default ones use true.
            return p;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Generate a profile from an RDF
     * @param rdf the RDF document bytes
     */
    private static Profile createProfile(String profile, byte[] rdf){
        // A missing body or a failed catalog lookup arrives here as null and returns null at once.
        if(profile == null || rdf == null){
            return null;
        }

        try {
            // The factory is left non-namespace-aware, so the prf: tags below are matched by their
            // literal qualified names; a document using another prefix for the same vocabulary
            // matches none of them and keeps the defaults.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // fetched documents must not pull in external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name is specific to Apache-based parsers; if the parser rejects any
            // feature, setFeature throws, the catch below runs, and the result is null.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            ByteArrayInputStream bis = new ByteArrayInputStream(rdf);
            Document doc = db.parse(bis);
            bis.close();

            // Work on a copy so per-document overrides never touch the shared defaults. Each tag
            // uses only its first element and that element's first child text; an empty element,
            // or text parseInt rejects, throws and discards the whole document.
            int[] values = new int[7];
            System.arraycopy(defaultValues, 0, values, 0, values.length);

            NodeList nodes = doc.getElementsByTagName("prf:BitsPerPixel");
            if ( nodes.getLength() > 0 ){
                Node node = nodes.item(0);
                values[0] = Integer.parseInt(node.getFirstChild().getNodeValue());
            }

            nodes = doc.getElementsByTagName("prf:ColorCapable");
            if ( nodes.getLength() > 0 ){
                Node node = nodes.item(0);
                String nodeValue = node.getFirstChild().getNodeValue();
                // Any text other than yes in some letter case, e.g. no or 1, clears the flag.
                if (nodeValue != null && nodeValue.toLowerCase().equals("yes")){
                    values[1] = 1;
                }
                else{
                    values[1] = 0;
                }
            }

            nodes = doc.getElementsByTagName("prf:ImageCapable");
            if ( nodes.getLength() > 0 ){
                Node node = nodes.item(0);
                String nodeValue = node.getFirstChild().getNodeValue();
                if (nodeValue != null && nodeValue.toLowerCase().equals("yes")){
                    values[2] = 1;
                }
                else{
                    values[2] = 0;
                }
            }

            nodes = doc.getElementsByTagName("prf:PixelAspectRatio");
            if ( nodes.getLength() > 0 ){
                Node node = nodes.item(0);
                String value = node.getFirstChild().getNodeValue();
                // Split on the first x: 1x1 gives 1 and 1; text with no x leaves both aspect slots
                // at their defaults.
                int index = value.indexOf('x');
                if ( value != null && index != -1 ) {
                    values[3] = Integer.parseInt( value.substring(0, index) );
                    values[4] = Integer.parseInt( value.substring(index + 1) );
                }
            }

            nodes = doc.getElementsByTagName("prf:ScreenSize");
            if ( nodes.getLength() > 0 ){
                Node node = nodes.item(0);
                String value = node.getFirstChild().getNodeValue();
                // Same split as the aspect ratio: 240x320 sets width 240 and height 320. Spaces
                // around the numbers make parseInt throw, so 240 x 320 discards the document.
                int index = value.indexOf('x');
                if ( value != null && index != -1 ) {
                    values[5] = Integer.parseInt( value.substring(0, index) );
                    values[6] = Integer.parseInt( value.substring(index + 1) );
                }
            }

            return new Profile(values, true);

        }
        catch (Exception e) {
            return null;
        }
    }
}
