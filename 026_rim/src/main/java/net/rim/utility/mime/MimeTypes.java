package net.rim.utility.mime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaRange;
import net.rim.utility.MimeSignature;

import org.apache.tomcat.util.http.MimeMap;

/**
 * <code>MimeTypes</code> provides utilities for dealing with mime types and mime type detection.
 * Mime types identify different types of data and are commonly used in HTTP headers to describe
 * HTTP entity bodies.  
 * <p/>MimeTypes detects a mime type from a file name or from the leading bytes of the data.
 * <p/>MimeTypes is also responsible for determining the maximum number of kilobytes an entity body
 * can be. This is done based on the mime type and whether the message is streamed or or not. 
 *
 */
public class MimeTypes {
	/** Any type of MIME content */
	public static final String ANY_TYPE = "*/*";
	private static final int DEFAULT_MAX_KBYTES = 1024;
	private static final int STREAMED_MAX_KBYTES = 2097151;
	private static final int MAX_KBYTES = 16384;
	private static String unacceptHeader;
	private static Set unacceptTypes;
	private static String keepHeader;
	private static Set keepTypes;
	private static final ReadWriteLock lock = new ReentrantReadWriteLock();

	/* Mime mappings for extension -> type */
	static final MimeMap mimeMap = new MimeMap();

	static final Map extensionToType = new HashMap();

	/* Leading byte signatures paired with their mime type */
	static final List signatures = new ArrayList();

