/*
 * Builds a Profile for a profile URI by trying three sources in order: an HTTP GET through the
 * device handler, the XML entity catalog, and a model number taken from the URI. Fetched or cached
 * RDF bytes are parsed with DOM. Selected prf: elements overwrite a copy of the configured default
 * values. The constructor fills the static DEFAULT_VALUES array, so until an instance exists every
 * parse fails and returns null.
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
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.utility.xml.EntityCatalog;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Profile loads this class by name and calls its public no-arg constructor.
 */
final class ProfileFetcherImpl implements ProfileFetcher
{
	/**
	 * Each construction rebuilds the static DEFAULT_VALUES from configuration, using the literal
	 * second arguments when a property is unset.
	 */
	public ProfileFetcherImpl()
	{
		DEFAULT_VALUES = new int[8];
		RimPublicProperties props = RimPublicProperties.getInstance();
		DEFAULT_VALUES[Profile.BITS_PER_PIXEL] = props.getIntProperty("application.handler.http.image.default.bitsperpixel", 16);
		DEFAULT_VALUES[Profile.COLOR_CAPABLE] = props.getIntProperty("application.handler.http.image.default.colorcapable", 1);
		DEFAULT_VALUES[Profile.IMAGE_CAPABLE] = props.getIntProperty("application.handler.http.image.default.imagecapable", 1);
		DEFAULT_VALUES[Profile.PIXEL_ASPECT_X] = props.getIntProperty("application.handler.http.image.default.pixelaspectx", 1);
		DEFAULT_VALUES[Profile.PIXEL_ASPECT_Y] = props.getIntProperty("application.handler.http.image.default.pixelaspecty", 1);
		DEFAULT_VALUES[Profile.SCREEN_SIZE_X] = props.getIntProperty("application.handler.http.image.default.screensizex", 320); 
		DEFAULT_VALUES[Profile.SCREEN_SIZE_Y] = props.getIntProperty("application.handler.http.image.default.screensizey", 240);
		// The SVG default comes from the accept.svg property, not from the image.default family.
		DEFAULT_VALUES[Profile.SVG_CAPABLE]	= props.getIntProperty("application.handler.http.accept.svg", 0);	
	}
	
	@Override
	public Profile getDefaultProfile()
	{
		// The default profile holds DEFAULT_VALUES itself, not a copy, and is marked valid.
		Profile p = new Profile(DEFAULT_VALUES, true);
		return p;
	}
	
	/**
	 * Method that retrieves information from the profile xml.
	 */
	@Override
	public Profile processProfile(String profileURI, Map headers)
	{
		// Any exception outside the two inner catches, such as a malformed URI, ends the method
		// with null.
		try
		{
			URL url = new URL(profileURI);
			HttpRequest req = new HttpRequest();
			req.setHeader(new HttpHeader("Accept", 
					ACCEPT_HEADER));
			req.setMethod("GET");
			req.setVersion("HTTP/1.1");
			// https selects a secure request. The Host header uses the authority, so a non-default
			// port is kept.
			req.setSecure("https".equalsIgnoreCase(url.getProtocol()));
			req.setHeader(new HttpHeader("Host", url.getAuthority()));
			req.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));
			String path = url.getPath();
			String query = url.getQuery();
			if (query != null && query.length() > 0)
				path += "?" + query;
			req.setRequestURI(path);
			String deviceID = null;
			if (headers != null)
				deviceID = (String) headers.get("x-rim-deviceid");
			// When there are no headers or no device id entry, the handler is configured with an
			// empty string.
			if (deviceID == null)
			{
				deviceID = "";
			}
			HttpDeviceHandler handler = new HttpDeviceHandler("HTML");
			handler.configure(deviceID, 0);
			// Socket and connect timeouts come from configuration, defaulting to 5000 and 3000.
			int timeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.profilefetch.sotimeout", 5000);
			int connectTimeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.profilefetch.connection.timeout", 3000);
			handler.setTimeout(timeout);
			handler.setConnectTimeout(connectTimeout);
			Profile retProfile = null;
			try
			{
				HttpResponse resp = handler.handleRequest(req);
				// Only status 200 is parsed. Other statuses, handler exceptions and parse failures
				// fall through to the catalog.
				if (resp.getStatusAsInt() == 200)
					retProfile = createProfile(profileURI, resp.getContent());
			}
			catch (Exception fetchEx)
			{
				// profile host failed; continue with the catalog and model lookups
			}
			if (retProfile != null)
				return retProfile;
	    	
	        // try loading in via EntityCatalog
	        try
	        {
				EntityCatalog catalog = EntityCatalog.getInstance();
	        	// Null bytes from the catalog make createProfile return null. An exception other
	        	// than SAXException skips the model fallback and returns null through the outer
	        	// catch.
	        	byte[] content = catalog.findEntityBytes(null, profileURI);
	        	retProfile = createProfile(profileURI, content);
	        }
	        catch (SAXException saxEx)
	        {
	        }
	        
	        if (retProfile != null)
	        	return retProfile;
	        
			// As a last resort, group 1 of a matching URI goes to getInstanceByModel. Its profiles
			// carry valid false, or are null, so Profile.getInstance treats them as failures.
			Matcher m = UAPROF_PATTERN.matcher(profileURI);
			if (m.matches() && m.groupCount() == 4)
			{
				String model = m.group(1);
				retProfile = Profile.getInstanceByModel(model);
				return retProfile;
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}
	
