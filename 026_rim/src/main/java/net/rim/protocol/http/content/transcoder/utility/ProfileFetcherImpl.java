/*
 * Fetches a device capability profile for a URL and turns it into a Profile. It tries three
 * sources in order: an HTTP GET to the profile host, a local XML resource lookup for the same URL,
 * and a pattern match on the URL that maps a model number to a built-in screen table. The
 * constructor loads default capability values from properties into a static array. Both
 * getDefaultProfile and the XML parser start from that array, so an instance must be constructed
 * before createProfile can build a profile. Only parsed XML yields a profile marked as
 * successfully fetched.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceConnection;
import net.rim.utility.xml.XmlResourceLoader;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class ProfileFetcherImpl implements ProfileFetcher {
  /**
   * Built-in tables for the pattern fallback, laid out by the Profile index constants. For
   * example, profile90 means 16 bits per pixel and a 480x320 screen.
   */
  private static final int[] profileLowResolution = {1, 0, 1, 1, 1, 160, 160, 0};
  
  private static final int[] profile71 = {16, 1, 1, 1, 1, 240, 260, 0};
  private static final int[] profile77 = {16, 1, 1, 1, 1, 240, 240, 0};
  private static final int[] profile7x = {16, 1, 1, 1, 1, 240, 160, 0};
  
  private static final int[] profile81 = {16, 1, 1, 1, 1, 240, 260, 0};
  private static final int[] profile82 = {16, 1, 1, 1, 1,  240, 320, 0};
  private static final int[] profile89 = {16, 1, 1, 1, 1, 480, 360, 0};
  private static final int[] profile8x = {16, 1, 1, 1, 1, 320, 240, 0};
  
  private static final int[] profile90 = {16, 1, 1, 1, 1, 480, 320, 0};
  private static final int[] profile95 = {16, 1, 1, 1, 1, 360, 480, 0};
  private static final int[] profile9x = {16, 1, 1, 1, 1, 480, 360, 0};
  
  
  /**
   * Shared by every instance and replaced on each constructor call. createProfile copies it rather
   * than writing into it.
   */
  private static int[] defaultValues;
  
  /**
   * Group 1 is the path segment after uaprof, made of word characters or percent signs. The file
   * name after it must consist of three runs of digits before .rdf.
   */
  private static Pattern uaProfPattern = Pattern.compile("http://www\\.device-profiles\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");

  public ProfileFetcherImpl() {

    // Each property falls back to the given value when unset. Here the screen default is 320x240,
    // not the 384x288 built into Profile.
    defaultValues = new int[8];

    // Read in local properties
    RimPublicProperties props = RimPublicProperties.getInstance();

    defaultValues[Profile.bitsPerPixelIndex] = props.getIntProperty("application.handler.http.image.default.bitsperpixel", 16);
    defaultValues[Profile.colorCapableIndex] = props.getIntProperty("application.handler.http.image.default.colorcapable", 1);
    defaultValues[Profile.imageCapableIndex] = props.getIntProperty("application.handler.http.image.default.imagecapable", 1);
    defaultValues[Profile.pixelAspectXIndex] = props.getIntProperty("application.handler.http.image.default.pixelaspectx", 1);
    defaultValues[Profile.pixelAspectYIndex] = props.getIntProperty("application.handler.http.image.default.pixelaspecty", 1);
    defaultValues[Profile.screenSizeXIndex] = props.getIntProperty("application.handler.http.image.default.screensizex", 320);
    defaultValues[Profile.screenSizeYIndex] = props.getIntProperty("application.handler.http.image.default.screensizey", 240);
    defaultValues[Profile.svgIndex] = props.getIntProperty("application.handler.http.accept.svg", 0);
  }

  @Override
  public Profile getDefaultProfile() {
    // Built with fetchSucceeded true. Profile stores this under its default key during class
    // initialization.
    return new Profile(defaultValues, true);
  }

  private static final String acceptHeader = "application/rdf+xml,application/xml,text/xml";

  @Override
  public Profile processProfile(String profileURL, Map requestHeaders) {
    Profile result = null;

    try
    {
      // fetch the profile
      URL url = new URL(profileURL);
      
      HttpRequest request = new HttpRequest();
      // Asks for RDF or plain XML, and identifies itself with a user agent built from the product
      // version string.
      request.setHeader(new HttpHeader("Accept", acceptHeader));
      request.setMethod("GET");
      request.setVersion("HTTP/1.1");
      // getAuthority keeps an explicit port, so a URL with host:8080 sends that whole value as
      // Host.
      request.setHeader(new HttpHeader("Host", url.getAuthority()));
      request.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));

      String path = url.getPath();
      String query = url.getQuery();
      // The request URI carries only the path and query, so the query is appended back onto the
      // path. An empty query is dropped.
      if(query != null && query.length() > 0) {
        path = path + "?" + query;
      }
      request.setRequestURI(path);
      // The device ID header, if present, is passed to the connection. Missing headers or a null
      // value become an empty string, which is always the case for the URL-only lookup in Profile.
      String deviceId = null; 
      if (requestHeaders != null) {
        // try to extract device ID
        deviceId = (String)requestHeaders.get("x-rim-deviceid");
      }
  	  if (deviceId == null) {
  		deviceId = "";
  	  }

      // create connection object
      HttpDeviceConnection conn = new HttpDeviceConnection("HTML");
      conn.setDeviceInfo(deviceId,
    		  0);

      // get timeout for socket operations
      int timeout = RimPublicProperties.getInstance().getIntProperty(
          "application.handler.http.profilefetch.sotimeout", 5000);
      int conTimeout = RimPublicProperties.getInstance().getIntProperty(
    		  "application.handler.http.profilefetch.connection.timeout", 3000);
      conn.setTimeout(timeout);
      conn.setConnectTimeout(conTimeout);

      // try to retrieve the profile
      try {
        HttpResponse response = conn.sendRequest(request);

        // if the profile was retrieved, parse it
        if (response.getStatusAsInt() == 200) {
          // Only status 200 is parsed. Any other status, and any connection failure, leaves result
          // null so the next source is tried.
          result = createProfile(profileURL, response.getContent());
        }
      } catch (Exception e) {
        // profile host failed; continue with the catalog and pattern fallbacks
      }

      if (result == null) {
          // Second source: the XML resource loader is asked for the same URL. A SAXException or
          // unparsable content leaves result null. Any other exception reaches the outer catch,
          // which returns null without trying the pattern fallback.
          try {
              XmlResourceLoader xmlParser = XmlResourceLoader.getInstance();
              result = createProfile(profileURL, xmlParser.loadResource(null, profileURL));
        } catch (SAXException e) {
        }
      }
      
      // if we cannot parse the profile try a few simple pattern matches
      if (result == null) {
        // Last source: the whole URL must match the pattern, otherwise the result stays null.
        Matcher matcher = uaProfPattern.matcher(profileURL);
        if (matcher.matches() && matcher.groupCount() == 4) {
          // first check the vendor/model to see if they match any of our known entries
          String model = matcher.group(1);
          if (model != null && model.length() > 0) {
            int length = model.length();
            // The table is chosen by the first character of group 1, and for 7, 8 and 9 also by
            // the second. For example, 9530 gives profile95, 8100 gives profile81, 8300 gives
            // profile8x and 5810 gives the low-resolution table. A segment starting with 7, 8 or 9
            // but shorter than four characters, or starting with any other character, leaves
            // result null.
            switch (model.charAt(0)) {
              case '9':
                // if this is a vendor/model in the 9xxx range, do a few simple sub-range checks
                if(length >= 4) {
                  switch(model.charAt(1)) {
                    case '0':
                      // Pattern results are built with fetchSucceeded false, so Profile stamps and
                      // caches them the same way as a failed fetch.
                      result = new Profile(profile90, false);
                      break;
                    case '5':
                      result = new Profile(profile95, false);
                      break;
                    default:
                      result = new Profile(profile9x, false);
                  }
                }
                break;

              case '8':
                // if this is a vendor/model in the 8xxx range, do a few simple sub-range checks
                if(length >= 4) {
                  switch(model.charAt(1)) {
                    case '1':
                      result = new Profile(profile81, false);
                      break;
                    case '2':
                      result = new Profile(profile82, false);
                      break;
                    case '9':
                      result = new Profile(profile89, false);
                      break;
                    default:
                      result = new Profile(profile8x, false);
                  }
                }
                break;
                
              case '7':
                if (length >= 4) {
                  switch(model.charAt(1)) {
                    case '1':
                      result = new Profile(profile71, false);
                      break;
                    case '7':
                      result = new Profile(profile77, false);
                      break;
                    default:
                      result = new Profile(profile7x, false);
                  }
                }
                break;
                
              case '6':
              case '5':
                result = new Profile(profileLowResolution, false);
                break;
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      // problem fetching - no profile
    }
    // Null when every source failed, or when an exception such as a malformed URL reached the
    // outer catch.
    return (result);
  }
  
  private static Profile createProfile(String profileURL, byte[] contents) {
    Profile result = null;
    // A null URL or null content, for example when the loader returned nothing, gives null without
    // parsing.
    if (profileURL != null && contents != null) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the profile comes from the network, so external entities are not resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        ByteArrayInputStream is = new ByteArrayInputStream(contents);
        Document doc = builder.parse(is);
        is.close();
        is = null;

        // Read device capabilities from Profile
        NodeList list = null;

        int[] values = new int[8];
        // Starts from the configured defaults, so tags missing from the document keep their
        // default values. This relies on defaultValues having been set by the constructor.
        System.arraycopy(defaultValues, 0, values, 0, values.length);
        // bit depth
        list = doc.getElementsByTagName("prf:BitsPerPixel");
        if (list.getLength() > 0) {
          values[Profile.bitsPerPixelIndex] = Integer.parseInt(list.item(0).getFirstChild().getNodeValue());
        }

        // is color capable
        list = doc.getElementsByTagName("prf:ColorCapable");
        if (list.getLength() > 0) {
          String text = list.item(0).getFirstChild().getNodeValue();
          // Compared case-insensitively against "yes"; any other text sets 0.
          if (text != null && text.toLowerCase().equals("yes")) {
            values[Profile.colorCapableIndex] = 1;
          } else {
            values[Profile.colorCapableIndex] = 0;
          }
        }

        // is image capable
        list = doc.getElementsByTagName("prf:ImageCapable");
        if (list.getLength() > 0) {
          String text = list.item(0).getFirstChild().getNodeValue();
          if (text != null && text.toLowerCase().equals("yes")) {
            values[Profile.imageCapableIndex] = 1;
          } else {
            values[Profile.imageCapableIndex] = 0;
          }
        }

        // pixel aspect ratio
        list = doc.getElementsByTagName("prf:PixelAspectRatio");
        if (list.getLength() > 0) {
          String text = list.item(0).getFirstChild().getNodeValue();
          // Splits at the first x, so 1x1 gives 1 and 1. Text without an x keeps the defaults.
          int index = text.indexOf('x');
          if (text != null && index != -1) {
            values[Profile.pixelAspectXIndex] = Integer.parseInt(text.substring(0, index));
            values[Profile.pixelAspectYIndex] = Integer.parseInt(text.substring(index + 1));
          }
        }

        // screen size
        list = doc.getElementsByTagName("prf:ScreenSize");
        if (list.getLength() > 0) {
          String text = list.item(0).getFirstChild().getNodeValue();
          // For example, 480x360 gives a width of 480 and a height of 360.
          int index = text.indexOf('x');
          if (text != null && index != -1) {
            values[Profile.screenSizeXIndex] = Integer.parseInt(text.substring(0, index));
            values[Profile.screenSizeYIndex] = Integer.parseInt(text.substring(index + 1));
          }
        }

        // svg
        list = doc.getElementsByTagName("prf:CcppAccept");
        if (list.getLength() > 0) {
          Element ele = (Element)list.item(0);
          // Searches the list items under the first CcppAccept element for the SVG media type.
          // Finding it sets 1; not finding it keeps the default, which may already be 1 from
          // properties.
          NodeList members = ele.getElementsByTagName("rdf:li");
          for (int i = 0; i < members.getLength(); ++i) {
            if ("image/svg+xml".equals(members.item(i).getFirstChild().getNodeValue())) {
              values[Profile.svgIndex] = 1;
              break;
            }
          }
        }
        // Only a successfully parsed document produces a profile with fetchSucceeded true.
        result = new Profile(values, true);
      } 
      catch (Exception e) {
        // Any parse or number error drops every value read so far.
        result = null;
      }
    } 
    return result;
    
  }
  
}
