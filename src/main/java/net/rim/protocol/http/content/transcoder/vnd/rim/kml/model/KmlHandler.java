package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

import java.util.HashMap;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.Transcoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.BoundingBox;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Folder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.GroundOverlay;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.LineString;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.NetworkLink;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Point;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Polygon;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Segment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML Handler to parse KML documents.
 */
public class KmlHandler extends DefaultHandler {
    private Folder document;
    private Folder currentFolder;
    /**
     * Keyed by style ID, #id for named styles or selfstyleN for inline ones.
     */
    private HashMap stylesById = new HashMap();
    private HashMap styleIdsByIndex = new HashMap();
    /**
     * StyleMaps by #id, used only to resolve styleUrl.
     */
    private HashMap styleMaps = new HashMap();
    /**
     * The Style being parsed, or null. A Style without a single id attribute leaves it null.
     */
    private Feature style;
    private MediaReference styleMap;
    private Icon iconStyle;
    private LineStyle lineStyle;
    private PolyStyle polyStyle;
    private Placemark placemark;
    private Point point;
    private LineString lineString;
    private Polygon polygon;
    private GroundOverlay groundOverlay;
    private NetworkLink networkLink;
    /**
     * Set by a coordinates end tag; cleared after LineString or Polygon use, or at the Point end
     * tag.
     */
    private CoordinateParser coordinates;
    /**
     * Suffix for generated inline style IDs, independent of styleIndexCounter.
     */
    private int selfStyleCounter = 1;
    private String text;
    /**
     * Next style index. Indices start at 1, so getStyleCount returns this minus 1.
     */
    private int styleIndexCounter = 1;
    /**
     * Includes overlays, NetworkLinks and Placemarks without geometry.
     */
    private int placemarkCount;
    private int pointCount;
    private int folderCount;
    private int groundOverlayCount;
    private int lineCount;
    private int polygonCount;
    private int networkLinkCount;
    /**
     * Name of the element being skipped with its children, or null when not skipping.
     */
    private String skippedElement;
    // Time spent parsing the document, and time out period.
    private long startTime = System.nanoTime();
    private boolean timedOut = false;
    /**
     * In milliseconds, read at construction; setTimeLimit can replace it.
     */
    private double timeLimit = Transcoder.getTimeoutPeriod();
    /**
     * Reset to 0 each time the clock is read.
     */
    private int checkCounter = 0;
    // The version of the KML document being parsed.
    private double kmlVersion = 0.0;
    // Minimum KML version for Folders, Styles, StyleMaps, visibility, open and styleUrl.
    private final double kmlVersionThreshold = 5.0;
    // Constant to multiply latitude and longitude values by before
    // converting them to integers to represent as decimal degrees.
    private int coordinateScale = 100000;

    /**
     * Returns the map of KML styles by ID.
     */
    public HashMap getStylesById() {
        return stylesById;
    }

    /**
     * Returns the map of KML style IDs by sequential integer index number.
     */
    public HashMap getStyleIdsByIndex() {
        return styleIdsByIndex;
    }

    /**
     * Returns the parsed KML document root.
     */
    public Folder getDocument() {
        return document;
    }

    /**
     * Returns the number of Placemark, overlay and NetworkLink features parsed.
     */
    public int getPlacemarkCount() {
        return placemarkCount;
    }

    /**
     * Returns the number of KML styles parsed.
     */
    public int getStyleCount() {
        // Example: after three styles the counter is 4 and this returns 3.
        return styleIndexCounter - 1;
    }

    /**
     * Returns the number of Placemark point (marker) features parsed.
     */
    public int getPointCount() {
        return pointCount;
    }

    /**
     * Returns the number of Folder features parsed.
     */
    public int getFolderCount() {
        return folderCount;
    }

    /**
     * Returns the number of Ground Overlay and Photo Overlay features parsed.
     */
    public int getGroundOverlayCount() {
        return groundOverlayCount;
    }

    /**
     * Returns the number of LineString (path) features parsed.
     */
    public int getNumLines() {
        return lineCount;
    }

    /**
     * Returns the number of Polygon (area) features parsed.
     */
    public int getPolygonCount() {
        return polygonCount;
    }

