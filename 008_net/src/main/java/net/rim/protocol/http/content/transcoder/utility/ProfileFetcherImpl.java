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
import net.rim.ippp.proxy.core.cache.profile.ProfileCache;
import net.rim.ippp.proxy.core.gateway.mobile.transport.request.handler.http.DeviceRequestHandler;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Turns a profile URL into a Profile by trying, in order, a live fetch, the profile cache, and
 * finally fixed defaults chosen from the device class in the URL; the first non-null result wins.
 */
public final class ProfileFetcherImpl implements ProfileFetcher {

	/**
	 * All default arrays share the slot layout of defaultValues: 0 bits per pixel, 1 colour flag,
	 * 2 image flag, 3 and 4 pixel aspect x and y, 5 and 6 screen width and height.
	 */
	private final static int[] smallScreenDefaults = {
		1,		// Bits / pixel.
		0,		// Not color capable.
		1,		// Image capable.
		1,		// Square pixel X aspect.
		1,		// Square pixel Y aspect.
		160,	// Small screen X size.
		160		// Small screen Y size.
	};
	
	private final static int[] mediumScreenDefaults = {
		16,		// Bits / pixel.
		1,		// Color capable.
		1,		// Image capable.
		1,		// Square pixel X aspect.
		1,		// Square pixel Y aspect.
		240,	// Medium screen X size.
		240		// Medium screen Y size.
	};
	
	private final static int[] largeScreenDefaults = {
		16,		// Bits / pixel.
		1,		// Color capable.
		1,		// Image capable.
		1,		// Square pixel X aspect.
		1,		// Square pixel Y aspect.
		320,	// Large screen X size.
		240		// Large screen Y size.
	};
	
	/**
	 * Default property values to use.
	 */
	private static int[] defaultValues;
	
	/**
	 * Group 1 is the device class used for the generic fallback; the three numeric groups are
	 * matched but not read.
	 */
	private static Pattern uaProfPattern = Pattern.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
	
	/**
	 * Accept header to send with request.
	 */
	private static final String acceptHeader = "application/rdf+xml,application/xml,text/xml";
	
	/**
	 * Constructor.
	 */
	public ProfileFetcherImpl() {
		// The array is static, so each construction replaces the defaults seen by every instance
		// and by createProfile, which copies from it.
		defaultValues = new int[7];
		RimPublicProperties properties = RimPublicProperties.getInstance();
		
		// Colour defaults.
		defaultValues[0] = properties.getIntProperty("application.handler.http.image.default.bitsperpixel", 16);
		defaultValues[1] = properties.getIntProperty("application.handler.http.image.default.colorcapable",  1);
		
		// Other defaults.
		defaultValues[2] = properties.getIntProperty("application.handler.http.image.default.imagecapable",  1);
		defaultValues[3] = properties.getIntProperty("application.handler.http.image.default.pixelaspectx",  1);
		defaultValues[4] = properties.getIntProperty("application.handler.http.image.default.pixelaspecty",  1);
		defaultValues[5] = properties.getIntProperty("application.handler.http.image.default.screensizex",  320);
		defaultValues[6] = properties.getIntProperty("application.handler.http.image.default.screensizey",  240);
	}
	
	public Profile getDefaultProfile() {
		return new Profile(defaultValues, true);
	}
	
	/**
	 * Process a profile.
	 * 
	 * @param profileUrl The profile url to process.
	 * @param headers A Hashtable of headers from the request the source url was extracted from. 
	 * @return The processed profile, or null if none found.
	 */
	public Profile processProfile(String profileUrl, Hashtable headers) {
		try {
			// A malformed URL lands in the outer catch, so the method returns null.
			URL profileURL = new URL(profileUrl);
			
			HttpRequest rec = new HttpRequest();
			rec.setHeader(new HttpHeader("Accept", acceptHeader));
			rec.setMethod("GET");
			rec.setVersion("HTTP/1.1");
			// The authority keeps any explicit port, e.g. "host:8080".
			rec.setHeader(new HttpHeader("Host", profileURL.getAuthority()));
			rec.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));
			String path = profileURL.getPath();
			String query = profileURL.getQuery();
			// The request URI is the path plus any query, e.g. "/p.rdf?x=1"; an empty query adds
			// no "?".
			if(query != null && query.length() > 0) {
				path += "?" + query;
			}
			rec.setRequestURI(path);
			
			String deviceKey = null;

			if(headers != null) {
				deviceKey = (String) headers.get("x-rim-deviceid");
			}
			
			// With no device id header, the request is made under an empty device key.
			if(deviceKey == null) {
				deviceKey = "";
			}
			
			DeviceRequestHandler deviceProfile = new DeviceRequestHandler("HTML");
			deviceProfile.setDevice(deviceKey, 0);
			
			Profile profile = null;
			
			try {
				HttpResponse meResponse = deviceProfile.handleRequest(rec);
				
				// Check for success.
				if(meResponse.getStatusAsInt() == 200) {
					profile = createProfile(profileUrl, meResponse.getContent());
				}
			} catch(Exception e) {
				// profile host failed; continue with the cache and class fallbacks
			}
			
