package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.rim.ippp.auth.MdsHttpFetcher;
import net.rim.ippp.xml.resolver.DtdCatalog;
import net.rim.utility.LRUMap;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class Profile
{
    // Profile Indexes
    public static final int BITS_PER_PIXEL_INDEX   = 0;
    public static final int COLOR_CAPABLE_INDEX    = 1;
    public static final int UNUSED_INDEX           = 2;
    public static final int PIXEL_ASPECT_X_INDEX   = 3;
    public static final int PIXEL_ASPECT_Y_INDEX   = 4;
    public static final int SCREEN_WIDTH_INDEX     = 5;
    public static final int SCREEN_HEIGHT_INDEX    = 6;
    
    // Keys
    private static String DEFAULT_PROFILE_KEY = "5810/3.2.1.rdf";
    private static String PROFILE_7XXX_KEY    = "7XXX/3.7.0.rdf";
    private static String PROFILE_8XXX_KEY    = "8XXX/4.1.0.rdf";
	
    // Default Values
    private static final int[] DEFAULT_CAPABILITIES = { 1, 0, 1, 1, 1, 160, 160 };
    private static final int[] PROFILE_7XXX_CAPABILITIES = { 16, 1, 1, 1, 1, 240, 240 };
    private static final int[] PROFILE_8XXX_CAPABILITIES = { 16, 1, 1, 1, 1, 320, 240 };     
    
    // Header holding the profile URL
    private static String PROFILE_PARAM_NAME = "profile";
    /** Most profile URLs kept; the least recently used one other than the defaults goes first */
    private static final int MAX_CACHED_PROFILES = 1000;
    /** Cache */
    private static Map profileCache = Collections.synchronizedMap(new LRUMap(MAX_CACHED_PROFILES) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // The default profiles are never evicted
            if (size() > getMaximumCapacity()) {
                for (Iterator it = keySet().iterator(); it.hasNext();) {
                    Object key = it.next();
                    if (!DEFAULT_PROFILE_KEY.equals(key) && !PROFILE_7XXX_KEY.equals(key) && !PROFILE_8XXX_KEY.equals(key)) {
                        it.remove();
                        break;
                    }
                }
            }
            return false;
        }
    });
    
    // The UAProf URL pattern, for binning devices
    private static Pattern UA_PROFILE_PATTERN = Pattern.compile("http://www\\.vendor\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");

    /** RDF mime type */
    private static final String RDF_MIME_TYPE = "application/rdf+xml";    

	static {
		// Create defaults data        
        profileCache.put(DEFAULT_PROFILE_KEY, new Profile(DEFAULT_CAPABILITIES));
        profileCache.put(PROFILE_7XXX_KEY, new Profile(PROFILE_7XXX_CAPABILITIES));
		profileCache.put(PROFILE_8XXX_KEY, new Profile(PROFILE_8XXX_CAPABILITIES));
	}
    
    private static Profile processProfile(String url) {
    	return processProfile(url, null);
    }    
    
    private static Profile processProfile(String url, Hashtable connectionHeaders) {
    	try {
    		URL purl  = new URL(url);
    		
    		HttpRequest req = new HttpRequest();
            if (connectionHeaders != null) {
                Enumeration e = connectionHeaders.keys();
                while (e.hasMoreElements()) {
                    String n = (String)e.nextElement();
                    String v = (String)connectionHeaders.get(n);
                    if (n.equalsIgnoreCase("Proxy-Authenticate")) {
                        // Carry over any relevant proxy authentication headers.
                        req.setHeader(new net.rim.web.retrieval.protocol.HttpHeader(n, v));
                    }
                }
            }
            
            req.setHeader(new net.rim.web.retrieval.protocol.HttpHeader("Accept", RDF_MIME_TYPE));
            req.setMethod("GET");
            req.setVersion("HTTP/1.1");

    		req.setHeader(new net.rim.web.retrieval.protocol.HttpHeader("Host", purl.getAuthority()));
            String path = purl.getPath();
            String qs = purl.getQuery();
            if (qs != null && qs.length() > 0) {
        		path += "?" + qs;
            }
            req.setRequestURI(path);
            
            // Device ID from the connection headers, empty if absent.
            String deviceId = connectionHeaders != null ? (String)connectionHeaders.get("x-rim-deviceid") : null;
            if (deviceId == null) {
            	deviceId = "";
            }
        	MdsHttpFetcher http = new MdsHttpFetcher("HTML");
        	http.configure(deviceId, 0);
        	HttpResponse response = http.execute(req);
            
            int sc = response.getStatusAsInt();
            if (sc != 200) {
            	return null;
            }
            return createProfile(url, response.getContent());    	    		
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    private static Profile createProfile(String url, byte[] data) {
        if (url == null || data == null) {
            return null;
        }
    	try { 
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		factory.setExpandEntityReferences(false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		
    		ByteArrayInputStream stream = new ByteArrayInputStream(data);
    		Document document = builder.parse(stream);
    		stream.close();
    		
			NodeList nl = null;
			int[] caps = null;

			int bits = 1;
			boolean color = false;
			int unused = 1;
			int pixelAspectX = 1;
			int pixelAspectY = 1;
			int screenWidth = 160;
			int screenHeight = 160;
			
			nl = document.getElementsByTagName("prf:BitsPerPixel");				 
			if (nl.getLength() > 0) {
				bits = Integer.parseInt(nl.item(0).getFirstChild().getNodeValue());
			}
			
			nl = document.getElementsByTagName("prf:ColorCapable");
			if (nl.getLength() > 0) {
				String temp = nl.item(0).getFirstChild().getNodeValue();
				if (temp != null && temp.toLowerCase().equals("yes")) {
					color = true;
				}
			}
			
			nl = document.getElementsByTagName("prf:PixelAspectRatio");
			if (nl.getLength() > 0) {
				String temp = nl.item(0).getFirstChild().getNodeValue();
				int mIndex = temp.indexOf('x');

		    	if (temp != null && mIndex != -1) {
		    		pixelAspectX = Integer.parseInt(temp.substring(0, mIndex));
		    		pixelAspectY = Integer.parseInt(temp.substring(mIndex + 1));
		    	}
			}
			
			nl = document.getElementsByTagName("prf:ScreenSize");
			if (nl.getLength() > 0) {
				String temp = nl.item(0).getFirstChild().getNodeValue();
				int mIndex = temp.indexOf('x');
				
		    	if (temp != null && mIndex != -1) {
		    		screenWidth = Integer.parseInt(temp.substring(0, mIndex));
		    		screenHeight = Integer.parseInt(temp.substring(mIndex + 1));
		    	}
			}
			
			caps = new int[] { bits, (color ? 1 : 0), unused, pixelAspectX, pixelAspectY, screenWidth, screenHeight };
			Profile profile = new Profile(caps);
			profileCache.put(url, profile);
			return profile;
		} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Gets the profile object associated with the headers from the request. 
     * If no profile can be loaded, a default is chosen from the device
     * prefix in the profile URL.
     * 
     * @param headers    The connection headers 
     * @return The <code>Profile</code> object
     */
    public static Profile getInstance(Hashtable headers) {
        Profile profile = null;
        
        // See if a profile header has been set.
        String profileURL = null;
        if (headers != null) {
        	profileURL = (String)headers.get(PROFILE_PARAM_NAME);
            if(profileURL != null) {
            	// Search the cache with the key.
                synchronized(profileCache) {
                	profile = (Profile)profileCache.get(profileURL);
                    if (profile == null) {
                    	// Attempt to fetch/parse profile from remote URL
                    	profile = Profile.processProfile(profileURL, headers);
                        if (profile == null) {
                        	// Attempt to get profile from bundle
                        	try {
                                // Make an attempt using the URL.
                                profile = Profile.createProfile(profileURL, DtdCatalog.getInstance().findEntityBytes(null, profileURL));
							} catch (SAXException e) {
								// Ignore
							}
                        }
                    }
                }
            }
        }
        
        if (profile != null) {
            return profile;
        }

        // If the profile header exists, try to default it with a sane value.
        if (profileURL != null) {
        	Matcher m = UA_PROFILE_PATTERN.matcher(profileURL);
        	if (m.matches()) {
        		if (m.groupCount() == 4) {
        			String devicePrefix = m.group(1);
        			if (devicePrefix != null && devicePrefix.length() > 0) {
        				// Use only first charactor of device type
        				if (devicePrefix.charAt(0) == '7') {
        					return (Profile)profileCache.get(PROFILE_7XXX_KEY);
        				} else if (devicePrefix.length() >= 4 && devicePrefix.charAt(0) == '8') {
                            // Use the 8XXX profile for device types of at least four characters starting with 8
                            return (Profile)profileCache.get(PROFILE_8XXX_KEY);    				    
        				}
        			}
        		}
        	}
        }
        
        // The default.
        return (Profile)profileCache.get(DEFAULT_PROFILE_KEY);
    }

    /**
     * Gets the profile object for the given device prefix and profile version.
     * 
     * @param device    The device prefix (5810/7100)
     * @param profile   The profile version in the form X.Y.Z (3.7.0, 4.0.0)
     *        
     * @return The <code>Profile</code> object
     */	
	public static Profile getInstance(String device, String profile) {		
        Profile p = null;
        if (device != null && profile != null) {
        	// Convert this to a proper URL
        	String url = "http://www.vendor.example/go/mobile/profiles/uaprof/" + device + "/" + profile + ".rdf";
        
	    	// We have a version, attempt to use it
	    	synchronized(profileCache) {
	        		// In the cache?
	        		p = (Profile)profileCache.get(url);
	            	if (p == null) {
		            	// Attempt to suck profile remotely
	            		p = Profile.processProfile(url);
	                    if (p == null) {
	                    	try {
	        		    		// Suck in the bytes
	        		    		byte [] bytes = DtdCatalog.getInstance().findEntityBytes(null, url);
	        		    		// Attempt to parse the profile data
	        		    		p = Profile.createProfile(url, bytes);
	                    	} catch (SAXException e) {
	                    		// Ignore
	                    	}
	        		    }		            		
	            	}
	        }   		
        }
        // If a profile was found, return it  	
    	if (p != null) {
    		return p;
    	}
        
        // If valid 'device' was specified, try to default by device bin
        if (device != null && device.length() > 0) {
            // Use only first charactor of device type for default
            if (device.charAt(0) == '7') {
                return (Profile)profileCache.get(PROFILE_7XXX_KEY);
            }
        }
	    
    	// The default.
        return (Profile)profileCache.get(DEFAULT_PROFILE_KEY);
    }    

    private Profile(int[] values) {
        this.values = values;
    }

    public String getValue(int index) {
        return (index >= 0 && index < values.length) ? Integer.toString(values[index]) : null;
    }
    
    public int getValueAsInt(int index) {
        return (index >= 0 && index < values.length) ? values[index] : -1;
    }
    
    public boolean getValueAsBoolean(int index) {
        return (index >= 0 && index < values.length) ? (values[index] == 1) : false;
    }

    private int[] values;
}