	/**
	 * Returns null, never a partial profile, on any exception: malformed XML, non-numeric text, or
	 * an element with no text child. For each element it reads, only the first match is used.
	 */
	private static Profile createProfile(String profileURI, byte[] content)
	{
		if(profileURI == null || content == null)
			return null;
		
    	try
        {
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	// the document comes from the network, so external entities are not resolved
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	factory.setExpandEntityReferences(false);
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	ByteArrayInputStream bis = new ByteArrayInputStream(content);
            Document doc = builder.parse(bis);
    		bis.close();
    		
    		NodeList nl;
    		Node node;
    		
            int[] values = null;
    		String value;
    		int pixelX;
    		int pixelY;
    		int screenX;
    		int screenY;
    		int index;
    		
    		values = new int[8];
    		// Copies the defaults so that writes below leave the shared array unchanged; slots
    		// with no matching element keep their configured values.
    		System.arraycopy(DEFAULT_VALUES, 0, values, 0, values.length);
    		
    		// The factory is not namespace-aware by default, so names match literally including
    		// the "prf:" prefix. A document that uses another prefix keeps the defaults.
    		nl = doc.getElementsByTagName("prf:BitsPerPixel");
    		if (nl.getLength() > 0 )
    		{
    			node = nl.item(0).getFirstChild();
    			values[Profile.BITS_PER_PIXEL] = Integer.parseInt(node.getNodeValue());
    		}
    			
    		nl = doc.getElementsByTagName("prf:ColorCapable");
    		if (nl.getLength() > 0 )
    		{
    			node = nl.item(0).getFirstChild();
    			value = node.getNodeValue();
    			// "yes" in any letter case gives 1; any other text gives 0.
    			if (value != null && value.toLowerCase().equals("yes"))
    				values[Profile.COLOR_CAPABLE] = 1;
    			else 
    				values[Profile.COLOR_CAPABLE] = 0;
    		}
    		
    		nl = doc.getElementsByTagName("prf:ImageCapable");
    		if (nl.getLength() > 0 )
    		{
    			node = nl.item(0).getFirstChild();
    			value = node.getNodeValue();
    			if (value != null && value.toLowerCase().equals("yes"))
    				values[Profile.IMAGE_CAPABLE] = 1;
    			else
    				values[Profile.IMAGE_CAPABLE] = 0;
    		}
    	      	
    		nl = doc.getElementsByTagName("prf:PixelAspectRatio");
    		if (nl.getLength() > 0 )
    		{
    			node = nl.item(0).getFirstChild();
    			value = node.getNodeValue();
    			// The value is split at the first lowercase 'x'. Without one, both slots stay
    			// unchanged.
    			index = value.indexOf('x');
    			if (value != null && index >= 0)
    			{
    				pixelX = Integer.parseInt(value.substring(0, index));
    				pixelY = Integer.parseInt(value.substring(index + 1));
    				values[Profile.PIXEL_ASPECT_X] = pixelX;
    				values[Profile.PIXEL_ASPECT_Y] = pixelY;
    			}
    		}
    		
    		nl = doc.getElementsByTagName("prf:ScreenSize");
    		if (nl.getLength() > 0 )
    		{
    			node = nl.item(0).getFirstChild();
    			value = node.getNodeValue();
    			// For example, "320x240" has index 3, which gives X 320 and Y 240.
    			index = value.indexOf('x');
    			if (value != null && index >= 0)
    			{
    				screenX = Integer.parseInt(value.substring(0, index));
    				screenY = Integer.parseInt(value.substring(index + 1));
    				values[Profile.SCREEN_SIZE_X] = screenX;
    				values[Profile.SCREEN_SIZE_Y] = screenY;
    			}
    		}
    		
    		nl = doc.getElementsByTagName("prf:CcppAccept");
    		if (nl.getLength() > 0)
    		{
    			Element accepts = (Element)nl.item(0);
    			// Only rdf:li items under the first CcppAccept are checked. An exact
    			// "image/svg+xml" sets the flag; otherwise it keeps the configured default.
    			NodeList list = accepts.getElementsByTagName("rdf:li");
    			for (int i = 0; i < list.getLength(); ++i)
    			{
    				if ("image/svg+xml".equals(list.item(i).getFirstChild().getNodeValue()))
    				{
    					values[Profile.SVG_CAPABLE] = 1;
    					break;
    				}
    			}
    		}
    		
    	    return new Profile(values, true);			
        	
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Asks the profile host for RDF or plain XML.
	 */
	private static final String ACCEPT_HEADER = "application/rdf+xml,application/xml,text/xml";
	
	/**
	 * Pattern of the device profile URLs; group 1 is the model.
	 */
	private static Pattern UAPROF_PATTERN;
	
	/**
	 * The default values.
	 */
	private static int[] DEFAULT_VALUES;
	
	static 
	{
		try
		{
		// Group 1 is the segment after uaprof/, and groups 2 to 4 are the digits of the file name;
		// processProfile reads only group 1.
		UAPROF_PATTERN = Pattern.compile(
				"http://www\\.device-profiles\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
		}
		catch (Exception ex)
		{
			//shouldn't happen
		}
	}
	

}