    /**
     * Returns the number of NetworkLink features parsed.
     */
    public int getNetworkLinkCount() {
        return networkLinkCount;
    }

    @Override
    public void startDocument() {
        text = new String();
    }

    @Override
    public void endDocument() {
        text = null;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
                    throws SAXException {
        // Only the element name is tracked, not its depth, so the first closing tag with that name
        // ends the skip. No time check runs while skipping.
        if (skippedElement != null) {
            // Skip until matching end element.
            return;
        }
        // Check if we have spent too long parsing the XML document.
        if (checkTimeLimit(5)) {
            throw new SAXException("Parsing KML document over time limit.");
        }
        // Because text is reset here, at an end tag it holds the characters since the most recent
        // start tag, whichever element that was.
        text = ""; // Prepare to get values for elements without childnodes (tags).
        // Check for KML elements.
        if (qName.equals("kml")) {
            // Each kml start tag replaces the root, so only the last one is kept.
            document = new Folder();
            currentFolder = document;
            return;
        }
        else if (qName.equals("Document")) {
            return;
        }
        else if (qName.equals("Folder")) {
            // Only supports Folders in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            // Null when a Folder appears before the kml start tag.
            if (currentFolder == null) {
                throw new SAXException("Invalid KML Folder.");
            }
            Folder newFolder = new Folder();
            // endElement follows this parent link to pop back out.
            newFolder.parentFolder = currentFolder;
            currentFolder.addChild(newFolder);
            // Push this item onto the stack.
            currentFolder = newFolder;
            return;
        }
        else if (qName.equals("Style")) {
            // Only supports Styles in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                // Unlike a Folder, an unsupported Style is skipped together with all its children.
                skippedElement = "Style";
                return;
            }
            style = new Feature();
            // If the style is a child of a Placemark (inline style) generate an ID for it.
            if (placemark != null) {
                // Inline IDs count separately from style indices: named, inline and named styles
                // get indices 1, 2, 3, but the inline one is selfstyle1.
                String id = "selfstyle" + selfStyleCounter;
                selfStyleCounter++;
                // Assign the self generated style the generated ID.
                style.id = id;
                // Assign the style the next style index, starting at 1.
                style.index = styleIndexCounter++;
                // extendedData keeps the style's ID and style keeps its index. A later styleUrl in
                // the same Placemark overwrites extendedData, and style too when it resolves.
                placemark.extendedData = id;
                style.selected = true;
                placemark.style = style.index;
            }
            else {
                // Check for an ID. Otherwise skip parsing this style.
                if (attributes.getLength() != 1) {
                    style = null;
                    return;
                }
                else if (!attributes.getQName(0).equals("id")) {
                    style = null;
                    return;
                }
                // Prefix the style ID with # to match styleUrl references.
                style.id = "#" + attributes.getValue(0);
                // Assign the style the next style index, starting at 1.
                style.index = styleIndexCounter++;
            }
            return;
        }
        else if (style != null) {
            // Currently parsing style.
            if (qName.equals("IconStyle")) {
                iconStyle = new Icon();
                return;
            }
            else if (qName.equals("LineStyle")) {
                lineStyle = new LineStyle();
                return;
            }
            else if (qName.equals("PolyStyle")) {
                polyStyle = new PolyStyle();
                return;
            }
            else if (qName.equals("color") == true) {
                return;
            }
            else if (qName.equals("Icon") == true) {
                return;
            }
            else if (qName.equals("href") == true) {
                return;
            }
            else if (qName.equals("width") == true) {
                return;
            }
            else {
                // For any others, assume they're not supported and skip parsing them.
                skippedElement = new String(qName);
            }
        }
        if (qName.equals("StyleMap")) {
            // Only supports StyleMaps in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                skippedElement = "StyleMap";
                return;
            }
            styleMap = new MediaReference();
            // Check for an ID. Otherwise skip parsing this style map.
            if (attributes.getLength() != 1) {
                styleMap = null;
                return;
            }
            else if (!attributes.getQName(0).equals("id")) {
                styleMap = null;
                return;
            }
            // Prefix the map ID with # to match styleUrl references.
            styleMap.id = "#" + attributes.getValue(0);
            return;
        }
        else if (styleMap != null) {
            // Currently parsing style map.
            if (qName.equals("Pair") == true) {
                return;
            }
            else if (qName.equals("key") == true) {
                return;
            }
            else if (qName.equals("styleUrl") == true) {
                return;
            }
            else {
                // For any others, assume they're not supported and skip parsing them.
                skippedElement = new String(qName);
            }
        }
        if (qName.equals("Placemark")) {
            // Placemarks cannot nest; a second start tag before the end tag aborts the parse.
            if (placemark != null) {
                throw new SAXException("Unmatched KML Placemark.");
            }
            placemark = new Placemark();
            return;
        }
        else if (placemark != null) {
            // Currently parsing placemark. Check for elements specific to placemarks.
            if (qName.equals("visibility") == true) {
                return;
            }
            else if (qName.equals("styleUrl") == true) {
                return;
            }
            else if (qName.equals("open") == true) {
                return;
            }
            if (qName.equals("coordinates") == true) {
                return;
            }
            else if (qName.equals("outerBoundaryIs") == true) {
                return;
            }
            else if (qName.equals("innerBoundaryIs") == true) {
                return;
            }
            else if (qName.equals("LinearRing") == true) {
                return;
            }
            if (qName.equals("Point") == true) {
                // point is cleared only when its Placemark closes, so a second Point in one
                // Placemark also throws. The same holds for LineString and Polygon.
                if (point != null) {
                    throw new SAXException("Unmatched KML Point.");
                }
                point = new Point();
                return;
            }
            else if (qName.equals("LineString") == true) {
                if (lineString != null) {
                    throw new SAXException("Unmatched KML LineString.");
                }
                lineString = new LineString();
                return;
            }
            else if (qName.equals("Polygon") == true) {
                if (polygon != null) {
                    throw new SAXException("Unmatched KML Polygon.");
                }
                polygon = new Polygon();
                return;
            }
        }
        // Overlays are not checked for nesting; a new start tag replaces any overlay still open.
        if (qName.equals("PhotoOverlay") == true) {
            // Handle PhotoOverlays as Ground Overlays.
            groundOverlay = new GroundOverlay();
            return;
        }
        else if (qName.equals("GroundOverlay") == true) {
            groundOverlay = new GroundOverlay();
            return;
        }
        else if (qName.equals("NetworkLink") == true) {
            // NetworkLinks cannot nest.
            if (networkLink != null) {
                throw new SAXException("Invalid KML NetworkLink.");
            }
            networkLink = new NetworkLink();
            return;
        }
        if (groundOverlay != null) {
            // Currently parsing groundOverlay. Check for elements specific to groundOverlays.
            if (qName.equals("visibility") == true) {
                return;
            }
            else if (qName.equals("Point") == true) {
                return;
            }
            else if (qName.equals("Icon") == true) {
                return;
            }
            else if (qName.equals("coordinates") == true) {
                return;
            }
            else if (qName.equals("href") == true) {
                return;
            }
            else if (qName.equals("LatLonBox") == true) {
                return;
            }
            else if (qName.equals("north") == true) {
                return;
            }
            else if (qName.equals("south") == true) {
                return;
            }
            else if (qName.equals("east") == true) {
                return;
            }
            else if (qName.equals("west") == true) {
                return;
            }
        }
        if (networkLink != null) {
            // Currently parsing NetworkLink. Check for elements specific to NetworkLinks.
            if (qName.equals("visibility") == true) {
                return;
            }
            else if (qName.equals("Link") == true) {
                return;
            }
            else if (qName.equals("Region") == true) {
                return;
            }
            else if (qName.equals("href") == true) {
                return;
            }
            else if (qName.equals("LatLonAltBox") == true) {
                return;
            }
            else if (qName.equals("north") == true) {
                return;
            }
            else if (qName.equals("south") == true) {
                return;
            }
            else if (qName.equals("east") == true) {
                return;
            }
            else if (qName.equals("west") == true) {
                return;
            }
        }
        // These are accepted in any context; endElement decides which open object receives the
        // text.
        if (qName.equals("name") == true) {
            return;
        }
        else if (qName.equals("description") == true) {
            return;
        }
        else if (qName.equals("open") == true) {
            return;
        }
        else if (qName.equals("address") == true) {
            return;
        }
        else if (qName.equals("phoneNumber") == true) {
            return;
        }
        else {
            // For any others, assume they're not supported and skip parsing them.
            skippedElement = new String(qName);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        if (skippedElement != null) {
            if (qName.equals(skippedElement)) {
                // Found the end element for the skipped element.
                skippedElement = null;
            }
            // Skip until matching end element.
            text = "";
            return;
        }
        // Check for KML elements.
        if (qName.equals("kml")) {
            return;
        }
        else if (qName.equals("Document")) {
            return;
        }
        else if (qName.equals("Folder")) {
            // Only supports Folders in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            // Pop this folder pushed onto currentFolder on the stack so we
            // can continue placing features in the parent folder.
            if (currentFolder == null) {
                throw new SAXException("Invalid KML Folder.");
            }
            BoundingBox bounds = currentFolder.bounds;
            currentFolder = currentFolder.parentFolder;
            // Update the bounding box to include the new one.
            // If the current folder doesn't have a bounding box yet create a new one for it.
            if (currentFolder.bounds == null) {
                if (bounds != null) {
                    currentFolder.bounds = new BoundingBox(bounds); // Copy the child folder's bounds.
                }
                else {
                    currentFolder.bounds = new BoundingBox();
                }
            }
            else {
                if (bounds != null) {
                    currentFolder.bounds.include(bounds);
                }
            }
            // Folders are counted when they close, so an unclosed Folder is not counted.
            folderCount++;
            return;
        }
        else if (qName.equals("Style")) {
            // Only supports Styles in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            if (style == null) {
                return;
            }
            // Styles are keyed by #id or selfstyleN. A repeated ID replaces the earlier entry
            // here, while styleIdsByIndex keeps both indices pointing at that ID.
            stylesById.put(style.id, style);
            // Do a reverse lookup with the style index.
            styleIdsByIndex.put(style.index, style.id);
            style = null;
            return;
        }
        else if (style != null) {
            // Check for elements which contain child nodes.
            if (qName.equals("IconStyle")) {
                style.icon = iconStyle;
                iconStyle = null;
                return;
            }
            else if (qName.equals("LineStyle")) {
                style.style = lineStyle;
                lineStyle = null;
                return;
            }
            else if (qName.equals("PolyStyle")) {
                style.metadata = polyStyle;
                polyStyle = null;
                return;
            }
            // Check for elements which don't have child nodes but (we hope) contain a text value.
            else if (qName.equals("color")) {
                String styledata = text.toString();
                // The text is not trimmed, so surrounding whitespace changes the length from 8 and
                // the value is ignored.
                if (styledata.length() != 8) {
                    return; // Invalid format.
                }
                // Reorder from AABBGGRR (the order used in KML) to AARRGGBB.
                String color = styledata.substring(0, 2) + styledata.substring(6, 8) + styledata.substring(4, 6)
                                + styledata.substring(2, 4);
                // Example: ff0000ff becomes ffff0000, giving color 0xFF0000 and alpha 255. Non-hex
                // characters make parseInt throw NumberFormatException. Only the first open
                // sub-style receives the value, in the order IconStyle, LineStyle, PolyStyle;
                // IconStyle keeps just the RGB part, in drawOrder.
                if (iconStyle != null) {
                    iconStyle.drawOrder = Integer.parseInt(color.substring(2, 8), 16);
                }
                else if (lineStyle != null) {
                    lineStyle.color = Integer.parseInt(color.substring(2, 8), 16);
                    lineStyle.alpha = Integer.parseInt(color.substring(0, 2), 16);
                }
                else if (polyStyle != null) {
                    polyStyle.color = Integer.parseInt(color.substring(2, 8), 16);
                    polyStyle.alpha = Integer.parseInt(color.substring(0, 2), 16);
                }
                return;
            }
            else if (qName.equals("width")) {
                // parseDouble and cast to int in case it's a decimal value.
                String widthdata = text.toString();
                if (lineStyle != null) {
                    // Truncates toward zero: 2.7 gives 2. A non-numeric width throws
                    // NumberFormatException.
                    lineStyle.width = (int) Double.parseDouble(widthdata);
                }
                return;
            }
        }
        // href is not matched in the style branch and is handled here. An open IconStyle takes it
        // first, then an open overlay, then a NetworkLink.
        if (qName.equals("href")) {
            if (iconStyle != null) {
                iconStyle.url = text.toString();
            }
            else if (groundOverlay != null) {
                groundOverlay.url = text.toString();
            }
            else if (networkLink != null) {
                networkLink.url = text.toString();
            }
            return;
        }
        else if (qName.equals("StyleMap")) {
            // Only supports Styles and StyleMaps in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            if (styleMap == null) {
                return;
            }
            // When you have a StyleMap, there is a normal Style and a highlight Style.
            styleMaps.put(styleMap.id, styleMap);
            styleMap = null;
            return;
        }
        else if (styleMap != null) {
            // Check for elements which don't have child nodes but (we hope) contain a text value.
            if (qName.equals("key")) {
                String data = text.toString();
                // The key must match exactly, with no surrounding whitespace. Any other value
                // leaves length as it was, so the following styleUrl is filed under the previous
                // Pair's key.
                if (data.equals("normal")) {
                    styleMap.length = 1;
                }
                else if (data.equals("highlight")) {
                    styleMap.length = 2;
                }
                return;
            }
            else if (qName.equals("styleUrl")) {
                // If the styleUrl was in a normal Pair/key element
                // mark styleUrl as the content id (default state).
                if (styleMap.length == 1) {
                    styleMap.contentId = text.toString();
                }
                else if (styleMap.length == 2) {
                    // The styleUrl was in a highlight Pair/key element.
                    styleMap.mimeType = text.toString();
                }
                return;
            }
            // Any other end tag inside a StyleMap is ignored.
            return;
        }
        if (qName.equals("Placemark")) {
            // An unmatched end tag, or a Placemark outside any kml root, aborts the parse.
            if (placemark == null || currentFolder == null) {
                throw new SAXException("Invalid KML Placemark.");
            }
            // Append the address and phone number to the description.
            if (placemark.address != null) {
                if (placemark.desc == null) {
                    placemark.desc = placemark.address;
                }
                else {
                    placemark.desc = placemark.desc + "\n" + placemark.address;
                }
            }
            if (placemark.phone != null) {
                if (placemark.desc == null) {
                    placemark.desc = placemark.phone;
                }
                else {
                    placemark.desc = placemark.desc + "\n" + placemark.phone;
                }
            }
            // Copy the Placemark's name, description, style and visibility if we have a feature.
            if (point != null) {
                point.name = placemark.name;
                point.desc = placemark.desc;
                point.style = placemark.style;
                point.visibility = placemark.visibility;
                currentFolder.addChild(point);
                point = null;
            }
            else if (lineString != null) {
                lineString.name = placemark.name;
                lineString.desc = placemark.desc;
                lineString.style = placemark.style;
                lineString.visibility = placemark.visibility;
                currentFolder.addChild(lineString);
                lineString = null;
            }
            else if (polygon != null) {
                polygon.name = placemark.name;
                polygon.desc = placemark.desc;
                polygon.style = placemark.style;
                polygon.visibility = placemark.visibility;
                currentFolder.addChild(polygon);
                polygon = null;
            }
            placemark = null;
            placemarkCount++;
            return;
        }
        else if (qName.equals("PhotoOverlay") == true) {
            // Handle PhotoOverlays as Ground Overlays.
            if (groundOverlay == null || currentFolder == null) {
                throw new SAXException("Invalid KML PhotoOverlay or GroundOverlay.");
            }
            currentFolder.addChild(groundOverlay);
            groundOverlay = null;
            groundOverlayCount++;
            // Overlays and NetworkLinks also count toward placemarkCount.
            placemarkCount++;
            return;
        }
        else if (qName.equals("GroundOverlay") == true) {
            if (groundOverlay == null || currentFolder == null) {
                throw new SAXException("Invalid KML PhotoOverlay or GroundOverlay.");
            }
            currentFolder.addChild(groundOverlay);
            groundOverlay = null;
            groundOverlayCount++;
            placemarkCount++;
            return;
        }
        else if (qName.equals("NetworkLink")) {
            if (networkLink == null || currentFolder == null) {
                throw new SAXException("Invalid KML NetworkLink.");
            }
            currentFolder.addChild(networkLink);
            networkLink = null;
            networkLinkCount++;
            placemarkCount++;
            return;
        }
        else if (qName.equals("name")) {
            // The innermost open object takes the name: Placemark, then overlay, then NetworkLink,
            // then the current folder, which is the root for a Document name.
            if (placemark != null) {
                placemark.name = text;
            }
            else if (groundOverlay != null) {
                groundOverlay.name = text;
            }
            else if (networkLink != null) {
                networkLink.name = text;
            }
            else if (currentFolder != null) {
                currentFolder.name = text;
            }
            return;
        }
        else if (qName.equals("description")) {
            if (placemark != null) {
                placemark.desc = text;
            }
            else if (groundOverlay != null) {
                groundOverlay.desc = text;
            }
            else if (networkLink != null) {
                networkLink.desc = text;
            }
            else if (currentFolder != null) {
                currentFolder.desc = text;
            }
            return;
        }
        else if (qName.equals("address")) {
            if (placemark != null) {
                placemark.address = text;
            }
            return;
        }
        else if (qName.equals("phoneNumber")) {
            if (placemark != null) {
                placemark.phone = text;
            }
            return;
        }
        else if (qName.equals("visibility")) {
            // Only supports visibility in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            // Apply to the innermost open element, as for name and description.
            if (placemark != null) {
                // The text is not trimmed: "1" and "11" give 1, while "0", "true" or a 1 followed
                // by whitespace give 0.
                placemark.visibility = (text.endsWith("1")) ? 1 : 0;
            }
            else if (groundOverlay != null) {
                groundOverlay.visibility = (text.endsWith("1")) ? 1 : 0;
            }
            else if (networkLink != null) {
                networkLink.visibility = (text.endsWith("1")) ? 1 : 0;
            }
            else if (currentFolder != null) {
                currentFolder.visibility = (text.endsWith("1")) ? 1 : 0;
            }
            return;
        }
        else if (qName.equals("open")) {
            // Only supports open in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            if (currentFolder != null) {
                // The open flag is stored in styleIndex. Inside a Placemark it still applies to
                // the enclosing folder.
                currentFolder.styleIndex = (text.endsWith("1")) ? 1 : 0;
            }
            return;
        }
        else if (qName.equals("styleUrl")) {
            // Only supports styleUrl in KML version 5.0 and above.
            if (kmlVersion < kmlVersionThreshold) {
                return;
            }
            // A styleUrl inside a StyleMap was handled above, so anywhere else it must sit in a
            // Placemark. In a Folder or Document it aborts the parse.
            if (placemark == null) {
                throw new SAXException("Invalid KML styleUrl.");
            }
            String styleUrls = text.toString();
            // The styleUrl for a Placemark could be to a Style or StyleMap instance. Check to see which this is.
            Feature kmlStyle = (Feature) stylesById.get(styleUrls);
            placemark.extendedData = styleUrls;
            // Check for a referenced Style for the styleUrl.
            if (kmlStyle != null) {
                // Mark the referenced Style as selected and use its index.
                kmlStyle.selected = true;
                placemark.style = kmlStyle.index;
            }
            else {
                // Check for a StyleMap referenced by a Placemark.
                MediaReference styleMap = (MediaReference) styleMaps.get(styleUrls);
                if (styleMap != null) {
                    // Use the normal style of the StyleMap.
                    kmlStyle = (Feature) stylesById.get(styleMap.contentId);
                    if (kmlStyle != null) {
                        // Use referenced Style by toggling the selected flag and getting its index.
                        kmlStyle.selected = true;
                        placemark.style = kmlStyle.index;
                    }
                }
            }
            return;
        }
        else if (qName.equals("Point")) {
            // The coordinates end handler leaves coordinates set when no LineString or Polygon is
            // open. It must hold exactly one pair here.
            if (coordinates == null) {
                throw new SAXException("Invalid KML Point.");
            }
            if (coordinates.count != 1) {
                throw new SAXException("Invalid KML coordinates.");
            }
            // Take the first coordinates pair and scale it by the global scaling constant.
            if (point != null) {
                // Degrees become integer units of 1/100000 degree, truncated toward zero:
                // longitude -122.084123 gives -12208412.
                int x = (int) (coordinates.longitudes[0] * coordinateScale);
                int y = (int) (coordinates.latitudes[0] * coordinateScale);
                point.posX = x;
                point.posY = y;
                // A point's box is built from the same x and y twice.
                point.bounds = new BoundingBox(x, y, x, y);
                pointCount++;
            }
            else if (groundOverlay != null) {
                int x = (int) (coordinates.longitudes[0] * coordinateScale);
                int y = (int) (coordinates.latitudes[0] * coordinateScale);
                // A PhotoOverlay's Point gives the overlay a one-point box; later LatLonBox edges
                // overwrite single fields of it.
                groundOverlay.bounds = new BoundingBox(x, y, x, y);
            }
            coordinates = null;
            return;
        }
        else if (qName.equals("LineString")) {
            if (lineString != null) {
                // Counted when the element closes; the feature itself is added when its Placemark
                // closes.
                lineCount++;
            }
            return;
        }
        else if (qName.equals("Polygon")) {
            if (polygon != null) {
                polygonCount++;
            }
            return;
        }
        else if (qName.equals("coordinates") == true) {
            String coordsData = text.toString();
            // At least one pair is required in every context. A LineString needs 2 and a Polygon
            // ring needs 3.
            coordinates = new CoordinateParser();
            coordinates.parseCoordinates(coordsData);
            if (coordinates.count < 1) {
                throw new SAXException("Invalid KML coordinates.");
            }
            // Each coordinates element adds its own segment and widens the bounds, so repeated
            // coordinates accumulate.
            if (lineString != null) {
                if (coordinates.count < 2) {
                    throw new SAXException("Invalid KML coordinates.");
                }
                // Create a path segment from the coordinate pairs that were parsed.
                Segment lineSegment = new Segment(coordinates.longitudes, coordinates.latitudes);
                // Add the segment to the current LineString feature.
                lineString.addSegment(lineSegment);
                // Add the segment to the LineString feature's bounding box.
                if (lineString.bounds == null) {
                    lineString.bounds = new BoundingBox(lineSegment.minX, lineSegment.minY, lineSegment.maxX, lineSegment.maxY);
                }
                else {
                    lineString.bounds.expandBy(lineSegment.minX, lineSegment.minY, lineSegment.maxX, lineSegment.maxY);
                }
                coordinates = null;
                return;
            }
            else if (polygon != null) {
                // Outer and inner boundary rings both arrive here and are added alike, each as one
                // segment.
                if (coordinates.count < 3) {
                    throw new SAXException("Invalid KML coordinates.");
                }
                // Create a path segment from the coordinate pairs that were parsed.
                Segment lineSegment = new Segment(coordinates.longitudes, coordinates.latitudes);
                // Add the segment to the current Polygon feature.
                polygon.addSegment(lineSegment);
                // Add the segment to the Polygon feature's bounding box.
                if (polygon.bounds == null) {
                    polygon.bounds = new BoundingBox(lineSegment.minX, lineSegment.minY, lineSegment.maxX, lineSegment.maxY);
                }
                else {
                    polygon.bounds.expandBy(lineSegment.minX, lineSegment.minY, lineSegment.maxX, lineSegment.maxY);
                }
                coordinates = null;
            }
            return;
        }
        else if ((groundOverlay != null) || (networkLink != null)) {
            // Overlay and NetworkLink boxes start as 0,0,0,0, so an edge that never appears stays
            // 0. Example: north 37.5 sets maxY to 3750000.
            if (qName.equals("north") == true) {
                String northData = text.toString();
                // Ground Overlays and NetworkLinks share the same bounding box elements.
                if (groundOverlay != null) {
                    if (groundOverlay.bounds == null) {
                        groundOverlay.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    groundOverlay.bounds.maxY = (int) (Double.parseDouble(northData) * coordinateScale);
                }
                else if (networkLink != null) {
                    if (networkLink.bounds == null) {
                        networkLink.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    networkLink.bounds.maxY = (int) (Double.parseDouble(northData) * coordinateScale);
                }
                return;
            }
            else if (qName.equals("south") == true) {
                String southData = text.toString();
                if (groundOverlay != null) {
                    if (groundOverlay.bounds == null) {
                        groundOverlay.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    groundOverlay.bounds.minY = (int) (Double.parseDouble(southData) * coordinateScale);
                }
                else if (networkLink != null) {
                    if (networkLink.bounds == null) {
                        networkLink.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    networkLink.bounds.minY = (int) (Double.parseDouble(southData) * coordinateScale);
                }
                return;
            }
            else if (qName.equals("east") == true) {
                String eastData = text.toString();
                if (groundOverlay != null) {
                    if (groundOverlay.bounds == null) {
                        groundOverlay.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    groundOverlay.bounds.maxX = (int) (Double.parseDouble(eastData) * coordinateScale);
                }
                else if (networkLink != null) {
                    if (networkLink.bounds == null) {
                        networkLink.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    networkLink.bounds.maxX = (int) (Double.parseDouble(eastData) * coordinateScale);
                }
                return;
            }
            else if (qName.equals("west") == true) {
                String westData = text.toString();
                if (groundOverlay != null) {
                    if (groundOverlay.bounds == null) {
                        groundOverlay.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    groundOverlay.bounds.minX = (int) (Double.parseDouble(westData) * coordinateScale);
                }
                else if (networkLink != null) {
                    if (networkLink.bounds == null) {
                        networkLink.bounds = new BoundingBox(0, 0, 0, 0);
                    }
                    networkLink.bounds.minX = (int) (Double.parseDouble(westData) * coordinateScale);
                }
                return;
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        // Check if we have spent too long parsing the XML document.
        if (checkTimeLimit(20)) {
            throw new SAXException("Parsing KML document over time limit.");
        }
        // text is null before startDocument and after endDocument, so characters there are
        // dropped. SAX may split one text node across several calls, hence the appending.
        if ((length > 0) && (text != null)) {
            text += new String(ch, start, length);
        }
    }

    /**
     * Sets the time at which parsing began, so we can time out of the XML parser if it takes too long.
     * @param startTime The time (in nanoseconds) at which parsing began.
     */
    public void setStartTime(final long startTime) {
        // Replaces the construction time used as the default start.
        this.startTime = startTime;
    }

    /**
     * Sets the time limit to abort parsing KML documents at.
     * @param timeLimit The timeout period to abort parsing at in milliseconds.
     */
    public void setTimeLimit(final double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Sets the version of KML the document being parsed is using. This is needed to determine what features support.
     * @param kmlVersion The KML version of the document.
     */
    public void setKmlVersion(final double kmlVersion) {
        // Must be called before parsing. The default 0.0 is below kmlVersionThreshold, so Folders,
        // Styles, StyleMaps, visibility, open and styleUrl would all be ignored or skipped.
        this.kmlVersion = kmlVersion;
    }

    /**
     * Checks if we have spent too long parsing the XML document.
     * Sets the timedOut field if the parsing has been occurring for too long.
     * @param checkInterval - the occurrence interval to elapse before performing the expensive elapsed time test.
     * @return true if we have been parsing for too long, otherwise false.
     */
    private boolean checkTimeLimit(final int checkInterval) {
        // One counter serves both callers, so the clock is read as soon as it passes the interval
        // of whichever caller gets there first.
        checkCounter++;
        if (checkCounter > checkInterval) {
            checkCounter = 0;
            // Example: 1.5e9 ns elapsed gives 1500.0, compared with timeLimit in milliseconds.
            double elapsedTime = (System.nanoTime() - startTime) / 1000000.0;
            // Once set, timedOut never resets, so every later start tag or text event throws.
            if (elapsedTime > timeLimit) {
                timedOut = true;
            }
        }
        return timedOut;
    }
}