	static {
		MimeTypeBuilder builder;

		builder = new MimeTypeBuilder("text/css");
		builder.addExtension("css");
		
		builder = new MimeTypeBuilder("text/html");
		builder.addExtension("html");

		builder = new MimeTypeBuilder("text/javascript");
		builder.addExtension("");

		builder = new MimeTypeBuilder("text/xml");
		builder.addExtension("xml");
		builder.addAlias("");

		builder = new MimeTypeBuilder("text/plain");
		builder.addExtension("txt");

		builder = new MimeTypeBuilder("image/gif");
		builder.addExtension("gif");
		builder.addSignature(new byte[] {});
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("image/png");
		builder.addExtension("png");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("image/svg+xml");
		builder.addExtension("svg");

		builder = new MimeTypeBuilder("image/jpeg");
		builder.addExtension("jpeg");
		builder.addAlias("jpg");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("image/tiff");
		builder.addSignature(new byte[] {});
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("image/bmp");
		builder.addExtension("bmp");
		builder.addSignature(new byte[] { 66, 77 }); // BM

		builder = new MimeTypeBuilder("image/x-icon");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/msword");
		builder.addExtension("doc");

		builder = new MimeTypeBuilder("application/xml-dtd");
		builder.addExtension("");

		builder = new MimeTypeBuilder("application/pdf");
		builder.addExtension("pdf");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/vnd.ms-powerpoint");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.presentationml.template");
		builder.addExtension("potx");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.presentationml.slide");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		builder.addExtension("dotx");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.oasis.opendocument.presentation");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.oasis.opendocument.spreadsheet");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/x-shockwave-flash");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.wordperfect");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/vnd.ms-excel");
		builder.addExtension("");

		// Compressed file formats
		builder = new MimeTypeBuilder("application/x-gzip");
		builder.addExtension("");
		builder.addAlias("");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/x-bzip2");
		builder.addExtension("");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/x-tar");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("application/zip");
		builder.addExtension("zip");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/java-archive");
		builder.addExtension("jar");

		builder = new MimeTypeBuilder("application/x-arj");
		builder.addExtension("");

		builder = new MimeTypeBuilder("application/x-rar-compressed");
		builder.addExtension("");
		builder.addSignature(new byte[] {});

		builder = new MimeTypeBuilder("application/x-stuffit");
		builder.addExtension("");
		
		builder = new MimeTypeBuilder("");
		builder.addExtension("");
		builder.addSignature(new byte[] {});
		
		builder = new MimeTypeBuilder("audio/amr");
		builder.addExtension("");

		builder = new MimeTypeBuilder("audio/mpeg");
		builder.addExtension("");

		builder = new MimeTypeBuilder("");
		builder.addExtension("");
		builder.addSignature(new byte[] {0,0});
	}

	/**
	 * Obtains the mime type based on the filename.
	 * @param filename name of the file with extension including a period: .
	 * @return String mime type. May be <code>null</code> if not found
	 */
	public static String getMimeTypeForPath(String filename) {
		return filename == null ? null : mimeMap.getContentTypeFor(filename);
	}
	
	
	/**
	 * Attempts to discern the mime type based on the file signature.
	 * @param bytes the first few bytes of the file to be analyzed.
	 * @return String mime type. May be <code>null</code> if not matched
	 */
	public static String sniffMimeType(byte[] bytes) {
		String mimeType = null;
		if (bytes != null && bytes.length > 0) {
			Iterator signature = signatures.iterator();
			while (signature.hasNext()) {
				MimeSignature ms = (MimeSignature) signature.next();
				byte[] sig = (byte[]) ms.getFirst();
				if (sig.length > bytes.length) {
					continue;
				}
				boolean match = true;
				for (int i = 0; i < sig.length && match; i++) {
					match = sig[i] == bytes[i];
				}
				if (match) {
					mimeType = (String) ms.getSecond();
					break;
				}
			}		
		}
		return mimeType;
	}
	
	
	/**
	 * Detects a mime type based on the file name and then the contents if mime type
	 * is unknown after name matching. 
	 * @param path file name passed to filename matching; ignored if <code>null</code>
	 * @param bytes content bytes passed to signature matching; ignored if <code>null</code>
	 * @return Content type as a string. Returns <code>null</code> if not determined
	 */
	public static String detectMimeType(String path, byte[] bytes) {
		String mimeType = getMimeTypeForPath(path);
		if (mimeType == null && bytes != null) {
			mimeType = sniffMimeType(bytes);
		}
		return mimeType;
	}


	public static String getMimeTypeForExtension(String extension) {
		return extension != null ? (String) extensionToType.get(extension.toLowerCase()) : null;
	}


	public static boolean acceptsType(String type, String accept) {
		return matchesAny(type, new StringTokenizer(accept, ","));
	}


	public static boolean matchesAny(String type, StringTokenizer acceptTypes) {
		boolean matches = false;
		MediaRange testedType = new MediaRange(type);
		while (acceptTypes.hasMoreTokens() && !matches) {
			String acceptType = acceptTypes.nextToken().trim();
			if (MimeTypes.ANY_TYPE.equals(acceptType)) {
				matches = true;
			} else {
				MediaRange acceptRange = new MediaRange(acceptType);
				matches = acceptRange.covers(testedType);
			}
		}
		return matches;
	}


	/**
	 * Obtains the configured maximum number of kbytes allowed to be transferred with this type
	 * for a message that is not streamed.
	 * 
	 * @param type the Mime Type to get the value for.  If a value is not found for the specific
	 * type, then a value for the base Mime Type is looked up.
	 * @return the maximum number of kbytes, or -1 if not configured.
	 */
	public static int getMaxKBytes(String type) {
		return lookupMaxKBytes(type, false);
	}
	
	
	/**
	 * Obtains the maximum number of kbytes allowed to be transferred with this type and if the entity is streamed.
	 * 
	 * @param type the Mime Type to get the value for.  If a value is not found for the specific type, then
	 * a value for the base Mime Type is looked up.
	 * @param streamed true if the entity is streamed.
	 * @return the maximum number of kbytes that can be transferred with the type.  -1 if not found in
	 *         the property configuration.
	 */
	public static int lookupMaxKBytes(String type, boolean streamed) {
		String BASE_MAX_KBYTES_KEY = streamed ? "connection.MaxNumberOfKBytesToSend.streamed"
				: "IPPP.connection.MaxNumberOfKBytesToSend";
		int maxSize =  -1;
		if (type != null) {
			String contentType = type.trim();
			int index = contentType.indexOf(';');
			if (index != -1) {
				contentType = contentType.substring(0, index);
			}
			RimPublicProperties props = RimPublicProperties.getInstance();
			maxSize = props.getIntProperty(BASE_MAX_KBYTES_KEY + '.' + contentType, -1);
			if (maxSize == -1) {
				try {
					String baseType = baseType(contentType);
					String type3 = baseType + '/' + '*';
					maxSize = props.getIntProperty(BASE_MAX_KBYTES_KEY + '.' + type3, -1);
				} catch (Exception e) {
					// Type is invalid.  Ignore error.
				}
			}
		}
		return maxSize;
	}
	

	/**
	 * Returns the default maximum number of kbytes depending on whether a message is streamed or not
	 * 
	 * @return the largest possible size in kbytes a message can be.
	 */
	public static int getDefaultMaxKBytes(boolean streamed) {
		return defaultMaxKBytes(streamed, false);
	}
	
	
	/**
	 * Obtains the default maximum number KBytes the service can send based on the setting
	 * of a custom IPPP setting and if the message is streamed or not.
	 * 
	 * @param streamed true if the message is streamed.
	 * @return integer representing the maximum KBytes the service can send.
	 */
	public static int defaultMaxKBytes(boolean streamed, boolean connectionMaxInfinite) {
		RimPublicProperties props = RimPublicProperties.getInstance();
		int maxSize = props.getIntProperty(streamed ? "connection.MaxNumberOfKBytesToSend.streamed" :
				"IPPP.connection.MaxNumberOfKBytesToSend", -1);
		
		if (maxSize < 0) {
			// If no property is set, fall back to the built-in defaults.
			maxSize = streamed ? connectionMaxInfinite ? STREAMED_MAX_KBYTES : MAX_KBYTES : DEFAULT_MAX_KBYTES;
		}
		
		return maxSize;
	}
		
		
	/**
	 * Returns the maximum number of kbytes allowed for the entity body of a message for the supplied type.
	 * @param type the Mime Type to lookup. If a value is not found for the specific type, then
	 * a value will be looked up for the base Mime Type.  Finally, if no type is found, it will
	 * try to get a default value from property configuration.
	 * @param streamed boolean value true if the message is streamed
	 * @return int value maximum number of kbytes for the message.
	 */
	public static int getMaxKBytesFor(String type, boolean streamed) {
		return resolveMaxKBytes(type, streamed, false);
	}
	
			
	/**
	 * Returns the maximum number of kbytes allowed for the entity body of a message for the supplied type.
	 * @param type the Mime Type to lookup. If a value is not found for the specific type, then
	 * a value will be looked up for the base Mime Type.  Finally, if no type is found, it will
	 * try to get a default value from property configuration.
	 * @param streamed boolean value true if the message is streamed
	 * @return int value maximum number of kbytes for the message.
	 */
	public static int resolveMaxKBytes(String type, boolean streamed, boolean connectionMaxInfinite) {
		int maxSize;
		if (streamed) {
			maxSize = lookupMaxKBytes(type, true);
			if (maxSize < 0) {
				maxSize = lookupMaxKBytes(type, false);
			}
		} else {
			maxSize = lookupMaxKBytes(type, false);
		}
		if (maxSize < 0) {
			maxSize = defaultMaxKBytes(streamed, connectionMaxInfinite);
		}
		return maxSize;
	}


	/**
	 * Obtains the base type from the supplied type.
	 * Example: text/html ==> text
	 * @param type Mime Type
	 * @return String base type
	 */
	public static String baseType(String type) {
		int index = type.indexOf('/');
		if (index != -1) {
			return type.substring(0, index);
		}
		return type;
	}
	
	
	/**
	 * Indicates if the mime types have been configured or not.
	 * @return true if configured, false otherwise
	 */
	public static boolean isConfigured() {
		return unacceptTypes != null;
	}
	
	
	/**
	 * Indicates whether the Mime Type is listed in the configured unaccept header,
	 * either directly or through its base type unless it is kept explicitly.
	 * @param type the mime type, e.g. text/xml
	 * @return boolean value, true if the type is listed, false otherwise.
	 */
	public static boolean isAcceptable(String type) {
		boolean ret = false;
		String mimetype = type;
		lock.readLock().lock();
		try {
			if (unacceptTypes != null) {
				// strip off trailing type parameters
				int index = mimetype.indexOf(';');
				mimetype = index == -1 ? mimetype.trim() : mimetype.substring(0, index).trim();
				
				// get base mime type 
				String baseType = MimeTypes.baseType(mimetype);
				
				// look for a match
				if (unacceptTypes.contains(mimetype)) {
					ret	= true;
				} else if (keepTypes == null || !keepTypes.contains(mimetype)) {
					String matchtype = baseType + '/' + '*';
					ret = unacceptTypes.contains(matchtype);
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return ret;
	}
	
	
	/**
	 * Reloads the keep-accept and unaccept headers from properties
	 */
	public static void reloadHeaders() {
		lock.writeLock().lock();
		try {
			RimPublicProperties props = RimPublicProperties.getInstance();
			
			String previousUnaccept = unacceptHeader;
			unacceptHeader = props.getProperty("application.handler.http.unacceptHeader");
			unacceptTypes = parseTypes(unacceptHeader, previousUnaccept, unacceptTypes);
			
			String previousKeep = keepHeader;
			keepHeader = props.getProperty("application.handler.http.keepAcceptHeader");
			keepTypes = parseTypes(keepHeader, previousKeep, keepTypes);
		} finally {
			lock.writeLock().unlock();
		}
	}
	
	
	private static Set parseTypes(String headerValue, String previousValue, Set defaultValue) {
		Set types;
		if (headerValue == null || headerValue.length() == 0) {
			types = null;
		} else if (headerValue.equals(previousValue)) {
			types = defaultValue;
		} else {
			StringTokenizer st = new StringTokenizer(headerValue, ",");
			types = new HashSet(st.countTokens());
			while (st.hasMoreTokens()) {
				String type = st.nextToken();
				int index = type.indexOf(';');
				if (index != -1) {
					type = type.substring(0, index);
				}
				types.add(type.trim());
			}
		}
		return types;
	}
	
	
	/**
	 * Attempts to obtain the property from the properties, and if not found, tries to obtain a more specific
	 * configured value by appending the type to the key.  If still not found, the base type followed by
	 * <code>/*</code> is appended, e.g. image/* if the <code>type</code> is image/jpeg.
	 * @param type Mime Type
	 * @return true if the value found is "true", false otherwise.
	 */
	public static boolean isTransformIgnored (String type) {
		RimPublicProperties props = RimPublicProperties.getInstance();
		String cType = type.trim();
		String PROP = "application.handler.http.ignore.notransform";
		
		// Get base application property value
		String val = props.getProperty(PROP,null);
		
		// Get type specific property value
		if (val == null && cType != null) {
			val = props.getProperty(PROP+'.'+cType,null);
			if (val == null) {
				// get base type property value
				String baseType = MimeTypes.baseType(cType);
				val = props.getProperty(PROP+'.'+baseType+'/'+'*',null);
			}
		}

		if (val != null) {
			if (val.equalsIgnoreCase("true")) {
				return true;
			}
		}
		return false;
	}		
}