			if (profile != null) {
				return profile;
			}
			
			try {
				// A cache miss with null content makes createProfile return null, so the class
				// fallback below is reached.
				profile = createProfile(profileUrl, ProfileCache.getInstance().getContent(null, profileUrl));
			} catch (SAXException se) {
				//Do nothing.
			}
			
			if (profile != null) {
				return profile;
			}
			
			// If we got here both the connection and cache failed. Instead we'll look at generic platform rdf's.
			Matcher matcher = uaProfPattern.matcher(profileUrl);
			if(matcher.matches() && matcher.groupCount() == 4) {
				String deviceClass = matcher.group(1);
				if(deviceClass != null && deviceClass.length() > 0) {
					int deviceClassLength = deviceClass.length();
					// The first digit picks the defaults: "5" or "6" small, "7" medium, "8" large
					// only with at least four characters (e.g. "8300", but not "830"); anything
					// else leaves the profile null.
					switch(deviceClass.charAt(0)) {
					case '5':
					case '6':
						profile = new Profile(smallScreenDefaults, false);
						break;
					case '7':
						// This is a standard colour device.
						profile = new Profile(mediumScreenDefaults, false);
						break;
					case '8':
						// This is a higher definition colour device.
						if(deviceClassLength >= 4) {
							profile = new Profile(largeScreenDefaults, false);
						}
						break;
					}
				}
			}
			// Can still be null when the URL matches no known device class.
			return profile;
		} catch(Exception e) {/*squelch*/}
		return null;
	}
	
	/**
	 * Create the profile from the content.
	 * @param content The xml containing the profile.
	 * @return The profile.
	 */
	private static Profile createProfile(String profileUrl, byte[] content) {
		try {
			if(profileUrl != null && content != null) {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				// Fetched profiles must not pull in external entities or DTDs.
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				ByteArrayInputStream bis = new ByteArrayInputStream(content);
				Document doc = builder.parse(bis);
				bis.close();
				Object node = null;
				// Starting from the configured defaults means a tag missing from the document
				// keeps its default value.
				int deviceProperties[] = new int[7];
				
				// Move our defaults in to a set for the first time.
				System.arraycopy(defaultValues, 0, deviceProperties, 0, deviceProperties.length);
				
				// Bits per pixel.
				NodeList nl = doc.getElementsByTagName("prf:BitsPerPixel");
				if(nl.getLength() > 0) {
					// Only the text of the first matching element is read; a non-numeric value
					// throws and the whole profile becomes null.
					deviceProperties[0] = Integer.parseInt((String)nl.item(0).getFirstChild().getNodeValue());
				}
				
				// Color capable.
				nl = doc.getElementsByTagName("prf:ColorCapable");
				if(nl.getLength() > 0) {
					String colorCapability = nl.item(0).getFirstChild().getNodeValue();
					// Only "yes", in any case, counts as capable; any other text clears the flag.
					if(colorCapability != null && colorCapability.toLowerCase().equals("yes")) {
						deviceProperties[1] = 1;
					} else {
						deviceProperties[1] = 0;
					}
				}
				
				// Image capable.
				nl = doc.getElementsByTagName("prf:ImageCapable");
				if(nl.getLength() > 0) {
					String imageCapability = nl.item(0).getFirstChild().getNodeValue();
					if(imageCapability != null && imageCapability.toLowerCase().equals("yes")) {
						deviceProperties[2] = 1;
					} else {
						deviceProperties[2] = 0;
					}
				}
				
				// Pixel Aspect.
				nl = doc.getElementsByTagName("prf:PixelAspectRatio");
				if(nl.getLength() > 0) {
					String pixelAspectRatio = nl.item(0).getFirstChild().getNodeValue();
					// Expects "XxY", e.g. "1x1"; with no lowercase 'x' both aspect slots keep
					// their defaults.
					int divider = pixelAspectRatio.indexOf('x');
					if(pixelAspectRatio != null && divider != -1) {
						deviceProperties[3] = Integer.parseInt(pixelAspectRatio.substring(0, divider));
						deviceProperties[4] = Integer.parseInt(pixelAspectRatio.substring(divider + 1));
					}
				}
				
				// Screen Size
				nl = doc.getElementsByTagName("prf:ScreenSize");
				if(nl.getLength() > 0) {
					String screenSize = nl.item(0).getFirstChild().getNodeValue();
					int divider = screenSize.indexOf('x');
					if(screenSize != null && divider != -1) {
						// "320x240" gives width 320 and height 240.
						deviceProperties[5] = Integer.parseInt(screenSize.substring(0, divider));
						deviceProperties[6] = Integer.parseInt(screenSize.substring(divider + 1));
					}
				}
				return new Profile(deviceProperties, true);
			}
			return null;
		} catch(Exception e) {
			return null;
		}
	}
}
